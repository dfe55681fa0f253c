/*
 * Implements a scrollable recipient editor for composing messages: committed recipients appear as
 * clickable chips laid out in horizontal rows, followed by a single auto-complete edit box for
 * typing more. Text typed into the box becomes chips when Enter is pressed, when a suggestion is
 * picked or when the box loses focus. Deleting a chip renumbers the remaining chips and rebuilds
 * every row from scratch through the same placement routine used for adding. Row width and row
 * height are kept in default shared preferences, and the view's height is capped once there are
 * more than three rows. A listener is told about additions, deletions, a full list and invalid
 * input.
 */
package com.lenovo.ideafriend.mms.lenovo.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.provider.Telephony.Mms;
import android.telephony.PhoneNumberUtils;
import android.text.Annotation;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.IdeafriendAdapterEx;
import com.lenovo.ideafriend.LoadMethod;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.MmsConfig;
import com.lenovo.ideafriend.mms.android.data.Contact;
import com.lenovo.ideafriend.mms.android.data.ContactList;
import com.lenovo.ideafriend.mms.android.ui.MessageUtils;
import com.lenovo.ideafriend.theme.Theme_Utils;

import java.util.ArrayList;
import java.util.List;

public class RecipientsView extends ScrollView implements  AdapterView.OnItemClickListener{
    private static final String TAG = "RecipientsView";
    private Context mContext;
    /**
     * The one edit box; it is moved between rows so that it always sits after the last chip.
     */
    private AutoCompleteTextView autoCompleteTv;
    private LayoutInflater mInflater;
    private LinearLayout mainLayout;
    /**
     * The row currently being filled; it always holds the edit box as its last child.
     */
    private LinearLayout lastLinearLayout;
    /**
     * Every row created since the last reset, kept so that resetView can detach their children
     * before rebuilding.
     */
    private List<LinearLayout> subLayoutList=new ArrayList<LinearLayout>();
    /**
     * Committed chips in display order; each chip's id is kept equal to its index here.
     */
    private List<RecipientsItem> mRecipientsList=new ArrayList<RecipientsItem>();
    /**
     * Zero-based index of the newest row; newSubLinearLayout increments it, so it equals the row
     * count minus one.
     */
    private int lineLayoutIndex=-1;
    /**
     * Width already used on the current row; each chip is charged its width plus 10.
     */
    private int currLineWidth=0;

    private OnRecipientsChangeListener mRecipChangeListener;

    /**
     * Fallback values returned when the preferences hold no stored height or width.
     */
    private static final int DEFAULT_LINE_HEIGHT = 55;
    private static final int DEFAULT_LINE_WIDTH = 423;
    private static final int MAX_LINES=3;
    /**
     * Minimum width that must remain on a row for the edit box to stay there after a chip is
     * added.
     */
    private static final int MIN_LINE_SPACE=120;

    private static final String LINE_HEIGHT="pref_key_line_height";
    private static final String LINE_WIDTH="pref_key_line_width";

    private boolean hasMeasured=false;
    private boolean isLostFocus=false;
    /**
     * Set on a Delete key press when the box is empty, and read on the matching release.
     */
    private boolean isDeleteRecipient=false;
    /**
     * Cleared when the chip limit is reached; the box then has a zero-length input filter.
     */
    private boolean isEnableNewRecipient=true;
    public static final char WILD = 'N';


    public RecipientsView(Context context) {
        super(context);
        init(context);
    }

    public RecipientsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecipientsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context){
        mContext = context;
        mInflater = LayoutInflater.from( context );

        mainLayout = new LinearLayout(mContext);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        this.addView(mainLayout);

        lastLinearLayout = newSubLinearLayout();
        subLayoutList.add(lastLinearLayout);
        currLineWidth = 0;

        autoCompleteTv = new AutoCompleteTextView(mContext);
        // calls setForceIgnoreOutsideTouch(true) by reflection
        LoadMethod.Load(autoCompleteTv,"android.widget.AutoCompleteTextView","setForceIgnoreOutsideTouch",new String[]{"boolean"},new String[]{"true"});
        ViewTreeObserver vto=autoCompleteTv.getViewTreeObserver();
        // On the first draw the box's measured height is stored as the row height used by
        // setRecipientViewHeight; returning true lets the draw go ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!hasMeasured) {
                    int lineHeight=autoCompleteTv.getMeasuredHeight();
                    setLineHeight(lineHeight);
                    hasMeasured = true;
                    Log.d(TAG, "autoCompleteTv :getMeasuredHeight = " + lineHeight);
                }
                return true;
            }
        });
        autoCompleteTv.setOnItemClickListener(this);
        autoCompleteTv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        autoCompleteTv.setTextSize(16);
        autoCompleteTv.setSingleLine();
        autoCompleteTv.setDropDownWidth(getScreenWidth());
        autoCompleteTv.setDropDownBackgroundResource(R.drawable.default_background);
        autoCompleteTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                autoCompleteTv.requestFocus();
                if(mEditTextClickListener != null)
                    mEditTextClickListener.onEditTextClick();
            }
        });
        // Enter commits the typed text and consumes the key. For Delete, emptiness is checked on
        // key down, because by key up the last typed character may already be gone. That way a
        // release only removes a chip when the box was already empty before the press.
        autoCompleteTv.setOnKeyListener(new OnKeyListener(){
            public boolean onKey(View view, int keyCode,
                                        KeyEvent event) {
                boolean ret = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    constructInputRecipient();
                    ret = true;
                }else if(keyCode == KeyEvent.KEYCODE_DEL ){
                    if  (event.getAction()==KeyEvent.ACTION_DOWN){
                        if (isEditBoxEmpty()){
                            isDeleteRecipient=true;
                        }else{
                            isDeleteRecipient=false;
                        }
                    }else if (event.getAction()==KeyEvent.ACTION_UP){
                        if  (isDeleteRecipient==true &&  mRecipientsList.size()>0){
                            deleteLastItem();
                            ret= true;
                        }
                    }
                }else   {
                    // Once the limit is reached, typing a digit on key up only reports that the
                    // list is full, because the zero-length filter already drops the input.
                    if(!isEnableNewRecipient && event.getAction() == KeyEvent.ACTION_UP ){
                        if(keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 ){
                            notifyRecipientsFull();
                        }
                    }
                }

                return ret;
            }
        });

        autoCompleteTv.setOnFocusChangeListener(mAutoCompleteTvFocusListener);
        autoCompleteTv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.recipients_inputbox_background));
        setRecipientsEditorHint();

        autoCompleteTv.setInputType(InputType.TYPE_CLASS_TEXT);
        // On this operator, suggestions start after a single typed character.
        if (IdeafriendAdapter.Operaters.CMCC==IdeafriendAdapter.getOperator()){
            autoCompleteTv.setThreshold(1);
        }
        lastLinearLayout.addView(autoCompleteTv);
        mainLayout.addView(lastLinearLayout);
        autoCompleteTv.requestFocus();
    }

    private int getScreenWidth() {
        WindowManager wm=(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        int width=wm.getDefaultDisplay().getWidth();
        return width;
    }

    /**
     * Stores the usable row width that addItem reads back on every placement; the value persists
     * in default preferences.
     */
    public void setRecipientsViewWidth(int width){
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(mContext);
        Editor ed=prefs.edit();
        ed.putInt(LINE_WIDTH,width);
        ed.apply();
    }

    private int getRecipientsViewWidth(){
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(mContext);
        int lineWidth=prefs.getInt(LINE_WIDTH,DEFAULT_LINE_WIDTH);
        return lineWidth;
    }

    public void setAutoCompleteTvDropDownVerticalOffset(int padding){
        autoCompleteTv.setDropDownVerticalOffset(padding);
    }

    /**
     * Persists the row height that setRecipientViewHeight multiplies to cap the view's height.
     */
    public void setLineHeight(int height){
         SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(mContext);
         Editor ed=prefs.edit();
         ed.putInt(LINE_HEIGHT,height);
         ed.apply();
    }

    private int getLineHeight(){
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(mContext);
        int height=prefs.getInt(LINE_HEIGHT,DEFAULT_LINE_HEIGHT);
        return height;
    }


    /**
     * Each call counts a new row in lineLayoutIndex, so callers must add the returned layout to
     * subLayoutList and mainLayout themselves.
     */
    private LinearLayout newSubLinearLayout(){
        LinearLayout layout=new LinearLayout(mContext);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(lp);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        lineLayoutIndex++;
        return layout;
    }

    /**
     * The bound matches what AutoCompleteTextView.setAdapter requires, so the adapter can filter
     * its suggestions.
     */
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        autoCompleteTv.setAdapter(adapter);
    }

    public ListAdapter getAdapter() {
        return autoCompleteTv.getAdapter();
    }

    /**
     * Places a chip before the edit box, or on a new row when it does not fit, then moves the box
     * to a fresh row if under MIN_LINE_SPACE is left. Example with width 423 and two 150-wide
     * chips: the first chip goes beside the box and uses 160; the second fits because 263 >= 150,
     * bringing usage to 320. The check then gives 423-320-10 = 93 < 120, so the box moves down and
     * usage resets to 0.
     */
    private void addItem(RecipientsItem newItem){
        int lineWidth=getRecipientsViewWidth();
        Log.d(TAG,"addItem lineWidth = "+lineWidth);
        int newItemWidth=newItem.getItemWidth();
        int childCount=lastLinearLayout.getChildCount();
        Log.d(TAG,"addItem childCount =  "+childCount);
        // Only the edit box is on the row, so the chip is placed first whatever its width.
        if (childCount==1){
            lastLinearLayout.addView(newItem,0);
            currLineWidth+=(newItemWidth+10);
        }else{
            if ((lineWidth-currLineWidth)>=newItemWidth){
                lastLinearLayout.addView(newItem,childCount-1);
                currLineWidth+=(newItemWidth+10);

            }else{
                // The edit box is silenced while it is detached. Otherwise the focus loss from
                // removing it would reach mAutoCompleteTvFocusListener, which would turn typed
                // text into chips in the middle of this rearrangement.
                autoCompleteTv.setOnFocusChangeListener(mNullFocusListener);

                lastLinearLayout.removeView(autoCompleteTv);
                lastLinearLayout=newSubLinearLayout();
                mainLayout.addView(lastLinearLayout);
                subLayoutList.add(lastLinearLayout);

                lastLinearLayout.addView(newItem,0);
                lastLinearLayout.addView(autoCompleteTv);

                autoCompleteTv.setOnFocusChangeListener(mAutoCompleteTvFocusListener);

                // Focus is restored only if the box had it before the move, so relayout never
                // steals focus from another view.
                if(!isLostFocus){
                    autoCompleteTv.requestFocus();
                }
                // The new row starts with just this chip's width, without the 10 added in the
                // other branches.
                currLineWidth=newItemWidth;
                setRecipientViewHeight(newItem.getItemHeight());
            }
        }

        if ((lineWidth-currLineWidth-10)<MIN_LINE_SPACE){
            autoCompleteTv.setOnFocusChangeListener(mNullFocusListener);

            lastLinearLayout.removeView(autoCompleteTv);
            lastLinearLayout=newSubLinearLayout();
            lastLinearLayout.addView(autoCompleteTv);
            mainLayout.addView(lastLinearLayout);
            subLayoutList.add(lastLinearLayout);
            currLineWidth=0;

            autoCompleteTv.setOnFocusChangeListener(mAutoCompleteTvFocusListener);

            if(!isLostFocus){
                autoCompleteTv.requestFocus();
            }
            setRecipientViewHeight(newItem.getItemHeight());
        }

    }

    /**
     * The height argument is only logged. From the fourth row on (index above 2), the view is
     * fixed to three stored row heights (for example 55 * 3 = 165) so that it scrolls; otherwise
     * it wraps its content.
     */
    private void setRecipientViewHeight(int height){
        Log.d(TAG,"setRecipientViewHeight :lineLayoutIndex = "+lineLayoutIndex+", height = "+height);
        if (lineLayoutIndex>(MAX_LINES-1)){
            ViewGroup.LayoutParams params=this.getLayoutParams();
            params.height=getLineHeight()* MAX_LINES;
            this.setLayoutParams(params);

        }else{
            ViewGroup.LayoutParams params=this.getLayoutParams();
            params.height= LayoutParams.WRAP_CONTENT;
            this.setLayoutParams(params);
        }
    }

    /**
     * The chip's id is the list size at creation, which equals its index once it is appended.
     * Clicking a chip looks up the chip with the same id and deletes it. The add/disable state is
     * rechecked because this chip may reach the limit.
     */
    private RecipientsItem creatNewItem(String name,String number){
        Log.d(TAG,"creatNewItem: mame = "+name+",mumber = "+number);
        RecipientsItem item=(RecipientsItem)mInflater.inflate(R.layout.recipient_item, null);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,5,5,5);
        item.setLayoutParams(params);
        
        if(IdeafriendAdapterEx.THEME_SUPPORT)
        	Theme_Utils.setBackgroundResource(item, R.drawable.recipient_item_bg, "recipient_item_bg");
        
        item.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                for(RecipientsItem item :mRecipientsList){
                    if(((RecipientsItem)v).getRecipitentId()==item.getRecipitentId()){
                        deleteItem(item);
                        break;
                    }
                }
            }
        });
        item.bind(name,number,mRecipientsList.size());
        mRecipientsList.add(item);
        checkIsEnableNewRecipient();
        return item;
    }

    /**
     * The adapter has already put the chosen entry's text into the box, and getRecipientCount
     * includes that text, so the check allows one more than the limit. With a limit of 3, two
     * chips plus the chosen text count as 3, which is below 4 and passes.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (getRecipientCount()<(MAX_RECIPIENTS_NUM+1)){
            Spanned text=autoCompleteTv.getText();
            // Name and number come from "name" and "number" annotation spans if the adapter set
            // them; otherwise both are the whole text.
            String name=getFieldAt("name",text,0,text.length(),mContext);
            String number=getFieldAt("number",text,0,text.length(),mContext);

            Log.d(TAG,"autoCompleteTv onItemClick: mame = "+name+",mumber = "+number);
            RecipientsItem newItem=creatNewItem(name, number);
            addItem(newItem);

        autoCompleteTv.setText("");
        setRecipientsEditorHint();
        notifyRecipientAdded(true);
    }else{
        notifyRecipientsFull();
    }

}

    private void setRecipientsEditorHint(){
        if(getRecipientCount() > 0){
            autoCompleteTv.setHint(R.string.recipient_null_hint);
        } else {
            autoCompleteTv.setHint(R.string.recipient_input_hint);
        }
    }

    /**
     * Returns the value of the first Annotation in the range whose key matches field, or the plain
     * text of the range when no such span exists or its value is empty.
     */
    private static String getFieldAt(String field, Spanned sp, int start, int end, Context context) {
        Annotation[] annotations = sp.getSpans(start, end, Annotation.class);
        String fieldValue=getAnnotation(annotations,field);
        if (TextUtils.isEmpty(fieldValue)){
            fieldValue=TextUtils.substring(sp,start,end);
        }
        return fieldValue;
    }

    private static String getAnnotation(Annotation[] annotations,String key){
        for (int i=0;i<annotations.length;i++){
            if (annotations[i].getKey().equals(key)){
                return annotations[i].getValue();
            }
        }
        return "";
    }


    /**
     * The steps run in a fixed order: remove the chip, renumber the ids so that click lookup by id
     * still works, rebuild all rows, then update the hint and notify. Input is re-enabled last,
     * since the count may now be under the limit.
     */
    public void deleteItem(RecipientsItem item){
        Log.d(TAG,"deleteItem  ");
        mRecipientsList.remove(item);
        updateRecipientsList();
        updateRecipientsView();
        setRecipientsEditorHint();
        notifyRecipientDeleted();
        checkIsEnableNewRecipient();
    }

    private void updateRecipientsList(){
        Log.d(TAG,"updateRecipientsList Recipients count = "+mRecipientsList.size());
        for (int i=0;i<mRecipientsList.size();i++){
            RecipientsItem item=mRecipientsList.get(i);
            item.setRecipitentId(i);
        }
    }

    /**
     * Rebuilds the layout by resetting to one row and passing every chip through addItem again, so
     * wrapping is recomputed after a removal.
     */
    private void updateRecipientsView(){
        Log.d(TAG,"updateRecipientsView  ");
        resetView();
        if (mRecipientsList!=null&&mRecipientsList.size()>0){
            for(RecipientsItem item:mRecipientsList){
                addItem(item);
            }
        }
    }

    /**
     * Every row's children are removed first, so each chip and the edit box lose their old parent;
     * an Android view that still has a parent cannot be added to another group. The focus listener
     * is swapped out during the move for the same reason as in addItem.
     */
    private void resetView(){
        autoCompleteTv.setOnFocusChangeListener(mNullFocusListener);

        for(LinearLayout layout:subLayoutList){
            layout.removeAllViews();
        }

        mainLayout.removeAllViews();
        subLayoutList.clear();
        lineLayoutIndex=-1;
        lastLinearLayout = newSubLinearLayout();
        subLayoutList.add(lastLinearLayout);
        currLineWidth = 0;
        lastLinearLayout.addView(autoCompleteTv);
        mainLayout.addView(lastLinearLayout);

        autoCompleteTv.setOnFocusChangeListener(mAutoCompleteTvFocusListener);

        if(!isLostFocus){
            autoCompleteTv.requestFocus();
        }

        // With lineLayoutIndex back at 0, this restores wrap-content height; the 0 argument is
        // only logged.
        setRecipientViewHeight(0);

    }

    public void setRecipientsViewOnFocus(){
        autoCompleteTv.requestFocus();
    }
    
    /**
     * Replaces all chips with the contacts in list and stops at MAX_RECIPIENTS_NUM. The count
     * checked in the loop includes any text still in the box, which is cleared only after the
     * loop. If contacts were left out, the listener gets an added event and then a full event.
     */
    public void populate(ContactList list) {
		Log.d(TAG, "populate: list.size = " + list.size());
		resetView();
		mRecipientsList.clear();
		boolean tooManyRecipient = false;
		for (Contact c : list) {
			if (getRecipientCount() < MAX_RECIPIENTS_NUM) {
				RecipientsItem newItem = creatNewItem(c.getName(), c.getNumber());
				addItem(newItem);
			} else {
				tooManyRecipient = true;
				break;
			}
		}

		autoCompleteTv.setText("");
		setRecipientsEditorHint();
		notifyRecipientAdded(true);
		if (tooManyRecipient) {
			notifyRecipientsFull();
		}
		checkIsEnableNewRecipient();
	}

    /**
     * Read once when the class loads, so a later change to the configured limit does not reach
     * existing code paths.
     */
    private static final int MAX_RECIPIENTS_NUM= MmsConfig.getSmsRecipientLimit();

    /**
     * Splits the typed text on commas and semicolons. Each piece valid as either an SMS or an MMS
     * address becomes a chip, named from a non-blocking contact lookup when one is found. The box
     * is cleared only if at least one piece was accepted, and that also drops the rejected pieces.
     * If every piece is invalid, the text stays for editing. For "5551234;5556789", two chips are
     * made.
     */
    public void constructInputRecipient(){
        Log.d(TAG, "constructInputRecipient : " + autoCompleteTv.getText());
        if (getRecipientCount() < (MAX_RECIPIENTS_NUM + 1)) {
            String text = (autoCompleteTv.getText() == null) ? ""
                    : autoCompleteTv.getText().toString();
            if (text == null || text.equals("")) {
                return;
            }
            int invalidNumberAdded = 0;
            int validNumberAdded = 0;
            String[] nums = text.split("[,;]");
            if ((nums == null) || (nums.length <= 0)) {
                return;
            }
            RecipientsItem newItem;
            for (String number : nums) {
                if (isValidAddress(number, false)
                        || isValidAddress(number, true)) {
                    Contact recipient = Contact.get(number, false);
                    if (recipient != null) {
                        newItem = creatNewItem(recipient.getName(),
                                recipient.getNumber());
                    } else {
                        newItem = creatNewItem("", number);
                    }
                    addItem(newItem);
                    validNumberAdded++;
                } else {
                    invalidNumberAdded++;
                }
            }
            if (validNumberAdded > 0) {
                autoCompleteTv.setText("");
                setRecipientsEditorHint();
                notifyRecipientAdded(true);
            }

            if (invalidNumberAdded > 0) {
                notifyInvalidRecipient();
            }
        } else {
            notifyRecipientsFull();
        }
    }


    /**
     * A zero-length filter rejects every character, so nothing more can be typed until
     * enableNewRecipient replaces it.
     */
    private void disableNewRecipient(){
        autoCompleteTv.setText("");
        autoCompleteTv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(0)});
        isEnableNewRecipient=false;
    }

    private void enableNewRecipient(){
        // Integer.MAX_VALUE as a length limit leaves input effectively unrestricted.
        autoCompleteTv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
        isEnableNewRecipient=true;
    }

    /**
     * Counts only committed chips, not text still in the box.
     */
    private void checkIsEnableNewRecipient(){
        if (mRecipientsList.size()>=MAX_RECIPIENTS_NUM){
            disableNewRecipient();
        }else{
            enableNewRecipient();
        }
    }

    /**
     * The blocking flag is passed to Contact.get; each contact's number is then overwritten with
     * the exact string from the editor.
     */
    public ContactList constructContactsFromInput(boolean blocking) {
        Log.d( TAG, "constructContactsFromInput blocking: " + blocking );
        List<String> numbers = getNumbers();
        ContactList list = new ContactList();
        for (String number : numbers) {
            Contact contact = Contact.get( number, blocking );
            contact.setNumber( number );
            list.add( contact );
        }
        return list;
    }

    /**
     * Chip numbers come first, in display order, followed by each comma- or semicolon-separated
     * piece of the typed text. The pieces are not validated here, so the result may include
     * unfinished input.
     */
    public List<String> getNumbers() {
        List<String> list=new ArrayList<String>();
        for(RecipientsItem item:mRecipientsList){
            list.add(item.getNumber());
        }
        String text=autoCompleteTv.getText().toString();
        if (text == null || text.equals("")) {

        } else {
            String[] nums = text.split("[,;]");
            if (nums!=null&&nums.length>0){
                for (String number:nums){
                    list.add(number);
                }
            }
        }

        return list;
    }

    /**
     * Each number is followed by a semicolon, so two numbers a and b give "a;b;", and no numbers
     * give an empty string.
     */
    public String allNumberToString(){
        String allNumbers=new String("");
        List<String> numberList=getNumbers();
        if (numberList!=null&&!numberList.isEmpty()){
            for (String number:numberList){
                allNumbers+=(number+";");
            }
        }
        Log.d(TAG,"allNumberToString :allNumbers = "+allNumbers);
        return allNumbers;
    }

    /**
     * Because it uses getNumbers, uncommitted text in the box counts too; a box holding "1,2" adds
     * two.
     */
    public int getRecipientCount(){
        List<String> numberList=getNumbers();
        Log.d(TAG, "getRecipientCount: isEmpty = " + numberList.isEmpty() + ", size = " + numberList.size());
        return numberList.isEmpty() ? 0 : numberList.size();
    }


    public boolean containsEmail() {
        List<String> numbers = getNumbers();
        for (String number : numbers) {
            if (Mms.isEmailAddress(number)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Accepts only the ASCII digits '0' to '9'.
     */
    public static final boolean isSendMsgable( char c ) {
        return (c >= 0x30 && c <= 0x39) ;
    }

    /**
     * True when every character is a digit, apart from a '+' allowed in the first position only.
     * "+123" passes, "12-3" fails, and an empty string passes.
     */
    private static boolean isSendMsgable( String address ) {
        int count = address.length();
        for ( int i = 0; i < count; i++ ) {
            if ( !(address.charAt( i ) == '+' && i == 0) && !isSendMsgable( address.charAt( i ) ) ) {
                return false;
            }
        }
        return true;
    }

    /**
     * On the CT operator, SMS and MMS use the same test: a well-formed SMS address made only of
     * digits with an optional leading '+', or an email address (&& binds before ||). On other
     * operators, MMS defers to MessageUtils, while SMS strips spaces and hyphens before the
     * well-formedness check.
     */
    private boolean isValidAddress(String number, boolean isMms) {
        boolean valid = false;
        if (isMms) {
            if (IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.CT) {
                valid = (PhoneNumberUtils.isWellFormedSmsAddress(number)  && isSendMsgable(number) || Mms.isEmailAddress(number));
            } else {
                valid = MessageUtils.isValidMmsAddress( number );
            }
        } else {
            if (IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.CT) {
                valid = (PhoneNumberUtils.isWellFormedSmsAddress(number) && isSendMsgable(number) || Mms.isEmailAddress(number));
            } else {
                valid = PhoneNumberUtils.isWellFormedSmsAddress( number.replaceAll( " |-", "" ) ) || Mms.isEmailAddress( number );
            }
        }

        return valid;
    }


    public boolean hasValidRecipient(boolean isMms){
        List<String> numbers=getNumbers();
        for (String number:numbers){
            if (isValidAddress(number,isMms)){
                return true;
            }
        }
        return false;
    }

    /**
     * A number that fails validation is not counted when an email gateway is configured and
     * MessageUtils treats it as an alias.
     */
    public boolean hasInvalidRecipient(boolean isMms){
        List<String> numbers=getNumbers();
        for (String number:numbers){
            if (!isValidAddress(number,isMms) && (MmsConfig.getEmailGateway() == null || !MessageUtils.isAlias(number))){
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the failing numbers with ", " and returns an empty string when all of them pass.
     */
    public String formatInvalidNumbers(boolean isMms) {
        StringBuilder sb = new StringBuilder();
        List<String> numbers=getNumbers();
        for (String number:numbers){
            if (!isValidAddress(number,isMms)){
                if (sb.length() != 0) {
                    sb.append(", ");
                }
                sb.append(number);
            }
        }
        return sb.toString();
    }

    /**
     * True only when there are no chips and the box holds no text.
     */
    public boolean isEmpty(){
        int count = getRecipientCount();

        Log.d(TAG, "isEmpty(): count = " + count);
        String text = (autoCompleteTv.getText() == null) ? "" : autoCompleteTv.getText().toString();
        Log.d(TAG, "isEmpty(): text = " + text);
        return  (count > 0 || !(text == null || text.equals(""))) ? false : true;
    }

    private boolean isEditBoxEmpty(){
        boolean isEmpty=false;
        if (autoCompleteTv!=null){
            String text = (autoCompleteTv.getText() == null) ? "" : autoCompleteTv.getText().toString();
            if (text == null || text.equals("")) {
                isEmpty=true;
            } else {
                isEmpty=false;
            }
        }
        return isEmpty;
    }

    /**
     * Callers must ensure the list is not empty, since get on index -1 would throw; the key
     * handler checks the size before calling.
     */
    private void deleteLastItem(){
        RecipientsItem item=mRecipientsList.get(mRecipientsList.size()-1);
        if (item!=null){
            deleteItem(item);
        }
    }

    /**
     * Compares ignoring case against chips and typed pieces alike.
     */
    public boolean contains( String number ){
        for ( String num : getNumbers() ) {
            if ( num.equalsIgnoreCase( number ) ) return true;
        }

        return false;
    }

    public void setImeActionLabel(String text,int actionId){
        autoCompleteTv.setImeActionLabel(text,actionId);
    }

    public void setImeOptions(int imeOptions){
        autoCompleteTv.setImeOptions(imeOptions);
    }

    public void setTextChangedListener(TextWatcher watcher){
        if (watcher!=null&&autoCompleteTv!=null){
            autoCompleteTv.addTextChangedListener(watcher);
        }
    }

    public void removeTextChangedListener(TextWatcher watcher){
        if (watcher!=null&&autoCompleteTv!=null) {
            autoCompleteTv.removeTextChangedListener(watcher);
        }
    }

    public void setOnRecipChangeListener(OnRecipientsChangeListener l){
        mRecipChangeListener=l;
    }

    /**
     * Each notify method does nothing when no listener is set.
     */
    private void notifyRecipientAdded(boolean needHandle){
        if (mRecipChangeListener!=null){
            mRecipChangeListener.onAddRecipient(needHandle);
        }
    }

    private void  notifyRecipientDeleted(){
        if (mRecipChangeListener!=null){
            mRecipChangeListener.onDeleteRecipient();
        }
    }

    private void notifyRecipientsFull(){
        if (mRecipChangeListener!=null){
            mRecipChangeListener.onRecipientsFull();
        }
    }

    private void notifyInvalidRecipient(){
        if(mRecipChangeListener!=null){
            mRecipChangeListener.onInvalidRecipient();
        }
    }

    public EditText getEditText(){
        return this.autoCompleteTv;
    }

    public interface OnRecipientsChangeListener{
        void onAddRecipient(boolean needHandle);
        void onDeleteRecipient();
        void onRecipientsFull();
        void onInvalidRecipient();
    }


    /**
     * Losing focus commits the typed text as chips and records that the box is unfocused. addItem
     * and resetView read that flag to decide whether to give focus back after moving the box. The
     * external focus listener is told in both cases.
     */
    private final OnFocusChangeListener mAutoCompleteTvFocusListener=new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Log.d(TAG,"autoCompleteTv :hasFocus "+hasFocus);

            if(hasFocus==false){
                isLostFocus=true;
                Log.d(TAG, "autoCompleteTv onFocusChange: + " + hasFocus);
                constructInputRecipient();
            }else{
                isLostFocus=false;
            }

            if ((mEditTextFocusChangeListener != null) ) {
                mEditTextFocusChangeListener.onEditTextFocusChange(hasFocus);

            }

        }
    };



    /**
     * Installed while the edit box is detached and re-added, so those focus changes have no
     * effect.
     */
    private final OnFocusChangeListener mNullFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }
    };

    private onEditTextFocusChangeListener mEditTextFocusChangeListener = null;
    public interface onEditTextFocusChangeListener {
        void onEditTextFocusChange(boolean hasfocus);
    }

    private onEditTextClickListener mEditTextClickListener = null;
    public interface onEditTextClickListener {
        void onEditTextClick();
    }
    public void setOnEditTextFocusChangeListener(onEditTextFocusChangeListener l) {
        mEditTextFocusChangeListener = l;
    }
    public void setOnEditTextClickListener(onEditTextClickListener l) {
        mEditTextClickListener = l;
    }

    /**
     * A positive height is reduced by the vertical offset so the drop-down's bottom stays at the
     * requested point; for example, 600 with an offset of 20 gives 580. Zero or negative values,
     * such as the layout-param constants, pass through unchanged.
     */
    public void setDropDownHeight(int height){
        int h = height>0?(height - autoCompleteTv.getDropDownVerticalOffset()):height;
        autoCompleteTv.setDropDownHeight(h);
    }

}
