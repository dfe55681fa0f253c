/*
 * Shows the call-log history of one contact as a list grouped by phone number. setData collects
 * the contact's distinct raw contact ids and hands them to CalllogQueryHandler, which queries the
 * call log in the background, ordered by number and then newest date first. When the query
 * completes, the cursor goes to CalllogAdapter, whose HeaderAdapter base marks the first row of
 * every run of equal numbers so bindView can show a number header there. onCreateView must run
 * before setData, because the adapter, the query handler and the empty-text view are all created
 * there.
 */
package com.lenovo.ideafriend.contacts.detail;

import android.app.Fragment;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Entity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.LenovoFramework.adapter.LenovoAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.call.PhoneCallDetails;
import com.lenovo.ideafriend.call.calllog.CallTypeHelper;
import com.lenovo.ideafriend.call.calllog.CallTypeIconsView;
import com.lenovo.ideafriend.call.calllog.ContactInfo;
import com.lenovo.ideafriend.call.calllog.ContactInfoHelper;
import com.lenovo.ideafriend.call.calllog.PhoneNumberHelper;
import com.lenovo.ideafriend.contacts.ContactLoader;
import com.lenovo.ideafriend.contacts.ContactsUtils;
import com.lenovo.ideafriend.contacts.LenovoSimInfoView;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class LenovoContactDetailCalllogFrament extends Fragment {
    /**
     * Distinct raw contact ids of the current contact, rebuilt on each setData and turned into the
     * IN list of the call-log query.
     */
    private ArrayList<Long> mRawContactIds = new ArrayList<Long>();
    private Uri mLookupUri;
    private ContactLoader.Result mContactData;
    private CalllogQueryHandler mQueryHander;
    private CalllogAdapter mAdapter;
    private ProgressBar mProgress;
    private ListView mList;
    /** Text that is shown when the list is empty. */
    private TextView mEmptyTitle;
  /**
   * Inflates the layout and wires the adapter, query handler and list together. The empty text
   * starts blank so no empty message shows before the first query result arrives; onQueryComplete
   * fills it in later.
   */
  @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedState) {
	View textEntryView = inflater.inflate(
		R.layout.lenovo_contact_detail_calllog_frament, container,
		false);
	mEmptyTitle = (TextView)textEntryView.findViewById(android.R.id.empty);
	mEmptyTitle.setText("");
	    mProgress =  (ProgressBar)textEntryView.findViewById(R.id.progress_loading_contact);
            mAdapter = new CalllogAdapter(getActivity());
            mQueryHander = new CalllogQueryHandler(getActivity().getContentResolver(),mAdapter);
            mList = (ListView)textEntryView.findViewById(R.id.lenovo_call_detail_list_view);
            mList.setAdapter(mAdapter);

	return textEntryView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null lets CursorAdapter close the current cursor when the view goes away, and
        // the HeaderAdapter override clears the header map because the cursor changed.
        mAdapter.changeCursor(null);
    }

    @Override
    public void onResume() {
	    super.onResume();
    }
    
    /**
     * A null result is ignored, which leaves the previous list in place. Otherwise the raw contact
     * ids are collected without duplicates and a new query starts; for example, entities with ids
     * 12, 12 and 15 give [12, 15].
     */
    public void setData(Uri lookupUri, ContactLoader.Result result) {
        if(result != null){
            mLookupUri = lookupUri;
            mContactData = result;
            mRawContactIds.clear();
            for(Entity entity : mContactData.getEntities()){
                long rawContactId = entity.getEntityValues().getAsLong(RawContacts._ID);
                if(!mRawContactIds.contains(rawContactId)){
                    mRawContactIds.add(rawContactId);
                }
            }
            queryCallLog();
        }
    }
    
    private void queryCallLog(){
        // No query runs for a contact without raw contacts, so the list keeps whatever cursor it
        // already had.
        if(mRawContactIds != null && mRawContactIds.size() > 0){
            // ArrayList.toString yields a bracketed list such as "[12, 15]", which startQuery
            // rewrites into an SQL IN clause.
            mQueryHander.startQuery(mRawContactIds.toString());
        }
    }
    
    /**
     * Binds each call-log row to an item view: call type icon and text, SIM label, formatted date,
     * duration, and a number header above the first row of each number group.
     */
    private class CalllogAdapter extends HeaderAdapter{
        
        /** The projection to use when querying the call log table */
        public final String[] CALL_LOG_PROJECTION = new String[] {
        	CallLog.Calls.DATE,
        	CallLog.Calls.DURATION,
        	CallLog.Calls.NUMBER,
        	CallLog.Calls.TYPE,
        	CallLog.Calls.COUNTRY_ISO,
        	CallLog.Calls.GEOCODED_LOCATION,
        	"simid",
        	"vtcall",
        	CallLog.Calls._ID,
        };
	    /**
	     * These indices must follow the order of CALL_LOG_PROJECTION. searchHeader also reads
	     * NUMBER_COLUMN_INDEX from the same cursor.
	     */
	    static final int DATE_COLUMN_INDEX = 0;
	    static final int DURATION_COLUMN_INDEX = 1;
	    static final int NUMBER_COLUMN_INDEX = 2;
	    static final int CALL_TYPE_COLUMN_INDEX = 3;
	    static final int COUNTRY_ISO_COLUMN_INDEX = 4;
	    static final int GEOCODED_LOCATION_COLUMN_INDEX = 5;
	    static final int CALL_SIMID_COLUMN_INDEX = 6;
	    static final int CALL_VT_COLUMN_INDEX = 7;
	    static final int CALLLOG_ID = 8;
        private final Context mContext;
        private CallTypeHelper mCallTypeHelper;
        /**
         * Used for rows whose country ISO column is empty.
         */
        private String mDefaultCountryIso;
        private PhoneNumberHelper mPhoneNumberHelper;
        private ContactInfoHelper mContactInfoHelper;

        public CalllogAdapter(Context context) {
            super(context);
            mContext = context;
            mCallTypeHelper = new CallTypeHelper(getResources());
            mDefaultCountryIso = ContactsUtils.getCurrentCountryIso(mContext);
            mPhoneNumberHelper = new PhoneNumberHelper(getResources());
            mContactInfoHelper = new ContactInfoHelper(mContext, ContactsUtils.getCurrentCountryIso(mContext));
        }

        /**
         * Builds the PhoneCallDetails for the row first, which includes a contact lookup by
         * number, and then sets every child view. Each branch sets visibility explicitly because
         * CursorAdapter reuses item views between rows, and a value left over from another row
         * would otherwise remain.
         */
        @Override
        public void bindView(View view, Context context, Cursor c) {
            PhoneCallDetails details = genPhoneCallDetailFromCursor(c);
            CallTypeIconsView callTypeIconView =
                (CallTypeIconsView) view.findViewById(R.id.call_type_icon);
            TextView callTypeTextView = (TextView) view.findViewById(R.id.call_type_text);
            TextView dateView = (TextView) view.findViewById(R.id.date);
            TextView durationView = (TextView) view.findViewById(R.id.duration);
            LenovoSimInfoView simnameView = (LenovoSimInfoView) view.findViewById(R.id.call_detail_sim_name);
            
            // Under dual-card support the SIM label depends on simId: -2 shows the call_sipcall
            // text, 0 hides the label, and any other id shows the SIM's display name over its
            // color background.
            if (LenovoAdapter.DUALCARD_SUPPORT) {
                simnameView.setVisibility(View.VISIBLE);
                simnameView.setPadding(4,2,4,2);
                if (details.simId == -2){
                    simnameView.setText(R.string.call_sipcall);
                    simnameView.setPadding(4,2,4,2);
                }else if (details.simId == 0) {
                    simnameView.setVisibility(View.INVISIBLE);
                } else {
                    // show dual SIM
                    String displayName = SIMInfoWrapper.getDefault(context).getSimDisplayNameById(context,details.simId);
                    if (null != displayName) {
                        simnameView.setText(displayName);
                        simnameView.setPadding(4,2,4,2);
                    } else {
                        simnameView.setVisibility(View.INVISIBLE);
                    }
                    // show sim color background
                    int color = SIMInfoWrapper.getDefault(context).getInsertedSimColorById(details.simId);
                    int simColorResId = ContactsUtils.getSIMBackgroundRes(color);
                    // When the color lookup returns -1, the locked-SIM background is used instead
                    // of a color background.
                    if (-1 != color) {
                        simnameView.setBackgroundResource(simColorResId);
                        simnameView.setPadding(4,2,4,2);
                    } else {
                        // if the sim is lock , show its sim color background resouce
                        simnameView.setBackgroundResource(ContactsUtils.getLockedSIMBackgroundRes());
                        simnameView.setPadding(4,2,4,2);
                    }
                } 
            } else {
                // show only one SIM
                simnameView.setVisibility(View.GONE);
            }
            
           
            int callType = details.callType;

            // Reset the call type icon.
            callTypeIconView.clear();
            // Show the video call icon is the call is a video call.

            int bVTCall = details.vtCall;
            callTypeIconView.set(callType,bVTCall);
            // Outgoing calls that carry an IP prefix get the type_ip_outgoing text with the prefix
            // filled in; all other calls use the plain call type text.
            if(details.ipPrefix != null && callType == Calls.OUTGOING_TYPE){
            	String mIPOutgoingName = mContext.getString(R.string.type_ip_outgoing, details.ipPrefix);
            	Log.d("CallDetailHistoryAdapter","IP outgoing call, ipPrefix === "+details.ipPrefix);
            	callTypeTextView.setText(mIPOutgoingName);
            }else{
            	callTypeTextView.setText(mCallTypeHelper.getCallTypeText(callType));
            }
            final CharSequence dateValue = DateUtils.formatDateRange(mContext, details.date, details.date,
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_SHOW_DATE);
            dateView.setText(dateValue);
            // Show the total call duration.
            if ((callType == Calls.MISSED_TYPE || callType == 4) || 
                   LenovoAdapter.Operaters.CMCC == LenovoAdapter.getOperator()) {
                // The duration is hidden for missed calls and for call type value 4. On a CMCC
                // operator it is hidden on every row. Otherwise it is shown through
                // formatDuration.
                durationView.setVisibility(View.GONE);
            } else {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(formatDuration(details.duration));
            }
            
            TextView numberHeader = (TextView)view.findViewById(R.id.number_header_text);
            View separator = view.findViewById(R.id.separator);
            // isHeader reads the map that searchHeader built for this same cursor, so the number
            // text appears only above the first call of each number group.
            if(isHeader(c.getPosition())){
                numberHeader.setText(details.number);
                numberHeader.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
            }else{
                numberHeader.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            }
            view.findViewById(R.id.detail);
        }
        
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = View.inflate(context, R.layout.lenovo_call_detail_for_contact_item, null);
            return view;
        }
        
        /**
         * Reads the row at the cursor's current position using the fixed column indices. The
         * contact lookup runs only for numbers that can be dialled and are not voicemail numbers.
         * With no lookup or no match, the number is formatted locally, and the name, label, type,
         * photo and lookup URI stay empty.
         */
        private PhoneCallDetails genPhoneCallDetailFromCursor(Cursor c){
            final String number = c.getString(NUMBER_COLUMN_INDEX);
            final long date = c.getLong(DATE_COLUMN_INDEX);
            final long duration = c.getLong(DURATION_COLUMN_INDEX);
            final int callType = c.getInt(CALL_TYPE_COLUMN_INDEX);
            String countryIso = c.getString(COUNTRY_ISO_COLUMN_INDEX);
            final String geocode = c.getString(GEOCODED_LOCATION_COLUMN_INDEX);
            final int simId = c.getInt(CALL_SIMID_COLUMN_INDEX);
            final int vtCall = c.getInt(CALL_VT_COLUMN_INDEX);
            
            // A null or empty ISO column falls back to the country ISO found when the adapter was
            // created.
            if (TextUtils.isEmpty(countryIso)) {
                countryIso = mDefaultCountryIso;
            }
            //make sure the other side phone is not voice mail number
            ContactInfo value = null;
            if (PhoneNumberHelper.canPlaceCallsTo(number) && !mPhoneNumberHelper.isVoicemailNumber(number)) {
                ContactInfo info= null;
                // Lookup contacts with this number
                info = mContactInfoHelper.lookupNumber(number, countryIso);
                value = info;
             }
            final CharSequence nameText;
            final int numberType;
            final CharSequence numberLabel;
            final Uri photoUri;
            final CharSequence formattedNumber;
            final Uri lookupUri;
            if(value == null){
                formattedNumber = mPhoneNumberHelper.getDisplayNumber(number, null);
                nameText = "";
                numberType = 0;
                numberLabel = "";
                photoUri = null;
                lookupUri = null;
            } else {
                formattedNumber = value.formattedNumber;
                nameText = value.name;
                numberType = value.type;
                numberLabel = value.label;
                photoUri = value.photoUri;
                lookupUri = value.lookupUri;
            } 
            final PhoneCallDetails details = new PhoneCallDetails(
                    number, formattedNumber, countryIso, geocode,
                    callType, date, duration, 
                    nameText, numberType, numberLabel, lookupUri, photoUri,simId,vtCall,0,null);
            return details;
        }
        
        /**
         * Format the duration of the call as xx min xx sec.
         *
         * @param elapsedSeconds Duration of the call in seconds.
         * @return String representing the duration of the call.
         */
        private String formatDuration(long elapsedSeconds) {
            long minutes = 0;
            long seconds = 0;

            // Splits the seconds into whole minutes and the remainder. For example, 125 gives
            // minutes 2 and seconds 5, while 45 skips the division and gives 0 and 45.
            if (elapsedSeconds >= 60) {
                minutes = elapsedSeconds / 60;
                elapsedSeconds -= minutes * 60;
            }
            seconds = elapsedSeconds;

            return mContext.getString(R.string.callDetailsDurationFormat, minutes, seconds);
        }
    }
    
    /**
     * Runs the call-log query off the UI thread through AsyncQueryHandler and hands the resulting
     * cursor to the adapter in onQueryComplete.
     */
    private class CalllogQueryHandler extends AsyncQueryHandler{
        /**
         * A single fixed token lets each new query cancel the one before it.
         */
        private static final int QUERY_TOKEN = 10;
        CalllogAdapter mAdapter;

        public CalllogQueryHandler(ContentResolver cr,CalllogAdapter adapter) {
            super(cr);
            mAdapter = adapter;
        }
        
        /**
         * changeCursor closes the previous cursor and rebuilds the header map before the empty
         * text is set. A null or empty cursor shows recentCalls_empty; otherwise a single space is
         * set.
         */
        @Override
        public void onQueryComplete(int token, Object cookie, Cursor cursor) {
            mAdapter.changeCursor(cursor);
	     if(cursor == null || cursor.getCount() == 0) {
	        mEmptyTitle.setText(R.string.recentCalls_empty);
	      } else {
	        mEmptyTitle.setText(" ");
	      }
        }

        /**
         * For example, "[12, 15]" becomes the selection "raw_contact_id in  (12, 15) ". Sorting by
         * number first keeps each number's calls together, newest first, and searchHeader relies
         * on that to mark one header per number.
         */
        public void startQuery(String rawcontace_ids) {
            // Cancels a query from an earlier call if it has not started yet.
            cancelOperation(QUERY_TOKEN);
            String where = "raw_contact_id"+" in  "+rawcontace_ids.replace('[', '(').replace(']', ')')+" ";
            String desc = Calls.NUMBER+","+Calls.DATE+" "+"DESC"+" ";
            startQuery(QUERY_TOKEN,
                    null,
                    CallLog.Calls.CONTENT_URI,
                    mAdapter.CALL_LOG_PROJECTION,
                    where,
                    null,
                    desc
                    );
        }

    }

    
    /**
     * CursorAdapter that records which cursor positions start a new group of equal numbers. The
     * map is rebuilt whenever a different cursor is set.
     */
    private abstract class HeaderAdapter extends CursorAdapter {
    
        /**
         * The cursor that searchHeader last scanned. changeCursor compares against it so the map
         * is rebuilt only for a new cursor.
         */
        Cursor mCursor;
        //Key:cursor position can be the header view; value:is header or not
        HashMap<Integer,Boolean> mHeaderHashMap = new HashMap<Integer,Boolean>();
        
        public HeaderAdapter(Context context) {
            // Starts with no cursor and no auto-requery, so rows arrive only through changeCursor.
            super(context, null, false);
            mHeaderHashMap.clear();
        }

        /**
         * This method changes the cursor of the ListAdapter associated with the ListView
         * @see CalllogQueryHandler#onQueryComplete(int, Object, Cursor)
         * @see android.widget.CursorAdapter#changeCursor(android.database.Cursor)
         */
        @Override
        public void changeCursor(Cursor cursor) {
            super.changeCursor(cursor);
            // Setting the same cursor again keeps the existing header map.
            if(mCursor != cursor){
                mCursor = cursor;
                mHeaderHashMap.clear();
                searchHeader();
            }
        }
        
    
        /**
         * Returns true if the row at the given cursor position starts a new number group.
         */
        public boolean isHeader(int position) {
            final Boolean header = mHeaderHashMap.get(position);
            return header != null && header.booleanValue() == true;
        }
        
        public void setHeader(int position){
            mHeaderHashMap.put(position, true);
        }
        
        /**
         * Walks the whole cursor once and marks position 0 plus every position whose number
         * differs from the row before. For example, numbers A, A, B, B, C give headers at 0, 2 and
         * 4. It leaves the cursor past the last row; CursorAdapter moves it to the needed position
         * before each bindView.
         */
        private void searchHeader(){
            if(mCursor != null && mCursor.getCount() != 0){
                final Cursor cursor = mCursor;
                cursor.moveToFirst();
                setHeader(cursor.getPosition());
                String number = cursor.getString(CalllogAdapter.NUMBER_COLUMN_INDEX);
                while(cursor.moveToNext()){
                    final String nextNumber = cursor.getString(CalllogAdapter.NUMBER_COLUMN_INDEX);
                    if(!nextNumber.equals(number)){
                        setHeader(cursor.getPosition());
                        number = nextNumber;
                    }
                }
            }
        }
    }

}
