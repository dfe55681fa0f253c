package com.lenovo.ideafriend.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendAdapter.CardType;
import com.lenovo.adapter.IdeafriendAdapter.Operaters;
import com.lenovo.anyshare.sdk.CloneAppSDK;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.setting.UseTipsPreference;
import com.lenovo.ideafriend.utils.contactscache.ContactsInfoCache;
import com.lenovo.ideafriend.utils.openmarket.OpenMarketUtils;
import com.lenovo.ideafriend.utils.phonecity.NumLocationManager;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Final holder of static helpers; the few static fields below are shared by every caller in the
 * process.
 */
public final class StaticUtility1 {
    /**
     * Package name treated as this app's own; setActivityIntentInternalComponent and
     * getActivityUriInternalIcon compare resolved activities against it to prefer in-app handlers.
     */
    public static final String PACKAGE = "com.lenovo.ideafriend";
    private static final String LOG_CLASS_NAME = "StaticUtility1";

    private static int CALL_SLOT;
    private static int SMS_SLOT;
    public static final String CONTACTS_NEED_COMBINE = "contacts.need.combine";

    public static final int FILTER_TYPE_NORMAL = 0;
    public static final int FILTER_TYPE_ACCOUNT = 1;
    public static final int FILTER_TYPE_FREQUENCY = 2;

    /**
     * Actions for contact export and import through the clone app SDK; isShowQieziImportExport
     * takes such an action string and asks the SDK whether it is supported.
     */
    public static final String INTENT_ACTION_QIEZI_EXPORT = "com.lenovo.anyshare.action.EXPORT_FM_CONTACT";
    public static final String INTENT_ACTION_QIEZI_IMPORT = "com.lenovo.anyshare.action.IMPORT_FM_CONTACT";

    /**
     * Operator codes returned by getOperatorFromICCID, where 0 means unrecognised; getIpDialNumber
     * picks the matching IP-dial prefix from them.
     */
    static final int OPERATOR_CMCC = 1;
    static final int OPERATOR_CU = 2;
    static final int OPERATOR_CT = 3;
    /**
     * Three days in milliseconds: 3 * 86,400,000 = 259,200,000, which still fits in int before
     * widening to long; getNewContactId keeps only entries younger than this.
     */
    private static final long MAX_INTERVAL_TIME = (3 * 24 * 60 * 60 * 1000);
    /**
     * Shared-preference key whose value is a semicolon-separated list of
     * "contactId,createTimeMillis" pairs, appended by saveNewContactCreateTime and pruned by
     * getNewContactId.
     */
    private static final String NEW_CONTACT_INFO = "saveNewContactCreateTime";


    /**
     * Pins an implicit intent to this package's own handler when more than one activity resolves
     * it, so no chooser appears. With zero or one match, or with no match from this package, the
     * intent is left untouched and the system resolves it as usual. The first matching ResolveInfo
     * from this package wins.
     */
    public static void setActivityIntentInternalComponent(Context context, Intent intent) {
        List<ResolveInfo> list_ri = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list_ri.size() > 1) {
            for (ResolveInfo ri : list_ri) {
                ActivityInfo ai = ri.activityInfo;
                if (ai.applicationInfo.packageName.equals(PACKAGE)) {
                    intent.setClassName(ai.applicationInfo.packageName, ai.name);
                    break;
                }
            }
        }
    }

    public static void setActivityIntentInternalComponent(Fragment fragment, Intent intent) {
        setActivityIntentInternalComponent(fragment.getActivity(), intent);
    }

    /**
     * Returns the icon of the activity that would view the URL, preferring an activity from this
     * package. Otherwise it asks the package manager for the icon of the best match, and returns
     * null when nothing can handle the intent.
     */
    public static Drawable getActivityUriInternalIcon(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Drawable drawable = null;
        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> list_ri = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo ri : list_ri) {
            ActivityInfo ai = ri.activityInfo;
            if (ai.applicationInfo.packageName.equals(PACKAGE)) {
                drawable = ri.activityInfo.loadIcon(pm);
                return drawable;
            }
        }

        // Falls back to the system's choice of handler; NameNotFoundException means there is no
        // handler, so drawable stays null.
        try {
            drawable = pm.getActivityIcon(intent);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return drawable;
    }

    /**
     * Returns the city for a number without the carrier name. For the overseas operator, or when
     * no NumLocationManager instance exists, the result is a single space. Otherwise the location
     * manager's query result is returned as it is, which may be empty or null.
     */
    public static String queryOnlyCitybyNumWithoutOperator(Context context, String num) {
        NumLocationManager nlm;
        String ss = " ";
        if (IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.OVERSEA) {
            ss = " ";
        } else {
            nlm = NumLocationManager.getInstance();
            if (null != nlm) {
                Log.d("citydev", "queryOnlyCitybyNumWithoutOperator nlm != null");
                // queryCitybyNum and queryCitybyNumNeedShowOperator also set this flag before
                // their own queries, so each lookup sets it itself rather than relying on an
                // earlier value.
                nlm.setNeedShowOpertor(false);
                ss = nlm.query(context, num, true);
            }
        }

        return ss;
    }

    /**
     * Looks up the city with the operator name shown. The query runs for every operator, but the
     * overseas operator always gets a single space. Elsewhere a null or empty result becomes the
     * unknowncity string, so the result is never null or empty.
     */
    public static String queryCitybyNum(Context context, String num) {
        NumLocationManager nlm = NumLocationManager.getInstance();
        nlm.setNeedShowOpertor(true);
        String city = nlm.query(context, num, false);
        if (IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.OVERSEA) {
            city = " ";
        } else {
            city = ((null == city) || (0 == city.length())) ? context.getString(R.string.unknowncity) : city;
        }
        return city;
    }

    /**
     * Returns the city name, or the unknown-city text if no city is found.
     */
    public static String queryCitybyNumNeedShowOperator(Context context, String num, boolean needShow) {
        // Same as queryCitybyNum except that the caller chooses whether the operator is shown; the
        // overseas operator still yields a single space.
        NumLocationManager nlm = NumLocationManager.getInstance();
        Log.d("opdev", "queryCitybyNumNeedShowOperator needShow = " + needShow);
        nlm.setNeedShowOpertor(needShow);
        String city = nlm.query(context, num, false);
        if (IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.OVERSEA) {
            city = " ";
        } else {
            city = ((null == city) || (0 == city.length())) ? context.getString(R.string.unknowncity) : city;
        }
        return city;
    }

    /**
     * Three-digit mobile prefixes for the three operators. getOperatorFromPhoneNumber searches
     * these arrays in the order declared, and the first array that contains the prefix decides the
     * result.
     */
    static int cmcc_number_pref[] = {
            134, 135, 136, 137, 138,
            139, 150, 151, 152, 157,
            158, 159, 182, 183, 184,
            187, 188, 147
    };

    static int cu_number_pref[] = {
            130, 131, 132, 155, 156, 185, 186, 145
    };

    static int ct_number_pref[] = {
            133, 153, 154, 180, 181, 189
    };


    /**
     * Maps a number's first three characters to an operator name string. A null number, one
     * shorter than three characters, or a prefix Integer.valueOf cannot parse throws inside the
     * try and yields an empty string; so does a prefix found in no array. Example: a number
     * starting "130" is found in cu_number_pref and returns the opertor_cu string. A number
     * starting "+86" parses to 86, matches nothing and returns empty.
     */
    public static String getOperatorFromPhoneNumber(String phoneNumber, Context context) {
        String result = "";
        try {
            String prefStr;
            int phno;
            prefStr = phoneNumber.substring(0, 3);
            phno = Integer.valueOf(prefStr).intValue();
            for (int i = 0; i < cmcc_number_pref.length; i++) {
                if (cmcc_number_pref[i] == phno) {
                    result = context.getResources().getString(R.string.opertor_cmcc);
                    return result;
                }
            }
            for (int i = 0; i < cu_number_pref.length; i++) {
                if (cu_number_pref[i] == phno) {
                    result = context.getResources().getString(R.string.opertor_cu);
                    return result;
                }
            }

            for (int i = 0; i < ct_number_pref.length; i++) {
                if (ct_number_pref[i] == phno) {
                    result = context.getResources().getString(R.string.opertor_ct);
                    return result;
                }
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /**
     * Reports whether the one package name checked below is installed. GET_UNINSTALLED_PACKAGES
     * also lists packages that were removed but kept their data, so those count as found. Any
     * exception from the package manager yields false.
     */
    public static boolean installCallFirewall(Context context) {
        boolean found = false;

        try {
            List<PackageInfo> pkgs = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            for (PackageInfo packageInfo : pkgs) {
                String packageName = packageInfo.packageName;
                if ("com.lenovo.safecenter".equals(packageName)) {
                    found = true;
                    break;
                }
            }
        } catch (Exception e) {
            // ignore;
        }

        return found;
    }

    private static String getTickerText(Context context, int slot, boolean bSms) {
        String tickerText = "";
        if (slot == 0 || slot == 1) {
            SIMInfo siminfo = SIMInfoWrapper.getDefault().getSimInfoBySlot(slot);
            if (siminfo != null) {
                String displayName = siminfo.getDisplayName(context);
                if (displayName != null && !displayName.isEmpty()) {
                    if (slot == 0) {
                        tickerText = "1(";
                    } else {
                        tickerText = "2(";
                    }
                    tickerText = tickerText.concat(displayName).concat(")");
                } else {
                    tickerText = tickerText.concat(slot == 0 ? "1" : "2");
                }
                if (bSms) {
                    tickerText = context.getResources().getString(R.string.main_message_notification_tick, tickerText);
                } else {
                    tickerText = context.getResources().getString(R.string.main_call_notification_tick, tickerText);
                }
            } else {
                if (bSms) {
                    tickerText = context.getResources().getString(R.string.main_message_alway_ask);
                } else {
                    tickerText = context.getResources().getString(R.string.main_call_alway_ask);
                }
            }
        } else {
            if (bSms) {
                long mMessageSimId = IdeafriendAdapter.getSmsSimSetting(context.getContentResolver());
                if (mMessageSimId == IdeafriendAdapter.SMS_SIM_AUTO) {
                    tickerText = context.getResources().getString(R.string.main_message_auto);
                } else {
                    tickerText = context.getResources().getString(R.string.main_message_alway_ask);
                }
            } else {
                tickerText = context.getResources().getString(R.string.main_call_alway_ask);
            }
        }
        return tickerText;
    }

    private static final boolean DEBUG_CALL_ACTION = true;
    private static final String CALL_ACTION = "CALL_ACTION";

    private static final int NOTIFICATION_ID = 88;
    private static final boolean CALL_NOTIFICATION = false;
    private static final boolean SMS_NOTIFICATION = false;

    public static void showMainCardNotification(Context context, boolean bSms) {
    }

    public static void cancelMainCardNotification(Context context) {
    }


    /**
     * True when the package manager knows packageName. A null or empty name returns false without
     * a lookup, and NameNotFoundException also means false; the result depends only on whether a
     * PackageInfo came back.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo info = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                info = context.getPackageManager().getPackageInfo(packageName,
                        PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return info == null ? false : true;
    }

    /**
     * True when the exact component exists. Both names must be non-empty, or the answer is false
     * without asking the package manager.
     */
    public static boolean isActivityExist(Context context, String packageName, String className) {
        ActivityInfo activityInfo = null;
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            try {
                activityInfo = context.getPackageManager().getActivityInfo(new ComponentName(
                        packageName, className), 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return activityInfo == null ? false : true;
    }

    /**
     * Opens an email app's account setup screen by explicit component, choosing the package
     * through isPackageInstalled; if the chosen activity does not exist, the failure is only
     * logged.
     */
    public static void startEmailAccountSetup(Context context) {
        Intent i = new Intent();

        // Prefer the Lenovo email app's account setup when it is installed.
        if (isPackageInstalled(context, "com.lenovo.email")) {
            i.setClassName("com.lenovo.email", "com.android.email.activity.setup.AccountSetupBasics");
        } else {
            i.setClassName("com.android.email", "com.android.email.activity.setup.AccountSetupBasics");
        }

        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException anf) {
            Log.v(LOG_CLASS_NAME, "startEmailAccountSetup ActivityNotFoundException " + i);
        }
    }

    public static boolean isBlackListSupported() {
        return IdeafriendAdapter.LenovoSecure.ENABLED;
    }

    /**
     * Escape character used by formatSqlKey; a LIKE clause built from an escaped key needs ESCAPE
     * '/' for these escapes to take effect.
     */
    public static String getFormatSqlEscape() {
        return "/";
    }

    /**
     * Escapes a search key for a SQL LIKE pattern. The escape character is doubled first, so the
     * escapes added afterwards are not doubled again. '[', '%', '_' and '^' get the escape prefix,
     * and a single quote is doubled for a SQL string literal. Example: "50%_a'b" becomes
     * "50/%/_a''b". A null or empty key comes back unchanged.
     */
    public static String formatSqlKey(String key) {
        if (key != null && !key.isEmpty()) {
            key = key.replace(getFormatSqlEscape(), getFormatSqlEscape() + getFormatSqlEscape());
            key = key.replace("[", getFormatSqlEscape() + "[").replace("'", "''");
            key = key.replace("%", getFormatSqlEscape() + "%");
            key = key.replace("_", getFormatSqlEscape() + "_");
            key = key.replace("^", getFormatSqlEscape() + "^");
        }
        return key;
    }


    /**
     * Returns the SIM slot (0 or 1) stored on the contact as its call card, or -1. It returns -1
     * without querying when isContact does not know the number, when the number is empty, when
     * context or resolver is null, or when the min-match form is empty.
     */
    public static int getContactSIM(Context context, String number) {
        int slotId = -1;

        if (!isContact(number)) {
            return slotId;
        }

        if (!TextUtils.isEmpty(number) && context != null) {
            ContentResolver resolver = context.getContentResolver();

            if (resolver != null) {
                Cursor c = null;

                // The phone_lookup table is keyed by this min-match form, so numbers formatted
                // differently still find the same raw contacts.
                String minMatchNumber = PhoneNumberUtils.toCallerIDMinMatch(number);

                if (!TextUtils.isEmpty(minMatchNumber)) {
                    // Selects call-card rows belonging to any raw contact whose phone_lookup entry
                    // has this min-match. The slot is read from the column that Phone.NUMBER
                    // names, the generic first data column of such rows.
                    String selection =
                            ContactsContract.Data.RAW_CONTACT_ID
                                    + " in ("
                                    + "SELECT DISTINCT raw_contact_id" + " FROM phone_lookup"
                                    + " WHERE min_match = ?"
                                    + ") AND ("
                                    + ContactsContract.Data.MIMETYPE + " = ?)";

                    try {
                        c = resolver.query(ContactsContract.Data.CONTENT_URI,
                                new String[] {
                                        ContactsContract.CommonDataKinds.Phone.NUMBER
                                }, selection, new String[] {
                                        minMatchNumber, "vnd.lenovo.cursor.item/call_card"
                                }, null);

                        if (null != c) {
                            if (c.getCount() > 0) {
                                // The first row with a non-empty value decides: "0" or "1" sets
                                // the slot, and any other text ends the loop with -1 kept.
                                while (c.moveToNext()) {
                                    String data = c.getString(0);

                                    if (!TextUtils.isEmpty(data)) {
                                        if (data.equals(String.valueOf(0))) {
                                            slotId = 0;
                                        } else if (data.equals(String.valueOf(1))) {
                                            slotId = 1;
                                        }
                                        // only the first non-empty card value counts
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A query failure is printed and the method goes on to return the slot
                        // found so far, which is -1 unless a row was already read.
                        e.printStackTrace();
                    } finally {
                        // The cursor is closed on every path, including after an exception.
                        if (c != null) {
                            try {
                                c.close();
                            } catch (Exception ex2) {
                                //ignore
                            }
                        }
                    }
                }
            }
        }

        return slotId;
    }

    /**
     * Returns true if the given number is contact-number or email number (sip call)
     */
    public static boolean isContact(String number) {
        // Depends only on what ContactsInfoCache returns; a null result makes getContactSIM skip
        // its database query and return -1.
        return ContactsInfoCache.getContactInfoViaNumberOrEmail(number) != null;
    }

    /**
     * Dial types: NORMAL may still gain an IP prefix when smart IP is on, IP always tries for one,
     * and VIDEO skips the contact-card and voice-setting lookups.
     */
    public static final int DIAL_NUMBER_INTENT_VIDEO = 2;
    public static final int DIAL_NUMBER_INTENT_IP = 1;
    public static final int DIAL_NUMBER_INTENT_NORMAL = 0;

    /**
     * Only slots 0 and 1 count as chosen; -1 or any other value means no slot, and the overloads
     * below pass -1 by default.
     */
    public static boolean isSlotIdValid(int slotId) {
        return slotId == 0 || slotId == 1;
    }

    /**
     * Convenience overloads fill the missing arguments with -1 (no suggestion, no forced slot) and
     * DIAL_NUMBER_INTENT_NORMAL.
     */
    public static void startNewDialNumberIntent(Context context, String number) {
        startNewDialNumberIntent(context, number, -1);
    }

    public static void startNewDialNumberIntent(Context context, String number, int sendSlotId) {
        startNewDialNumberIntent(context, number, -1, sendSlotId);
    }

    public static void startNewDialNumberIntent(Context context, String number,
        int suggestionSlotId, int sendSlotId) {
        startNewDialNumberIntent(context, number, suggestionSlotId, sendSlotId, DIAL_NUMBER_INTENT_NORMAL);
    }

    /**
     * Settles the SIM slot, then starts the call or the slot chooser. An empty number is only
     * logged. Example: two SIMs, type NORMAL, sendSlotId -1, slot 0 active and slot 1 inactive, so
     * sendSlotId becomes 0 and the call starts there. With both slots active and no call card on
     * the contact, the voice-call setting decides; if it is not 0 or 1, the chooser opens with
     * suggestionSlotId as its hint.
     */
    public static void startNewDialNumberIntent(Context context, String number,
        int suggestionSlotId, int sendSlotId, int type) {

        if (DEBUG_CALL_ACTION) {
            Log.v(CALL_ACTION, "startNewDialNumberIntent number: " + number + " suggestionSlotId: "
                + suggestionSlotId + " sendSlotId: " + sendSlotId + " type: " + type);
        }

        if (TextUtils.isEmpty(number)) {
            Log.e(CALL_ACTION, "number is empty!");

            return;
        }

        // The inserted SIM count overrides the caller's slot: with none, slot 0 is used; with one,
        // that card's slot replaces whatever was passed; with more than two, the passed slot is
        // kept as it is.
        int simCount = SIMInfoWrapper.getDefault().getInsertedSimCount();
        if (simCount == 0) {
            Log.e(CALL_ACTION, "no sim inserted");
            sendSlotId = 0;
        } else if (simCount == 1) {
            List<SIMInfo> simList = SIMInfoWrapper.getDefault().getInsertedSimInfoList();
            // The list is read without a size check because the count was just reported as one.
            sendSlotId = simList.get(0).mSlot;

            if (DEBUG_CALL_ACTION) {
                Log.v(CALL_ACTION, "one inserted sim, update sendSlotId to " + sendSlotId);
            }
        } else if (simCount == 2) {
            //update send slot id if in video call.
            if (type == DIAL_NUMBER_INTENT_VIDEO) {
                sendSlotId = 0;
                if (DEBUG_CALL_ACTION) {
                    Log.v(CALL_ACTION, "update sendSlotId to " + sendSlotId + " for type: " + type);
                }
            //update send slot id only if it's dummy slot id and not in video call.
            } else if (!isSlotIdValid(sendSlotId)) {
                // The slot is forced only when exactly one slot is active; with both active or
                // both inactive, sendSlotId stays invalid and the later steps choose.
                boolean isSlot1Active =
                    IdeafriendAdapter.isSimSlotActive(context, 0);
                boolean isSlot2Active =
                    IdeafriendAdapter.isSimSlotActive(context, 1);

                if (isSlot1Active && !isSlot2Active) {
                    sendSlotId = 0;

                    if (DEBUG_CALL_ACTION) {
                        Log.v(CALL_ACTION, "slot 2 deactived, update sendSlotId to " + sendSlotId);
                    }
                } else if (isSlot2Active && !isSlot1Active) {
                    sendSlotId = 1;

                    if (DEBUG_CALL_ACTION) {
                        Log.v(CALL_ACTION, "slot 1 deactived, update sendSlotId to " + sendSlotId);
                    }
                }
            }
        }

        // Types other than NORMAL and IP go straight to the call with whatever slot was settled,
        // even an invalid one. NORMAL and IP with no valid slot try the contact's call card first,
        // then the voice-call SIM setting, then the chooser.
        if (type != DIAL_NUMBER_INTENT_NORMAL && type != DIAL_NUMBER_INTENT_IP) {
            startIpOrCallActionActivity(context, number, sendSlotId, type);
        } else {
            if (isSlotIdValid(sendSlotId)) {
                startIpOrCallActionActivity(context, number, sendSlotId, type);
            } else {
                int slotId = getContactSIM(context, number);

                if (DEBUG_CALL_ACTION) {
                    Log.v(CALL_ACTION, "contact sim: " + slotId);
                }

                if (!isSlotIdValid(slotId)) {
                    // When the setting returns a value other than 0 or 1, the check below routes
                    // the call to the chooser.
                    slotId = IdeafriendAdapter.getVoiceCallSimSetting2(context);

                    if (DEBUG_CALL_ACTION) {
                        Log.v(CALL_ACTION, "voice call sim: " + slotId);
                    }
                }

                if (!isSlotIdValid(slotId)) {
                    startNewDialNumberIntentAndNeedShowSelect(context, number, suggestionSlotId,
                        type);
                } else {
                    startIpOrCallActionActivity(context, number, slotId, type);
                }
            }
        }
    }

    /**
     * Builds the call intent: the CALL_PRIVILEGED action when OpenMarketUtils.isLnvDevice is true,
     * otherwise ACTION_CALL. In both cases Uri.fromParts places the number in a tel: URI and
     * encodes it instead of parsing it.
     */
    private static Intent newDialNumberIntent(Context context, String number, int slotId, int type) {
        Intent intent;

        if (OpenMarketUtils.isLnvDevice()) {
            intent =
                new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts(
                        "tel", number, null));
        } else {
            intent =
                new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
                        number, null));
        }

        // NEW_TASK lets this intent start from a non-Activity context such as an application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int simCount = SIMInfoWrapper.getDefault(context).getInsertedSimCount();

        // Slot extras are added only with more than one inserted SIM, for NORMAL or IP dials and
        // with a valid slot; the force flag is always paired with the slot id.
        if (simCount > 1) {
            if (type == DIAL_NUMBER_INTENT_NORMAL || type == DIAL_NUMBER_INTENT_IP) {
                if (slotId == 0 || slotId == 1) {
                    intent.putExtra(IdeafriendAdapter.Intents.EXTRA_CALL_SLOT_ID, slotId);
                    intent.putExtra(IdeafriendAdapter.Intents.EXTRA_CALL_FORCE_SLOT, true);
                }
            }
        }

        // Video calls carry only the video flag; their slot is not written into the intent,
        // because the slot block above skips this type.
        if (type == DIAL_NUMBER_INTENT_VIDEO) {
            intent.putExtra(IdeafriendAdapter.Intents.EXTRA_CALL_IS_VIDEO_CALL, true);
        }

        return intent;
    }


    /**
     * Applies IP-dial rewriting by type. NORMAL adds a prefix only when smart IP is on and
     * getIpDialNumber succeeds. IP requires success; on failure it opens the prefix chooser. Any
     * other type dials the number as given.
     */
    public static void startIpOrCallActionActivity(Context context, String number, int slotId, int type) {
        if (type == DIAL_NUMBER_INTENT_NORMAL) {
            if (isSmartIpOn(context)) {
                // On failure the original number is dialed, not the cleaned one, since number is
                // replaced only when mSuccess is true.
                IpDialNumberResult ipDialNumberResult = getIpDialNumber(context, number, slotId);
                if (ipDialNumberResult.mSuccess) {
                    number = ipDialNumberResult.mIpDialNumber;
                }
            }
            startCallActionActivity(context, number, slotId, type);
        }
        else if (type == DIAL_NUMBER_INTENT_IP) {
            IpDialNumberResult ipDialNumberResult = getIpDialNumber(context, number, slotId);
            if (ipDialNumberResult.mSuccess) {
                number = ipDialNumberResult.mIpDialNumber;
                startCallActionActivity(context, number, slotId, type);
            } else {
                // popup dialog and let user choose a correct prefix.
                String ipPrefixChooserDialNumber = number;
                // mIpDialNumber holds the number with its country or IP prefix, dashes and spaces
                // removed, or the original if cleaning threw early, so the chooser starts from
                // that form.
                if (ipDialNumberResult != null && !TextUtils.isEmpty(ipDialNumberResult.mIpDialNumber)) {
                    ipPrefixChooserDialNumber = ipDialNumberResult.mIpDialNumber;
                }
                showIPPrefixChooserDialog(context, ipPrefixChooserDialNumber, slotId, type);
            }
        } else {
            startCallActionActivity(context, number, slotId, type);
        }
    }

    /**
     * Last step of each call path: records the dial through trackDialer, builds the intent, pins
     * it to this package when several activities could take it, and starts it. startActivity is
     * not wrapped here, so an ActivityNotFoundException reaches the caller.
     */
    public static void startCallActionActivity(Context context, String number, int slotId, int type) {
        LenovoReaperApi.trackDialer(context, number);
        Intent intent = newDialNumberIntent(context, number, slotId, type);

        if (DEBUG_CALL_ACTION) {
            Log.v(CALL_ACTION, "startCallActionActivity intent = " + intent + ";Extras = " + intent.getExtras());
        }

        setActivityIntentInternalComponent(context, intent);
        context.startActivity(intent);
    }

    /**
     * Opens the auto-IP dial activity in prefix-selection mode; the extra names set here are the
     * contract with that activity.
     */
    private static void showIPPrefixChooserDialog(Context context, String number, int slotId, int type) {
        Intent intent = new Intent(context, LenovoAutoIpDialActivity.class);
        intent.putExtra("SELECT_IP_PREFIX", true);
        intent.putExtra("tel", number);
        intent.putExtra("DIAL_SLOT_ID", slotId);
        intent.putExtra("type", type);

        setActivityIntentInternalComponent(context, intent);
        context.startActivity(intent);
    }

    /**
     * Opens the same activity without SELECT_IP_PREFIX, passing the number and type; bSuggest and
     * suggestSlotId are added only when the suggestion is a valid slot. Any exception, including a
     * missing activity, is logged under the tag AutoIp and no call is placed.
     */
    private static void startNewDialNumberIntentAndNeedShowSelect(Context context, String number,
            int suggestSlotId, int type) {
        boolean bSuggest = isSlotIdValid(suggestSlotId);
        if (DEBUG_CALL_ACTION) {
            Log.v(CALL_ACTION, "startNewDialNumberIntentAndNeedShowSelect,number = " + number
                + ",suggestSlotId = " + suggestSlotId + ",bSuggest=" + bSuggest + " type: " + type);
        }
        try {
            Intent intent = new Intent(context, LenovoAutoIpDialActivity.class);
            intent.putExtra("tel", number);

            intent.putExtra("type", type);
            if (bSuggest) {
                intent.putExtra("bSuggest", true);
                intent.putExtra("suggestSlotId", suggestSlotId);
            }

            setActivityIntentInternalComponent(context, intent);

            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("AutoIp", e.toString());
        }
    }

    /**
     * Keys in the ip_dial_settings preferences: one own number per slot, each with the ICCID it
     * was saved for, one prefix per operator, and the smart-IP switch.
     */
    private static final String IP_SETTING_ICCID_SIM2 = "ip_setting_num_iccid_sim2";
    private static final String IP_SETTING_ICCID_SIM1 = "ip_setting_num_iccid_sim1";
    /**
     * Default IP-dial prefixes per operator. getIpDialNumber uses them when no prefix is stored,
     * and also strips any of them found at the start of a number.
     */
    public static final String IP_PREFIX_CM_DEFAULT = "17951";
    private static final String IP_SETTING_NUM_SIM2 = "ip_setting_num_sim2";
    private static final String IP_SETTING_NUM_SIM1 = "ip_setting_num_sim1";
    private static final String IP_SETTING_ON = "ip_setting_on";
    private static final String SHARD_PREF = "ip_dial_settings";
    /**
     * Country-code forms stripped from the start of a number before IP dialing; only the first
     * form that matches, in the order tested, is removed.
     */
    private static final String CN_PREFIX = "+86";
    private static final String CN_PREFIX_1 = "0086";
    private static final String CN_PREFIX_2 = "86";
    private static final String IP_SETTING_NUM_CT = "ip_setting_num_ct";
    private static final String IP_SETTING_NUM_CU = "ip_setting_num_cu";
    private static final String IP_SETTING_NUM_CM = "ip_setting_num_cm";
    public static final String IP_PREFIX_CU_DEFAULT = "17911";
    public static final String IP_PREFIX_CT_DEFAULT = "17901";

    /**
     * Smart IP counts as off when the preference has never been written.
     */
    public static boolean isSmartIpOn(Context context) {
        return context.getSharedPreferences(SHARD_PREF, Context.MODE_PRIVATE).getBoolean(IP_SETTING_ON,
                false);
    }


    /**
     * Result of getIpDialNumber: when mSuccess is true, startIpOrCallActionActivity dials
     * mIpDialNumber in place of the number it was given.
     */
    public static class IpDialNumberResult {
        boolean mSuccess;
        String mIpDialNumber;
    }

    /**
     * Cleans the number, then decides on an IP prefix by comparing the city of this SIM's own
     * number with the city of the destination. Same city succeeds with no prefix; different cities
     * add the operator's stored or default prefix. An unknown operator, no SIM info, an empty own
     * number or a failed city lookup leaves mSuccess false. A null telNum throws in the try and
     * returns a result with a null number.
     */
    public static IpDialNumberResult getIpDialNumber(Context context, String telNum, int slotId) {
        IpDialNumberResult ipDialNumberResult = new IpDialNumberResult();
        ipDialNumberResult.mIpDialNumber = telNum;
        try {
            //clear cn or ip prefix, dashes and spaces if present
            if (telNum.startsWith(CN_PREFIX)) {
                telNum = telNum.substring(CN_PREFIX.length());
            } else if (telNum.startsWith(CN_PREFIX_1)) {
                telNum = telNum.substring(CN_PREFIX_1.length());
            } else if (telNum.startsWith(CN_PREFIX_2)) {
                telNum = telNum.substring(CN_PREFIX_2.length());
            } else if (telNum.startsWith(IP_PREFIX_CM_DEFAULT)) {
                telNum = telNum.substring(IP_PREFIX_CM_DEFAULT.length());
            } else if (telNum.startsWith(IP_PREFIX_CU_DEFAULT)) {
                telNum = telNum.substring(IP_PREFIX_CU_DEFAULT.length());
            } else if (telNum.startsWith(IP_PREFIX_CT_DEFAULT)) {
                telNum = telNum.substring(IP_PREFIX_CT_DEFAULT.length());
            }
            if (telNum.contains("-")) {
                telNum = telNum.replace("-", "");
            }

            if (telNum.contains(" ")) {
                telNum = telNum.replace(" ", "");
            }

            // Example: "+86 123-4567-8901" loses "+86", then its dashes and spaces, which leaves
            // "12345678901".
            telNum = telNum.trim();
            ipDialNumberResult.mIpDialNumber = telNum;
            // A number shorter than MIN_MATCH succeeds as it is, with no prefix and no SIM lookup.
            if (telNum.length() < IdeafriendAdapter.MIN_MATCH) {
                ipDialNumberResult.mSuccess = true;
                return ipDialNumberResult;
            }
        } catch (Exception e) {
            // An exception here returns mSuccess false, with the original number still in the
            // result, since the cleaned one is stored only after cleaning finishes.
            e.printStackTrace();
            return ipDialNumberResult;
        }
        SharedPreferences preferences = context.getSharedPreferences(SHARD_PREF, Context.MODE_PRIVATE);
        // With a single inserted SIM, that card's slot replaces the caller's slot, so its settings
        // are used whatever slot was passed.
        int insertSlotCount = SIMInfoWrapper.getDefault(context).getInsertedSimCount();
        if (insertSlotCount == 1) {
            List<SIMInfo> simList = SIMInfoWrapper.getDefault().getInsertedSimInfoList();
            if (simList != null && simList.size() > 0) {
                slotId = simList.get(0).mSlot;
            }
        }

        SIMInfo simInfo = SIMInfoWrapper.getDefault().getSimInfoBySlot(slotId);

        if (simInfo != null) {
            // Stored per-slot data is tied to the card's ICCID. The own number falls back to the
            // SIM's reported number. When the stored ICCID is missing or different, the new ICCID
            // is saved and the stored number cleared with commit, which writes before returning.
            String iccid = simInfo.mICCId;
            String localSimNumber = null;
            if (slotId == 0) {
                localSimNumber = preferences.getString(IP_SETTING_NUM_SIM1, simInfo.mNumber);
                String iccid_sim = preferences.getString(IP_SETTING_ICCID_SIM1, null);
                if (iccid_sim == null || !iccid_sim.equalsIgnoreCase(iccid)) {
                    preferences.edit().putString(IP_SETTING_ICCID_SIM1, iccid)
                            .putString(IP_SETTING_NUM_SIM1, null)
                            .commit();
                }
            } else if (slotId == 1){
                localSimNumber = preferences.getString(IP_SETTING_NUM_SIM2, simInfo.mNumber);
                String iccid_sim = preferences.getString(IP_SETTING_ICCID_SIM2, null);
                if (iccid_sim == null || !iccid_sim.equalsIgnoreCase(iccid)) {
                    preferences.edit().putString(IP_SETTING_ICCID_SIM2, iccid)
                            .putString(IP_SETTING_NUM_SIM2, null)
                            .commit();
                }
            } else {
                // Any slot other than 0 or 1 returns here with mSuccess false.
                return ipDialNumberResult;
            }
            if (!TextUtils.isEmpty(localSimNumber)) {
                String localPhoneCity = queryCitybyNumForIpDial(context, localSimNumber);
                // A null or one-character city counts as no city, so both lookups must return a
                // longer name before any prefix is considered.
                if (localPhoneCity != null && localPhoneCity.length() != 1) {
                    String telPhoneCity = queryCitybyNumForIpDial(context, ipDialNumberResult.mIpDialNumber );
                    if (telPhoneCity != null && telPhoneCity.length() != 1) {
                        // Cities are compared ignoring case; when they match, the number succeeds
                        // without a prefix.
                        if (localPhoneCity.equalsIgnoreCase(telPhoneCity)) {
                            ipDialNumberResult.mSuccess = true;
                        } else {
                            String prefixStr = "";
                            // The operator comes from this SIM's ICCID, not from the dialed
                            // number, and its stored prefix or the default is put in front.
                            // Example: an OPERATOR_CU card with no stored prefix turns "12345678"
                            // into "1791112345678". With operator 0 the prefix stays empty and
                            // mSuccess stays false.
                            int operator = getOperatorFromICCID(iccid);
                            if (operator == OPERATOR_CMCC) {
                                prefixStr = preferences.getString(IP_SETTING_NUM_CM, IP_PREFIX_CM_DEFAULT);
                                ipDialNumberResult.mSuccess = true;
                            } else if (operator == OPERATOR_CU) {
                                prefixStr = preferences.getString(IP_SETTING_NUM_CU, IP_PREFIX_CU_DEFAULT);
                                ipDialNumberResult.mSuccess = true;
                            } else if (operator == OPERATOR_CT) {
                                prefixStr = preferences.getString(IP_SETTING_NUM_CT, IP_PREFIX_CT_DEFAULT);
                                ipDialNumberResult.mSuccess = true;
                            } else {
                                if (DEBUG_CALL_ACTION) {
                                    Log.w(CALL_ACTION, "iccid = " + iccid + ";slot_id = " + slotId + ";localSimNumber = " + localSimNumber);
                                }
                            }
                            ipDialNumberResult.mIpDialNumber = prefixStr + ipDialNumberResult.mIpDialNumber;
                        }
                    }
                }
            }
        }

        return ipDialNumberResult;
    }

    /**
     * special Return for IP dial
     */
    public static String queryCitybyNumForIpDial(Context context, String num) {
        // An empty or null result becomes null, which getIpDialNumber treats as no city.
        NumLocationManager nlm = NumLocationManager.getInstance();
        String city = nlm.queryIgnoreDispalySetting(context, num, true, false);
        city = ((null == city) || (0 == city.length())) ? null : city;
        return city;
    }

    /*******speech recognize***********/
    public static void startLeVoice(Context conntext) {
        // The speech activity is started by implicit action; if nothing handles it, the exception
        // is caught and logged.
        try {
            Intent intent = new Intent("com.lenovo.supercontacts.SPEECH");
            conntext.startActivity(intent);
        } catch (Exception e) {
            Log.e("StaticUtility1", "not install LeVoice apk");
        }
    }

    public static boolean isAwayModeEnable(Context conntext) {
        // Reads an integer system setting that defaults to 0; only the value 1 counts as enabled.
        int flag = Settings.System.getInt(
                conntext.getContentResolver(), "lenovoAwayModeEnable", 0);
        return (1 == flag);
    }

    public static void startAwayMode(Context conntext) {
        // The transition call needs an Activity. A non-Activity context makes the cast throw after
        // the activity has already started, and that exception is only logged.
        try {
            Intent intent = new Intent("com.lenovo.ideafriend.awaymode.action");
            conntext.startActivity(intent);
            ((Activity)conntext).overridePendingTransition(R.anim.away_mode_appear,
                    R.anim.away_mode_appear);
        } catch (Exception e) {
            Log.e("StaticUtility1", "not find away mode ");
        }
    }

    /**
     * One day in milliseconds, 86,400,000; formatTimeStampStringUISpec rounds shifted times down
     * to a multiple of this to find local midnight.
     */
    private static final int MS_A_DAY = (24 * 60 * 60 * 1000);

    /**
     * get Operator from ICCID.
     */
    public static int getOperatorFromICCID(String iccid) {
        // Returns OPERATOR_CMCC, OPERATOR_CU or OPERATOR_CT according to the ICCID's leading
        // digits, and 0 for null or any other prefix. The prefixes are tested in the order written
        // and the first hit wins.
        int returnOperator = 0;
        if (iccid != null) {
            try {
                //CMCC
                if (iccid.startsWith("898600") || iccid.startsWith("898602")) {
                    returnOperator = OPERATOR_CMCC;
                }
                //CU
                else if (iccid.startsWith("898601")) {
                    returnOperator = OPERATOR_CU;
                }
                //CT
                else if (iccid.startsWith("898606") || iccid.startsWith("898603")) {
                    returnOperator = OPERATOR_CT;
                } else {
                    if (DEBUG_CALL_ACTION) {
                        Log.w(CALL_ACTION, "iccid = " + iccid);
                    }
                }
            } catch (Exception e) {
            }
        }
        return returnOperator;
    }
    /*
     * update message and voice support
     */
    public static void updateMessageVoiceSupport(Context context) {
        // Only on API 18 (JELLY_BEAN_MR2) and later are the adapter's VOICE_SUPPORT and
        // MESSAGE_SUPPORT flags rewritten from TelephonyManager; on older releases they keep their
        // current values.
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (TelephonyManager.from(context).isVoiceCapable()) {
                IdeafriendAdapter.VOICE_SUPPORT = true;
            } else {
                IdeafriendAdapter.VOICE_SUPPORT = false;
            }
            if (TelephonyManager.from(context).isSmsCapable()) {
                IdeafriendAdapter.MESSAGE_SUPPORT = true;
            } else {
                IdeafriendAdapter.MESSAGE_SUPPORT = false;
            }
        }
    }

    /**
     * Disables call screens, widgets and shortcuts when VOICE_SUPPORT is false, and messaging ones
     * when MESSAGE_SUPPORT is false, so updateMessageVoiceSupport should run first. Nothing here
     * enables a component again.
     */
    public static void disableCompontNameForPad(Context conntext) {
        // disable call related components
        if (!IdeafriendAdapter.VOICE_SUPPORT) {
            disableCompontName(conntext, new ComponentName(conntext,
                    "com.lenovo.ideafriend.alias.callLogsActivity"));
            disableCompontName(conntext, new ComponentName(conntext,
                    "com.lenovo.ideafriend.alias.DialtactsActivity"));
            disableCompontName(conntext, new ComponentName(conntext,
                    "com.lenovo.ideafriend.contacts.socialwidget.SocialWidgetProvider"));
            disableCompontName(conntext, new ComponentName(conntext,
                    "com.lenovo.ideafriend.contacts.gridcontactswidget.GridContactsWidgetProvider"));
            disableCompontName(conntext, new ComponentName(conntext,
                    "contacts.alias.ContactShortcut"));
            disableCompontName(conntext, new ComponentName(conntext, "contacts.alias.DialShortcut"));
            disableCompontName(conntext, new ComponentName(conntext,
                    "com.lenovo.ideafriend.call.activities.CallLogSearchResultActivity"));
        }
        // disable message related components
        if (!IdeafriendAdapter.MESSAGE_SUPPORT) {
            disableCompontName(conntext, new ComponentName(conntext,
                    "com.lenovo.ideafriend.alias.MmsActivity"));
            disableCompontName(conntext, new ComponentName(conntext,
                    "com.lenovo.ideafriend.mms.android.ui.ComposeMessageActivity"));
            disableCompontName(conntext, new ComponentName(conntext,
                    "com.lenovo.ideafriend.mms.android.ui.SearchActivity"));
            disableCompontName(conntext, new ComponentName(conntext,
                    "com.lenovo.ideafriend.mms.android.ui.ShareVCardViaMMSActivity"));
            disableCompontName(conntext, new ComponentName(conntext,
                    "com.lenovo.ideafriend.mms.appwidgets.MmsWidgetProvider"));
            disableCompontName(conntext, new ComponentName(conntext,
                    "contacts.alias.MessageShortcut"));
            disableCompontName(conntext, new ComponentName(conntext,
                    "com.lenovo.ideafriend.contacts.ShareContactViaSMS"));
        }
    }

    /**
     * Disables one component of this app with DONT_KILL_APP, so the running process is not stopped
     * by the change; any exception is ignored.
     */
    public static void disableCompontName(Context conntext, ComponentName componentName) {
        try {
            conntext.getPackageManager().setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception exception) {
            // ignore
        }
    }

    /*
     * check whether smart call is available by trying get the proximity sensor from sensor manager
     */
    public static boolean isSmartCallAvailable(Context context) {
        // Requires both the SmartCall support flag and at least one proximity sensor; the sensor
        // list is checked for null and for emptiness.
        boolean available = false;
        if (SmartCall.SUPPORT_SMART_CALL) {
            final SensorManager sensorManager = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
            final List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_PROXIMITY);
            if (sensors != null && sensors.size() > 0) {
                available = true;
            }
        }
        return available;
    }

    /**
     * Formats strId with the device name (name_tablet or name_phone) as its only argument. A null
     * context or strId 0 returns an empty string.
     */
    public static String getDeviceRelatedStr(Context context, int strId) {
        String resultStr = "";
        if (context == null || strId == 0) {
            return resultStr;
        }

        if (IdeafriendAdapter.isTablet()) {
            resultStr = context.getString(R.string.name_tablet);
            resultStr = context.getString(strId, resultStr);
        } else {
            resultStr = context.getString(R.string.name_phone);
            resultStr = context.getString(strId, resultStr);
        }

        return resultStr;
    }

    /**
     * Same as getDeviceRelatedStr, but passes the device name twice for strings with two
     * placeholders.
     */
    public static String getTwoDeviceRelatedStr(Context context, int strId) {
        String resultStr = "";
        if (context == null || strId == 0) {
            return resultStr;
        }

        if (IdeafriendAdapter.isTablet()) {
            resultStr = context.getString(R.string.name_tablet);
            resultStr = context.getString(strId, resultStr, resultStr);
        } else {
            resultStr = context.getString(R.string.name_phone);
            resultStr = context.getString(strId, resultStr, resultStr);
        }

        return resultStr;
    }

    /**
     * Card kinds to be named in text. The ...StrReturnString methods turn each into "SIM", "UIM",
     * "USIM" or "SIM/USIM", except under the CT operator, where every kind reads "UIM".
     */
    public enum StringTpye {
        SIM,
        UIM,
        USIM,
        SIMAndUSIM,
    }

    /**
     * Returns USIM or UIM when the adapter reports that type, and SIM for anything else or on
     * exception. Dual-card builds ask per slot; single-card builds ignore slotId.
     */
    public static CardType getSimTypeBySlot(int slotId) {
        CardType simType = IdeafriendAdapter.CardType.SIM;
        try {
            if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                if (IdeafriendAdapter.getSimCardTypeDualCard(slotId) == IdeafriendAdapter.CardType.USIM) {
                    simType = IdeafriendAdapter.CardType.USIM;
                } else if (IdeafriendAdapter.getSimCardTypeDualCard(slotId) == IdeafriendAdapter.CardType.UIM) {
                    simType = IdeafriendAdapter.CardType.UIM;
                }
            } else {
                if (IdeafriendAdapter.getSimCardType() == IdeafriendAdapter.CardType.USIM) {
                    simType = IdeafriendAdapter.CardType.USIM;
                } else if (IdeafriendAdapter.getSimCardType() == IdeafriendAdapter.CardType.UIM) {
                    simType = IdeafriendAdapter.CardType.UIM;
                }
            }
        } catch (Exception e) {
            Log.d("simdev", "catched exception.");
            e.printStackTrace();
        }
        return simType;
    }

    /**
     * Formats strId with three arguments: the card label twice, then the device name. Under the CT
     * operator the label is always "UIM"; otherwise it follows type, and a null type falls to
     * "SIM". A null context or strId 0 gives an empty string.
     */
    public static String getTwoOneCardRelatedStrReturnString(Context context, int strId,
            StringTpye type) {
        String result = "";
        if (context == null || strId == 0) {
            return result;
        }
        String PhoneStr = "";
        if (IdeafriendAdapter.isTablet()) {
            PhoneStr = context.getString(R.string.name_tablet);
        } else {
            PhoneStr = context.getString(R.string.name_phone);
        }

        Operaters operater = IdeafriendAdapter.getOperator();
        if (operater == Operaters.CT) {
            if (type == StringTpye.SIM) {
                result = context.getString(strId, "UIM", "UIM", PhoneStr);
            } else if (type == StringTpye.USIM) {
                result = context.getString(strId, "UIM", "UIM", PhoneStr);
            } else if (type == StringTpye.SIMAndUSIM) {
                result = context.getString(strId, "UIM", "UIM", PhoneStr);
            } else {
                result = context.getString(strId, "UIM", "UIM", PhoneStr);
            }
        } else {
            if (type == StringTpye.SIM) {
                result = context.getString(strId, "SIM", "SIM", PhoneStr);
            } else if (type == StringTpye.UIM) {
                result = context.getString(strId, "UIM", "UIM", PhoneStr);
            } else if (type == StringTpye.USIM) {
                result = context.getString(strId, "USIM", "USIM", PhoneStr);
            } else if (type == StringTpye.SIMAndUSIM) {
                result = context.getString(strId, "SIM/USIM", "SIM/USIM", PhoneStr);
            } else {
                result = context.getString(strId, "SIM", "SIM", PhoneStr);
            }
        }

        return result;
    }

    /**
     * One-argument form: strId receives only the card label, chosen by the same operator and type
     * rules as getTwoOneCardRelatedStrReturnString.
     */
    public static String getCardRelatedStrReturnString(Context context, int strId, StringTpye type) {
        String result = "";
        if (context == null || strId == 0) {
            return result;
        }
        Operaters operater = IdeafriendAdapter.getOperator();
        if (operater == Operaters.CT) {
            if (type == StringTpye.SIM) {
                result = context.getString(strId, "UIM");
            } else if (type == StringTpye.USIM) {
                result = context.getString(strId, "UIM");
            } else if (type == StringTpye.SIMAndUSIM) {
                result = context.getString(strId, "UIM");
            } else {
                result = context.getString(strId, "UIM");
            }
        } else {
            if (type == StringTpye.SIM) {
                result = context.getString(strId, "SIM");
            } else if (type == StringTpye.UIM) {
                result = context.getString(strId, "UIM");
            } else if (type == StringTpye.USIM) {
                result = context.getString(strId, "USIM");
            } else if (type == StringTpye.SIMAndUSIM) {
                result = context.getString(strId, "SIM/USIM");
            } else {
                result = context.getString(strId, "SIM");
            }
        }

        return result;
    }

    /**
     * Two-argument form: the card label is passed twice, chosen by the same rules.
     */
    public static String getTwoCardRelatedStrReturnString(Context context, int strId,
            StringTpye type) {
        String result = "";
        if (context == null || strId == 0) {
            return result;
        }
        Operaters operater = IdeafriendAdapter.getOperator();
        if (operater == Operaters.CT) {
            if (type == StringTpye.SIM) {
                result = context.getString(strId, "UIM", "UIM");
            } else if (type == StringTpye.USIM) {
                result = context.getString(strId, "UIM", "UIM");
            } else if (type == StringTpye.SIMAndUSIM) {
                result = context.getString(strId, "UIM", "UIM");
            } else {
                result = context.getString(strId, "UIM", "UIM");
            }
        } else {
            if (type == StringTpye.SIM) {
                result = context.getString(strId, "SIM", "SIM");
            } else if (type == StringTpye.UIM) {
                result = context.getString(strId, "UIM", "UIM");
            } else if (type == StringTpye.USIM) {
                result = context.getString(strId, "USIM", "USIM");
            } else if (type == StringTpye.SIMAndUSIM) {
                result = context.getString(strId, "SIM/USIM", "SIM/USIM");
            } else {
                result = context.getString(strId, "SIM", "SIM");
            }
        }

        return result;
    }

    /**
     * Four-argument form: the card label three times, then the device name.
     */
    public static String getForCardRelatedStrReturnString(Context context, int strId,
            StringTpye type) {
        String result = "";
        if (context == null || strId == 0) {
            return result;
        }
        String PhoneStr = "";
        if (IdeafriendAdapter.isTablet()) {
            PhoneStr = context.getString(R.string.name_tablet);
        } else {
            PhoneStr = context.getString(R.string.name_phone);
        }

        Operaters operater = IdeafriendAdapter.getOperator();
        if (operater == Operaters.CT) {
            if (type == StringTpye.SIM) {
                result = context.getString(strId, "UIM", "UIM", "UIM", PhoneStr);
            } else if (type == StringTpye.USIM) {
                result = context.getString(strId, "UIM", "UIM", "UIM", PhoneStr);
            } else if (type == StringTpye.SIMAndUSIM) {
                result = context.getString(strId, "UIM", "UIM", "UIM", PhoneStr);
            } else {
                result = context.getString(strId, "UIM", "UIM", "UIM", PhoneStr);
            }
        } else {
            if (type == StringTpye.SIM) {
                result = context.getString(strId, "SIM", "SIM", "SIM", PhoneStr);
            } else if (type == StringTpye.UIM) {
                result = context.getString(strId, "UIM", "UIM", "UIM", PhoneStr);
            } else if (type == StringTpye.USIM) {
                result = context.getString(strId, "USIM", "USIM", "USIM", PhoneStr);
            } else if (type == StringTpye.SIMAndUSIM) {
                result = context.getString(strId, "SIM/USIM", "SIM/USIM", "SIM/USIM", PhoneStr);
            } else {
                result = context.getString(strId, "SIM", "SIM", "SIM", PhoneStr);
            }
        }

        return result;
    }

    /**
     * Formats strId as firstArg, card label, secondArg, so the label sits between the caller's two
     * strings; the label follows the same CT and type rules.
     */
    public static String getMidCardRelatedStrReturnString(Context context, int strId,
            StringTpye type, String firstArg, String secondArg) {
        String result = "";
        if (context == null || strId == 0) {
            return result;
        }
        Operaters operater = IdeafriendAdapter.getOperator();
        if (operater == Operaters.CT) {
            if (type == StringTpye.SIM) {
                result = context.getString(strId, firstArg, "UIM", secondArg);
            } else if (type == StringTpye.USIM) {
                result = context.getString(strId, firstArg, "UIM", secondArg);
            } else if (type == StringTpye.SIMAndUSIM) {
                result = context.getString(strId, firstArg, "UIM", secondArg);
            } else {
                result = context.getString(strId, firstArg, "UIM", secondArg);
            }
        } else {
            if (type == StringTpye.SIM) {
                result = context.getString(strId, firstArg, "SIM", secondArg);
            } else if (type == StringTpye.UIM) {
                result = context.getString(strId, firstArg, "UIM", secondArg);
            } else if (type == StringTpye.USIM) {
                result = context.getString(strId, firstArg, "USIM", secondArg);
            } else if (type == StringTpye.SIMAndUSIM) {
                result = context.getString(strId, firstArg, "SIM/USIM", secondArg);
            } else {
                result = context.getString(strId, firstArg, "SIM", secondArg);
            }
        }

        return result;
    }

    /**
     * Formats strId with the card label followed by two integers, for strings whose first
     * placeholder is the card and whose next two are numbers.
     */
    public static String getFristCardRelatedStrReturnString(Context context, int strId,
            StringTpye type, int firstNum, int secondNum) {
        String result = "";
        if (context == null || strId == 0) {
            return result;
        }
        Operaters operater = IdeafriendAdapter.getOperator();
        if (operater == Operaters.CT) {
            if (type == StringTpye.SIM) {
                result = context.getString(strId, "UIM", firstNum, secondNum);
            } else if (type == StringTpye.USIM) {
                result = context.getString(strId, "UIM", firstNum, secondNum);
            } else if (type == StringTpye.SIMAndUSIM) {
                result = context.getString(strId, "UIM", firstNum, secondNum);
            } else {
                result = context.getString(strId, "UIM", firstNum, secondNum);
            }
        } else {
            if (type == StringTpye.SIM) {
                result = context.getString(strId, "SIM", firstNum, secondNum);
            } else if (type == StringTpye.UIM) {
                result = context.getString(strId, "UIM", firstNum, secondNum);
            } else if (type == StringTpye.USIM) {
                result = context.getString(strId, "USIM", firstNum, secondNum);
            } else if (type == StringTpye.SIMAndUSIM) {
                result = context.getString(strId, "SIM/USIM", firstNum, secondNum);
            } else {
                result = context.getString(strId, "SIM", firstNum, secondNum);
            }
        }

        return result;
    }

    /*
    * convert dip to px
    */
    public static void startGoogleVoice(Context context) {
        // Starts speech recognition for a result with request code 255, which comes back through
        // the Activity's onActivityResult. The context must be an Activity; a failed cast or a
        // missing recognizer is caught and logged.
        try {
            Intent voiceIntent = new Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            ((Activity) context).startActivityForResult(voiceIntent, 255);
        } catch (Exception ex) {
            Log.e("StaticUtility1", "not install GoogleVoice apk");
        }
    }

    /**
     * Multiplies by display density and adds 0.5 before truncating, which rounds positive results
     * to the nearest pixel. Example: density 1.5 and 11 dp give 16.5 + 0.5 = 17 px.
     */
    public static int dip2px(final Context context, final float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /*
    * convert px to dip
    */
    public static int px2dip(final Context context, final float pxValue) {
        // Inverse of dip2px with the same rounding. Example: 17 px at density 1.5 is 11.33 + 0.5,
        // truncated to 11 dp.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * save the new contacts create time into the settings.
     */
    public static void saveNewContactCreateTime(long contact_id, Context context) {
        // Appends "id,now" to the stored list, separated from earlier entries by ";". Ids are not
        // checked for duplicates, so saving the same id twice keeps two entries.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String allContactsInfo = sharedPreferences.getString(NEW_CONTACT_INFO, "");

        if (allContactsInfo == null || allContactsInfo.isEmpty()) {
            allContactsInfo = contact_id + "," + System.currentTimeMillis();
        } else {
            allContactsInfo = allContactsInfo + ";" + contact_id + "," + System.currentTimeMillis();
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(NEW_CONTACT_INFO, allContactsInfo);
        editor.commit();
    }

    /**
     * One entry of that list: the contact id and its creation time in epoch milliseconds.
     */
    public static class NewContactInfo {
        public long contactId;
        public long createTime;
    }

    /**
     * Returns the contacts created within the last three days and drops expired entries from the settings.
     */
    public static ArrayList<NewContactInfo> getNewContactId(Context context) {
        // Entries with fewer than two comma-separated fields are skipped, and a non-numeric field
        // throws NumberFormatException out of this method. A kept entry needs a positive id, a
        // positive time and an age strictly between 0 and MAX_INTERVAL_TIME, so future times are
        // dropped as well.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String allContactsInfo = sharedPreferences.getString(NEW_CONTACT_INFO, "");

        ArrayList<NewContactInfo> oneContact = new ArrayList<NewContactInfo>();

        if (allContactsInfo != null && !allContactsInfo.isEmpty()) {
            String[] contactInfo = allContactsInfo.split(";");
            String newAllContactsInfo = "";

            boolean isHaveTimeOut = false;
            for (int i = 0; i < contactInfo.length; i++) {
                String[] info = contactInfo[i].split(",");
                if (info.length >= 2) {
                    NewContactInfo contact = new NewContactInfo();
                    contact.contactId = Long.parseLong(info[0]);
                    contact.createTime = Long.parseLong(info[1]);
                    long intervalTime = System.currentTimeMillis() - contact.createTime;
                    if (contact.contactId > 0 && contact.createTime > 0 && intervalTime > 0 && intervalTime < MAX_INTERVAL_TIME) {
                        oneContact.add(contact);

                        if (newAllContactsInfo == null || newAllContactsInfo.isEmpty()) {
                            newAllContactsInfo = contact.contactId + "," + contact.createTime;
                        } else {
                            newAllContactsInfo = newAllContactsInfo + ";" + contact.contactId + "," + contact.createTime;
                        }

                    } else {
                        isHaveTimeOut = true;
                    }
                }
            }

            // The preference is rewritten only when some entry was dropped, and then it holds only
            // the kept entries, so malformed entries disappear at that point too. Example:
            // "5,T1;7,T2" where T2 is four days old is rewritten as "5,T1".
            if (isHaveTimeOut) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(NEW_CONTACT_INFO, newAllContactsInfo);
                editor.commit();
            }
        }

        return oneContact;
    }

    /**
     * Process-wide filter type shared by every caller of the setter and getter below; it starts as
     * FILTER_TYPE_NORMAL and is not saved anywhere.
     */
    private static int mCurrentFilterType = FILTER_TYPE_NORMAL;

    public static void setCurrentFilterType(int type) {
        mCurrentFilterType = type;
    }

    public static int getCurrentFilterType() {
        return mCurrentFilterType;
    }

    /*
    * The call card function needs voice and dual card support with two ready SIM cards.
    */
    public static boolean isEnableCallCardFunction() {
        if (IdeafriendAdapter.VOICE_SUPPORT && IdeafriendAdapter.DUALCARD_SUPPORT
                && getInsertedSimCount() > 1) {
            // Both slots must report SIM_STATE_READY; a card that is locked or missing in either
            // slot turns the function off.
            if (IdeafriendAdapter.getSimStateDualCard(0)
                    == TelephonyManager.SIM_STATE_READY
                    && IdeafriendAdapter.getSimStateDualCard(1)
                    == TelephonyManager.SIM_STATE_READY) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Same voice, dual-card and SIM-count checks as isEnableCallCardFunction, without requiring
     * the cards to be ready.
     */
    public static boolean quickContactIsEnableDualCardFunction() {
        if (IdeafriendAdapter.VOICE_SUPPORT
                && IdeafriendAdapter.DUALCARD_SUPPORT
                && getInsertedSimCount() > 1) {
            return true;
        } else {
            return false;
        }
    }

    public static int getInsertedSimCount() {
        int count = 0;
        // A missing SIM wrapper counts as zero cards instead of failing.
        SIMInfoWrapper simWrapper = SIMInfoWrapper.getDefault();
        if (simWrapper != null) {
            count = simWrapper.getInsertedSimCount();
        }
        return count;
    }

    // the menu key flag differs between KitKat and other releases
    public static void setWindowMenuKeyFlag(Window window) {
        // KitKat uses a different flag value from earlier releases; later releases have no
        // menu-key flag (0x08000000 is translucent navigation there). Both are given as the flag
        // and the mask, so only that bit changes.
        if (window != null) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                window.setFlags(0x40000000, 0x40000000);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                window.setFlags(0x08000000, 0x08000000);
            }
        }
    }

    public static void addWindowMenuKeyFlag(Window window) {
        // Tablet-only counterpart that sets the same release-dependent bit without touching other
        // flags; after KitKat it does nothing.
        if (window != null && IdeafriendAdapter.isTablet()) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                window.addFlags(0x40000000);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                window.addFlags(0x08000000);
            }
        }
    }

    public static void clearWindowMenuKeyFlag(Window window) {
        // Clears the bit that addWindowMenuKeyFlag sets, under the same tablet and release
        // conditions.
        if (window != null && IdeafriendAdapter.isTablet()) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                window.clearFlags(0x40000000);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                window.clearFlags(0x08000000);
            }
        }
    }

    /**
     * Formats a duration in seconds for display in the call log.
     */
    public static String formatCallLogDuration(Context context, long elapsedSeconds) {
        if (context == null) {
            return null;
        }

        // A null context returns null. Example: 3725 seconds splits into 1 hour with 125
        // remaining, then 2 minutes and 5 seconds.
        long remainingElapsedSeconds = elapsedSeconds;
        long hour = 0;
        long minute = 0;
        long second = 0;

        if (elapsedSeconds < 60) {
            second = elapsedSeconds;
        } else if (elapsedSeconds >= 60 && elapsedSeconds < 3600) {
            minute = elapsedSeconds / 60;
            remainingElapsedSeconds -= minute * 60;
            second = remainingElapsedSeconds;
        } else {
            hour = elapsedSeconds / 3600;
            remainingElapsedSeconds -= hour * 3600;
            minute = remainingElapsedSeconds / 60;
            remainingElapsedSeconds -= minute * 60;
            second = remainingElapsedSeconds;
        }

        // Non-Chinese languages get fixed-width "hh:mm:ss" text, so 3725 seconds shows as
        // 01:02:05; only a zero duration uses the not-connected string.
        if (!LanguageUtils.isChineseLanguage(context)) {
            if (0 == hour && 0 == minute && 0 == second) {
                return context.getString(R.string.callDetailsDurationNotConnected, second);
            } else {
                return String.format("%02d:%02d:%02d", hour, minute, second);
            }
        }

        // Chinese text is chosen by minutes first. No minutes gives seconds alone, or the
        // not-connected text for zero. Minutes together with hours use the hour-minute format,
        // which leaves out seconds. Minutes without hours use the minute-second format.
        if (minute == 0) {
            if (second != 0) {
                return context.getString(R.string.callDetailsDurationFormatOnlySeconds, second);
            } else {
                return context.getString(R.string.callDetailsDurationNotConnected, second);
            }
        } else {
            if (hour > 0) {
                return context.getString(R.string.contact_detail_duration_format, hour, minute);
            } else {
                return context.getString(R.string.callDetailsDurationFormat, minute, second);
            }
        }
    }

    /**
     * Format timestamp string for call log.
     */
    public static String formatTimeStampStringUISpec(Context context, long when, boolean fullFormat) {
        // Full format and the CT operator both use formatTimeStampString. Other operators get the
        // time for today, the yesterday word, a date without year for earlier days this year, and
        // the short date for other years or for times from tomorrow on.
        if (fullFormat) {
            return formatTimeStampString(context, when, fullFormat);
        }
        if (IdeafriendAdapter.getOperator() != Operaters.CT) {
            Time then = new Time();
            then.set(when);
            Time now = new Time();
            now.setToNow();
            Date date = new Date(when);
            // Shifting both instants by the current zone offset lets plain modulo arithmetic find
            // local midnight. Example: at offset +8 h (28,800,000 ms), the shifted now rounded
            // down to a multiple of MS_A_DAY is midnight today, and yesterday and tomorrow lie one
            // day on either side.
            long nowGmtoff = now.gmtoff*1000;
            long whenWithOffset = when +nowGmtoff;
            long currentMS = System.currentTimeMillis()+nowGmtoff;
            long today = currentMS-(currentMS%MS_A_DAY);
            long yesterday = today -MS_A_DAY;
            long tomorrow = today +MS_A_DAY;

            // The year test uses the local Time fields, while the day tests use the shifted
            // milliseconds.
            if (then.year == now.year && whenWithOffset < tomorrow) {
                if (whenWithOffset>today) {
                    return DateFormat.getTimeFormat(context)
                                .format(date);
                } else if (whenWithOffset >=yesterday && whenWithOffset<today) {
                    return context.getString(R.string.yesterday);
                } else {
                    return getDispTimeStr(context, date);
                }
            } else {
                return DateFormat.getDateFormat(context).format(date);
            }
        }
        return formatTimeStampString(context, when, fullFormat);
    }

    /*
     * get the display date without the year for older call log entries of this year
     */
    private static String getDispTimeStr(Context context, Date time) {
        // Only the position of "yyyy" in the system date-format setting, or in getDefaultFM's
        // pattern when the setting is empty, is used here. The text itself comes from the locale's
        // best "yyyyMd" pattern.
        String fm = Settings.System.getString(
                context.getContentResolver(), Settings.System.DATE_FORMAT);
        if (TextUtils.isEmpty(fm)) {
            fm = getDefaultFM(context);
        }
        int year = fm.indexOf("yyyy");
        // The short date with a four-digit year (SDK 35's getDateFormat gives a two-digit one).
        String timeStr = DateFormat.format(DateFormat.getBestDateTimePattern(
                context.getResources().getConfiguration().locale, "yyyyMd"), time).toString();
        // delete space and year
        if (year > 0) {
            // Year after the start: drop the last five characters, the separator and four digits.
            // Year at index 0, or no "yyyy" at all: drop the first five. Example: a result shaped
            // "M/d/yyyy" loses "/yyyy" and keeps "M/d".
            timeStr = timeStr.substring(0, timeStr.length() - 5);
        } else {
            timeStr = timeStr.substring(5, timeStr.length());
        }
        // delete a trailing ", " or ","
        if (timeStr.substring(timeStr.length() - 2, timeStr.length()).equals(", ")) {
            // A locale pattern with a comma before the removed year would otherwise leave a
            // dangling comma or comma and space at the end.
            timeStr = timeStr.substring(0, timeStr.length() - 2);
        } else if (timeStr.substring(timeStr.length() - 1, timeStr.length()).equals(",")) {
            timeStr = timeStr.substring(0, timeStr.length() - 1);
        }
        return timeStr;
    }

    /**
     * Builds a pattern only so that getDispTimeStr can see where the year sits. It is year first,
     * such as "yyyy-MM-dd", when the locale order starts with 'y' or 'Y', and otherwise has "yyyy"
     * at the end. A null order falls back to a year-first pattern.
     */
    private static String getDefaultFM(Context context) {
        String fm;
        char[] order = DateFormat.getDateFormatOrder(context);
        if (order != null) {
            if (order[0] == 'y' || order[0] == 'Y') {
                fm = "yyyy" + "-" + order[1] + order[1] + "-" + order[2] + order[2];
            } else {
                fm = order[0] + order[0] + "-" + order[1] + order[1] + "-" + "yyyy";
            }
        } else {
            fm = "yyyy-mm-dd";
        }
        return fm;
    }

    /**
     * Full format gives the locale's short date and time joined by a space. Otherwise a different
     * year gives the short date, another day of this year the abbreviated date from DateUtils, and
     * the same day the time.
     */
    private static String formatTimeStampString(Context context, long when, boolean fullFormat) {
        Time then = new Time();
        then.set(when);
        Time now = new Time();
        now.setToNow();

        int format_flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | // use 00:00
                DateUtils.FORMAT_ABBREV_ALL |
                DateUtils.FORMAT_CAP_AMPM;
        if (then.year != now.year) {
            format_flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (then.yearDay != now.yearDay) {
            format_flags |= DateUtils.FORMAT_SHOW_DATE;
        } else {
            format_flags |= DateUtils.FORMAT_SHOW_TIME;
        }
        if (fullFormat) {
            // show the date and time together
            format_flags |= DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE;
        }
        Date date = new Date(when);
        return fullFormat ? DateFormat.getDateFormat(context).format(date) + " "
                + DateFormat.getTimeFormat(context).format(date) :
                (then.year != now.year ? DateFormat.getDateFormat(context).format(date)
                        : DateUtils.formatDateTime(context, when, format_flags));
    }

    public static String getWeekDayFromDate(Context context, long millis) {
        // Weekday name for the instant, from a zero-length range; a null context returns null.
        if (context == null) {
            return null;
        }
        CharSequence dateValue = DateUtils.formatDateRange(context, millis, millis,
                DateUtils.FORMAT_SHOW_WEEKDAY);
        return dateValue != null ? dateValue.toString() : null;
    }

    public static String getHourMinuteFromDate(Context context, long millis) {
        // Time of day for the instant as formatted by DateUtils; a null context returns null.
        if (context == null) {
            return null;
        }
        CharSequence dateValue = DateUtils.formatDateRange(context, millis, millis,
                DateUtils.FORMAT_SHOW_TIME);
        return dateValue != null ? dateValue.toString() : null;
    }

    public static String getYearMonthDayFromDate(Context context, long millis) {
        // The short date only, in the user's date format.
        Date date = new Date(millis);
        return DateFormat.getDateFormat(context).format(date);
    }

    public static String getYearMonthWeekDayRomFromDate(Context context, long millis) {
        // The short date, a space, then the weekday name.
        Date date = new Date(millis);
        return DateFormat.getDateFormat(context).format(date) + " "
                + DateUtils.formatDateRange(context, millis, millis, DateUtils.FORMAT_SHOW_WEEKDAY);
    }

    /**
     * Cache for isSimManagementActivityExist: -1 means not yet known and 1 means found. A failed
     * lookup is not stored, so it runs again on the next call.
     */
    private static int sSimManagementActivityExist = -1;

    /**
     * Looks first for an activity that handles the SIM management action, then for the explicit
     * SIM settings component in the phone package; finding either one counts as found.
     */
    private static boolean isSimManagementActivityExist(Context context) {
        boolean isExist = false;
        if (sSimManagementActivityExist == -1) {
            Intent intent = new Intent("com.android.settings.SIM_MANAGEMENT_ACTIVITY");
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            if (list != null && list.size() > 0) {
                sSimManagementActivityExist = 1;
                isExist = true;
            } else {
                isExist = isActivityExist(context, "com.android.phone",
                        "com.lenovo.leos.simsettings.SimSettingsActivity");
                if (isExist) {
                    sSimManagementActivityExist = 1;
                    isExist = true;
                }
            }
        } else if (sSimManagementActivityExist == 1) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * Tries the SIM management action first. If no activity takes it, it clears the action and
     * targets the phone package's SIM settings component directly. The throw_exception extra goes
     * with both attempts, and a second failure is ignored.
     */
    private static void startSimManagementActivity(Context context) {
        boolean isActivityNotFound = false;
        Intent intent = new Intent();
        intent.putExtra("throw_exception", true);

        // try android
        intent.setAction("com.android.settings.SIM_MANAGEMENT_ACTIVITY");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            isActivityNotFound = true;
        }

        if (isActivityNotFound) {
            // try lenovo
            intent.setAction(null);
            intent.setClassName("com.android.phone",
                    "com.lenovo.leos.simsettings.SimSettingsActivity");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Shows a dialog titled with the slot's SIM name; nothing is shown when the wrapper has no
     * name for that slot. When a SIM management screen exists, the message is
     * sim_deactive_dialog_msg, the positive button opens that screen and a negative button is
     * added. Otherwise only a positive button that closes the dialog is shown.
     */
    public static void showSimDeactiveAlertDialog(final Context context, int slotId) {
        String simDisplayName =
            SIMInfoWrapper.getDefault().getSimDisplayNameBySlotId(context, slotId);

        if (simDisplayName != null) {
            // Declared final so the anonymous click listener below can read it.
            final boolean isActivityExist = isSimManagementActivityExist(context);

            Builder builder = new Builder(context);
            builder.setTitle(simDisplayName);
            if (isActivityExist) {
                builder.setMessage(R.string.sim_deactive_dialog_msg);
            } else {
                builder.setMessage(R.string.sim_is_deactive);
            }
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (isActivityExist) {
                        startSimManagementActivity(context);
                    }
                }
            });

            if (isActivityExist) {
                builder.setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public static boolean isShowQieziImportExport(Context context, String action) {
        // True when the clone SDK supports the action, and also whenever the operator is anything
        // other than CMCC, even without SDK support.
        return CloneAppSDK.isSupported(context, action) || (IdeafriendAdapter.getOperator() != Operaters.CMCC);
    }

    /**
     * Turns an absolute path into a display path rooted at a localized storage name. A null
     * context or a null or empty path returns null. With no mount points, a path outside both
     * roots, or an IOException, the original path comes back.
     */
    public static String getDisplayPath(Context context, String path) {
        if (context == null || path == null || path.isEmpty()) {
            return null;
        }

        String displayPath = path;

        Log.v(LOG_CLASS_NAME, "target org path=" + path);
        File targetFile = new File(path);

        File nativeFile = null;
        File externalFile = null;

        String targeCandiPath = null;
        String nativeCandiPath = null;
        String externalCandiPath = null;

        MountPointManager mountPointManager = MountPointManager.getInstance(context);
        String nativePath = mountPointManager.getNativeSdCardPath();
        String externalPath = mountPointManager.getExternelSdCardPath();

        if (nativePath == null && externalPath == null) {
            Log.w(LOG_CLASS_NAME, "native and externalPath are null");
        } else {
            if (nativePath != null && !nativePath.isEmpty()) {
                Log.v(LOG_CLASS_NAME, "native sd path=" + nativePath);
                nativeFile = new File(nativePath);
            }

            if (externalPath != null && !externalPath.isEmpty()) {
                Log.v(LOG_CLASS_NAME, "external sd path=" + externalPath);
                externalFile = new File(externalPath);
            }

            // Canonical paths resolve symbolic links, so a target reached through a link still
            // matches the real mount root.
            try {
                if (targetFile != null) {
                    targeCandiPath = targetFile.getCanonicalPath();
                    Log.v(LOG_CLASS_NAME, "target org candi path=" + path);
                }

                if (nativeFile != null) {
                    nativeCandiPath = nativeFile.getCanonicalPath();
                    Log.v(LOG_CLASS_NAME, "native sd candi path=" + nativePath);
                }

                if (externalFile != null) {
                    externalCandiPath = externalFile.getCanonicalPath();
                    Log.v(LOG_CLASS_NAME, "external sd candi path=" + externalPath);
                }

                String subFilePath = null;
                String displayRootName = null;

                boolean rootFind = false;
                // The internal root is tried before the external one; the match uses contains, and
                // the rest of the path is taken after the root's length. Example:
                // "/storage/sdcard0/vcf/a.vcf" under native root "/storage/sdcard0" becomes "/" +
                // the internal_sdcard label + "/vcf/a.vcf".
                if (targeCandiPath != null && nativeCandiPath != null && targeCandiPath
                        .contains(nativeCandiPath)) {
                    Log.v(LOG_CLASS_NAME, "file in native card");
                    subFilePath = targeCandiPath.substring(nativeCandiPath.length());
                    displayRootName = context.getResources().getString(R.string.internal_sdcard);
                    rootFind = true;
                } else if (targeCandiPath != null && externalCandiPath != null && targeCandiPath
                        .contains(externalCandiPath)) {
                    Log.v(LOG_CLASS_NAME, "file in external card");
                    subFilePath = targeCandiPath.substring(externalCandiPath.length());
                    displayRootName = context.getResources().getString(R.string.external_sdcard);
                    rootFind = true;
                }

                if (rootFind) {
                    Log.v(LOG_CLASS_NAME, "subFilePath=" + subFilePath);
                    Log.v(LOG_CLASS_NAME, "displayRootName=" + displayRootName);
                    displayPath = File.separator + displayRootName + subFilePath;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            Log.v(LOG_CLASS_NAME, "display path=" + displayPath);

        }
        return displayPath;
    }

    // Shows or hides optional menu icons through the hidden MenuBuilder method.
    public static void setMenuIcon(Menu menu, boolean enable) {
        if (menu != null) {
            try {
                // This works only when menu is an instance of the internal MenuBuilder class; any
                // reflection failure, including a different Menu class, is printed and ignored.
                Class<?> clazz = Class.forName("com.android.internal.view.menu.MenuBuilder");
                Method setOptionalIconsVisible = clazz.getDeclaredMethod("setOptionalIconsVisible",
                        boolean.class);
                setOptionalIconsVisible.setAccessible(true);
                setOptionalIconsVisible.invoke(menu, enable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showNewGuideMenuTips(Menu menu, MenuItem menuItem, Activity activity) {
        // When the tips version has changed, menu icons are forced on and menuItem gets the dot
        // drawable. Otherwise the item's icon is removed and the menu's icon visibility is left as
        // it was.
        if (isUseTipsUpdate(activity)) {
            setMenuIcon(menu, true);
            if(menuItem != null) {
                menuItem.setIcon(activity.getResources().getDrawable(R.drawable.dian));
            }
        } else {
            if(menuItem != null) {
                menuItem.setIcon(null);
            }
        }
    }

    public static boolean isUseTipsUpdate(Activity activity) {
        boolean isUpdate;

        // Compares the stored tips version, 6 when none is saved, with
        // UseTipsPreference.mCurrentTipsVersion; any difference counts as an update. Nothing is
        // written here, so the answer stays true until the stored value equals the current
        // version.
        int currentTipsVersion = UseTipsPreference.mCurrentTipsVersion;
        int preTipsVersion = activity.getSharedPreferences("ideafriend_settings",Context.MODE_PRIVATE)
                .getInt("key_useTips_version", 6);

        Log.i("TipsLog", "isUseTipsUpdate preTipsVersion = " + preTipsVersion + " currentTipsVersion = " + currentTipsVersion);

        if (preTipsVersion == currentTipsVersion) {
            isUpdate = false;
        } else {
            isUpdate = true;
        }

        return  isUpdate;
    }

    public static void sendAccessibility(Context context , CharSequence content){

        // A hover-enter event carrying content is sent only while accessibility is enabled, so
        // accessibility services receive the text without any view being hovered.
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager.isEnabled()){
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            event.getText().add(content);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }
}
