/*
 * Turns text typed into a recipient field into contact phone suggestions, and turns a picked
 * suggestion into annotated recipient text. runQueryOnBackgroundThread sends a constraint with no
 * letters to the contacts provider's dialer search and anything else to the phone filter, and
 * keeps the typed text in mEntryStr. bindView and convertToString read each row by position,
 * choosing the index set from the cursor's column count. Dialer search rows are also coloured from
 * match offset columns and from a pinyin column compared with mEntryStr. convertToString attaches
 * name, person_id, label and number annotations that getFieldAt later reads back.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.Annotation;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.call.common.CallUtils;
import com.lenovo.ideafriend.call.dialpad.DialerSearchUtils;
import com.lenovo.ideafriend.contacts.HyphonManager;
import com.lenovo.ideafriend.mms.android.MmsApp;
import com.lenovo.ideafriend.mms.android.data.Contact;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Drop-down adapter for recipient entry with two modes. A digit-only constraint queries dialer
 * search, and rows are read with the SEARCH_* indexes. Anything else queries the contacts phone
 * filter, and rows are read with the PROJECTION_PHONE indexes. bindView and convertToString pick
 * the set from the column count of the cursor they are given.
 */
public class RecipientsAdapter extends ResourceCursorAdapter {
    public static final String TAG = "RecipientsAdapter";
    /**
     * Positions in a PROJECTION_PHONE row. NORMALIZED_NUMBER and SIM_ID_INDEX share position 6,
     * and CONTACT_ID_INDEX below (1) is read from both kinds of row.
     */
    public final static int NAME_LOOKUP_ID_INDEX = 0;
    public final static int PHOTO_ID_INDEX = 10;
    public final static int NAME_INDEX = 5;
    public final static int NUMBER_INDEX = 3;
    public final static int TYPE_INDEX = 2;
    public final static int LABEL_INDEX = 4;
    public final static int INDICATE_PHONE_SIM_INDEX = 8;
    public final static int SIM_ID_INDEX = 6;
    public final static int NORMALIZED_NUMBER = 6;
    public final static int CONTACT_STARRED_INDEX = 9;
    public final static int VTCALL = 7;
    /**
     * Positions read from dialer search rows. Those rows are told apart from phone filter rows
     * only by having more than seven columns.
     */
    public final static int SEARCH_NAME_INDEX=12;
    public final static int SEARCH_PHONE_NUMBER_INDEX=13;
    private final static int HEAD_LENGHT = 2;//head length fot matching result,(like "10")
    private final static String FirstPY = "10";//first letter match result flag
    private final static String ItcodePY = "11";//itcode match result flag
    private final static String FullPY = "12";//full pinyin match result flag
    public final static int SEARCH_PHONE_TYPE_INDEX=11;
    public final static int CONTACT_NAME_LOOKUP_INDEX=   14;
    /**
     * The highlight code finds the offset columns by name through getColumnIndex, not through
     * these positions.
     */
    public final static int DS_MATCHED_DATA_OFFSETS = 15;
    public final static int DS_MATCHED_NAME_OFFSETS = 16;
    public final static int CONTACT_PINYIN_INDEX = 18;
    
    
    /**
     * Stride of the match encoding read by highlightString: a start char, an inclusive end char,
     * then a divider char.
     */
    private final static int DS_MATCHED_DATA_DIVIDER=3;

    public final static int CONTACT_ID_INDEX = 1;
    public final static int CALL_LOG_DATE_INDEX = 2;
    public final static int CALL_LOG_ID_INDEX = 3;
    public final static int CALL_TYPE_INDEX = 4;
    public static final int CALL_GEOCODED_LOCATION_INDEX = 5;
    
    /**
     * Columns requested from the phone filter. Its seven entries match NUMBER_INDEX, NAME_INDEX
     * and the related constants, and its length is the threshold that isDialSearchCursor tests.
     */
    private static final String[] PROJECTION_PHONE = {
        Phone._ID,                     // 0
        Phone.CONTACT_ID,              // 1
        Phone.TYPE,                    // 2
        Phone.NUMBER,                  // 3
        Phone.LABEL,                   // 4
        Phone.DISPLAY_NAME,            // 5
        Phone.NORMALIZED_NUMBER,       // 6
    };
    
    /**
     * Columns requested from dialer search by both the one-time warm-up query and the number
     * query.
     */
    private static final String[] DIAL_PROJECTION_PHONE = {
        "_id",//0
        "vds_contact_id",//1
        "vds_call_date",//2
        "vds_call_log_id",//3
        "vds_call_type",//4
        "vds_sim_id",//5
        "vds_indicate_phone_sim",//6
        "vds_starred",//7
        "vds_photo_id",//8
        "vds_phone_type",//9
        "vds_name",//10
        "vds_phone_number",//11
        "vds_lookup",//12
        "matched_data_offsets",//13
        "matched_name_offsets"//14
    };
    
    private static final String SORT_ORDER = Contacts.TIMES_CONTACTED + " DESC,"
        + Contacts.DISPLAY_NAME + "," + Phone.TYPE;

    private final Context mContext;
    private final ContentResolver mContentResolver;
    private final String mDefaultCountryIso;
    /**
     * Text colour given to matched characters through ForegroundColorSpan in every highlight
     * method.
     */
    private static final int mSpanColorBg = Color.parseColor("#ff8000");  
    /**
     * Starts with no cursor and with auto-requery off, so rows arrive only through filtering. The
     * country ISO is read once here and reused by every later bindView.
     */
    public RecipientsAdapter(Context context) {
        super(context, R.layout.recipient_filter_item,
                null, false /* no auto-requery */);
         mContext = context;
        mContentResolver = context.getContentResolver();
        mDefaultCountryIso = ((MmsApp)MmsApp.getApplication()).getCurrentCountryIso();
    }

    @Override
    public final CharSequence convertToString(Cursor cursor) {
        // Returns null for a missing or empty cursor. Otherwise the current row is read as a phone
        // filter row, unless it has the wider dialer search layout.
        if(cursor==null||cursor.getCount()==0){
            Log.d(TAG, "convertToString: Cursor is null or empty!");
            return null;
        }
        if(isDialSearchCursor(cursor)){
            return convertToStringByDialSearchResult(cursor);
        }
        String number = cursor.getString(NUMBER_INDEX);
        if (number == null) {
            return "";
        }

        // Only non-empty numbers are trimmed. An empty number stays empty, and if the name is also
        // empty the name annotation gets an empty value, which getFieldAt skips.
        if (number.length() > 0) {
            number = number.trim();
		}
        String name = cursor.getString(NAME_INDEX);
        int type = cursor.getInt(TYPE_INDEX);
        String label = cursor.getString(LABEL_INDEX);
        CharSequence phoneLabel = Phone.getDisplayLabel(mContext, type, label);
        if (name == null) {
            name = "";
        } else {
            // Replace commas in the name with spaces.
            name = name.replace(", ", " ");
            // The ", " pass runs first so that "Doe, John" becomes "Doe John" and not "Doe  John"
            // with two spaces. The second pass handles bare commas.
            name = name.replace(",", " ");
        }
		String nameAndNumber =  Contact.formatNameAndNumber(name, number, cursor.getString(NORMALIZED_NUMBER));
        SpannableString out = new SpannableString(nameAndNumber);
        int len = out.length();

        // Every annotation spans the whole text from 0 to len, so getFieldAt finds it for any
        // range inside the entry. A contact with no name falls back to its number as the name.
        if (!TextUtils.isEmpty(name)) {
            out.setSpan(new Annotation("name", name), 0, len,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            out.setSpan(new Annotation("name", number), 0, len,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String person_id = cursor.getString(CONTACT_ID_INDEX);
        out.setSpan(new Annotation("person_id", person_id), 0, len,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The label is the display string of the phone type, or the row's own LABEL value when the
        // type is custom.
        out.setSpan(new Annotation("label", phoneLabel.toString()), 0, len,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        out.setSpan(new Annotation("number", number), 0, len,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return out;
    }
    public final CharSequence convertToStringByDialSearchResult(Cursor cursor) {
        if(cursor==null||cursor.getCount()==0){
            Log.d(TAG, "convertToStringByDialSearchResult: Cursor is null or empty!");
            return null;
        }
        String number = cursor.getString(SEARCH_PHONE_NUMBER_INDEX);
        
        // Keypad letters in the stored number are mapped to digits before the null check and
        // trimming, so the number annotation carries digits only.
        number=PhoneNumberUtils.convertKeypadLettersToDigits(number);

        if (number == null) {
            return "";
        }
        number = number.trim();
        String name = cursor.getString(SEARCH_NAME_INDEX);
        int type = cursor.getInt(SEARCH_PHONE_TYPE_INDEX);
        // These rows have no label column, so a lone non-breaking space is passed. getDisplayLabel
        // returns it for a custom type, and the bind code hides a label equal to it.
        String label = "\u00A0";
        CharSequence phoneLabel = Phone.getDisplayLabel(mContext, type, label);
        if (name == null) {
            name = "";
        } else {
            // Replace commas in the name with spaces.
            name = name.replace(", ", " ");
            name = name.replace(",", " ");
        }
        
        // The third argument is the unconverted number from the same column, not the
        // keypad-converted one.
        String nameAndNumber = Contact.formatNameAndNumber(name, number, cursor.getString(SEARCH_PHONE_NUMBER_INDEX));
        SpannableString out = new SpannableString(nameAndNumber);
        int len = out.length();
        if (!TextUtils.isEmpty(name)) {
            out.setSpan(new Annotation("name", name), 0, len,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            out.setSpan(new Annotation("name", number), 0, len,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String person_id = cursor.getString(CONTACT_ID_INDEX);
        out.setSpan(new Annotation("person_id", person_id), 0, len,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        out.setSpan(new Annotation("label", phoneLabel.toString()), 0, len,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        out.setSpan(new Annotation("number", number), 0, len,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return out;
    }
    @Override
    public final void bindView(final View view, Context context, Cursor cursor) {
        if(cursor==null||cursor.getCount()==0){
            Log.d(TAG, "bindView: Cursor is null or empty!");
            return;
        }
        if (isDialSearchCursor(cursor)) {
            bindViewByDialSearchResult(view, context, cursor);
            return;
        }
        // Pinyin is shown only for dialer search rows. Item views are reused across both kinds of
        // row, so it has to be hidden here explicitly.
        final TextView pinNameTextView = (TextView) view.findViewById(R.id.pinYin);
        pinNameTextView.setVisibility(View.GONE);
        TextView tv = (TextView) view.findViewById(R.id.name);
        tv.setText(cursor.getString(NAME_INDEX));

        tv = (TextView) view.findViewById(R.id.label);
        int type = cursor.getInt(TYPE_INDEX);
        CharSequence label = Phone.getDisplayLabel(mContext,type,
                cursor.getString(LABEL_INDEX));
        // Hidden when the label is absent, empty, or just the non-breaking space used by the
        // dialer search paths, so a blank label takes no room.
        if (label == null || label.length()==0 ||
                (label.length()==1 && label.charAt(0)== '\u00A0')) {
            tv.setVisibility(View.GONE);
        }else{
            tv.setText(label);
            tv.setVisibility(View.VISIBLE);
        }

        tv = (TextView) view.findViewById(R.id.number);
        final String number = cursor.getString(NUMBER_INDEX);
        // Formatted using the normalized (E.164) column together with the country ISO captured in
        // the constructor.
        final String destNumber = PhoneNumberUtils.formatNumber(number,
                cursor.getString(NORMALIZED_NUMBER), mDefaultCountryIso);
        tv.setText(destNumber);
    }
    
    private final void bindViewByDialSearchResult(View view, Context context, Cursor cursor) {
        if(cursor==null||cursor.getCount()==0){
            Log.d(TAG, "bindViewByDialSearchResult: Cursor is null or empty!");
            return;
        }
        TextView tv = (TextView) view.findViewById(R.id.name);
        String name = cursor.getString(SEARCH_NAME_INDEX);
        if (!TextUtils.isEmpty(name)) {
            // A missing offsets column or an empty offsets string leaves the name uncoloured.
            String nameHighlight = getNameHighlight(cursor);
            if (!TextUtils.isEmpty(nameHighlight)) {
                SpannableStringBuilder ssb = highlightString(nameHighlight,name);
                tv.setText(ssb);
            } else {
                tv.setText(name);
            }
        }else{
            tv.setText(" ");
        }
        
        tv = (TextView) view.findViewById(R.id.label);
        int type = cursor.getInt(SEARCH_PHONE_TYPE_INDEX);
        CharSequence label = Phone.getDisplayLabel(mContext,type,"\u00A0");
        if (label == null || label.length() == 0 ||
                (label.length() == 1 && label.charAt(0) == '\u00A0')) {
            tv.setVisibility(View.GONE);
        }else{
            tv.setText(label);
            tv.setVisibility(View.VISIBLE);
        }

        tv = (TextView) view.findViewById(R.id.number);
       
        String number = cursor.getString(SEARCH_PHONE_NUMBER_INDEX);
        
        if (number == null) {
            number = "";
        }
        
        // The offsets refer to the stored number, so highlightHyphen receives the formatted text,
        // the offsets and the raw number together.
        String numerShow=(String) HyphonManager.getInstance().formatNumber(number);
        
        if (!TextUtils.isEmpty(numerShow)) {
            String numberHighlight = getNumberHighlight(cursor);
            if (!TextUtils.isEmpty(numberHighlight)) {
                SpannableStringBuilder ssb = highlightHyphen(numberHighlight, numerShow, number);
                tv.setText(ssb);
            }
            else {
                tv.setText(numerShow);
            }
        }else{
            tv.setText(" ");
        }
        final TextView pinNameTextView = (TextView) view.findViewById(R.id.pinYin);
        pinNameTextView.setVisibility(View.VISIBLE);
        String namePinyin = "";
        // The pinyin column is read inside a try block. If the read fails, the text stays empty
        // and is set as is.
        try {
            namePinyin = cursor.getString(CONTACT_PINYIN_INDEX);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(namePinyin)) {
            // mEntryStr holds the constraint of the most recent query, so the colouring follows
            // what the user last typed.
            SpannableStringBuilder ssb = highlightPinyin(namePinyin,mEntryStr);
            pinNameTextView.setText(ssb);
        }else{
            pinNameTextView.setText(namePinyin);
        }
    }
    
    /**
     * Phone filter cursors carry only the PROJECTION_PHONE columns; dialer search rows have more.
     */
    private boolean isDialSearchCursor(Cursor cursor) {
        return cursor.getColumnCount() > PROJECTION_PHONE.length;
    }

    private String getNumberHighlight(Cursor cursor) {
        String numberHighlight = null;
        // Looked up by name, so its position in the cursor does not matter. A missing column gives
        // null and the number is shown uncoloured.
        int matchedDataIndex = cursor.getColumnIndex("matched_data_offsets");
        if (matchedDataIndex != -1) {
            numberHighlight = cursor.getString(matchedDataIndex);
        }
        return numberHighlight;
    }

    private String getNameHighlight(Cursor cursor) {
        String nameHighlight = null;
        int matchedDataIndex = cursor.getColumnIndex("matched_name_offsets");
        if (matchedDataIndex != -1) {
            nameHighlight = cursor.getString(matchedDataIndex);
        }
        return nameHighlight;
    }

    // Each match is encoded as three chars: start offset, end offset, divider.
    private SpannableStringBuilder highlightString(String highlight,String name) {
        SpannableStringBuilder style = new SpannableStringBuilder(name);
        // Example: a group whose start and end chars have values 0 and 2 colours "Ali" in "Alice",
        // because the end is inclusive and becomes 3 here. Each group has its own try block, so an
        // out-of-range group or an incomplete trailing group loses only its own colour.
        for (int i = 0; i < highlight.length(); i += DS_MATCHED_DATA_DIVIDER) {
            try {
                style.setSpan(new ForegroundColorSpan(mSpanColorBg),
                        highlight.charAt(i),
                        highlight.charAt(i + 1) + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return style;
    }
    
    protected SpannableStringBuilder highlightHyphen(String highlight,String numerShow,String number) {

        SpannableStringBuilder style = new SpannableStringBuilder(numerShow);
        // The first two list entries are a start and an inclusive end in the formatted number.
        // Only this one range is coloured, and any failure while reading the list or setting the
        // span leaves the number uncoloured.
        ArrayList<Integer> list = DialerSearchUtils.adjustHighlitePositionForHyphen(numerShow,highlight,number);
        try{
            style.setSpan(new ForegroundColorSpan(mSpanColorBg),list.get(0) , list.get(1) + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return  style;
    }

    /**
     * Builds the pinyin line for a dialer search row. The first two chars of pinyinStr are a mode
     * flag (FirstPY, ItcodePY or FullPY) and the rest holds syllables; each syllable keeps its
     * first letter and has the rest lowercased. Returns null when either input is empty or there
     * is no text after the flag. Returns an empty builder when filtering leaves nothing or no mode
     * applies.
     */
    private SpannableStringBuilder highlightPinyin(String pinyinStr,String enterStr)
    {
        SpannableStringBuilder ssbShow = null;
       if (pinyinStr == null || pinyinStr.isEmpty() || enterStr == null || enterStr.isEmpty()){
        	return ssbShow;
        }

        if (pinyinStr.length() <= HEAD_LENGHT) {
        	return ssbShow;
        }
        
        String headStr = pinyinStr.substring(0,HEAD_LENGHT);
        enterStr = enterStr.replaceAll("[^[0-9]]", "");
        // substr and substrs use the same pattern: split drops exactly the characters that
        // replaceAll removes, so joining substrs gives substr.
        String substr = pinyinStr.substring(HEAD_LENGHT).replaceAll("[^[0-9][A-Z][a-z]]", "");
        String[] substrs = pinyinStr.substring(HEAD_LENGHT).split("[^[0-9][A-Z][a-z]]");
        
        ssbShow = new SpannableStringBuilder();
        if (substr == null || substr.length() <= 0 || enterStr == null || enterStr.length() <= 0){
        	return ssbShow;
        }
        try{
        	String addStr;
        	int spanLenght;
        	// First-letter mode applies only when no more characters were entered than there are
        	// syllables. The first enterStr.length() positions get their initial coloured.
        	// Example: ZHANG, SAN with two digits colours Z and S; with one digit only Z is
        	// coloured. Skipped empty pieces still count as positions.
        	if (headStr.equals(FirstPY)) {
               if (enterStr.length() <= substrs.length) {
            	   for (int i = 0; i < substrs.length; i ++) {
            		   if(substrs[i] == null || substrs[i].length() <= 0)
            			   continue;
            		   addStr = substrs[i].substring(0,1) + substrs[i].substring(1).toLowerCase();
            		   if(i < enterStr.length()){    
                		   SpannableStringBuilder ssb = new SpannableStringBuilder(addStr);
                		   ssb.setSpan(new ForegroundColorSpan(mSpanColorBg), 0, 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                		   ssbShow.append(ssb);
                	   }else 
                		   ssbShow.append(addStr);
            	   }
               }
            }else if (headStr.equals(ItcodePY)){
           	 // Mixed mode matches the first syllable in full and later syllables by their initial.
           	 // Example: ZHANG, SAN, FENG with six digits passes the check (6 - 5 + 1 = 2 <= 3).
           	 // All of "Zhang" is coloured (the smaller of 6 and 5), then only the S of "San",
           	 // because i must be at most 6 - 5 = 1.
           	 if (enterStr.length() - substrs[0].length() + 1 <= substrs.length) {
                	   for (int i = 0; i < substrs.length; i ++) {
                		   if(substrs[i] == null || substrs[i].length() <= 0)
                			   continue;
                		   addStr = substrs[i].substring(0,1) + substrs[i].substring(1).toLowerCase();
                		   if(i == 0 || i <= enterStr.length() - substrs[0].length()){
                			   SpannableStringBuilder ssb = new SpannableStringBuilder(addStr);
                			   if(i == 0) 
                				   if(enterStr.length() < addStr.length())
                					   spanLenght = enterStr.length();
                				   else 
                					   spanLenght = addStr.length() ;  
                			   else spanLenght = 1;
                			   ssb.setSpan(new ForegroundColorSpan(mSpanColorBg), 0, spanLenght,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                			   ssbShow.append(ssb);
                		   }else 
                			   ssbShow.append(addStr);                		  
                	   }
                    }
           }else if (headStr.equals(FullPY)){
           	// Full pinyin mode joins the syllables and colours the first enterStr.length()
           	// characters as one run. Example: ZHANG, SAN with three digits colours "Zha" in
           	// "ZhangSan". Input longer than the joined syllables produces no text.
           	if(enterStr.length() <= substr.length()){
           		for(int i = 0; i < substrs.length; i++){
           			if(substrs[i] == null || substrs[i].length() <= 0)
           				continue;
           			addStr = substrs[i].substring(0,1) + substrs[i].substring(1).toLowerCase();
           			ssbShow.append(addStr);
           		}
           		ssbShow.setSpan(new ForegroundColorSpan(mSpanColorBg), 0, enterStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           	}
           }
        }catch(Exception e){
           	// Any exception is logged and the partly built text is returned, so a malformed pinyin
           	// string shows whatever was appended before the failure.
           	CallUtils.logE(TAG, "pinyin highlight wrong pinyinStr="+pinyinStr);            
        }
                
        return ssbShow;
    }
    
    /**
     * The last non-empty constraint as typed, including any stars. It is set at the end of
     * runQueryOnBackgroundThread, cleared for an empty constraint, and read by the pinyin
     * highlight.
     */
    private String mEntryStr;
    private boolean mIsDialSearch=false;
    /**
     * Static, so the warm-up query runs at most once across all instances. It is set even when
     * that query throws.
     */
    private static boolean bIsInitDialSearch=false;
    /**
     * Copies dialer search rows into a PROJECTION_PHONE-shaped MatrixCursor with these values: _ID
     * -1, contact id, phone type, keypad-converted number, a lone non-breaking space label, name,
     * and the raw number in the normalized column. Returns null for a null or empty cursor, and
     * does not close the source cursor.
     */
    private Cursor DialCursorChangedTophoneCursor(Cursor c) {
        Cursor phoneCursor=null;
        if (c == null) {
            return phoneCursor;
        }
        int count = c.getCount();
        Log.d(TAG, " DialCursorChangedTophoneCursor cursor count: " + count);
        if (count > 0) {
            MatrixCursor newCursor = new MatrixCursor(PROJECTION_PHONE, count);
            ArrayList list = null;
            // The do-while reads before it advances, so the cursor must first be placed on the
            // first row; count > 0 guarantees that row exists.
            c.moveToFirst();
            do {
                int id = c.getInt(CONTACT_ID_INDEX);
                String number = c.getString(SEARCH_PHONE_NUMBER_INDEX);
                int type = c.getInt(SEARCH_PHONE_TYPE_INDEX);
                String name = c.getString(SEARCH_NAME_INDEX);
                
                if (number == null) {
                    number = "";
                }
                String formatNumber = PhoneNumberUtils.convertKeypadLettersToDigits(number);
                Log.d(TAG,"number = "+number +" callerName="
                       + name+" type= "+type+"formatNumber = "+formatNumber);
                list = new ArrayList();
                list.add(Integer.valueOf(-1));//0
                list.add(Integer.valueOf(id));//1
                list.add(Integer.valueOf(type));//2
                list.add(formatNumber);//3
                list.add("\u00A0");//4  
                list.add(name);//5
                list.add(number);//6
                newCursor.addRow(list);
            } while (c.moveToNext());
            phoneCursor= new MergeCursor(new Cursor[] {
                    newCursor
            });
        }
        return phoneCursor;
    }
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // An empty constraint gives no suggestions (a null cursor) and clears mEntryStr, after the
        // one-time warm-up query has run.
        if (constraint == null || constraint.length() == 0) {
            if(!bIsInitDialSearch){
                // One-time query that only warms up the dialer search provider.
                Uri dailSearchUri = Uri.parse("content://com.android.contacts/dialer_search/filter/"
                      +"init#1#1");
                Cursor DialinitCursor=null;
                try{
                    DialinitCursor = mContentResolver.query(dailSearchUri,
                        DIAL_PROJECTION_PHONE, null, null, null);
                    
                }catch(Exception e){
                    // ignored, the cursor stays null
                }finally{
                    if(DialinitCursor != null){
                        DialinitCursor.close();
                    }
                }
                bIsInitDialSearch=true;
            }
            mEntryStr=null;
            return null;
        }
        Cursor phoneCursor=null;
        Cursor DialCursor=null;
        String cons=constraint !=null? constraint.toString():null;
        boolean bIsAllDigits=false;
        // Stars are removed before the constraint is classified and queried, but mEntryStr still
        // gets the original text.
        if(cons.contains("*")){
            cons=cons.replaceAll("[*]", "");
        }
        // The constraint counts as all digits when usefulAsDigits accepts it and keypad conversion
        // leaves it unchanged, meaning it has no letters. Example: "138-0" goes to dialer search.
        // "abc" converts to "222", differs, and goes to the phone filter, as does a name in
        // Chinese characters.
        if (cons !=null && usefulAsDigits(cons)) {
            String phone = PhoneNumberUtils.convertKeypadLettersToDigits(cons);
            if (phone.equals(cons)) {
                bIsAllDigits=true;
            } else {
                phone.trim();
            }
        }
        if(bIsAllDigits){
            mIsDialSearch=true;
            Uri dailSearchUri = Uri.parse("content://com.android.contacts/dialer_search_number/filter/"
                    +cons);
            
            Uri.Builder builder = dailSearchUri.buildUpon();
            builder.appendQueryParameter("number_search_gate", "1");
            // Query exceptions are swallowed: the cursor stays null and the drop-down shows
            // nothing.
            try{
                DialCursor = mContentResolver.query(builder.build(),
                        DIAL_PROJECTION_PHONE, null, null, null);
            }catch(Exception e){
                // ignored, the cursor stays null
            }
            if(DialCursor!=null){
                phoneCursor=DialCursor; 
            }
            
        }else{
            mIsDialSearch=false;
            // appendPath percent-encodes the constraint, so spaces or slashes in a name do not
            // change the structure of the URI.
            Uri uri = Phone.CONTENT_FILTER_URI.buildUpon()
            .appendPath(cons).appendQueryParameter("type", "short_text")
            .build();
            try{
                phoneCursor = mContentResolver.query(uri, PROJECTION_PHONE, null, null, null);
            }catch(Exception e){
                // ignored, the cursor stays null
            }
        }
        mEntryStr = constraint.toString();
        return phoneCursor;
    }
    
    /**
     * Accepts digits, ASCII letters and the listed dial punctuation, so "1-800-FLOWERS" passes and
     * any other character rejects. An empty string passes, so a constraint of only "*" reaches
     * dialer search with an empty filter path.
     */
    private boolean usefulAsDigits(CharSequence charSequence) {
        final int length = charSequence.length();
        for (int i = 0; i < length; i++) {
            final char character = charSequence.charAt(i);
            if (! ((character >= '0' && character <= '9') ||
                    character == ' ' ||
                    character == '-'||
                    character == '(' ||
                    character == ')' ||
                    character == '.' ||
                    character == '+'||
                    character == '#'||
                    character == '*'||
                    (character >= 'A' && character <= 'Z') ||
                    (character >= 'a' && character <= 'z'))) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Sets the contact photo on q. The placeholder picture is used instead when the id is not
     * positive, when there is no photo stream, or when decoding throws. Either way q is then made
     * non-clickable.
     */
    private void updateAvatarView(Context context, String addr, QuickContactDivot q, long contactId) {
        Drawable avatarDrawable;
        if (contactId > 0) {
            Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
            InputStream avatarDataStream = Contacts.openContactPhotoInputStream(
                    context.getContentResolver(), contactUri);

            byte [] data = null;
            if (avatarDataStream != null) {
                try {
                    data = new byte[avatarDataStream.available()];
                    avatarDataStream.read(data, 0, data.length);
                } catch (IOException e) {
                    // keep whatever was read
                } finally {
                    if (avatarDataStream != null) {
                        try {
                            avatarDataStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            
            if (data != null) {
                BitmapFactory.Options opts = null;
                // Photos over 20480 bytes are decoded with inSampleSize 2, which halves width and
                // height, so the bitmap holds a quarter of the pixels.
                if (data.length > 20480) {
                    opts = new BitmapFactory.Options();
                    opts.inSampleSize = 2;
                }

                try {
                    Bitmap b = BitmapFactory.decodeByteArray(
                            data, 0, data.length, opts);
                    avatarDrawable = new BitmapDrawable(context.getResources(), b);
                } catch (Exception e) {
                    avatarDrawable = context.getResources().getDrawable(
                            R.drawable.ic_contact_picture_holo_light);
                    Log.e("dev_user","BitmapFactory.decodeByteArray fatal");
                }
            } else {
                avatarDrawable = context.getResources().getDrawable(
                        R.drawable.ic_contact_picture_holo_light);
            }
        } else {
            avatarDrawable = context.getResources().getDrawable(
                    R.drawable.ic_contact_picture_holo_light);
        }

        q.setImageDrawable(avatarDrawable);
        q.setClickable(false);
    }

    /**
     * The value of the Annotation span named field that convertToString puts on a picked entry;
     * without one (typed text) it is the plain text of the range.
     */
    public static String getFieldAt(String field, Spanned sp, int start, int end, Context context) {
        // Only annotations with a non-empty value count, so an empty name annotation falls through
        // to another match or to the raw text. convertToString sets the keys name, person_id,
        // label and number.
        Annotation[] annotations = sp.getSpans(start, end, Annotation.class);
        for (Annotation annotation : annotations) {
            if (annotation.getKey().equals(field) && !TextUtils.isEmpty(annotation.getValue())) {
                return annotation.getValue();
            }
        }
        return TextUtils.substring(sp, start, end);
    }
}
