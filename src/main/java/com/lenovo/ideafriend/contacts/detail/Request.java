/*
 * Bundles one contact-detail operation into a single object: an int method code taken from the
 * constants below, plus whatever arguments that operation needs. One of many constructors fills in
 * the arguments, and getters read them back. Each constructor sets only its own subset of fields,
 * and the rest keep their declared defaults (null, false, -1 or 0), so a consumer should read only
 * the getters that match the method code it dispatches on. The activity is held through a
 * WeakReference and the result listener is held directly; clear() drops both. Requests are
 * Comparable, so a sorted queue can order them by priority and then by the sequence number given
 * through setSequence.
 */
package com.lenovo.ideafriend.contacts.detail;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.yellowpage.utils.YPUICallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Request implements Comparable<Request> {
	/**
	 * Method codes: each is the int passed as the first constructor argument and returned by
	 * getMethod. Every code in the class is distinct, and they range from 2 to 40 with no constant
	 * for 1, 4, 5, 19 or 20.
	 */
	public static final int getContactLocationWeather = 26;
	public static final int getContactLocationCity = 28;
	private String mContactPhoneNum;
	private String mLocationWeather;

	/**
	 * Returns 0 unless the request was built by the constructor that takes a contactId after the
	 * two phone-number lists, which is the only place mContactId is assigned.
	 */
	public long getContactId() {
		return mContactId;
	}
	private long mContactId;
    public static final int getContactDefaultBmp = 27;
    public static final int delWeatherFromNum = 25;
	public static final int getWeatherFromNum = 21;
	public static final int getSimpleContactFromRawContactIds = 22;
	public static final int addRemoveJoinRawContact = 23;
	public static final int getRawContactFromUri = 24;
	public static final int getContactJoinPhoto = 29;
	public static final int getContactPhoneNumCity = 30;
	public static final int getAllCallLogFromPhoneNumsOrCallLogId = 31;
	public static final int addOrRemoveUsimGroup = 32;
	public static final int getYellowPageItemIcon = 33;
	public static final int addRemoveYellowPageFavorite = 34;
	public static final int getYellowPageBackGround = 35;
	public static final int getYellowPagePhoto = 36;
	public static final int setYellowPageViewedTime = 37;
	public static final int getContactDefaultPhoto = 38;
	public static final int setContactRingtoneFromGroup = 39;
	public static final int getYellowPageDefaultPhoto = 40;
	
	/**
	 * Backs both getContactDate and getCallLogDate, so the two always return the same value. It is
	 * assigned only by the four call-log constructors that take a date, and it stays 0 otherwise.
	 */
	private long mDate;

	public long getContactDate() {
		return mDate;
	}
	
    /**
     * Declaration order matters because compareTo uses ordinal(): LOW is 0 and IMMEDIATE is 3, and
     * a higher ordinal sorts earlier.
     */
    public static enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    // query contact
    public static final int getContactAndCallLogFromUri = 6;
    public static final int getContactPhotoFromUri = 13;
    public static final int addRemoveContactFavorite = 9; 
    public static final int setContactRingtone = 17; 
    public static final int delContactPhone = 10;
    public static final int delContactMtkSim = 11;
    public static final int delContactOtherSim = 12;
    
    // delete from callLog
    public static final int delCallLogFromCallLogId = 7;
    public static final int getCallLogNoContactUpdateFromNum = 18;
    public static final int setClearContactPrimary = 16;
    
    // check view
    public static final int checkCalllogEmpty = 14;
    public static final int checkMsgEmpty = 15; 
    public static final int insertUpdateDeleteContactNote=8;
    
    // get calllog for phonenum
    public static final int getCalllogForPhonenumOneday = 2;
    public static final int getCalllogForPhonenumAllday = 3;

    /**
     * Final, so every constructor must assign it; it is the only field that all constructors set.
     */
    private final int mMethod;
    private Uri mUri = null;
    /**
     * Null for the constructors that take no Activity (Uri only, Uri with the three load flags,
     * and raw-contact data) and after clear(). Otherwise it wraps the given activity without
     * keeping it alive, so a reader must check get() for null.
     */
    private WeakReference<Activity> mActivityRef = null;
    /**
     * Raised only by cancel() and reported only through isCanceled; it does not stop anything or
     * release references by itself.
     */
    private boolean mCanceled = false;
    /**
     * All three load flags start false. The four call-log constructors taking a date and the
     * constructor taking just a phone-number list and listener turn all three on, while the Uri
     * constructor with three booleans sets them from its arguments.
     */
    private boolean mLoadGroupMetaData = false;
    private boolean mLoadStreamItems = false;
    private boolean mLoadInvitableAccountTypes = false;
    private ArrayList<String> mCallLogPhoneNumList = null;
    private ArrayList<String> mDelCallLogIds = null;
    // only used when deleting call logs by id list
    public boolean mIsDelAllCallLog = false; 
    private long mCallLogId; 
    private String mCallLogPhoneNum;
    /**
     * Boxed so that "never set" is null; getSequence replaces that with 0 on its first read.
     */
    private Integer mSequence;
    private ContactDetailController.OnContactDetailLoadCompleteListener mOnContactDetailLoadCompleteListener = null;
    private ContactDetailUtils.Result mContactResult = null;
    private ArrayList<String> mAccountTypes;
    private boolean mOnlyOneDayByAllDay = false;
    /**
     * Filled by the set/clear-primary constructor. mPrimaryId receives that constructor's rawId
     * argument, and mIsPrimarySet tells setting from clearing.
     */
    private ArrayList<Long> mPrimaryIdList = null;
    private long mPrimaryId;
    private boolean mIsPrimarySet = false;
    /**
     * Stays 0 unless one of the call-log constructors supplies a type.
     */
    private int mCallLogType = 0;
    private String mRingtone = null;
    private boolean mIsNeedBeginObserver = false;
    private boolean mIsCallLogOnly = false;
    
    /**
     * Shared by three constructors: Uri with raw ids, raw-contact data, and listener with raw ids.
     */
    private ArrayList<Long> mRawIds = null;
    /**
     * Public fields whose -1, null or false defaults mean unset. rawContactId, dataId, content and
     * isMe come only from the raw-contact-data constructor. mIsContactAddFavorite is set by the
     * three constructors that take an add flag but no source or destination id lists.
     */
    public long mRawContactId = -1;
    public long  mDataId = -1;
    public String mContent = null;
    public boolean mIsContactAddFavorite = false;
    public boolean mIsMe = false;
    /**
     * Public lists set only by the two constructors that take phone numbers plus primary numbers,
     * and null otherwise.
     */
    public ArrayList<String> mPhoneNums = null;
    public ArrayList<String> mPrimaryNum = null;
    private String mPhoneNum = null;
    /**
     * Receives the contentUri argument of the two constructors that take one, and is read back by
     * getIconName.
     */
    private String mIconName = null;
    private TextView mPhoneNumTextView = null;
    private ImageView mIconImageView = null;
    
    private ArrayList<Long> mSourceRawIds = null;
    private ArrayList<Long> mDestRawIds = null;
    /**
     * Separate from mIsAdd and mIsContactAddFavorite: only the constructor with source and
     * destination raw-id lists sets it.
     */
    private boolean mIsAddJoin = false;
    private Uri mContactSimUri = null;
    private String mContactSimWhere = null;
    
    /**
     * Set by five constructors: the yellow-page ones, the two icon ones and two of the call-log
     * ones. It is null for every other request.
     */
    private YPUICallback mYpUiCallback = null;
    private String mYellowPageSourceId = null;
    private String mYellowPageSystemId = null;
    
    /**
     * Stays -1 unless the photo-id constructor is used, and that constructor is also the only one
     * that sets mImageView.
     */
    private long mDataPhotoId = -1;
    private ImageView mImageView = null;
    
    /**
     * Assigned only by the ten-argument group constructor, so getIsAdd returns false for requests
     * built through the other add-flag constructors, which fill mIsContactAddFavorite instead.
     */
    private boolean mIsAdd = false;
    
    /**
     * -1 marks these SIM and group values as unset. Only the ten-argument group constructor sets
     * all of them, and the Uri-with-groupId constructor sets mGroupId alone.
     */
    private long mRawId = -1;
    private int mSimIndex = -1;
    private long mGroupId = -1;
    private String mGroupName = null;
    private int mSlot = -1;
    
    // index of the destination bitmap
    private int mDestBmpIndex;
    
    public YPUICallback getYpUiCallback() {
    	return mYpUiCallback;
    }
    
    public String getYellowPageSourceId() {
    	return mYellowPageSourceId;
    }
    
    public String getYellowPageSystemId() {
    	return mYellowPageSystemId;
    }
    
    public long getDataPhotoId() {
    	return mDataPhotoId;
    }
    
    public ImageView getImageView() {
    	return mImageView;
    }
    
    public String getContactPhoneNum() {
    	return mContactPhoneNum;
    }
    
    public String getLocationWeather() {
    	return mLocationWeather;
    }
    
    /**
     * Stores a YPUICallback but no listener, so getOnContactDetailLoadCompleteListener returns
     * null for requests built this way.
     */
    public Request(int method, Activity activity, String yellowPageSourceId, String yellowPageSystemId,
    		YPUICallback ypUiCallback) {
    	 mActivityRef = new WeakReference<Activity>(activity);
    	 mMethod = method;
    	 mYellowPageSourceId = yellowPageSourceId;
    	 mYellowPageSystemId = yellowPageSystemId;
    	 mYpUiCallback = ypUiCallback;
    }
    
    /**
     * The isAdd argument lands in mIsContactAddFavorite, not mIsAdd, so getIsAdd stays false for
     * these requests.
     */
    public Request(int method, Activity activity, String yellowPageSourceId, String yellowPageSystemId,
    		ContactDetailController.OnContactDetailLoadCompleteListener listener, boolean isAdd) {
    	 mActivityRef = new WeakReference<Activity>(activity);
    	 mMethod = method;
    	 mYellowPageSourceId = yellowPageSourceId;
    	 mYellowPageSystemId = yellowPageSystemId;
    	 mIsContactAddFavorite = isAdd;
    	 mOnContactDetailLoadCompleteListener = listener;
    }
    
    /**
     * Carries only the two yellow-page ids, with neither a listener nor a YPUICallback.
     */
    public Request(int method, Activity activity, String yellowPageSourceId, String yellowPageSystemId) {
    	 mActivityRef = new WeakReference<Activity>(activity);
    	 mMethod = method;
    	 mYellowPageSourceId = yellowPageSourceId;
    	 mYellowPageSystemId = yellowPageSystemId;
    }
    
    /**
     * contentUri is kept as mIconName. Unlike the next constructor, no ImageView is stored, so
     * getIconImageView returns null.
     */
    public Request(int method, Activity activity,
    		ContactDetailController.OnContactDetailLoadCompleteListener listener,
    		String contentUri,
    		YPUICallback ypUiCallback,
    		String yellowpageSourceId,
    		String yellowpageSystemId) {
    	mActivityRef = new WeakReference<Activity>(activity);
    	mMethod = method;
    	mOnContactDetailLoadCompleteListener = listener;
    	mIconName = contentUri;
    	mYpUiCallback = ypUiCallback;
    	mYellowPageSourceId = yellowpageSourceId;
    	mYellowPageSystemId = yellowpageSystemId;
    }
    
    /**
     * Same as the previous constructor, but it also keeps the ImageView, which getIconImageView
     * returns.
     */
    public Request(int method, Activity activity,
    		ContactDetailController.OnContactDetailLoadCompleteListener listener,
    		String contentUri,
    		ImageView imageView,
    		YPUICallback ypUiCallback,
    		String yellowpageSourceId,
    		String yellowpageSystemId) {
    	mActivityRef = new WeakReference<Activity>(activity);
    	mMethod = method;
    	mOnContactDetailLoadCompleteListener = listener;
    	mIconName = contentUri;
		mIconImageView = imageView;
    	mYpUiCallback = ypUiCallback;
    	mYellowPageSourceId = yellowpageSourceId;
    	mYellowPageSystemId = yellowpageSystemId;
    }
    
    /**
     * The only constructor that fills mDataPhotoId and mImageView; all others leave -1 and null.
     */
    public Request(int method, Activity activity,
    		ContactDetailController.OnContactDetailLoadCompleteListener listener,
    		long photoId,
    		ImageView imageView) {
    	mActivityRef = new WeakReference<Activity>(activity);
    	mMethod = method;
    	mOnContactDetailLoadCompleteListener = listener;
    	mDataPhotoId = photoId;
    	mImageView = imageView;
    }
    
    /**
     * The only constructor that sets mPhoneNum and mPhoneNumTextView, which getPhoneNum and
     * getPhoneNumTextView hand back.
     */
    public Request(int method, Activity activity,
    		ContactDetailController.OnContactDetailLoadCompleteListener listener,
    		String phoneNum,
    		TextView phoneNumTextView) {
    	mActivityRef = new WeakReference<Activity>(activity);
    	mMethod = method;
    	mOnContactDetailLoadCompleteListener = listener;
    	mPhoneNum = phoneNum;
    	mPhoneNumTextView = phoneNumTextView;
    }
    
    /**
     * @param uri
     * @param ringtone
     * @param listener
     * @param isNeedBeginObserver
     */
    public Request(int method, Activity activity, Uri uri, String ringtone, 
    		ContactDetailController.OnContactDetailLoadCompleteListener listener, boolean isNeedBeginObserver) {
    	mActivityRef = new WeakReference<Activity>(activity);
    	mUri = uri;
    	mMethod = method;
    	mOnContactDetailLoadCompleteListener = listener;
    	mRingtone = ringtone;
    	// Reported by getIsNeedBeginObserver and false for every request built any other way. This
    	// constructor is also the only source of mRingtone.
    	mIsNeedBeginObserver = isNeedBeginObserver;
    }
    
    public Request(int method, Activity activity, int destIndex, 
    		ContactDetailController.OnContactDetailLoadCompleteListener listener) {
    	mActivityRef = new WeakReference<Activity>(activity);
    	mMethod = method;
    	mDestBmpIndex = destIndex;
    	mOnContactDetailLoadCompleteListener = listener;
    }
   
    /**
     * Returns -1 unless the ten-argument group constructor supplied a raw id. The
     * set/clear-primary constructor stores its rawId in mPrimaryId instead, so this getter still
     * returns -1 there.
     */
    public long getRawId() {
    	return mRawId;
    }
    
    public boolean getIsAdd() {
    	return mIsAdd;
    }
    
    public String getPhoneNum() {
    	return mPhoneNum;
    }
    
    public TextView getPhoneNumTextView() {
    	return mPhoneNumTextView;
    }
    
    /**
     * get sim slot
     * @return
     */
    public int getSlot() {
    	// Returns -1 when no slot was given, which is the case for every constructor except the
    	// ten-argument group one.
    	return mSlot;
    }
    
    public String getGroupName() {
    	return mGroupName;
    }
    
    public long getGroupId() {
    	return mGroupId;
    }
    
    public int getSimIndex() {
    	return mSimIndex;
    }
    
    public ArrayList<String> getPhoneNums() {
    	return mPhoneNums;
    }
    
    public ArrayList<String> getPrimaryNum() {
    	return mPrimaryNum;
    }
    
    public ImageView getIconImageView() {
    	return mIconImageView;
    }
    
    
    /**
     * get dest bmp picture index
     * @return
     */
    public int getDestBmpIndex() {
    	return mDestBmpIndex;
    }
    
    public String getIconName() {
    	return mIconName;
    }
    
    /**
     * Takes no Activity and no listener, so getActivity and getOnContactDetailLoadCompleteListener
     * both return null. The three load flags come straight from the arguments.
     */
    public Request(int method, Uri uri, 
			boolean loadGroupMetaData, boolean loadStreamItems,
			boolean loadInvitableAccountTypes) { 
    	    mMethod = method;
			mUri = uri;
		    mLoadGroupMetaData = loadGroupMetaData;
		    mLoadStreamItems = loadStreamItems;
		    mLoadInvitableAccountTypes = loadInvitableAccountTypes;
    }
    
    public boolean getLoadGroupMetaData() {
		return mLoadGroupMetaData;
	}

	public boolean getLoadStreamItems() {
		return mLoadStreamItems;
	}

	public boolean getLoadInvitableAccountTypes() {
		return mLoadInvitableAccountTypes;
	}
    
    public Uri getUri() {
        return mUri;
    }
    
    public long getCallLogId() {
    	return mCallLogId;
    }
    
    /**
     * Reads the same field as getContactDate.
     */
    public long getCallLogDate() {
    	return mDate;
    }
    
    public String getCallLogPhoneNum() {
    	return mCallLogPhoneNum;
    }
    
    public int getMethod() {
        return mMethod;
    }

    /**
     * Autoboxes into mSequence. compareTo unboxes that field directly rather than going through
     * getSequence, so both requests need a sequence before they are compared.
     */
    public final void setSequence(final int sequence) {
        mSequence = sequence;
    }

    /**
     * Stores 0 into mSequence when it was never set, so later compareTo calls also see 0 for this
     * request.
     */
    public final int getSequence() {
        if(mSequence == null) {
            mSequence = 0;
        }

        return mSequence;
    }

    /**
     * Only raises the flag; it leaves the activity and listener in place, which clear() releases.
     */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
    
    /**
     * Returns the {@link Priority} of this request; {@link Priority#NORMAL} by default.
     */
    public Priority getPriority() {
        // The method is not final, so a subclass can override it. With this body, however, every
        // request reports the same priority, and compareTo always takes its sequence branch.
        return Priority.NORMAL;
    }
    
    public ContactDetailController.OnContactDetailLoadCompleteListener getOnContactDetailLoadCompleteListener() {
		return mOnContactDetailLoadCompleteListener;
	}
    
    /**
     * Returns the reference itself rather than the activity. It is null after clear() or for the
     * constructors without an Activity, and its get() may return null once the activity is
     * collected.
     */
    public WeakReference<Activity> getActivity() {
    	return mActivityRef;
    }
    
    /**
     * Releases the listener and the activity link. The ImageView, TextView and YPUICallback fields
     * are left untouched, and the null check makes a second call harmless.
     */
    public void clear() {
    	mOnContactDetailLoadCompleteListener = null;
    	
    	if(mActivityRef != null) {
    		mActivityRef.clear();
    		mActivityRef = null;
    	}
    }

	@Override
    public int compareTo(Request other) {
        // Example: with equal priority, sequences 3 and 5 give 3 - 5 = -2, so the request queued
        // first sorts first. If priorities differed, HIGH (ordinal 2) against LOW (ordinal 0)
        // gives 0 - 2 = -2, so HIGH sorts first.
        Priority left = this.getPriority();
        Priority right = other.getPriority();

        // High-priority requests are "lesser" so they are sorted to the front.
        // Equal priorities are sorted by sequence number to provide FIFO ordering.
        return left == right ?
                this.mSequence - other.mSequence :
                right.ordinal() - left.ordinal();
    }
    
    /**
     * Carries the phone numbers and primary numbers with a listener; mContactId stays 0.
     */
    public Request(int method, Activity activity, 
			ContactDetailController.OnContactDetailLoadCompleteListener listener,
    		ArrayList<String> phoneNums, 
    		ArrayList<String> primaryNum) {
    	mActivityRef = new WeakReference<Activity>(activity);
    	mMethod = method;
    	mOnContactDetailLoadCompleteListener = listener;
    	mPhoneNums = phoneNums;
    	mPrimaryNum = primaryNum;
    }
    
    /**
     * Same as the previous constructor plus the contact id, which is the only way mContactId gets
     * a value.
     */
    public Request(int method, Activity activity, 
			ContactDetailController.OnContactDetailLoadCompleteListener listener,
    		ArrayList<String> phoneNums, 
    		ArrayList<String> primaryNum,
    		long contactId) {
    	mActivityRef = new WeakReference<Activity>(activity);
    	mMethod = method;
    	mOnContactDetailLoadCompleteListener = listener;
    	mPhoneNums = phoneNums;
    	mPrimaryNum = primaryNum;
    	mContactId = contactId;
    }
    
    /**
     * Hands an already built result to the operation; mUri stays null here.
     */
    public Request(int method, Activity activity,
    		ContactDetailUtils.Result contactResult,
			ContactDetailController.OnContactDetailLoadCompleteListener listener ) {
    	mMethod = method;
    	mActivityRef = new WeakReference<Activity>(activity);
    	mOnContactDetailLoadCompleteListener = listener;
    	mContactResult = contactResult;
    }
    
    public ContactDetailUtils.Result getContactResult() {
    	return mContactResult;
    }
    
    /**
     * The only constructor that sets mIsCallLogOnly. Like the other call-log constructors taking a
     * date, it turns on all three load flags, and its type argument becomes mCallLogType.
     */
    public Request(int method, boolean isCallLogOnly,
    		Activity activity, Uri uri, String callLogPhoneNum, long date, 
    		ContactDetailController.OnContactDetailLoadCompleteListener listener,
			long callLogId, ArrayList<String> callLogPhoneNumList, boolean onlyOneDayByAllDay, int type) {
    	mMethod = method;
    	mIsCallLogOnly = isCallLogOnly;
    	mActivityRef = new WeakReference<Activity>(activity);
    	mUri = uri;
    	mCallLogPhoneNum = callLogPhoneNum;
    	mDate = date;
    	mOnContactDetailLoadCompleteListener = listener;
    	mCallLogId = callLogId;
		mCallLogPhoneNumList = callLogPhoneNumList;
		mLoadGroupMetaData = true;
	    mLoadStreamItems = true;
	    mLoadInvitableAccountTypes = true;
	    mOnlyOneDayByAllDay = onlyOneDayByAllDay;
	    mCallLogType = type;
    }
    
    public boolean getIsCallLogOnly() {
    	return mIsCallLogOnly;
    }
    
    public boolean getOnlyOneDayByAllDay() {
    	return mOnlyOneDayByAllDay;
    }
    
    /**
     * The only constructor that fills mAccountTypes; it also carries an existing result and a Uri.
     */
    public Request(int method, Activity activity, Uri uri, 
    		ContactDetailUtils.Result contactResult,
			ContactDetailController.OnContactDetailLoadCompleteListener listener,
			ArrayList<String> accountTypes) {
    	mActivityRef = new WeakReference<Activity>(activity);
    	mMethod = method;
    	mOnContactDetailLoadCompleteListener = listener;
    	mUri = uri;
    	mContactResult = contactResult;
    	mAccountTypes = accountTypes;
    }
    
    public ArrayList<String> getAccountTypes() {
    	return mAccountTypes;
    }
    
    
   // constructor for setting or clearing primary
    public Request(int method, Activity activity, long rawId, ArrayList<Long> primaryIdList, 
			ContactDetailController.OnContactDetailLoadCompleteListener listener,boolean isPrimarySet ) {
    	// rawId is stored as mPrimaryId and is read back by getPrimaryId, not getRawId.
    	mActivityRef = new WeakReference<Activity>(activity);
    	mMethod = method;
    	mPrimaryId = rawId;
    	mPrimaryIdList = primaryIdList;
    	mOnContactDetailLoadCompleteListener = listener;
    	mIsPrimarySet = isPrimarySet;
    }
    
    public boolean getIsPrimarySet() {
    	return mIsPrimarySet;
    }
    
    public boolean getIsNeedBeginObserver() {
    	return mIsNeedBeginObserver;
    }
    
    public String getRingtone() {
    	return mRingtone;
    }
   
    public ArrayList<String> getCallLogPhoneNumList() {
    	return mCallLogPhoneNumList;
    }
    
    public ArrayList<String> getDelCallLogIds() {
    	return mDelCallLogIds;
    }
    
    public ArrayList<Long> getPrimaryIdList() {
    	return mPrimaryIdList;
    }
    
    public long getPrimaryId() {
    	return mPrimaryId;
    }
    
    public int getCallLogType() {
    	return mCallLogType;
    }
    
    /**
     * Pairs the Uri with a raw-id list that getRawIds returns.
     */
    public Request(int method, Activity activity, Uri uri, 
			ContactDetailController.OnContactDetailLoadCompleteListener listener, ArrayList<Long> rawIds ) {
    	mMethod = method;
    	mActivityRef = new WeakReference<Activity>(activity);
    	mUri = uri;
    	mOnContactDetailLoadCompleteListener = listener;
    	mRawIds = rawIds;
    }
    
    public ArrayList<Long> getRawIds() {
    	return mRawIds;
    }
    
	/**
	 * No Activity or listener is taken, so getActivity returns null. rawContactId and dataId
	 * replace the public -1 defaults.
	 */
	public Request(int method, long rawContactId,
			long dataId, String content, boolean isMe, ArrayList<Long> rawIds) {
		mMethod = method;
		mRawContactId = rawContactId;
		mDataId = dataId;
		mContent = content;
		mIsMe = isMe;
		mRawIds = rawIds;
	}
	
	/**
	 * Sets exactly the same fields as the following constructor; only the parameter order differs.
	 */
	public Request(int method, Activity activity, Uri uri,
			ContactDetailController.OnContactDetailLoadCompleteListener listener) {
		mActivityRef = new WeakReference<Activity>(activity);
		mMethod = method;
		mOnContactDetailLoadCompleteListener = listener;
		mUri = uri;
	}
	
	public Request(int method, Activity activity,
			ContactDetailController.OnContactDetailLoadCompleteListener listener, Uri uri) {
		mActivityRef = new WeakReference<Activity>(activity);
		mMethod = method;
		mOnContactDetailLoadCompleteListener = listener;
		mUri = uri;
	}
	
	/**
	 * Sets the group id alone; mGroupName, mSimIndex, mRawId and mSlot keep their unset defaults.
	 */
	public Request(int method, Activity activity, Uri uri, long groupId,
			ContactDetailController.OnContactDetailLoadCompleteListener listener) {
		mActivityRef = new WeakReference<Activity>(activity);
		mUri = uri;
		mMethod = method;
		mOnContactDetailLoadCompleteListener = listener;
		mGroupId = groupId;
	}
	
	/**
	 * The smallest constructor with an activity: only the method, the activity and the listener
	 * are set.
	 */
	public Request(int method, Activity activity,
    		ContactDetailController.OnContactDetailLoadCompleteListener listener) {
    	mMethod = method;
    	mActivityRef = new WeakReference<Activity>(activity);
    	mOnContactDetailLoadCompleteListener = listener;
    }
	
	/**
	 * The only constructor that fills the SIM Uri and where string; the mSimWhere parameter ends
	 * up in mContactSimWhere.
	 */
	public Request(int method, Activity activity, Uri uri,
    		ContactDetailController.OnContactDetailLoadCompleteListener listener, Uri simUri, String mSimWhere) {
    	mActivityRef = new WeakReference<Activity>(activity);
    	mMethod = method;
    	mOnContactDetailLoadCompleteListener = listener;
    	mUri = uri;
    	mContactSimUri = simUri;
    	mContactSimWhere = mSimWhere;
    }
	
	public Uri getContactSimUri() {
		return mContactSimUri;
	}
	
	public String getContactSimWhere() {
		return mContactSimWhere;
	}
	
	/**
	 * isAdd fills both mIsContactAddFavorite and mIsAdd, so the two flags agree only for requests
	 * built here.
	 */
	public Request(int method, Activity activity, Uri uri,
    		ContactDetailController.OnContactDetailLoadCompleteListener listener,
    		boolean isAdd, long rawId, int simIndex, long groupId, String groupName, int slot) {
		mMethod = method;
    	mActivityRef = new WeakReference<Activity>(activity);
    	mUri = uri;
    	mIsContactAddFavorite = isAdd;
    	mOnContactDetailLoadCompleteListener = listener;
    	mIsAdd = isAdd;
    	mRawId = rawId;
    	mSimIndex = simIndex;
    	mGroupId = groupId;
    	mGroupName = groupName;
    	mSlot = slot;
    }
	/**
	 * The add flag goes only to mIsContactAddFavorite; getIsAdd stays false.
	 */
	public Request(int method, Activity activity, Uri uri,
    		ContactDetailController.OnContactDetailLoadCompleteListener listener, boolean isadd) {
    	mActivityRef = new WeakReference<Activity>(activity);
    	mMethod = method;
    	mUri = uri;
    	mIsContactAddFavorite = isadd;
    	mOnContactDetailLoadCompleteListener = listener;
    }

	/**
	 * Unlike the other call-log forms, it stores no phone-number list, so getCallLogPhoneNumList
	 * returns null, but it does carry the yellow-page ids and callback.
	 */
	public Request(int method, Activity activity, Uri uri,
    		String callLogPhoneNum, long date,
			ContactDetailController.OnContactDetailLoadCompleteListener listener, 
			long callLogId, boolean onlyOneDayByAllDay, int callType, 
			YPUICallback ypc, String yellowpageSourceId, String yellowpageSystemId) { 
    	    mMethod = method;
    	    mActivityRef = new WeakReference<Activity>(activity);
			mUri = uri;
			mCallLogPhoneNum = callLogPhoneNum;
			mDate = date;
			mOnContactDetailLoadCompleteListener = listener;
			mCallLogId = callLogId;
		    mLoadGroupMetaData = true;
		    mLoadStreamItems = true;
		    mLoadInvitableAccountTypes = true;
		    mOnlyOneDayByAllDay = onlyOneDayByAllDay;
		    mCallLogType = callType;
		    mYpUiCallback = ypc;
		    mYellowPageSourceId = yellowpageSourceId;
		    mYellowPageSystemId = yellowpageSystemId;
    }
    
	/**
	 * The plain call-log form: it carries the list but no result, yellow-page ids or callback.
	 */
	public Request(int method, Activity activity, Uri uri,
    		String callLogPhoneNum, long date,
			ContactDetailController.OnContactDetailLoadCompleteListener listener, 
			long callLogId, ArrayList<String> callLogPhoneNumList, boolean onlyOneDayByAllDay, int callType) { 
    	    mMethod = method;
    	    mActivityRef = new WeakReference<Activity>(activity);
			mUri = uri;
			mCallLogPhoneNum = callLogPhoneNum;
			mDate = date;
			mOnContactDetailLoadCompleteListener = listener;
			mCallLogId = callLogId;
			mCallLogPhoneNumList = callLogPhoneNumList;
		    mLoadGroupMetaData = true;
		    mLoadStreamItems = true;
		    mLoadInvitableAccountTypes = true;
		    mOnlyOneDayByAllDay = onlyOneDayByAllDay;
		    mCallLogType = callType;
    }

	/**
	 * The widest call-log form: it also carries an already loaded result together with the
	 * yellow-page ids and callback.
	 */
	public Request(int method, Activity activity, Uri uri,
			String callLogPhoneNum, long date,
			long callLogId, ArrayList<String> callLogPhoneNumList,
			ContactDetailController.OnContactDetailLoadCompleteListener listener,
			boolean onlyOneDayByAllDay, int callType, ContactDetailUtils.Result result,
			String yellowPageSourceId, String yellowPageSystemId, YPUICallback ypUiCallback) { 
		mActivityRef = new WeakReference<Activity>(activity);
		mUri = uri;
		mOnContactDetailLoadCompleteListener = listener;
		mDate = date;
		mMethod = method;
		mCallLogPhoneNum = callLogPhoneNum;

	    mLoadGroupMetaData = true;
	    mLoadStreamItems = true;
	    mLoadInvitableAccountTypes = true;
	    mCallLogId = callLogId;
		mCallLogPhoneNumList = callLogPhoneNumList;
		mOnlyOneDayByAllDay = onlyOneDayByAllDay;
		mCallLogType = callType;
		mContactResult = result;
		mYpUiCallback = ypUiCallback;
		mYellowPageSourceId = yellowPageSourceId;
		mYellowPageSystemId = yellowPageSystemId;
}
    
	/**
	 * isAdd is kept as mIsAddJoin, not mIsAdd, and the two raw-id lists come back through
	 * getSourceRawIds and getDestRawIds.
	 */
	public Request(int method, Activity activity,
    		ContactDetailController.OnContactDetailLoadCompleteListener listener,
    		 boolean isAdd, ArrayList<Long> sourceRawIds, ArrayList<Long> destRawIds) {
    	mMethod = method;
    	mActivityRef = new WeakReference<Activity>(activity);
    	mOnContactDetailLoadCompleteListener = listener;
    	mIsAddJoin = isAdd;
    	mSourceRawIds = sourceRawIds;
    	mDestRawIds = destRawIds;
    }
	
	public boolean getIsAddJoin() {
		return mIsAddJoin;
	}
	
	public ArrayList<Long> getDestRawIds() {
		return mDestRawIds;
	}
	
	public ArrayList<Long> getSourceRawIds() {
		return mSourceRawIds;
	}

	/**
	 * Carries only the raw-id list with the listener; mUri stays null, unlike the Uri-with-raw-ids
	 * constructor.
	 */
	public Request(int method, Activity activity,
			ContactDetailController.OnContactDetailLoadCompleteListener listener,
    		ArrayList<Long> rawIds) {
    	mMethod = method;
    	mActivityRef = new WeakReference<Activity>(activity);
    	mOnContactDetailLoadCompleteListener = listener;
    	mRawIds = rawIds;
    }
	
	/**
	 * The only way mDelCallLogIds gets filled; isDelAll goes to the public mIsDelAllCallLog.
	 */
	public Request(int method, Activity activity,
    		ArrayList<String> delCallLogIds,
			ContactDetailController.OnContactDetailLoadCompleteListener listener, boolean isDelAll) {
    	mActivityRef = new WeakReference<Activity>(activity);
    	mMethod = method;
    	mDelCallLogIds = delCallLogIds;
    	mOnContactDetailLoadCompleteListener = listener;
    	mIsDelAllCallLog = isDelAll;
    }
    
    /**
     * Turns all three load flags on but supplies no Uri, date or call-log id, so those read null,
     * 0 and 0.
     */
    public Request(int method, Activity activity,
    		ArrayList<String> callLogPhoneNumList,
			ContactDetailController.OnContactDetailLoadCompleteListener listener) {
    	mMethod = method;
    	mActivityRef = new WeakReference<Activity>(activity);
    	mOnContactDetailLoadCompleteListener = listener;
    	mCallLogPhoneNumList = callLogPhoneNumList;
    	mLoadGroupMetaData = true;
	    mLoadStreamItems = true;
	    mLoadInvitableAccountTypes = true;
    }
    
    /**
     * Sets the number, list and id but leaves all three load flags false, unlike the call-log
     * constructors above.
     */
    public Request(int method, Activity activity,
			ContactDetailController.OnContactDetailLoadCompleteListener listener,
    		 String callLogPhoneNum, 
    		ArrayList<String> callLogPhoneNumList, long callLogId) {
    	mMethod = method;
    	mActivityRef = new WeakReference<Activity>(activity);
    	mOnContactDetailLoadCompleteListener = listener;
    	mCallLogPhoneNum = callLogPhoneNum;
    	mCallLogPhoneNumList = callLogPhoneNumList;
    	mCallLogId = callLogId;
    }
    
    /**
     * Sets only the method and Uri; the activity, the listener and every flag keep their defaults.
     */
    public Request(int method, Uri uri) {
    	mUri = uri;
    	mMethod = method;
    }
}
