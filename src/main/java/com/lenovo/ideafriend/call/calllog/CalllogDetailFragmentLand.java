/*
 * Shows, in a landscape detail pane, the call history for the phone number of one selected
 * call-log entry, with buttons to call, text or video-call that number.
 * updateCallLogDetailFragmentLand is the entry point: a null intent shows the "unselected"
 * placeholder, and any other intent has its first call-log id turned into a URI and passed to
 * updateData. updateData runs a background task that reads that row, queries every call with the
 * same number through the call log filter URI, and builds a PhoneCallDetails array. Back on the
 * main thread it fills the header, sets up or hides the action row, and attaches a
 * CallDetailHistoryAdapter. onCreateView must run first, because it builds the helpers and stores
 * the root view that every later lookup searches.
 */
package com.lenovo.ideafriend.call.calllog;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.call.PhoneCallDetails;
import com.lenovo.ideafriend.call.PhoneCallDetailsHelper;
import com.lenovo.ideafriend.call.activities.CallDetailActivity;
import com.lenovo.ideafriend.contacts.ContactPhotoManager;
import com.lenovo.ideafriend.contacts.ContactsUtils;
import com.lenovo.ideafriend.contacts.util.AsyncTaskExecutor;
import com.lenovo.ideafriend.contacts.util.AsyncTaskExecutors;

public class CalllogDetailFragmentLand extends Fragment{
    
    private static final String TAG = "CalllogDetailFragmentLand";

    private TextView mHeaderTextView;
    private ContactPhotoManager mContactPhotoManager;
    private PhoneNumberHelper mPhoneNumberHelper;
    private PhoneCallDetailsHelper mPhoneCallDetailsHelper;
    private CallTypeHelper mCallTypeHelper;
    private String mDefaultCountryIso;
    private ContactInfoHelper mContactInfoHelper;
    private AsyncTaskExecutor mAsyncTaskExecutor;
    /**
     * Written in onPostExecute: true only when calls can be placed to mNumber and mNumber is not a
     * SIP number.
     */
    private boolean mHasEditNumberBeforeCallOption;
    /**
     * Set in onPostExecute from the first call's number, or "" when that number is null; the call
     * URI, SIP check, SMS intent and contact-insert extras are all built from it.
     */
    private String mNumber = null;
    /**
     * Root view returned by onCreateView; every later findViewById goes through it, so the update
     * methods dereference null if called before onCreateView.
     */
    private View mCalllogDetailFragmentView;
    /**
     * Placeholder shown instead of the history and controls while no entry is selected.
     */
    private View mCalllogUnselected;

    /**
     * Listener for the primary action in the card, which is the call button.
     */
    private final View.OnClickListener mPrimaryActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = ((ViewEntry) view.getTag()).primaryIntent;
            intent.putExtra("follow_sim_management", true);
            StaticUtility1.setActivityIntentInternalComponent(CalllogDetailFragmentLand.this, intent);
            startActivity(intent);
        }
    };

    /** 
     * Listener for the secondary action in the card, which sends a text message.
     */
    private final View.OnClickListener mSecondaryActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = ((ViewEntry) view.getTag()).secondaryIntent;
            StaticUtility1.setActivityIntentInternalComponent(CalllogDetailFragmentLand.this, intent);
            startActivity(intent);
        }
    };

    /** Listener for the third action in the card, which is the video call button. */
    private final View.OnClickListener mThirdActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = ((ViewEntry) view.getTag()).thirdIntent;
            StaticUtility1.setActivityIntentInternalComponent(CalllogDetailFragmentLand.this, intent);
            startActivity(intent);
        }
    };


	/**
	 * These lifecycle overrides only log and defer to Fragment; all setup happens in onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		log("onCreate()");
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inflates the pane without attaching it, since the Fragment framework adds the returned view
	 * itself. It then builds the thread-pool executor, the number, call-type and call-details
	 * helpers and the contact lookup helper, all of which the background task and onPostExecute
	 * rely on.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		log("onCreateView:view = inflater.inflate");
		view = inflater.inflate(R.layout.call_detail_without_voicemail_land,
				container, false);
		mAsyncTaskExecutor = AsyncTaskExecutors.createThreadPoolExecutor();
		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mResources = getResources();

		mCallTypeHelper = new CallTypeHelper(getResources());
		mPhoneNumberHelper = new PhoneNumberHelper(mResources);
		// The details helper shares the same call-type and number helpers, so header formatting
		// and history rows use the same rules.
		mPhoneCallDetailsHelper = new PhoneCallDetailsHelper(mResources,
				mCallTypeHelper, mPhoneNumberHelper, null, getActivity());

		mHeaderTextView = (TextView) view.findViewById(R.id.header_text_land);
		// Fallback country ISO for rows whose own country ISO column is empty.
		mDefaultCountryIso = ContactsUtils
				.getCurrentCountryIso(getActivity());
		mContactPhotoManager = ContactPhotoManager
				.getInstance(getActivity());
		mContactInfoHelper = new ContactInfoHelper(getActivity(),
				ContactsUtils.getCurrentCountryIso(getActivity()));
		mCalllogUnselected = view.findViewById(R.id.calllog_unselected);
		mCalllogDetailFragmentView = view;
		return view;
	}

    /**
     * Column order here is what the *_COLUMN_INDEX constants below refer to. "simid" and "vtcall"
     * are not CallLog.Calls constants, so the provider being queried must expose columns with
     * those names.
     */
    static final String[] CALL_LOG_PROJECTION = new String[] {
        CallLog.Calls.DATE,
        CallLog.Calls.DURATION,
        CallLog.Calls.NUMBER,
        CallLog.Calls.TYPE,
        CallLog.Calls.COUNTRY_ISO,
        CallLog.Calls.GEOCODED_LOCATION,
        "simid",
        "vtcall",
    };

    /**
     * Each index is a position in CALL_LOG_PROJECTION; inserting a column before NUMBER, for
     * example, would move it from 2 to 3 and every constant after it would need shifting.
     */
    static final int DATE_COLUMN_INDEX = 0;
    static final int DURATION_COLUMN_INDEX = 1;
    static final int NUMBER_COLUMN_INDEX = 2;
    static final int CALL_TYPE_COLUMN_INDEX = 3;
    static final int COUNTRY_ISO_COLUMN_INDEX = 4;
    static final int GEOCODED_LOCATION_COLUMN_INDEX = 5;
    static final int CALL_SIMID_COLUMN_INDEX = 6;
    static final int CALL_VT_COLUMN_INDEX = 7;
    /**
     * Both set in onCreateView; mInflater is handed to the history adapter.
     */
    LayoutInflater mInflater;
    Resources mResources;
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        log("onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
        // Every newly created view starts with no entry selected, so the placeholder is shown
        // until a caller passes an intent.
        updateCallLogDetailFragmentLand(null);
    }
    
    @Override
    public void onStart() {
        log("onStart()");
        super.onStart();
    }
    
	@Override
	public void onResume() {
		log("onResume()");
		super.onResume();
	}
	
	@Override
	public void onPause() {
		log("onPause()");
		super.onPause();
	}
	
	@Override
	public void onStop() {
		log("onStop()");
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		log("onDestroy()");
	}

	/**
	 * A null argument, which getCallLogEntryUris returns when the intent has no ids, ends the call
	 * without starting any work. Only callUris[0] is read. Each call submits a new local task that
	 * captures callUris.
	 */
	private void updateData(final Uri... callUris) {
		if (callUris == null) {
			return;
		}
		class UpdateContactDetailsTask extends
				AsyncTask<Void, Void, PhoneCallDetails[]> {
			@Override
			public PhoneCallDetails[] doInBackground(Void... params) {
				try {
					Uri calldetailuri = callUris[0];
					PhoneCallDetails[] details = getSameNumberCalllogDetails(calldetailuri);
					log("getsamenumber: count=" + (details == null ? 0 : details.length));
					return details;
				} catch (IllegalArgumentException e) {
					// Something went wrong reading in our primary data.
					Log.w(TAG, "invalid URI starting call details", e);
					return null;
				}
			}

			@Override
			public void onPostExecute(PhoneCallDetails[] details) {
				// A null result shows an error toast and finishes the hosting activity, which
				// closes the whole screen rather than just this pane.
				if (details == null) {
					// Somewhere went wrong: we're going to bail out and show
					// error to users.
					Toast.makeText(getActivity(),
							R.string.toast_call_detail_error,
							Toast.LENGTH_SHORT).show();
					// Bail out.
					getActivity().finish();
					return;
				}

				// Stops quietly if the fragment has been detached while the query ran.
				if (getActivity() == null)
					return;
				// We know that all calls are from the same number and the same
				// contact, so pick the same data.
				final PhoneCallDetails firstDetails = details[0];

				// Set the details header, based on the first phone call.
				mNumber = firstDetails.number == null ? "" : firstDetails.number.toString();
				// The header contact and photo URIs come from the first call only; the existing
				// comment explains why that suffices.
				final Uri contactUri = firstDetails.contactUri;
				final Uri photoUri = firstDetails.photoUri;
				mPhoneCallDetailsHelper.setCallDetailsHeader(
						mHeaderTextView, firstDetails);

				// Built once and reused for both the voice and the video call intents below.
				final Uri numberCallUri = mPhoneNumberHelper
						.getCallUri(mNumber);

				final boolean isSipNumber = mPhoneNumberHelper
						.isSipNumber(mNumber);

				// A non-empty contact name wins; otherwise the raw number is used for the button
				// text and the accessibility descriptions.
				final CharSequence nameOrNumber;
				if (!TextUtils.isEmpty(firstDetails.name)) {
					nameOrNumber = firstDetails.name;
				} else {
					nameOrNumber = firstDetails.number;
				}

				// Three cases: a known contact gets a view intent; a callable number without a
				// contact gets an insert-or-edit intent carrying the number (as a phone extra, or
				// as a SIP address data row); anything else gets null. Here the result only
				// decides whether the header is visible.
				final Intent mainActionIntent;
				if (contactUri != null) {
					mainActionIntent = new Intent(Intent.ACTION_VIEW,
							contactUri);
					final String accessibilityText = getString(
							R.string.description_view_contact, nameOrNumber);
				} else if (mPhoneNumberHelper.canPlaceCallsTo(mNumber)) {
					// This number can be added to contacts
					mainActionIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
					mainActionIntent
							.setType("vnd.android.cursor.item/contact");
					if (isSipNumber) {
						// SDK 35 has no Insert.SIP_ADDRESS extra: the address goes in as a data row
						ContentValues sipAddress = new ContentValues();
						sipAddress.put(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE);
						sipAddress.put(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS, mNumber);
						ArrayList<ContentValues> data = new ArrayList<ContentValues>();
						data.add(sipAddress);
						// The single-row list goes under Insert.DATA, so the contact editor
						// receives the SIP address as a data row of that MIME type.
						mainActionIntent.putParcelableArrayListExtra(
								ContactsContract.Intents.Insert.DATA, data);
					} else {
						mainActionIntent.putExtra(
								ContactsContract.Intents.Insert.PHONE, mNumber);
					}
					final String accessibilityText = getString(R.string.description_add_contact);
				} else {
					// This number can't be added to contacts
					mainActionIntent = null;
				}

				// INVISIBLE keeps the header's space in the layout, so the rows below do not shift
				// up.
				if (mainActionIntent == null) {
					mHeaderTextView.setVisibility(View.INVISIBLE);
				} else {
					mHeaderTextView.setVisibility(View.VISIBLE);
				}

				if (mPhoneNumberHelper.canPlaceCallsTo(mNumber)) {
					// This action allows to call the number that places the
					// call.
					mPhoneNumberHelper.getDisplayNumber(firstDetails.number,
							firstDetails.formattedNumber);

					// The SIM id of the first call is passed in the
					// "com.android.phone.extra.original" extra of the voice-call intent.
					Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED",
							numberCallUri);
					intent.putExtra("com.android.phone.extra.original", firstDetails.simId);
					String unknownCity;
					ViewEntry entry = new ViewEntry(nameOrNumber.toString(),
							intent, getString(R.string.description_call,
									nameOrNumber));
					// The label becomes the city found for the number, or the unknowncity string
					// when the lookup returns nothing; with an empty number the label stays null,
					// which the TextView shows as empty.
					if (!TextUtils.isEmpty(firstDetails.number)) {
						String cityName = StaticUtility1.queryCitybyNum(getActivity(),
								firstDetails.number.toString());
						if (!TextUtils.isEmpty(cityName)) {
							unknownCity = cityName;
						} else {
							unknownCity = getString(R.string.unknowncity);
						}

						entry.label = unknownCity;
					}

					// Offer sending a text message when the number can receive one.
					if (mPhoneNumberHelper.canSendSmsTo(mNumber)) {
						// The SMS intent uses an sms: URI built from mNumber, so the messaging app
						// opens addressed to that number.
						entry.setSecondaryAction(
								R.drawable.lenovo_call_detail_send_sms,
								new Intent(Intent.ACTION_SENDTO, Uri
										.fromParts("sms", mNumber, null)),
								getString(
										R.string.description_send_text_message,
										nameOrNumber));
					}
					// Video call action, offered unless the call's SIM id is -2.
					if (firstDetails.simId != -2) {
						// The video intent is the voice intent's action and URI plus the video
						// extra set to true and the same SIM id extra.
						entry.setThirdAction(
								R.drawable.ic_video_call,
								new Intent(
										"android.intent.action.CALL_PRIVILEGED",
										numberCallUri)
										.putExtra(
												"com.android.phone.extra.video",
												true)
										.putExtra(
												"com.android.phone.extra.original",
												firstDetails.simId),
								getString(R.string.description_call,
										nameOrNumber));
					}

					// Only reached for callable numbers; otherwise the whole action row is hidden
					// by disableCallButton.
					configureCallButton(entry);
				} else {
					// This number can not place calls.
					disableCallButton();
				}

				// Whether we should show "edit number before call" or not.
				mHasEditNumberBeforeCallOption = mPhoneNumberHelper
						.canPlaceCallsTo(mNumber)
						&& !mPhoneNumberHelper.isSipNumber(mNumber);

				// A new adapter is built for every update and receives the full details array,
				// whether calls can be placed, and the controls view of this pane.
				ListView phoneCallHistory = (ListView) mCalllogDetailFragmentView
						.findViewById(R.id.history_land);
				CallDetailHistoryAdapter mAdapter = new CallDetailHistoryAdapter(
						getActivity(), mInflater, mCallTypeHelper, details,
						false, mPhoneNumberHelper.canPlaceCallsTo(mNumber),
						mCalllogDetailFragmentView
								.findViewById(R.id.controls_land));
				phoneCallHistory.setAdapter(mAdapter);
			}
		}

		// Submitted under the UPDATE_PHONE_CALL_DETAILS key from CallDetailActivity.Tasks, so it
		// runs on the executor created in onCreateView.
		mAsyncTaskExecutor.submit(CallDetailActivity.Tasks.UPDATE_PHONE_CALL_DETAILS,
				new UpdateContactDetailsTask());
	}
	
	  /** Hides the call button area. */
    private void disableCallButton() {
        // GONE removes the row from the layout; configureCallButton sets it VISIBLE again, so
        // switching between entries restores it.
        mCalllogDetailFragmentView.findViewById(R.id.call_and_sms_land)
            .setVisibility(View.GONE);
    }

    /**
     * Wires one ViewEntry into the action row. The caller row and the voice icon share the primary
     * listener and tag. The SMS and video icons, with their dividers, are shown only when the
     * entry has those intents and are set GONE otherwise, so buttons from a previous entry do not
     * stay visible.
     */
    private void configureCallButton(final ViewEntry entry) {
        View convertView = mCalllogDetailFragmentView.findViewById(R.id.call_and_sms_land);
        convertView.setVisibility(View.VISIBLE);
        ImageView icon = (ImageView) convertView.findViewById(R.id.call_and_sms_icon_land);
        View divider = convertView.findViewById(R.id.call_and_sms_divider_land);
        TextView text = (TextView) convertView.findViewById(R.id.call_and_sms_text_land);
        TextView label = (TextView) convertView.findViewById(R.id.call_and_sms_label_land);

        View mainAction = convertView.findViewById(R.id.call_and_sms_caller_land);
        mainAction.setOnClickListener(mPrimaryActionListener);
        mainAction.setTag(entry);
        
        if (entry.secondaryIntent != null) {
            icon.setOnClickListener(mSecondaryActionListener);
            icon.setImageResource(entry.secondaryIcon);
            icon.setVisibility(View.VISIBLE);
            icon.setTag(entry);
            icon.setContentDescription(entry.secondaryDescription);
            divider.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        text.setText(entry.text);
        // The label may be null when the number was empty, which leaves the label blank.
        label.setText(entry.label);

        ImageView iconVoiceCall = (ImageView) convertView.findViewById(R.id.call_and_sms_main_action_land);
        iconVoiceCall.setOnClickListener(mPrimaryActionListener);
        iconVoiceCall.setImageResource(R.drawable.ic_ab_dialer_holo_dark);
        iconVoiceCall.setVisibility(View.VISIBLE);
        iconVoiceCall.setTag(entry);
        iconVoiceCall.setContentDescription(entry.primaryDescription);

        ImageView iconVt = (ImageView) convertView.findViewById(R.id.vt_call_and_sms_icon);
        View firDivider = convertView.findViewById(R.id.first_call_and_sms_divider);
        if (entry.thirdIntent != null) {
            iconVt.setOnClickListener(mThirdActionListener);
            iconVt.setImageResource(entry.thirdIcon);
            iconVt.setVisibility(View.VISIBLE);
            iconVt.setTag(entry);
            iconVt.setContentDescription(entry.thirdDescription);
            firDivider.setVisibility(View.VISIBLE);
        } else {
            iconVt.setVisibility(View.GONE);
            firDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Runs two queries. The first reads the selected row and throws IllegalArgumentException if it
     * is missing. A null number yields a one-element array from getPhoneCallDetailsForUri, which
     * queries the same URI again. Otherwise every call with that number is read through the filter
     * URI into an array. The result is null when that query finds nothing or throws. Each cursor
     * is closed in its own finally block, including on the early returns.
     */
    private PhoneCallDetails[] getSameNumberCalllogDetails(Uri uri) {
        log("Start search same number log callUri=" + uri);
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor callCursor = resolver.query(uri, CALL_LOG_PROJECTION, null, null, null);
        PhoneCallDetails[] sameNumberPhoneCallDetails = null;
        try {
            if (callCursor == null || !callCursor.moveToFirst()) {
                throw new IllegalArgumentException("Cannot find content: " + uri);
            }
            final String number = callCursor.getString(NUMBER_COLUMN_INDEX);
            log("Search same number number=" + number);
            if (number == null) {
                sameNumberPhoneCallDetails = new PhoneCallDetails[1];
                sameNumberPhoneCallDetails[0] = getPhoneCallDetailsForUri(uri);
                log("Unknown phone number");
                return sameNumberPhoneCallDetails;
            }
            Cursor numberCallsCursor = null;
            try {
                // Uri.encode keeps characters such as '+' or '#' in the number intact inside the
                // path segment.
                Uri calllogUri = Uri.withAppendedPath(CallLog.Calls.CONTENT_FILTER_URI,
                        Uri.encode(number));
                log("Start search same calllogUri=" + calllogUri);
                numberCallsCursor = resolver.query(calllogUri,
                        CALL_LOG_PROJECTION, null, null, null);
                // A fresh cursor sits before its first row, so this moveToNext moves to row 0. The
                // loop reads the current row and advances at the end. With a count of 3, i=0
                // writes index 2, i=1 writes index 1 and i=2 writes index 0, so the array holds
                // the rows in reverse cursor order.
                if (numberCallsCursor != null && numberCallsCursor.moveToNext()) {
                    sameNumberPhoneCallDetails = new PhoneCallDetails[numberCallsCursor.getCount()];
                    int sameNumberCallCount = numberCallsCursor.getCount();
                    log("Start search same sameNumberCallCount=" + sameNumberCallCount);
                    for (int i = 0; i < sameNumberCallCount; i++) {
                        final String rowNumber = numberCallsCursor.getString(NUMBER_COLUMN_INDEX);
                        final long date = numberCallsCursor.getLong(DATE_COLUMN_INDEX);
                        final long duration = numberCallsCursor.getLong(DURATION_COLUMN_INDEX);
                        final int callType = numberCallsCursor.getInt(CALL_TYPE_COLUMN_INDEX);
                        final String countryIso = numberCallsCursor.getString(COUNTRY_ISO_COLUMN_INDEX);
                        final String geocode = numberCallsCursor.getString(GEOCODED_LOCATION_COLUMN_INDEX);
                        final int simId = numberCallsCursor.getInt(CALL_SIMID_COLUMN_INDEX);
                        final int isVt = numberCallsCursor.getInt(CALL_VT_COLUMN_INDEX);

                        // An empty or null country ISO falls back to the default taken in
                        // onCreateView; the same value is then stored in the details.
                        final String normalizedCountryIso = !TextUtils.isEmpty(countryIso)
                                ? countryIso : mDefaultCountryIso;

                        ContactInfo info = null;
                        // The contact lookup and display number use the number from the first
                        // query, not the row's own rowNumber value, so every entry in the array
                        // carries the same number and contact data.
                        if (mPhoneNumberHelper.canPlaceCallsTo(number)
                                && !mPhoneNumberHelper.isVoicemailNumber(number)) {
                            // The contact lookup is skipped for voicemail numbers and numbers that
                            // cannot be called; the result stays null and the display number is
                            // used instead.
                            info = mContactInfoHelper.lookupNumber(number, normalizedCountryIso);
                        }
                        CharSequence formattedNumber = null;
                        CharSequence name = "";
                        int ntype = 0;
                        CharSequence label = "";
                        Uri lookupUri = null;
                        Uri photoUri = null;
                        // Without contact info the name and label stay "", the type stays 0 and
                        // both URIs stay null.
                        if (info == null) {
                            formattedNumber = mPhoneNumberHelper.getDisplayNumber(number, null);
                        } else {
                            formattedNumber = info.formattedNumber;
                            name = info.name;
                            ntype = info.type;
                            label = info.label;
                            photoUri = info.photoUri;
                            lookupUri = info.lookupUri;
                        }

                        // Oldest call first: fill the array from the end.
                        sameNumberPhoneCallDetails[sameNumberCallCount-i-1] = new PhoneCallDetails(number, formattedNumber,
                            normalizedCountryIso, geocode, callType, date, duration, name, ntype, label, lookupUri, photoUri, simId, isVt, 0, null);
                       numberCallsCursor.moveToNext();
                    }
                    log("return sameNumberPhoneCallDetails");
                    return sameNumberPhoneCallDetails;
                }
            } catch (Exception e) {
                log("getSameNumberCalllogDetails search number Exception");
            } finally {
                if (numberCallsCursor != null) {
                    numberCallsCursor.close();
                }
            }
            log("return null");
            return null;
        } finally {
            if (callCursor != null) {
                callCursor.close();
            }
        }
    }

    /**
     * Builds the details for a single call row with the same fallback and lookup rules as the loop
     * above. A missing row throws IllegalArgumentException; the cursor is closed in finally either
     * way.
     */
    private PhoneCallDetails getPhoneCallDetailsForUri(Uri callUri) {
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor callCursor = resolver.query(callUri, CALL_LOG_PROJECTION, null, null, null);
        try {
            if (callCursor == null || !callCursor.moveToFirst()) {
                throw new IllegalArgumentException("Cannot find content: " + callUri);
            }

            // Read call log attributes from the cursor.
            final String number = callCursor.getString(NUMBER_COLUMN_INDEX);
            final long date = callCursor.getLong(DATE_COLUMN_INDEX);
            final long duration = callCursor.getLong(DURATION_COLUMN_INDEX);
            final int callType = callCursor.getInt(CALL_TYPE_COLUMN_INDEX);
            final String countryIso = callCursor.getString(COUNTRY_ISO_COLUMN_INDEX);
            final String geocode = callCursor.getString(GEOCODED_LOCATION_COLUMN_INDEX);
            final int simId = callCursor.getInt(CALL_SIMID_COLUMN_INDEX);
            final int isVt = callCursor.getInt(CALL_VT_COLUMN_INDEX);
            
            // Every column value read is logged at info level.
            log("number= " + number);
            log("date= " + date);
            log("duration= " + duration);
            log("callType= " + callType);
            log("countryIso= " + countryIso);
            log("geocode= " + geocode);
            log("simId= " + simId);
            log("vtCall= " + isVt);

            final String normalizedCountryIso = !TextUtils.isEmpty(countryIso)
                    ? countryIso : mDefaultCountryIso;

            ContactInfo info = null;
            if (mPhoneNumberHelper.canPlaceCallsTo(number)
                    && !mPhoneNumberHelper.isVoicemailNumber(number)) {
                info = mContactInfoHelper.lookupNumber(number, normalizedCountryIso);
            }
            CharSequence formattedNumber = null;
            CharSequence name = "";
            int ntype = 0;
            CharSequence label = "";
            Uri lookupUri = null;
            Uri photoUri = null;
            if (info == null) {
                formattedNumber = mPhoneNumberHelper.getDisplayNumber(number, null);
            } else {
                formattedNumber = info.formattedNumber;
                name = info.name;
                ntype = info.type;
                label = info.label;
                photoUri = info.photoUri;
                lookupUri = info.lookupUri;
             }

            final PhoneCallDetails details = new PhoneCallDetails(number, formattedNumber,
                    normalizedCountryIso, geocode,
                    callType, date, duration,
                    name, ntype, label, lookupUri, photoUri, simId, isVt, 0, null);
            return details;
        } finally {
        	if (callCursor != null) {
        		callCursor.close();
        	}
        }
    }
    
    /**
     * Turns the first id in the "EXTRA_CALL_LOG_IDS" long array into a URI under
     * CONTENT_URI_WITH_VOICEMAIL; for ids {42, 17}, for example, the single URI ends in /42. A
     * null intent or a missing or empty array returns null, and updateData then does nothing.
     */
    private Uri[] getCallLogEntryUris(Intent intent) {
        log("CalllogDetailFragment getCallLogEntryUris()");
        Uri[] uris = null;
        if (intent != null) {
            final long[] ids = intent.getLongArrayExtra("EXTRA_CALL_LOG_IDS");
            final int numIds = ids == null ? 0 : ids.length;
            if (numIds > 0) {
                // Only the first call log entry is used.
            	uris = new Uri[] {
                        ContentUris.withAppendedId(
                                CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL, ids[0])
                };
            } else {
            	log("getCallLogEntryUris: ids.length=0");
            }
        } else {
        	log("getCallLogEntryUris: intent = null");
        }
        return uris;
    }

    /**
     * A null intent shows the placeholder and hides the history and controls; INVISIBLE keeps
     * their layout space. Any other intent shows the history and controls at once and starts
     * loading, so the previous adapter stays on screen until onPostExecute sets a new one. An
     * intent without ids shows the panes but loads nothing.
     */
    protected void updateCallLogDetailFragmentLand(Intent intent) {
    	log("updateCallLogDetailFragmentLand:intent=" + intent);
        
        ListView mCalllogDetailFragmentLandHistoryListView = (ListView)mCalllogDetailFragmentView.findViewById(R.id.history_land);
        View mCalllogDetailFragmentLandControlsView = mCalllogDetailFragmentView.findViewById(R.id.controls_land);
        if (intent == null) {
        	log("updateCallLogDetailFragmentLand:call detail initialed");
			mCalllogUnselected.setVisibility(View.VISIBLE);
			mCalllogDetailFragmentLandHistoryListView.setVisibility(View.INVISIBLE);
			mCalllogDetailFragmentLandControlsView.setVisibility(View.INVISIBLE);
        } else {
        	mCalllogUnselected.setVisibility(View.INVISIBLE);
        	mCalllogDetailFragmentLandHistoryListView.setVisibility(View.VISIBLE);
        	mCalllogDetailFragmentLandControlsView.setVisibility(View.VISIBLE);
        	updateData(getCallLogEntryUris(intent));
        }
    }
    
	/**
	 * Every message goes to logcat at info level under TAG.
	 */
	private void log(String logOutputString) {
		Log.i(TAG, logOutputString);
	}

	/**
	 * Holds the actions for the call row. The primary intent, text and description are fixed at
	 * construction; the secondary (SMS) and third (video) actions are optional and set through the
	 * setters, and a null intent tells configureCallButton to hide that button.
	 */
	static final class ViewEntry {
		/**
		 * The name or number shown on the call button.
		 */
		public final String text;
		
		/**
		 * Null until onPostExecute stores the city lookup result here, which only happens when the
		 * number is non-empty.
		 */
		public CharSequence label = null;
		/**
		 * The primary intent
		 */
		public final Intent primaryIntent;
		/**
		 * The secondary intent
		 */
		public int secondaryIcon = 0;
		public Intent secondaryIntent = null;
		public String secondaryDescription = null;
		
        public int thirdIcon = 0;
        public Intent thirdIntent = null;
        public String thirdDescription = null;
		
		/**
		 * The text for an accessibility description of the primary action.
		 */
		public final String primaryDescription;

		public ViewEntry(String text, Intent intent, String description) {
			this.text = text;
			primaryIntent = intent;
			primaryDescription = description;
		}

        /**
         * Stores the icon, intent and description of the video action together, so
         * configureCallButton can check only thirdIntent.
         */
        public void setThirdAction(int icon, Intent intent, String description) {
            thirdIcon = icon;
            thirdIntent = intent;
            thirdDescription = description;
        }

		/**
		 * Stores the icon, intent and description of the SMS action together; configureCallButton
		 * shows the SMS icon only when secondaryIntent is non-null.
		 */
		public void setSecondaryAction(int icon, Intent intent,
				String description) {
			secondaryIcon = icon;
			secondaryIntent = intent;
			secondaryDescription = description;
		}
	}

}
