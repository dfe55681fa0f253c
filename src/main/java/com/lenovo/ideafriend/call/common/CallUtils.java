/*
 * Static helpers for the call screens build dial intents for normal, IP, video, voicemail and
 * flash calls. They also open contact view, add and pre-dial edit screens for a number, style
 * display names with spans, and look up the city of a number either synchronously or
 * asynchronously. The number-based dial builders all start from newDialNumberIntent(String), which
 * makes a CALL_PRIVILEGED tel: intent with FLAG_ACTIVITY_NEW_TASK, and then add extras on top.
 * Apart from constants no state is shared, and every log call writes under the fixed TAG.
 */
package com.lenovo.ideafriend.call.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.CountryDetector;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.TextView;

import com.lenovo.ideafriend.adapter.IdeafriendAdapterManager;
import com.lenovo.ideafriend.call.calllog.ContactInfo;
import com.lenovo.ideafriend.call.calllog.ContactInfoHelper;
import com.lenovo.ideafriend.contacts.editor.AddInsertContactDialog;
import com.lenovo.ideafriend.utils.phonecity.NumLocationManager;
import com.lenovo.ideafriend.utils.phonecity.PhoneCityQuery;

public class CallUtils {
    public static final String TAG = "MOCAI_CALL";
    /**
     * Because this is false, logI writes nothing. The boxed Boolean is unboxed at each check.
     */
    private static final Boolean mDebug = false;
    
    public static void logI(String msg) {
        if (mDebug) {
            Log.i(TAG, msg);
        }
    }

    /**
     * A fresh Throwable is attached so the caller's stack trace is printed at debug level, even
     * though nothing was thrown.
     */
    public static void logThrowable(String msg) {
        Log.d(TAG, msg, new Throwable());
    }

    /**
     * The Android log tag is always TAG and the caller's tag is folded into the message, so
     * logD("Dialer", "x") logs "Dialer:x" under MOCAI_CALL.
     */
    public static void logD(String tag, String msg) {
        Log.d(TAG, tag + ":" + msg);
    }

    public static void logE(String tag, String msg) {
        Log.e(TAG, tag + ":" + msg);
    }
    
    /**
     * The platform country detector is queried on every call. actionViewContact passes the ISO
     * code to ContactInfoHelper so numbers are matched in the local format.
     */
    public static final String getCurrentCountryIso(final Context context) {
        final CountryDetector detector;
        detector = (CountryDetector) context.getSystemService(Context.COUNTRY_DETECTOR);
        return detector.detectCountry().getCountryIso();
    }
    
    /**
     * These are type codes for newDialNumberIntent(String, int, int), and each selects one
     * exclusive branch there.
     */
    public static final int DIAL_NUMBER_INTENT_NORMAL = 0;
    public static final int DIAL_NUMBER_INTENT_IP = 1;
    public static final int DIAL_NUMBER_INTENT_VIDEO = 2;

    public static final Uri CALLLOG_SEARCH_URI_BASE = Uri.parse("content://call_log/calls/search_filter/");
    public static final String CALLLOG_GOOGLE_SEARCH = "call_google_search";
    // Call log filter preferences and filter codes
    public static final String SIM_FILTER_PREF = "calllog_sim_filter";
    public static final String TYPE_FILTER_PREF = "calllog_type_filter";
    public static final String EXTRA_FOLLOW_SIM_MANAGEMENT = "follow_sim_management";

    /**
     * Filter codes are offsets from this base, so FILTER_TYPE_MISSED is 20013. SIM filters use +1
     * to +5 and call-type filters use +11 to +21, which keeps the two ranges apart.
     */
    public static final int FILTER_BASE = 20000;

    public static final int FILTER_SIM_ALL = FILTER_BASE + 1;
    public static final int FILTER_SIP_CALL = FILTER_BASE + 4;
    public static final int FILTER_ALL_RESOURCES = FILTER_BASE + 5;

    public static final int FILTER_TYPE_ALL = FILTER_BASE + 11;

    public static final int FILTER_TYPE_INCOMING = FILTER_BASE + 12;
    public static final int FILTER_TYPE_MISSED = FILTER_BASE + 13;
    public static final int FILTER_TYPE_OUTGOING = FILTER_BASE + 14;
    public static final int FILTER_TYPE_AUTO_REJECT = FILTER_BASE + 21;

    public static final int FILTER_SIM_DEFAULT = FILTER_SIM_ALL;
    public static final int FILTER_TYPE_DEFAULT = FILTER_TYPE_ALL;
    public static String CONTACT_ALIAS_DIALTACTSCALLLOGENTRYACTIVITY = "contacts.alias.DialtactsCallLogEntryActivity";

    /**
     * The number is looked up against the detected country, and the contact card opens only when a
     * contact matched (non-null lookupUri). Otherwise nothing happens. Unlike the dial helpers,
     * this intent gets no FLAG_ACTIVITY_NEW_TASK.
     */
    public static void actionViewContact(final Context context, String number) {
		ContactInfoHelper contactInfoHelper = new ContactInfoHelper(context, getCurrentCountryIso(context));
        ContactInfo contactInfo = contactInfoHelper.lookupNumber(number, getCurrentCountryIso(context));
        if (contactInfo.lookupUri != null) {
            Uri phoneUri = contactInfo.lookupUri;
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(phoneUri);
            context.startActivity(intent);
        }
    }


    public static boolean isSpecialNumber(String number) {
        // Empty, or one of the placeholder numbers used for hidden callers
        return TextUtils.isEmpty(number) || number.equals("-1")
                || number.equals("-2")
                || number.equals("-3");
    }

    /**
     * The suggested-slot extra is added on top of the base call intent. The setFlags call here
     * repeats the flag the base builder already set.
     */
    public static Intent newDialNumberIntent(String number, int slot_intent) {
    	Intent intent = newDialNumberIntent(number);
        intent.putExtra("com.android.phone.suggest.slot",slot_intent);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Uri.fromParts puts the number into the scheme-specific part and encodes it, so characters
     * such as '#' stay part of the number instead of starting a fragment.
     */
    public static Intent newDialNumberIntent(String number) {
        Intent intent =  new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("tel",
                number, null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * A null or empty number shows no dialog. ab must be final so the anonymous callback can
     * dismiss it once an item is clicked, and the listener is attached before show.
     */
    public static void actionAddToContact(final Context context, String number) {    
        if (!TextUtils.isEmpty(number)) {
            AddInsertContactDialog aicd = new AddInsertContactDialog();
            final AlertDialog ab = aicd.getDialog(context, number).create();
            aicd.setOnClickCallBackListener(new AddInsertContactDialog.OnClickCallBackListener() {
                @Override
                public void clickItemCallBack() {
                    ab.dismiss();
                }
            });
            ab.show();
        }
    }

    /**
     * The whole text gets bold style when isnumber is true and normal style otherwise, plus the
     * color. For "Alice" with isnumber false, NORMAL and the color both span 0..5.
     * INCLUSIVE_INCLUSIVE makes the spans also cover text inserted at either edge.
     */
    public static CharSequence addBoldAndColor(CharSequence displayName, int color, boolean isnumber) {    
            SpannableString s = new SpannableString(displayName);
            if (isnumber) {
                s.setSpan(new StyleSpan(Typeface.BOLD), 0, displayName.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);	       
            } else {            
                s.setSpan(new StyleSpan(Typeface.NORMAL), 0, displayName.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);        
            }
            s.setSpan(new ForegroundColorSpan(color), 0, displayName.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return s;
    }

    /**
     * Delegates to PhoneCityQuery, passing the target view and the unknown-city text straight
     * through.
     */
    public static void queryCitybyNumAsync(String number, TextView callerNumPhonePlaceTextView, String unKnowCityStr) {
        PhoneCityQuery.queryAsync(number, callerNumPhonePlaceTextView, unKnowCityStr);
    }
    /**
     * A null or empty lookup result is turned into "", so callers get a non-null string and only
     * need to test its length.
     */
    public static String queryCitybyNum(Context context, final String number) {
        String citty = "";
        NumLocationManager numLocationManager = NumLocationManager.getInstance();
        citty = numLocationManager.query(context, number, false);
        if (citty == null || citty.length() == 0) {
            citty = "";
        }
        return citty;
    }

    /**
     * ACTION_VIEW on a tel: URI opens the dialer prefilled with the number instead of calling it.
     * Only null is ignored, so an empty string still launches.
     */
    public static void actionEditBeforeDial(Context context, String number) {
       if(number != null){
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("tel", number, null));
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
       }
    }

   /**
    * This builds the same privileged call as the base builder but with the video extra. No slot
    * extra is set, so slot choice is left to the phone app.
    */
   public static void actionVideoDial(Context context, String number) {
       if(number != null){
          Intent intent = new Intent(Intent.ACTION_CALL_PRIVILEGED, Uri.fromParts("tel", number, null));
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.putExtra(CallAdapter.EXTRA_IS_VIDEO_CALL, true);
          context.startActivity(intent);
       }
    }
   
   /**
    * A voicemail: URI with an empty number asks the phone app to dial the configured voicemail
    * number.
    */
   public static Intent newVoicemailIntent() {
       
       Intent intent =  new Intent(Intent.ACTION_CALL_PRIVILEGED, Uri.fromParts(
                       "voicemail", "", null));
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          return intent;
   }
   
   /**
    * Slot extras are added only for a normal call whose slotId is not the always-ask value. For
    * example, type NORMAL with slot 1 adds slot id 1 and forces it, while type IP adds only the IP
    * flag and ignores slotId.
    */
   public static Intent newDialNumberIntent(String number, int type, int slotId) {
       Intent intent = newDialNumberIntent(number);
       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       if (type == DIAL_NUMBER_INTENT_NORMAL && slotId != (int) CallAdapter.DEFAULT_SIM_SETTING_ALWAYS_ASK) {
           intent.putExtra(CallAdapter.EXTRA_SLOT_ID, slotId);
           intent.putExtra(CallAdapter.EXTRA_FORCE_SLOT_ID, true);
       }
       if (type == DIAL_NUMBER_INTENT_IP) {
           intent.putExtra(CallAdapter.EXTRA_IS_IP_DIAL, true);
       }
       if (type == DIAL_NUMBER_INTENT_VIDEO) {
           intent.putExtra(CallAdapter.EXTRA_IS_VIDEO_CALL, true);
       }
       return intent;
   }
   
   /** Whether video calls can be made: the platform has them and the phone is capable of them. */
   public static boolean isVideoEnabled(Context context) {
       // Both conditions must hold: the static support flag is checked before the adapter is asked
       // about the phone.
       return CallAdapter.VIDEO_CALL_SUPPORT
               && IdeafriendAdapterManager.getCallAdapter().isVideoCallCapable();
   }

   /** Places the call of a dial intent (newDialNumberIntent), which carries FLAG_ACTIVITY_NEW_TASK. */
   public static void startSmartCall(Context context, Intent intent) {
       context.startActivity(intent);
   }

   /**
    * An empty number combined with the SEND_EMPTY_FLASH extra makes a flash request rather than a
    * call to a number.
    */
   public static Intent newFlashIntent() {
       Intent intent = newDialNumberIntent("");
       intent.putExtra("com.android.phone.extra.SEND_EMPTY_FLASH", true);
       return intent;
   }
   
   /**
    * When the view ellipsizes by marquee, the text is wrapped in a SpannableString carrying the
    * MARQUEE value as a span over its full length. Other views get the text as is, and a null view
    * is ignored.
    */
   private static void setMarqueeText(TextView tv, CharSequence fmtdStr) {
       if (tv != null && tv.getEllipsize() == TextUtils.TruncateAt.MARQUEE) {
           SpannableString spannableString = new SpannableString(fmtdStr);
           spannableString.setSpan(TextUtils.TruncateAt.MARQUEE, 0,
                   spannableString.length(),
                   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
           tv.setText(spannableString);
       } else if (tv != null) {
           tv.setText(fmtdStr);
       }
   }
 }
