/*
 * Turns contact-detail screen requests into Request objects and queues them on one shared
 * PriorityBlockingQueue, which a fixed-size set of ContactDetailDispatcher threads drains. Each
 * request carries the caller's OnContactDetailLoadCompleteListener, and most entry points skip
 * queuing when a similar request is already waiting. The single controller also holds screen
 * metrics, the country ISO, a lazily read status-bar height and a weather-support flag. For the
 * contact join screen it keeps a field cache and a bitmap cache that exist only between
 * beginContactDetailJoin and clearContactDetailJoin. init must run before start, and any add
 * before init or after destroy is dropped silently because the queue is null.
 */
package com.lenovo.ideafriend.contacts.detail;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Country;
import android.location.CountryDetector;
import android.location.CountryListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.entities.CombineContact.field.Field;
import com.lenovo.yellowpage.utils.YPUICallback;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class ContactDetailController {
    /**
     * Sets the length of the dispatcher array built in init, so start launches this many threads,
     * all draining the same queue.
     */
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;

    /**
     * Created eagerly at class load, so getInstance normally returns this object; it builds a new
     * one only if this field is null.
     */
    private static ContactDetailController mSelfInstance = new ContactDetailController();

    /**
     * Taken from the activity in init and nulled by destroy. The country detector, status-bar
     * height lookup and weather version check all read it, so they fall back or do nothing while
     * it is null.
     */
    private Application mApplication = null;

    /**
     * Registered only when the detector reported a country ISO in init; destroy unregisters it and
     * nulls it.
     */
    private CountryListener mCountryListener = null;
    /**
     * Density and the two screen sizes below come from the application's DisplayMetrics in init
     * and stay 0 until then; the static getters return these raw values.
     */
    private float mDensity = 0;
    private int mScreenWPixels = 0;
    private int mScreenHPixels = 0;
    /**
     * Filled from IdeafriendAdapter.isTablet in init; false before that.
     */
    private boolean mIsTablet = false;
    /**
     * Bound to the main looper, so anything posted through postInvalidate or getMainHandler runs
     * on the UI thread.
     */
    private Handler mMainHandler = null;
    /**
     * No comparator is given, so the order in which dispatchers receive requests comes from
     * Request's own natural ordering. The queue is unbounded, so add never blocks.
     */
    private PriorityBlockingQueue<Request> mWorkQueue = null;
    /**
     * Slots only; init allocates the array, and start fills and starts each slot.
     */
    private ContactDetailDispatcher[] mDispatchers = null;
    /**
     * Source of the per-request sequence numbers that add stamps and that remove matches on;
     * getSequenceNumber returns 0 while this is null.
     */
    private AtomicInteger mSequenceGenerator = null;
    /**
     * Written by init and by the country listener, which runs on the main looper while readers may
     * be on other threads.
     */
    private String mCurrentCountryIso = null;

    /**
     * Cache only for a positive result: once true it is never rechecked, while false makes
     * isSupportLenovoWeather query the version again on every call.
     */
    private boolean isSupportLenovoWeather = false;

    /**
     * 0 means not yet computed. Below KitKat it stays 0, so each call re-enters the branch and
     * stores 0 again.
     */
    private int mStatusBarHeightPixel = 0;

    /**
     * Weakly keyed by boxed Long ids, so an entry can vanish once no strong reference to its key
     * object remains; callers must treat a null lookup as a cache miss.
     */
    private Map<Long, Field> fieldId2FieldMap = null;
    /**
     * Soft references let the collector clear cached photos under memory pressure; a cleared entry
     * stays in the map until removed or the map is dropped.
     */
    private HashMap<Long, SoftReference<Bitmap>> mContactPhotoId2Bitmap = null;

    /**
     * Private so that the static mSelfInstance is the only instance created by this class.
     */
    private ContactDetailController() {
    }

    /**
     * Returns null before init and after destroy, so callers must check before posting.
     */
    public static Handler getMainHandler() {
        ContactDetailController self = getInstance();
        if (null == self) {
            return null;
        }
        return self.mMainHandler;
    }

    /**
     * Callback set handed to each queued request; each method matches one request kind. Several
     * pass back the same ImageView or TextView the caller supplied, so the receiver can tell which
     * view the result belongs to.
     */
    public interface OnContactDetailLoadCompleteListener {
        public void OnUpdateWeather(String weather, String city);

        public void OnSetRingToneComplete();

        public void OnAddOrRemoveFavorateComplete(String result);

        public void OnAddRemoveJoinComplete(boolean result);

        public void OnGetLocation(String country, String city);

        public void OnGetLocationWeather(ContactDetailUtils.LocationWeatherInfo result);

        public void OnloadContactPhotoComplete(Bitmap contactPhoto, Bitmap loadPhoto, boolean isPrimary);

        public void OnloadContactPhotoOnlyComplete(Bitmap photo);

        public void OnGetCallLogNoContactUpdateFromNum(Uri contactUri);

        public void OnLoadCallLogAndContactComplete(Uri contactUri,
                String phoneNum, ArrayList<String> listPhoneNums,
                ContactDetailUtils.Result result, ArrayList<ContactDetailUtils.CallLogDetailData> listCallLogDetail);

        public void getAllCallLogFromPhoneNumsOrCallLogId(String phoneNum,
                ArrayList<String> listPhoneNums,
                ArrayList<ContactDetailUtils.CallLogDetailData> listOneday);

        public void OnDeleteCallLogComplete(boolean result);

        public void OnLoadPhoneNumCityComplete(int index, boolean isMe, Bitmap WeatherImg);

        public void OnDeleteContact();

        public void OnShowToast(String message, boolean isChecked);

        public void OnGetContactJoinPhoto(long photoId, Bitmap photo,
                ImageView image);

        public void OnGetContactDefaultPhoto(Bitmap bmp);

        public void OnGetContactPhoneNumCity(String phoneNum, String city, TextView notetext);

        public void OnGetContactDefaultBmp(Bitmap bmp);

        public void OnCheckCalllogEmpty(boolean deleteEnable,
                boolean favoriteChecked);

        public void OnGetRawContactFromUriComplete(ArrayList<Long> rawlist);

        public void OnLoadJoinRawContacts(ArrayList<ContactDetailUtils.SimpleRawContact> detailSimpleAssociated);
        
        public void OnGetYellowPageBackGround(String yellowPageSource,
                Bitmap bmp);
        
        public void OnGetYellowPagePhoto(String yellowPageSource, Bitmap bmp);
        
        public void OnGetYellowPagePic(String url, ImageView mYellowPageImageView, Bitmap now);
    }

    /**
     * Replaces both join caches with fresh empty maps. Any bitmaps in an older map are dropped
     * without recycling, and this method is not synchronized, unlike the accessors. Until it runs,
     * every cache getter returns null and every setter is ignored.
     */
    public static void beginContactDetailJoin() {
        ContactDetailController self = getInstance();
        if (null != self) {
            self.fieldId2FieldMap = new WeakHashMap<Long, Field>();
            self.mContactPhotoId2Bitmap = new HashMap<Long, SoftReference<Bitmap>>();
        }
    }

    /**
     * Recycles every bitmap still reachable through the soft references, then drops both maps.
     * Bitmaps handed out earlier by getContactPhotoByFieldId become unusable after this. Like
     * the accessors, this method is synchronized.
     */
    public static synchronized void clearContactDetailJoin() {
        ContactDetailController self = getInstance();
        if (null != self) {
            if (null != self.mContactPhotoId2Bitmap) {
                Iterator<Map.Entry<Long, SoftReference<Bitmap>>> it = self.mContactPhotoId2Bitmap
                        .entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Long, SoftReference<Bitmap>> entry = it.next();
                    SoftReference<Bitmap> value = entry.getValue();
                    if (null != value) {
                        Bitmap bmp = value.get();
                        if (bmp != null) {
                            bmp.recycle();
                        }
                    }
                }
                // Nulling the map, not just emptying it, makes later addContactPhotoByFieldId
                // calls no-ops until beginContactDetailJoin runs again.
                self.mContactPhotoId2Bitmap.clear();
                self.mContactPhotoId2Bitmap = null;
            }
            if (null != self.fieldId2FieldMap) {
                self.fieldId2FieldMap.clear();
                self.fieldId2FieldMap = null;
            }
        }
    }

    /**
     * Returns a bitmap only if the map exists, has an entry for the id, the soft reference is
     * still set and the bitmap is not recycled; every other case yields null. Stale entries are
     * left in place.
     */
    public static synchronized Bitmap getContactPhotoByFieldId(long fieldId) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return null;
        }
        if (null == self.mContactPhotoId2Bitmap) {
            return null;
        }
        SoftReference<Bitmap> value = self.mContactPhotoId2Bitmap
                .get(Long.valueOf(fieldId));
        if (null != value) {
            Bitmap now = value.get();
            if (null != now && false == now.isRecycled()) {
                return now;
            }
        }
        return null;
    }

    /**
     * Drops the map entry only; the bitmap is not recycled, so a caller still holding it can keep
     * using it.
     */
    public static synchronized void removeContactPhotoByFieldId(long fieldId) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        }
        if (null == self.mContactPhotoId2Bitmap) {
            return;
        }
        self.mContactPhotoId2Bitmap.remove(Long.valueOf(fieldId));
    }

    /**
     * Walks the entries and removes through the iterator the one whose key value equals photoId,
     * which has the same effect as removing that key. It does nothing when the map is missing or
     * empty.
     */
    public static synchronized void removeFieldFromFieldId2FieldMap(long photoId) {
        ContactDetailController self = getInstance();
        if (null != self && null != self.fieldId2FieldMap
                && 0 != self.fieldId2FieldMap.size()) {
            Set<Map.Entry<Long, Field>> sets = self.fieldId2FieldMap.entrySet();
            Iterator<Map.Entry<Long, Field>> it = sets.iterator();
            while (it.hasNext()) {
                Map.Entry<Long, Field> entry = it.next();
                if (null != entry) {
                    Long id = entry.getKey();
                    if (null != id && id.longValue() == photoId) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * The parameter is used as the cache key, the same key setFieldByFieldId stores under; the
     * result is null when the map is absent or holds no such entry.
     */
    public static synchronized Field getFieldByFieldIdCache(long photoId) {
        ContactDetailController self = getInstance();
        if (null == self || null == self.fieldId2FieldMap) {
            return null;
        }
        Field f = self.fieldId2FieldMap.get(Long.valueOf(photoId));
        return f;
    }

    /**
     * Null fields are ignored rather than stored, so a null from getFieldByFieldIdCache always
     * means a miss. An existing entry under the same id is replaced.
     */
    public static synchronized void setFieldByFieldId(long photoId,
            Field field) {
        ContactDetailController self = getInstance();
        if (null == self || null == self.fieldId2FieldMap || null == field) {
            return;
        }
        self.fieldId2FieldMap.put(Long.valueOf(photoId), field);
    }

    /**
     * Null or already recycled bitmaps are refused, so stored entries start out usable. A new put
     * replaces any earlier reference for the id without recycling the old bitmap.
     */
    public static synchronized void addContactPhotoByFieldId(long fieldId,
            Bitmap bmp) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        }
        if (null == self.mContactPhotoId2Bitmap) {
            return;
        }
        if (null == bmp || true == bmp.isRecycled()) {
            return;
        }
        self.mContactPhotoId2Bitmap.put(Long.valueOf(fieldId),
                new SoftReference<Bitmap>(bmp));
    }

    /**
     * Queues a join-photo request every time, with no duplicate check, so repeated calls for the
     * same photo id each run separately.
     */
    public static void getContactDetailJoinPhoto(Activity activity,
            OnContactDetailLoadCompleteListener listener, long photoId,
            ImageView image) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        }
        Request req = new Request(Request.getContactJoinPhoto,
                activity, listener, photoId, image);
        if (null != req) {
            self.add(req);
        }
    }

    /**
     * Queued without a duplicate check; the TextView travels with the request so the city result
     * can be matched to the row that asked for it.
     */
    public static void getContactPhoneNumCity(Activity activity,
            OnContactDetailLoadCompleteListener listener, String phoneNumber,
            TextView phoneNumCity) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        }
        Request req = new Request(Request.getContactPhoneNumCity, activity,
                listener, phoneNumber, phoneNumCity);
        if (null != req) {
            self.add(req);
        }
    }

    /**
     * Queued without a duplicate check; the url, target view, yellow-page callback and both
     * yellow-page ids all travel in the request.
     */
    public static void getYellowPageItemIcon(Activity activity,
            OnContactDetailLoadCompleteListener listener,String url,
            ImageView image, YPUICallback callback, String isbn,String yellowPageSystemId) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        }
        Request req = new Request(Request.getYellowPageItemIcon,
                activity, listener,url, image, callback, isbn,yellowPageSystemId);
        if (null != req) {
            self.add(req);
        }
    }
    
    /**
     * Queued on every call, with the yellow-page source and ids carried in the request.
     */
    public static void getYellowPageBackGround(Activity activity,
            OnContactDetailLoadCompleteListener listener, String yellowPageSource,
            YPUICallback callback, String isbn, String yellowPageSystemId) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        }
        Request req = new Request(Request.getYellowPageBackGround, activity,
                listener, yellowPageSource, callback, isbn, yellowPageSystemId);
        if (null != req) {
            self.add(req);
        }
    }
    
    
    /**
     * Same queuing as getYellowPageBackGround but under the yellow-page photo request kind.
     */
    public static void getYellowPagePhoto(Activity activity,
            OnContactDetailLoadCompleteListener listener, String yellowPageSource,
            YPUICallback callback, String isbn, String yellowPageSystemId) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        }
        Request req = new Request(Request.getYellowPagePhoto, activity,
                listener, yellowPageSource, callback, isbn, yellowPageSystemId);
        if (null != req) {
            self.add(req);
        }
    }

    /**
     * Computed on the first call and cached afterwards. On KitKat or later it asks
     * getStatusBarHeight, which returns 24 when the application is still null or the lookup fails,
     * and that 24 then stays cached even after init. A result of 0 is never cached, so it is
     * looked up again on each call.
     */
    public static int getStatusBarHeightPixel() {
        ContactDetailController self = getInstance();
        if (null == self) {
            return 0;
        }
        if (0 == self.mStatusBarHeightPixel) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                self.mStatusBarHeightPixel = getStatusBarHeight(self.mApplication);

            } else {
                self.mStatusBarHeightPixel = 0;
            }
        }
        return self.mStatusBarHeightPixel;
    }

    /**
     * KITKAT is API level 19, so this is true on 19 and above.
     */
    public static boolean getIsVersionEqualAboveAndroid44() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return true;
        }
        return false;
    }

    public String getDefaultCountryIso() {
        return mCurrentCountryIso;
    }

    public void getCalllogForPhoneNumOneday(Activity activity, Uri lookupUri,
           ContactDetailUtils.Result result) {

    }

    /**
     * Empties every list value before emptying the map, so code still holding one of those lists
     * sees it empty too.
     */
    private void resetOneDayNum2CallLogDetailData(
            ConcurrentHashMap<String, ArrayList<ContactDetailUtils.CallLogDetailData>> mOneDayNum2CallLogDetailData2) {
        if (null != mOneDayNum2CallLogDetailData2) {
            Set<Map.Entry<String, ArrayList<ContactDetailUtils.CallLogDetailData>>> sets = mOneDayNum2CallLogDetailData2
                    .entrySet();
            Iterator<Map.Entry<String, ArrayList<ContactDetailUtils.CallLogDetailData>>> it = sets.iterator();
            if (null != it) {
                while (it.hasNext()) {
                    Map.Entry<String, ArrayList<ContactDetailUtils.CallLogDetailData>> entry = it.next();
                    if (null != entry) {
                        ArrayList<ContactDetailUtils.CallLogDetailData> val = entry.getValue();
                        if (null != val) {
                            val.clear();
                        }
                    }
                }
            }
            mOneDayNum2CallLogDetailData2.clear();
        }
    }

    /**
     * Reports whether any waiting request, of any kind, targets the same URI and phone number.
     * URIs match when both are null, the same object, or equal by compareTo. Numbers match when
     * both are null or empty, or when both are non-empty and equal. For example, a queued request
     * with URI U and number "123" matches (U, "123") but not (U, "") or (U, "124"). Iteration over
     * the queue is weakly consistent, so a request a dispatcher takes at the same moment may still
     * be counted.
     */
    private boolean hasInRequestQueue(final Uri uriRequest, final String PhoneNumRequest) {
        if (null == mWorkQueue || 0 == mWorkQueue.size()) {
            return false;
        }
        Iterator<Request> it = mWorkQueue.iterator();
        while (it.hasNext()) {
            Request cur = it.next();
            if (null == cur) {
                continue;
            }
            Uri uri = cur.getUri();
            String phoneNum = cur.getCallLogPhoneNum();
            // This branch handles the case where at least one of the two URIs is present; the else
            // branch below covers both being null.
            if (null != uriRequest || null != uri) {
                // Same object, so only the phone numbers still have to be compared.
                if (uriRequest == uri) {
                    // An empty request number matches only a queued request whose number is also
                    // empty or null.
                    if (null == PhoneNumRequest ||
                            0 == PhoneNumRequest.length()) {
                        if (null == phoneNum ||
                                0 == phoneNum.length()) {
                            return true;
                        }
                    } else if (null != PhoneNumRequest &&
                            PhoneNumRequest.length() != 0 &&
                            phoneNum != null &&
                            phoneNum.length() != 0) {
                        if (PhoneNumRequest.equals(phoneNum)) {
                            return true;
                        }
                    }
                } else if (null != uriRequest && null != uri) {
                    if (0 == uriRequest.compareTo(uri)) {
                        if (null == PhoneNumRequest ||
                                0 == PhoneNumRequest.length()) {
                            if (null == phoneNum ||
                                    0 == phoneNum.length()) {
                                return true;
                            }
                        } else if (null != PhoneNumRequest &&
                                PhoneNumRequest.length() != 0 &&
                                phoneNum != null &&
                                phoneNum.length() != 0) {
                            if (PhoneNumRequest.equals(phoneNum)) {
                                return true;
                            }
                        }
                    }
                }
            } else {
                // Both URIs null: the decision rests on the phone numbers alone, with the same
                // empty-or-equal rule.
                if (null == PhoneNumRequest ||
                        0 == PhoneNumRequest.length()) {
                    if (null == phoneNum ||
                            0 == phoneNum.length()) {
                        return true;
                    }
                } else if (null != PhoneNumRequest &&
                        PhoneNumRequest.length() != 0 &&
                        phoneNum != null &&
                        phoneNum.length() != 0) {

                    if (PhoneNumRequest.equals(phoneNum)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Queues a contact-and-call-log request unless hasInRequestQueue finds one waiting for the
     * same URI and number; both call-log id arguments are passed on to the request.
     */
    private void startLoadCallLogAndContactUri(final Activity activity,
            final Uri lookupUri, final String phoneNumber, final long calllogId,
            final OnContactDetailLoadCompleteListener listener,
            final boolean disableActivity, final long calllogid, ArrayList<String> ListPhoneNums,
            final boolean oneday, final int CallType) {
        boolean alreadyQueued = hasInRequestQueue(lookupUri, phoneNumber);
        if (true != alreadyQueued) {
            Request req = new Request(Request.getContactAndCallLogFromUri,
                    activity,
                    lookupUri, phoneNumber, calllogId, listener,
                    calllogid, ListPhoneNums, oneday, CallType);
            if (null != req) {
                this.add(req);
            }
        }
    }

    /**
     * Matches on the request kind only, ignoring every other argument, so a second request of that
     * kind is refused while the first still waits, even if it has different data.
     */
    private boolean hasInRequestQueue(final int method) {
        if (null == mWorkQueue || 0 == mWorkQueue.size()) {
            return false;
        }
        Iterator<Request> it = mWorkQueue.iterator();
        while (it.hasNext()) {
            Request cur = it.next();
            if (null == cur) {
                continue;
            }
            int meth = cur.getMethod();
            if (meth == method) {
                return true;
            }
        }
        return false;
    }

    public static void getSimpleContactFromRawContactIds(Activity activity,
            OnContactDetailLoadCompleteListener listener,
            ArrayList<Long> associated_raw) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        }
        // One pending raw-contact lookup at a time: a second call while the first is still queued
        // is dropped, not merged.
        final int method = Request.getSimpleContactFromRawContactIds;
        boolean alreadyQueued = self.hasInRequestQueue(method);
        if (true != alreadyQueued) {
            Request req = new Request(method,
                    activity,
                    listener, associated_raw);
            if (null != req) {
                self.add(req);
            }
        }
    }

    public static void getAllCallLogFromPhoneNumsOrCallLogId(
            Activity activity,
            OnContactDetailLoadCompleteListener listener,
            String strNum,
            ArrayList<String> listnums, long id) {
        ContactDetailController ctrl = getInstance();
        if (null == ctrl) {
            return;
        }

        // The duplicate check uses the method code 31 taken from getMethod, while the request is
        // built from the named constant.
        if (true != ctrl.hasInRequestQueue(31)) {
            Request req = new Request(Request.getAllCallLogFromPhoneNumsOrCallLogId, activity,
                    listener,
                    strNum, listnums, id);
            if (null != req) {
                ctrl.add(req);
            }
        }
    }

    /**
     * Always queues, with no duplicate check; forceLoad and clearLog are not forwarded, while the
     * yellow-page callback and ids are.
     */
    public static void getCallLogAndContactFromUriNum(Activity activity,
            Uri lookupUri, String phoneNum,
            long date, long callLogId,
            OnContactDetailLoadCompleteListener listener,
            boolean forceLoad, boolean clearLog,
            boolean oneday, int calllogType,
            YPUICallback yellowPageCallback, String yellowPageSourceId, String yellowPageSystemId) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        }
        Request req = new Request(Request.getContactAndCallLogFromUri, activity,
                lookupUri, phoneNum, date, listener, callLogId,
                oneday, calllogType, yellowPageCallback,
                yellowPageSourceId,yellowPageSystemId);
        if (null != req) {
            self.add(req);
        }
    }

    /**
     * Dropped when a request for the same URI and number is already waiting, whatever its kind;
     * clearLog is passed to the request's constructor ahead of the activity.
     */
    public static void getCallLogNoContactUpdateFromNum(Activity activity,
            Uri lookupUri, String phoneNum,
            long sequence, long callLogId,
            OnContactDetailLoadCompleteListener listener,
            boolean forceLoad, boolean clearLog,
            ArrayList<String> strNum,
            boolean oneday, int calllogType) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        }
        boolean alreadyQueued = self.hasInRequestQueue(lookupUri, phoneNum);
        if (true != alreadyQueued) {
            Request req = new Request(Request.getCallLogNoContactUpdateFromNum, clearLog, activity,
                    lookupUri, phoneNum, sequence, listener, callLogId, strNum,
                    oneday, calllogType);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * An empty or null id list returns before any request is built, so nothing reaches the
     * listener in that case.
     */
    public static void deleteCallLogFromCallLogId(Activity activity,
            ArrayList<String> strListCallLogId,
            OnContactDetailLoadCompleteListener listener, boolean isDeleteAll) {
        ContactDetailController controller = getInstance();
        if (null == controller) {
            return;
        }

        if (null == strListCallLogId || 0 == strListCallLogId.size()) {
            return;
        }
        Request req = new Request(Request.delCallLogFromCallLogId,
                activity, strListCallLogId,
                listener, isDeleteAll);
        if (null != req) {
            controller.add(req);
        }
    }

    /**
     * Queues only when there is something to look up: both yellow-page ids non-empty, a non-empty
     * phone number, or a non-empty number list. The activity is held weakly and must still be
     * alive and not finishing, otherwise the call does nothing.
     */
    public void startLoadCallLog(final WeakReference<Activity> gallaryPhoto,
            final Uri lookupUri, final String phoneNumber, final long date,
            final long calllogId,
            final ArrayList<String> ListPhoneNums,
            final OnContactDetailLoadCompleteListener listener,
            final boolean oneday, final int callType, final ContactDetailUtils.Result result,final String isbn,
            final String yellowPageSystemId, YPUICallback mCallback) {
        // Both ids must be present; an isbn without a system id does not count as a yellow-page
        // entry.
        boolean isYellowPage = (isbn!=null && isbn.length()>0 && yellowPageSystemId != null
                && yellowPageSystemId.length() > 0);
        if (isYellowPage || (null != phoneNumber && 0 != phoneNumber.length())
                || (null != ListPhoneNums && 0 != ListPhoneNums.size())) {
            if (null != gallaryPhoto) {
                Activity activity = gallaryPhoto.get();
                if (null != activity) {
                    if (activity.isFinishing() == false) {
                        Request req = null;
                        int method = Request.getCalllogForPhonenumOneday;
                        // A date of -1 selects the all-day call log instead of the one-day one.
                        if (-1 == date) {
                            method = Request.getCalllogForPhonenumAllday;
                        }
                        req = new Request(method, activity,
                                lookupUri, phoneNumber, date, calllogId,
                                ListPhoneNums, listener, oneday, callType,
                                result,isbn,yellowPageSystemId,mCallback);
                        if (null != req) {
                            this.add(req);
                        }
                    }
                }
            }
        }
    }

    /**
     * Recycles every bitmap that is not already recycled, then empties the map, so any view still
     * drawing one of them must not be shown again.
     */
    private void resetConcurrentSrHashMap(
            ConcurrentHashMap<Integer, Bitmap> mWeatherIcons) {
        if (null != mWeatherIcons) {
            Set<Map.Entry<Integer, Bitmap>> sets = mWeatherIcons.entrySet();
            Iterator<Map.Entry<Integer, Bitmap>> it = sets.iterator();
            if (null != it) {
                while (it.hasNext()) {
                    Map.Entry<Integer, Bitmap> entry = it.next();
                    Bitmap bmp = entry.getValue();
                    if (null != bmp && false == bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }
            mWeatherIcons.clear();
        }
    }

    /**
     * Same clearing as the method above, but each bitmap sits behind a weak reference, so ones
     * already collected are simply skipped.
     */
    private void resetConcurrentHashMap(
            ConcurrentHashMap<Integer, WeakReference<Bitmap>> mWeatherIcons2) {
        if (null != mWeatherIcons2) {
            Set<Map.Entry<Integer, WeakReference<Bitmap>>> sets = mWeatherIcons2
                    .entrySet();
            Iterator<Map.Entry<Integer, WeakReference<Bitmap>>> it = sets.iterator();
            if (null != it) {
                while (it.hasNext()) {
                    Map.Entry<Integer, WeakReference<Bitmap>> entry = it.next();
                    WeakReference<Bitmap> weak = entry.getValue();
                    if (null != weak) {
                        Bitmap bmp = weak.get();
                        if (null != bmp) {
                            bmp.recycle();
                        }
                    }
                }
            }
            mWeatherIcons2.clear();
        }
    }

    /**
     * Runs the runnable on the main thread: a delay of 0 posts it at once, any other value posts
     * it delayed by that many milliseconds. Before init or after destroy the handler is null and
     * the runnable is dropped.
     */
    public void postInvalidate(Runnable run, final long delayTime) {
        if (null == mMainHandler) {
            return;
        }
        if (null == run) {
            return;
        }
        if (0L == delayTime) {
            mMainHandler.post(run);
        } else {
            mMainHandler.postDelayed(run, delayTime);
        }
    }

    /**
     * Recycles the bitmap if it is still live, then clears the reference so later get calls return
     * null.
     */
    private synchronized void releaseSoftReferenceBmp(SoftReference<Bitmap> src) {
        if (null != src) {
            Bitmap now = src.get();
            if (null != now && false == now.isRecycled()) {
                now.recycle();
            }
            src.clear();
        }
    }

    /**
     * Weak-reference version of releaseSoftReferenceBmp with the same recycle-then-clear order.
     */
    private synchronized void releaseWeakReferenceBmp(WeakReference<Bitmap> src) {
        if (null != src) {
            Bitmap now = src.get();
            if (null != now && false == now.isRecycled()) {
                now.recycle();
            }
            src.clear();
        }
    }

    /**
     * 0 until init has read the display metrics.
     */
    public float getDensity() {
        return mDensity;
    }

    /**
     * Static form of getDensity; 0 before init.
     */
    public static float getDensityInit() {
        ContactDetailController self = getInstance();
        if (null == self) {
            return 0;
        }
        return self.mDensity;
    }

    public static boolean getIsTablet() {
        ContactDetailController self = getInstance();
        if (null == self) {
            return false;
        }
        return self.mIsTablet;
    }

    /**
     * Width in pixels as reported when init last ran, so it is not updated on rotation until init
     * is called again.
     */
    public static final int getScreenWPixels() {
        ContactDetailController self = getInstance();
        if (null == self) {
            return 0;
        }
        return self.mScreenWPixels;
    }

    public static final int getScreenHPixels() {
        ContactDetailController self = getInstance();
        if (null == self) {
            return 0;
        }
        return self.mScreenHPixels;
    }

    /**
     * Like most entry points below, this queues only when no request with the given method code,
     * here 15, is already waiting; otherwise the call is dropped and the listener hears nothing
     * for it.
     */
    public static void checkMsgEmpty(Activity activity, ArrayList<String> listNums,
            OnContactDetailLoadCompleteListener listener) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else if (true != self.hasInRequestQueue(15)) {
            Request req = new Request(Request.checkMsgEmpty, activity, listNums, listener);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * Checks for a waiting request with code 14 before queuing.
     */
    public static void checkCalllogEmpty(Activity activity, ArrayList<String> listNums,
            OnContactDetailLoadCompleteListener listener) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else if (true != self.hasInRequestQueue(14)) {
            Request req = new Request(Request.checkCalllogEmpty, activity, listNums, listener);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * Checks for a waiting request with code 13; the account types and Result object travel with
     * the request.
     */
    public static void getContactPhotoFromUri(Activity activity, Uri lookupUri, ContactDetailUtils.Result result,
            OnContactDetailLoadCompleteListener listener, ArrayList<String> accountTypes) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else if (true != self.hasInRequestQueue(13)) {
            Request req = new Request(Request.getContactPhotoFromUri, activity,
                    lookupUri, result, listener, accountTypes);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * Checks for a waiting request with code 28 before queuing.
     */
    public static void getContactLocationCity(Activity activity,
            OnContactDetailLoadCompleteListener listener,
            ArrayList<String> strPhones, ArrayList<String> strNums) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else if (true != self.hasInRequestQueue(28)) {
            Request req = new Request(Request.getContactLocationCity, activity,
                    listener, strPhones, strNums);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * Checks for a waiting request with code 26; the contact id goes with the two number lists.
     */
    public static void getContactLocationWeather(Activity activity,
            OnContactDetailLoadCompleteListener listener, ArrayList<String> strPhones,
            ArrayList<String> strNums, long contactId) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else if (true != self.hasInRequestQueue(26)) {
            Request req = new Request(Request.getContactLocationWeather, activity,
                    listener, strPhones, strNums, contactId);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * Checks for a waiting request with code 21 before queuing.
     */
    public static void getWeatherFromNum(Activity activity,
            OnContactDetailLoadCompleteListener listener, ArrayList<String> strPhones,
            ArrayList<String> strNums, long contactId) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else if (true != self.hasInRequestQueue(21)) {
            Request req = new Request(Request.getWeatherFromNum, activity,
                    listener, strPhones, strNums, contactId);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * Checks for a waiting request with code 25 before queuing.
     */
    public static void delWeatherFromNum(Activity activity,
            OnContactDetailLoadCompleteListener listener, ArrayList<String> strPhones,
            ArrayList<String> strNums, long contactId) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else if (true != self.hasInRequestQueue(25)) {
            Request req = new Request(Request.delWeatherFromNum, activity,
                    listener, strPhones, strNums, contactId);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * Checks for a waiting request with code 27 before queuing.
     */
    public static void getContactDefaultBmp(Activity activity,
            OnContactDetailLoadCompleteListener listener) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else if (true != self.hasInRequestQueue(27)) {
            Request req = new Request(Request.getContactDefaultBmp, activity,
                    listener);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * Checks for a waiting request with code 38 before queuing.
     */
    public static void getContactDefaultPhoto(Activity activity,
            OnContactDetailLoadCompleteListener listener) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else if (true != self.hasInRequestQueue(38)) {
            Request req = new Request(Request.getContactDefaultPhoto, activity,
                    listener);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * Checks for a waiting request with code 40 before queuing.
     */
    public static void getYellowPageDefaultPhoto(Activity activity,
            OnContactDetailLoadCompleteListener listener) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else if (true != self.hasInRequestQueue(40)) {
            Request req = new Request(Request.getYellowPageDefaultPhoto,
                    activity,
                    listener);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * Checks for a waiting request with code 9, so a quick second toggle while the first is still
     * queued is ignored.
     */
    public static void addRemoveContactFavorite(Activity activity, Uri lookupUri,
            OnContactDetailLoadCompleteListener listener, boolean isChecked) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else if (true != self.hasInRequestQueue(9)) {
            Request req = new Request(Request.addRemoveContactFavorite,
                    activity,
                    lookupUri, listener, isChecked);
            if (null != req) {
                self.add(req);
            }
        }
    }
    
    /**
     * Checks for a waiting request with code 34 before queuing.
     */
    public static void addRemoveYellowPageFavorite(Activity activity,
    String yellowPageSourceId,String yellowPageSystemId,
    OnContactDetailLoadCompleteListener listener,boolean isChecked) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else if (true != self.hasInRequestQueue(34)) {
            Request req = new Request(Request.addRemoveYellowPageFavorite,
                    activity,
                    yellowPageSourceId,yellowPageSystemId,listener, isChecked);
            if (null != req) {
                self.add(req);
            }
        }
    }
    
    /**
     * Queued on every call; there is no listener, only the yellow-page callback.
     */
    public static void setYellowPageViewedTime(Activity activity,
    String yellowPageSourceId,
    String yellowPageSystemId, YPUICallback callback) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } 
        Request req = new Request(Request.setYellowPageViewedTime,
                activity,
                yellowPageSourceId,yellowPageSystemId,callback);
        if (null != req) {
            self.add(req);
        }
    }

    /**
     * Queued on every call, with no duplicate check, so each group change the user makes becomes
     * its own request.
     */
    public static void addOrRemoveUsimGroup(Activity activity, Uri lookupUri,
            OnContactDetailLoadCompleteListener listener, boolean isChecked, long groupId,
            int state, long currentGroupId, String NewName,
            int UsimGroupType) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else {
            Request req = new Request(Request.addOrRemoveUsimGroup,
                    activity,
                    lookupUri, listener, isChecked, groupId, state, currentGroupId,
                    NewName, UsimGroupType);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * Checks for a waiting request with code 16 before queuing.
     */
    public static void setClearContactPrimary(Activity activity, long viewId,
            ArrayList<Long> listClearIds, OnContactDetailLoadCompleteListener listener,
            boolean isChecked) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else if (true != self.hasInRequestQueue(16)) {
            Request req = new Request(Request.setClearContactPrimary,
                    activity,
                    viewId, listClearIds, listener, isChecked);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * Queued on every call with no duplicate check.
     */
    public static void setContactRingtone(Activity activity, Uri lookupUri,
            String currentStrNum,
            OnContactDetailLoadCompleteListener listener,
            boolean recycleResult) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else {
            Request req = new Request(Request.setContactRingtone,
                    activity,
                    lookupUri, currentStrNum, listener, recycleResult);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * Queued on every call with no duplicate check; the view tag is passed on as a long.
     */
    public static void setContactRingtoneFromGroup(Activity activity, Uri lookupUri,
            long txtViewTag,
            OnContactDetailLoadCompleteListener listener) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else {
            Request req = new Request(Request.setContactRingtoneFromGroup,
                    activity,
                    lookupUri, txtViewTag, listener);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * Checks for a waiting request with code 12; the target URI and where clause are passed
     * through unchanged.
     */
    public static void delContactSimOther(Activity activity, Uri lookupUri,
            OnContactDetailLoadCompleteListener listener,
            Uri uri, String whereClause) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else if (true != self.hasInRequestQueue(12)) {
            Request req = new Request(Request.delContactOtherSim,
                    activity,
                    lookupUri, listener, uri, whereClause);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * Checks for a waiting request with code 11 before queuing.
     */
    public static void delContactSimMtk(Activity activity, Uri lookupUri,
            OnContactDetailLoadCompleteListener listener,
            Uri uri, String whereClause) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else if (true != self.hasInRequestQueue(11)) {
            Request req = new Request(Request.delContactMtkSim,
                    activity,
                    lookupUri, listener, uri, whereClause);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * Checks for a waiting request with code 24 before queuing.
     */
    public static void getRawContactFromUri(Activity activity, OnContactDetailLoadCompleteListener listener,
            Uri targetUri) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else if (true != self.hasInRequestQueue(24)) {
            Request req = new Request(Request.getRawContactFromUri,
                    activity,
                    listener, targetUri);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * Checks for a waiting request with code 23; both id lists go to the request.
     */
    public static void addRemoveJoinRawContact(Activity activity,
            OnContactDetailLoadCompleteListener listener,
            boolean isChecked,
            ArrayList<Long> savedRawContactIds,
            ArrayList<Long> addRawContactIds) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else if (true != self.hasInRequestQueue(23)) {
            Request req = new Request(Request.addRemoveJoinRawContact, activity,
                    listener,
                    isChecked, savedRawContactIds, addRawContactIds);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * Checks for a waiting request with code 10 before queuing.
     */
    public static void delContactPhone(Activity activity,
            Uri lookupUri,
            OnContactDetailLoadCompleteListener listener,
            ArrayList<Long> Ids) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        } else if (true != self.hasInRequestQueue(10)) {
            Request req = new Request(Request.delContactPhone,
                    activity,
                    lookupUri, listener, Ids);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * Needs no activity or listener; checks for a waiting request with code 8 before queuing.
     */
    public static void InsertUpdateDeleteContactNote(long contactId,
            long mRawContactId,
            String note,
            boolean isMe,
            ArrayList<Long> idLists) {
        ContactDetailController self = getInstance();
        if (null == self) {
            return;
        }
        if (true != self.hasInRequestQueue(8)) {
            Request req = new Request(Request.insertUpdateDeleteContactNote, contactId, mRawContactId,
                    note, isMe, idLists);
            if (null != req) {
                self.add(req);
            }
        }
    }

    /**
     * Returns false for the OVERSEA operator without touching the cache. Otherwise it keeps asking
     * ContactDetailUtils until the answer is true and then reuses that.
     */
    public static boolean isSupportLenovoWeather() {
        ContactDetailController self = getInstance();
        if (null == self) {
            return false;
        }
        if (IdeafriendAdapter.Operaters.OVERSEA == IdeafriendAdapter.getOperator()) {
            return false;
        }
        if (false == self.isSupportLenovoWeather) {
            self.isSupportLenovoWeather = ContactDetailUtils.isRightWeatherVersion(self.mApplication);
        }
        return self.isSupportLenovoWeather;
    }

    /**
     * Returns false in every case, whether or not an instance exists.
     */
    public static boolean isSupportWeaverVideo() {
        ContactDetailController self = getInstance();
        if (null == self) {
            return false;
        }
        return false;
    }

    // Reads the hidden status_bar_height dimension through reflection.
    private static int getStatusBarHeight(Context mContext) {
        // The value returned when there is no context or the lookup below throws.
        int statusBarHeight = 24;
        if (null == mContext) {
            return statusBarHeight;
        }
        try {
            Class<?> c = null;
            Object obj = null;
            java.lang.reflect.Field field = null;
            int x = 0;

            // Loads the internal dimen class by name, reads its status_bar_height constant as a
            // resource id, and resolves that id to pixels through the context's resources.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = mContext.getResources().getDimensionPixelSize(x);

        } catch (Resources.NotFoundException e1) {
            // Both catches only log, leaving the default of 24.
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;

    }

    /**
     * Returns early for a null or finishing activity, or a null application, leaving the
     * controller as it was. Each shared structure is created only when null, so calling it again
     * keeps the existing handler, queue, dispatcher array and counter, while the display metrics
     * are read again each time.
     */
    public void init(Activity activity) {
        if (null == activity) {
            return;
        }
        if (true == activity.isFinishing()) {
            return;
        }

        mApplication = activity.getApplication();
        if (null == mApplication) {
            return;
        }
        // Read on every init, so it reflects the adapter's current answer.
        mIsTablet = IdeafriendAdapter.isTablet();

        Resources res = mApplication.getResources();
        if (null != res) {
            DisplayMetrics dm = res.getDisplayMetrics();
            if (null != dm) {
                mDensity = dm.density;
                mScreenWPixels = dm.widthPixels;
                mScreenHPixels = dm.heightPixels;
            }
        }
        if (null == mMainHandler) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }

        if (null == mWorkQueue) {
            mWorkQueue = new PriorityBlockingQueue<Request>();
        }

        // Allocates empty slots only; no thread exists until start.
        if (null == mDispatchers) {
            mDispatchers = new ContactDetailDispatcher[DEFAULT_NETWORK_THREAD_POOL_SIZE];
        }

        if (null == mSequenceGenerator) {
            mSequenceGenerator = new AtomicInteger();
        }

        // Detection runs again while either value is missing. When no ISO is detected, the
        // locale's country is used and no listener is registered, so the next init tries detection
        // again.
        if (null == mCurrentCountryIso || mCountryListener == null) {
            CountryDetector detector = (CountryDetector) mApplication
                    .getSystemService(Context.COUNTRY_DETECTOR);
            if (null != detector) {
                Country detected = detector.detectCountry();
                mCurrentCountryIso = null != detected ? detected.getCountryIso() : null;
                if (null == mCurrentCountryIso) {
                    mCurrentCountryIso = Locale.getDefault().getCountry();
                } else {
                    mCountryListener = new CountryListener() {
                        @Override
                        public synchronized void onCountryDetected(Country country) {
                            if (null != country) {
                                mCurrentCountryIso = country.getCountryIso();
                            }
                        }
                    };
                    // Updates are delivered on the main looper, where the listener overwrites
                    // mCurrentCountryIso.
                    detector.addCountryListener(mCountryListener, mApplication.getMainLooper());
                }
            }
        }
    }

    public void clear(Uri uri) {
    }

    /**
     * Unregisters the country listener and nulls the queue and shared objects, so later add calls
     * drop requests and getSequenceNumber returns 0 until init runs again. Dispatcher threads are
     * not quit here, and the metrics and country ISO keep their last values.
     */
    public void destroy() {
        if (null != mApplication) {
            CountryDetector detector = (CountryDetector) mApplication
                    .getSystemService(Context.COUNTRY_DETECTOR);
            if (null != detector && null != mCountryListener) {
                detector.removeCountryListener(mCountryListener);
                mCountryListener = null;
            }
        }

        mApplication = null;
        mMainHandler = null;
        mWorkQueue = null;
        mDispatchers = null;
        mSequenceGenerator = null;
    }

    /**
     * Not synchronized; it relies on the eager initialization of mSelfInstance.
     */
    public static ContactDetailController getInstance() {
        if (null == mSelfInstance) {
            mSelfInstance = new ContactDetailController();
        }
        return mSelfInstance;
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * Calls stop first so earlier dispatchers are told to quit before new ones take their slots;
     * every new dispatcher shares mWorkQueue. Before init the array is null and no thread starts.
     */
    public void start(boolean clearAll) {
        stop();
        if (mDispatchers != null) {
            int i = 0;
            for (int threadCount = mDispatchers.length; i < threadCount; i++) {
                ContactDetailDispatcher processor =
                        new ContactDetailDispatcher(mWorkQueue);
                mDispatchers[i] = processor;
                processor.start();
            }
        }
    }

    /**
     * Asks each existing dispatcher to quit but leaves it in its slot; start overwrites the slots
     * afterwards.
     */
    public void stop() {
        if (mDispatchers != null) {
            int i = 0;
            for (int threadCount = mDispatchers.length; i < threadCount; i++) {
                if (mDispatchers[i] != null) {
                    mDispatchers[i].quit();
                }
            }
        }
    }

    /**
     * Starts at 1 after each init creates a fresh counter.
     */
    public int getSequenceNumber() {
        return mSequenceGenerator != null ? mSequenceGenerator.incrementAndGet() : 0;
    }

    /**
     * Drops every request still waiting, so their listeners get no callback for them.
     */
    public void cancelAll() {
        if (null != mWorkQueue) {
            mWorkQueue.clear();
        }
    }

    /**
     * The sequence is stamped before queuing so that remove can find this request later. A number
     * is consumed even when the queue is null and the request is dropped.
     */
    public void add(Request request) {
        if (request != null) {
            request.setSequence(this.getSequenceNumber());
            if (null != mWorkQueue) {
                mWorkQueue.add(request);
            }
        }
    }

    /**
     * Removes every waiting request whose sequence equals this one's, matching by number rather
     * than by object. A request a dispatcher has already taken is no longer in the queue and is
     * not affected.
     */
    public void remove(Request request) {
        if (mWorkQueue == null || request == null) {
            return;
        }
        Iterator<Request> it = mWorkQueue.iterator();
        int sequenceNum = request.getSequence();
        while (it.hasNext()) {
            Request target = it.next();
            if (target != null) {
                int tmpSequence = target.getSequence();
                if (sequenceNum == tmpSequence) {
                    it.remove();
                }
            }
        }
    }
}
