/*
 * Shows the call log entries of one or more raw contacts, grouped by phone number. On every resume
 * it reads the raw contact ids from the launching intent. The query handler then runs an
 * asynchronous call log query sorted by number and then newest date, and passes the resulting
 * cursor to the adapter. When the adapter receives a different cursor, it scans the rows once and
 * records the position of the first row of each number run as a header. bindView later uses those
 * header positions to show the number header and separator, together with the SIM label, call
 * type, date and duration of each call.
 */
package com.lenovo.ideafriend.contacts;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.LenovoFramework.adapter.LenovoAdapter;
import com.lenovo.ideafriend.LenovoReaperActivity;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.call.PhoneCallDetails;
import com.lenovo.ideafriend.call.calllog.CallTypeHelper;
import com.lenovo.ideafriend.call.calllog.CallTypeIconsView;
import com.lenovo.ideafriend.call.calllog.ContactInfo;
import com.lenovo.ideafriend.call.calllog.ContactInfoHelper;
import com.lenovo.ideafriend.call.calllog.PhoneNumberHelper;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class LenovoCallDetailForContactActivity extends LenovoReaperActivity {
	private LenovoCallDetailForContactAdapter mAdapter;
	private LenovoCallDetailForContactQueryHandler mQueryHander;
	private ListView mList;
	private ProgressBar mProgress;
    private TextView mEmptyTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lenovo_call_detail_for_contact);
        mEmptyTitle = (TextView)findViewById(android.R.id.empty);
		// Cleared so no empty-list message shows before the first query returns; onQueryComplete
		// sets the real text once results arrive.
		mEmptyTitle.setText("");
		mProgress = (ProgressBar)findViewById(R.id.progress_loading_contact);
		mAdapter = new LenovoCallDetailForContactAdapter(this);
		// The handler keeps a reference to the adapter so query results are handed straight to it.
		mQueryHander = new LenovoCallDetailForContactQueryHandler(getContentResolver(),mAdapter);
		mList = (ListView)findViewById(R.id.lenovo_call_detail_list_view);
		mList.setAdapter(mAdapter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null makes CursorAdapter close the cursor it currently holds, so the query
		// result does not outlive the activity.
		mAdapter.changeCursor(null);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Queries again on every resume, so calls made while the activity was in the background
		// show up on return.
		queryCallLog();
	}

	private void queryCallLog(){
		// If the extra is absent no query starts, the list stays empty and the empty text stays
		// blank.
		String rawContactIDStr = getIntent().getStringExtra("RawContactID");
		if (rawContactIDStr != null){
			mQueryHander.startQuery(rawContactIDStr);
		}
	}
	private class LenovoCallDetailForContactAdapter extends HeaderAdapter{
		private final Context mContext;
		private CallTypeHelper mCallTypeHelper;
		private PhoneNumberHelper mPhoneNumberHelper; 
		private ContactInfoHelper mContactInfoHelper;
		private String mDefaultCountryIso;
		/**
		 * The order here must match the index constants below; the query handler passes this
		 * projection, and searchHeader reads the number column through NUMBER_COLUMN_INDEX.
		 */
		public final String[] CALL_LOG_PROJECTION = new String[] {
	        "date",
	        "duration",
	        "number",
	        "type",
	        "countryiso",
	        "geocoded_location",
	        "simid",
	        "vtcall",
	        "_id"
	    };
		static final int DATE_COLUMN_INDEX = 0;
	    static final int DURATION_COLUMN_INDEX = 1;
	    static final int NUMBER_COLUMN_INDEX = 2;
	    static final int CALL_TYPE_COLUMN_INDEX = 3;
	    static final int COUNTRY_ISO_COLUMN_INDEX = 4;
	    static final int GEOCODED_LOCATION_COLUMN_INDEX = 5;
	    static final int CALL_SIMID_COLUMN_INDEX = 6;
	    static final int CALL_VT_COLUMN_INDEX = 7;
	    static final int CALLLOG_ID = 8; 
	
		public LenovoCallDetailForContactAdapter(Context context) {
			super(context);
			mContext = context;
			mCallTypeHelper = new CallTypeHelper(getResources());
	        mDefaultCountryIso = ContactsUtils.getCurrentCountryIso(mContext);
	        mPhoneNumberHelper = new PhoneNumberHelper(getResources());
	        mContactInfoHelper = new ContactInfoHelper(mContext, ContactsUtils.getCurrentCountryIso(mContext));
	        
		}

		@Override
		public void bindView(View view, Context context, Cursor c) {
			// Details are rebuilt on every bind, including a contact lookup for callable numbers.
			final PhoneCallDetails details = genPhoneCallDetailFromCursor(c);
			CallTypeIconsView callTypeIconView = (CallTypeIconsView)view.findViewById(R.id.call_type_icon);
			TextView callTypeTextView = (TextView)view.findViewById(R.id.call_type_text);
			TextView dateView = (TextView)view.findViewById(R.id.date);
			TextView durationView = (TextView)view.findViewById(R.id.duration);
			LenovoSimInfoView simnameView = (LenovoSimInfoView) view.findViewById(R.id.call_detail_sim_name);
            // The SIM label only appears on dual-card builds; GONE removes its space entirely
            // otherwise.
            if (LenovoAdapter.DUALCARD_SUPPORT) {
                simnameView.setVisibility(View.VISIBLE);
                simnameView.setPadding(4, 2, 4, 2);
                // -2 marks a SIP call
                if (details.simId == -2) {
                    simnameView.setText(R.string.call_sipcall);
                    simnameView.setPadding(4, 2, 4, 2);
                } else if (details.simId == 0) {
                    // With simId 0 the label is hidden but, being INVISIBLE rather than GONE,
                    // keeps its space in the row.
                    simnameView.setVisibility(View.INVISIBLE);
                } else {
                    String phoneDisplayName = SIMInfoWrapper.getDefault(context).getSimDisplayNameById(context, details.simId);
                    if (phoneDisplayName != null) {
                        simnameView.setText(phoneDisplayName);
                        simnameView.setPadding(4, 2, 4, 2);
                    } else {
                        simnameView.setVisibility(View.INVISIBLE);
                    }
                    int colorId = SIMInfoWrapper.getDefault(context).getInsertedSimColorById(details.simId);
                    int resId = ContactsUtils.getSIMBackgroundRes(colorId);
                    // A color id of -1 falls back to the locked-SIM background instead of a
                    // color-based resource.
                    if (-1 != colorId) {
                        simnameView.setBackgroundResource(resId);
                        simnameView.setPadding(4, 2, 4, 2);
                    } else {
                        simnameView.setBackgroundResource(ContactsUtils.getLockedSIMBackgroundRes());
                        simnameView.setPadding(4, 2, 4, 2);
                    }
                }
            }else {
                simnameView.setVisibility(View.GONE);
            }
			
			// Set the call type icon
            final int callType = details.callType;
            // Row views are recycled, so the icon is cleared before the current call type is set.
            callTypeIconView.clear();
            int bVTCall = details.vtCall;
            callTypeIconView.set(callType, bVTCall);

            // The IP-prefix text applies only to outgoing calls; every other case uses the plain
            // call type text.
            if(details.ipPrefix != null && callType == CallLog.Calls.OUTGOING_TYPE){
	            String mIPOutgoingName = mContext.getString(R.string.type_ip_outgoing, details.ipPrefix);
	            Log.d("CallDetailHistoryAdapter", "IP outgoing call, ipPrefix === " + details.ipPrefix);
	            callTypeTextView.setText(mIPOutgoingName);
            } else {
            	callTypeTextView.setText(mCallTypeHelper.getCallTypeText(callType));
            }
            int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY
                    | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
            // Passing the same start and end time formats a single moment showing weekday, date,
            // year and time.
            CharSequence dateValue = DateUtils.formatDateRange(mContext, details.date, details.date, flags);
            dateView.setText(dateValue);
            // Set the duration; call type 4 is a rejected call
            if ((CallLog.Calls.MISSED_TYPE == callType) || (4 == callType) 
            		|| LenovoAdapter.Operaters.CMCC == LenovoAdapter.getOperator()) {
                durationView.setVisibility(View.GONE);
            } else {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(formatDuration(details.duration));
            }
            TextView numberHeaderText = (TextView)view.findViewById(R.id.number_header_text);
            View separator = view.findViewById(R.id.separator);
            // Header positions are keyed by cursor position as recorded in searchHeader; both
            // branches set visibility because a recycled view may carry the other state.
            if (isHeader(c.getPosition())){
            	numberHeaderText.setText(details.number);
            	numberHeaderText.setVisibility(View.VISIBLE);
            	separator.setVisibility(View.VISIBLE);
            }else{
            	numberHeaderText.setVisibility(View.GONE);
            	separator.setVisibility(View.GONE);
            }
            view.findViewById(R.id.detail);
			
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = View.inflate(context, R.layout.lenovo_call_detail_for_contact_item,null);
			return v;
		}
		/**
		 * Reads the row at the cursor's current position, which CursorAdapter has moved to the
		 * item being bound.
		 */
		private PhoneCallDetails genPhoneCallDetailFromCursor(Cursor cursor) {
			final String number = cursor.getString(NUMBER_COLUMN_INDEX);
			final long date = cursor.getLong(DATE_COLUMN_INDEX);
			final long duration = cursor.getLong(DURATION_COLUMN_INDEX);
			final int callType = cursor.getInt(CALL_TYPE_COLUMN_INDEX);
			String countryIso = cursor.getString(COUNTRY_ISO_COLUMN_INDEX);
			final String geocode = cursor.getString(GEOCODED_LOCATION_COLUMN_INDEX);
			final int simId = cursor.getInt(CALL_SIMID_COLUMN_INDEX);
			final int vtCall = cursor.getInt(CALL_VT_COLUMN_INDEX);
			
			String ipPrefix = null; 

	        // Rows with no stored country ISO use the device's current one for the lookup and
	        // formatting.
	        if (TextUtils.isEmpty(countryIso)) {
	            countryIso = mDefaultCountryIso;
	        }
	        ContactInfo info = null;
	        // Numbers that cannot be dialed, and voicemail numbers, skip the contact lookup; they
	        // get the helper's display number and an empty name and label.
	        if(PhoneNumberHelper.canPlaceCallsTo(number) && !mPhoneNumberHelper.isVoicemailNumber(number)){
	        	info = mContactInfoHelper.lookupNumber(number, countryIso);
	        }
	        
	        CharSequence name = "";
	        int ntype = 0;
	        CharSequence label = "";
	        Uri lookupUri = null;
	        Uri photoUri = null;
	        CharSequence formattedNumber = null;
	        if (info == null){
	        	formattedNumber = mPhoneNumberHelper.getDisplayNumber(number, null);
	        }else {
	        	formattedNumber = info.formattedNumber;
	        	name = info.name;
	        	ntype = info.type;
	        	label = info.label;
	        	photoUri = info.photoUri;
	        	lookupUri = info.lookupUri;
			}
	        
	        return new PhoneCallDetails(number, formattedNumber, countryIso, geocode, callType, date, duration,
                    name,  ntype, label, lookupUri, photoUri, simId, vtCall, 0, ipPrefix);
		}
		
		/**
		 * Splits seconds into whole minutes and the remainder, e.g. 125 gives 2 and 5; below 60
		 * minutes stays 0, e.g. 45 gives 0 and 45.
		 */
		private String formatDuration(long elapsedSeconds) {
	        long minutes = 0;
	        long seconds = 0;
	        if (elapsedSeconds >= 60) {
	            minutes = elapsedSeconds / 60;
	            elapsedSeconds -= minutes * 60;
	        }
	        seconds = elapsedSeconds;
	        return mContext.getString(R.string.callDetailsDurationFormat, minutes, seconds);
	    }

	}
	private abstract class HeaderAdapter extends CursorAdapter{
		Cursor mCursor;
		HashMap<Integer, Boolean> mHeaderHashMap = new HashMap<Integer, Boolean>();
		 public HeaderAdapter(Context context) {
            // Starts without a cursor and with auto-requery off; rows arrive only through
            // changeCursor from the query handler.
            super(context, null, false);
            mHeaderHashMap.clear();
        }
		 	
        @Override
        public void changeCursor(Cursor cursor) {
            super.changeCursor(cursor);

            // The header map is rebuilt only when the cursor object changes, so passing the same
            // cursor again keeps the existing positions.
            if (mCursor != cursor) {
                mCursor = cursor;
                mHeaderHashMap.clear();
                searchHeader();
            }
        }
        
	    public boolean isHeader(int position) {
	    	Boolean ishead = mHeaderHashMap.get(position);
	        // Positions missing from the map are not headers.
	        return (ishead != null) && ishead;
	    }

	    public void setHeader(int position) {
	    	mHeaderHashMap.put(position, true);
	    }
	    
        // Marks the first row of each run of equal numbers as a header
        private void searchHeader(){
        	Cursor cursor = mCursor;
        	if (cursor == null || cursor.getCount() == 0){
        		return;
        	}
        	
        	String tempNumber = "";
        	// Scanning moves the shared cursor; this is harmless because CursorAdapter repositions
        	// the cursor before each bind.
        	cursor.moveToFirst();
        	setHeader(cursor.getPosition());
        	tempNumber = cursor.getString(LenovoCallDetailForContactAdapter.NUMBER_COLUMN_INDEX);
        	while (cursor.moveToNext()){
        		String curNumber = cursor.getString(LenovoCallDetailForContactAdapter.NUMBER_COLUMN_INDEX);
        		// Relies on the query's sort by number so equal numbers are adjacent, e.g. numbers
        		// A, A, B give headers at positions 0 and 2.
        		if( !curNumber.equals(tempNumber)){
        			setHeader(cursor.getPosition());
        			tempNumber = curNumber;
        		}
        	}
        	
        }
	}
	
    private class LenovoCallDetailForContactQueryHandler extends AsyncQueryHandler {
        LenovoCallDetailForContactAdapter mAdapter;
        /**
         * The token ties the cancel call in startQuery to this handler's single query.
         */
        private static final int QUERY_TOKEN = 10;

        public LenovoCallDetailForContactQueryHandler(ContentResolver cr,LenovoCallDetailForContactAdapter adapter) {
            super(cr);
            mAdapter = adapter;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        	// The adapter gets the cursor first and rebuilds its header positions before the empty
        	// text is updated.
        	mAdapter.changeCursor(cursor);
        	// A null or empty result shows the no-calls message; otherwise the text is set to a
        	// single space.
        	if (cursor != null && cursor.getCount() != 0){
        		mEmptyTitle.setText(" ");
        	}else {
        		mEmptyTitle.setText(R.string.recentCalls_empty);
        	}
        }

        public void startQuery(String rawContact) {
            // Drops a query from an earlier resume that has not yet started, so a stale result
            // does not replace the newer one.
            cancelOperation(QUERY_TOKEN);
                // Bind each raw contact id as an argument instead of inlining the extra into the SQL
                String[] parts = rawContact.replace('[', ' ').replace(']', ' ').replace('(', ' ').replace(')', ' ').split(",");
                ArrayList<String> args = new ArrayList<String>();
                StringBuilder placeholders = new StringBuilder();
                // E.g. "[12, 34]" becomes " 12, 34 ", splits to " 12" and " 34 ", and yields
                // placeholders "?,?" with arguments 12 and 34; non-digit tokens are skipped.
                for (String part : parts) {
                    String id = part.trim();
                    if (id.length() > 0 && TextUtils.isDigitsOnly(id)) {
                        if (placeholders.length() > 0) {
                            placeholders.append(',');
                        }
                        placeholders.append('?');
                        args.add(id);
                    }
                }
                String selection = "raw_contact_id in  (" + placeholders + ") ";
                // Sorting by number first keeps each number's calls together, newest first, which
                // the header scan depends on.
                String sortOrder = "number,date DESC ";
                startQuery(QUERY_TOKEN, null, CallLog.Calls.CONTENT_URI,
                        mAdapter.CALL_LOG_PROJECTION, selection, args.toArray(new String[args.size()]), sortOrder);
        }
}

}
