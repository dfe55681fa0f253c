/*
 * Answers feature-availability questions for the contacts, dialer and messaging code by reading
 * static boolean flags from the Lenovo framework class LenovoAdapterEx, and one from
 * LenovoAdapter. A flag is read either reflectively, after LoadMethod.isFieldExisted confirms the
 * field, or by direct static reference inside a catch of Throwable. Both routes turn a framework
 * build that lacks the class or field into false instead of a crash. Profile-dependent checks
 * consult UserUtils before the flag, and on tablets the voice and SMS checks branch on the
 * ro.lenovo.tablet system property. checkCapability runs the checks one by one and returns a text
 * report for diagnostics.
 */
package com.lenovo.ideafriend.adapter.manufacturer.lenovo;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.LenovoFramework.adapter.LenovoAdapter;
import com.LenovoFramework.adapter.LenovoAdapterEx;
import com.lenovo.ideafriend.LoadMethod;
import com.lenovo.ideafriend.adapter.IdeafriendAdapterManager;
import com.lenovo.ideafriend.adapter.interfaces.FeatureAdapterInterface;
import com.lenovo.ideafriend.adapter.utils.AdapterUtils;
import com.lenovo.ideafriend.contacts.ContactsApplication;
import com.lenovo.ideafriend.utils.UserUtils;

import java.util.Arrays;

/**
 * Abstract, so only a subclass is instantiated; it has no fields, so every check recomputes its
 * answer on each call.
 */
public abstract class LenovoFeatureAdapterBase extends FeatureAdapterInterface {

    @Override
    public boolean isSpamBlockerSupported(Context context) {
        /**
         * Master profile: if in master profile, then return if SPAMBLOCKER_SUPPORT
         *
         *                 is supported.
         *
         * Private zone: if in private zone, then not support SpamBlocker
         * */
        if (UserUtils.isSecureProfile(context)) {
            // The secure profile short-circuits here, before any reflection, so the framework flag
            // is never read in that profile.
            return false;
        } else {
            boolean isSpamBlockerSupported = false;
            try {
                // Checking existence first means a build without this field keeps the default
                // false, rather than relying on getField to throw NoSuchFieldException.
                if (LoadMethod.isFieldExisted("com.LenovoFramework.adapter.LenovoAdapterEx", "SPAMBLOCKER_SUPPORT")) {
                    // getBoolean(null) works only because the field is static; a field of another
                    // type would throw IllegalArgumentException into the catch below.
                    isSpamBlockerSupported = Class.forName("com.LenovoFramework.adapter.LenovoAdapterEx")
                            .getField("SPAMBLOCKER_SUPPORT").getBoolean(null);
                }
            } catch (Exception e) {
                // Any reflective failure, such as ClassNotFoundException or
                // IllegalAccessException, is reported as unsupported.
                return false;
            }
            return isSpamBlockerSupported;
        }
    }

    @Override
    public boolean isBlackListSupported() {
        return true;
    }

    /**
     * Besides the zone and the setting, the PRIVATE_COMMUNICATION_SUPPORT flag must also be true;
     * failing any one of the three gives false. The zone test here is UserUtils.isSecureZone, not
     * the isSecureProfile used by the other checks.
     */
    @Override
    public boolean isPrivateCommunicationSupported(Context context) {

        /**
         * Only in the secure zone, with contacts/SMS sharing between users switched on.
         * */
        if (com.lenovo.ideafriend.utils.UserUtils.isSecureZone(context)) {
            // getInt with default 0 treats an absent setting as off; any nonzero stored value,
            // such as 1, counts as on.
            boolean isSettingOn = Settings.Global.getInt(context.getContentResolver(),
                    "share_contacts_sms_between_user", 0) != 0;
            if (isSettingOn) {
                boolean isPriCommunicationSupported = false;
                try {
                    if (LoadMethod.isFieldExisted("com.LenovoFramework.adapter.LenovoAdapterEx",
                            "PRIVATE_COMMUNICATION_SUPPORT")) {
                        isPriCommunicationSupported = Class.forName("com.LenovoFramework.adapter.LenovoAdapterEx")
                                .getField("PRIVATE_COMMUNICATION_SUPPORT").getBoolean(null);
                    }
                } catch (Exception e) {
                    return false;
                }
                return isPriCommunicationSupported;
            } else {
                return false;
            }
        }
        // Reached outside the secure zone, where neither the setting nor the framework flag is
        // read.
        return false;
    }

    /**
     * Same reflective read as the other LenovoAdapterEx flags, but with no profile check, so the
     * answer is the same in every user profile.
     */
    @Override
    public boolean isQRCodeSupported() {
        boolean isQRCodeSupported = false;
        try {
            if (LoadMethod.isFieldExisted("com.LenovoFramework.adapter.LenovoAdapterEx", "QRCODE_SUPPORT")) {
                isQRCodeSupported = Class.forName("com.LenovoFramework.adapter.LenovoAdapterEx")
                        .getField("QRCODE_SUPPORT").getBoolean(null);
            }
        } catch (Exception e) {
            return false;
        }
        return isQRCodeSupported;
    }

    /**
     * Mirrors isSpamBlockerSupported: the secure profile returns false before any reflection is
     * attempted.
     */
    @Override
    public boolean isAutoRecordingInCallSupported(Context context) {

        /**
         * Master profile: if in master profile, then return if
         *
         *                 AUTO_CALL_RECORDING_SUPPORT is supported
         *
         * Private zone: if in private zone, then not support AutoRecordingInCall
         * */
        if (UserUtils.isSecureProfile(context)) {
            return false;
        } else {
            boolean isAutoRecordingInCallSupported = false;
            try {
                if (LoadMethod.isFieldExisted("com.LenovoFramework.adapter.LenovoAdapterEx",
                        "AUTO_CALL_RECORDING_SUPPORT")) {
                    isAutoRecordingInCallSupported = Class.forName("com.LenovoFramework.adapter.LenovoAdapterEx")
                            .getField("AUTO_CALL_RECORDING_SUPPORT").getBoolean(null);
                }
            } catch (Exception e) {
                return false;
            }
            return isAutoRecordingInCallSupported;
        }
    }

    /**
     * The list is fixed in code, not read from the framework; each call builds a new array, so a
     * caller that modifies its copy does not affect later calls.
     */
    public String[] getCountryNeedsConversion() {
        /**
         * Special code: convert the user input dial number for below countries.
         * [ CL, PE, VE, CO, MX ]
         * */
        String[] countryArray = {"CL", "PE", "VE", "CO", "MX"};
        return countryArray;
    }

    /**
     * Unconditionally true; no framework flag is consulted.
     */
    @Override
    public boolean isDialerSearchCapable() {
        return true;
    }

    @Override
    public boolean isVIPGroupEnabled() {
        boolean isEnabled = false;
        try{
            // This is a direct static reference, not reflection. If the running LenovoAdapter
            // lacks the field, the VM throws NoSuchFieldError on first use. That is an Error
            // rather than an Exception, which is why the catch is on Throwable.
            isEnabled = LenovoAdapter.SUPPORT_VIP_GROUP;
        } catch (Throwable t) {
            /**
             * LenovoAdapter does not contain the SUPPORT_VIP_GROUP field.
             * */
        }
        return isEnabled;
    }

    @Override
    public boolean isGooglePlaceSearchCapable() {
        boolean isGooglePlaceSearchCapable = false;
        try {
            if (LoadMethod.isFieldExisted("com.LenovoFramework.adapter.LenovoAdapterEx", "GOOGLE_PLACE_SEARCH_SUPPORT")) {
                isGooglePlaceSearchCapable = Class.forName("com.LenovoFramework.adapter.LenovoAdapterEx")
                        .getField("GOOGLE_PLACE_SEARCH_SUPPORT").getBoolean(null);
            }
        } catch (Exception e) {
            return false;
        }
        return isGooglePlaceSearchCapable;
    }

    @Override
    public boolean isAutoMergeDupContactCapable() {
        boolean isAutoMergeDupContactSup = false;
        try{
            if (LoadMethod.isFieldExisted("com.LenovoFramework.adapter.LenovoAdapterEx",
                    "AUTO_MERGE_DUP_CONTACTS_SUPPORT")) {
                isAutoMergeDupContactSup = Class.forName("com.LenovoFramework.adapter.LenovoAdapterEx")
                        .getField("AUTO_MERGE_DUP_CONTACTS_SUPPORT").getBoolean(null);
            }
        } catch (Exception e) {
            return false;
        }
        return isAutoMergeDupContactSup;
    }

    @Override
    public boolean isGoogleVoiceSearchCapable() {
        boolean isGoogleVoiceSearchSupported = false;

        try {
            // As in isVIPGroupEnabled, a missing class or field surfaces as a linkage error caught
            // below, leaving false.
            isGoogleVoiceSearchSupported = LenovoAdapterEx.GOOGLE_VOICE_SEARCH_SUPPORT;
        } catch (Throwable t) {
            /**
             * LenovoAdapterEx does not contain GOOGLE_VOICE_SEARCH_SUPPORT field.
             * */
        }

        return isGoogleVoiceSearchSupported;
    }

    @Override
    public boolean isIpDialCapable() {
        boolean isIpDialSupported = false;

        try {
            isIpDialSupported = LenovoAdapterEx.IP_DIAL_SUPPORT;
        } catch (Throwable t) {
            // Field does not exist: feature not supported.
        }

        return isIpDialSupported;
    }

    /**
     * On non-tablets the answer is true without consulting telephony. On tablets the
     * ro.lenovo.tablet property decides: wifi and 3gdata give false, 3gcall defers to
     * TelephonyManager.isVoiceCapable, and any other value, including an unset one, gives false.
     * Matching ignores case, so a value of 3GCALL takes the telephony branch.
     */
    @Override
    public boolean isVoiceCapable() {
        boolean isVoiceCapble = true;
        if (IdeafriendAdapterManager.getPlatformAdapter().isTablet()) {
            String mVoipSet = AdapterUtils.getSystemProperty("ro.lenovo.tablet");
            if ("wifi".equalsIgnoreCase(mVoipSet)) {
                isVoiceCapble = false;
            } else if ("3gdata".equalsIgnoreCase(mVoipSet)) {
                isVoiceCapble = false;
            } else if ("3gcall".equalsIgnoreCase(mVoipSet)) {
                // The method takes no Context, so the TelephonyManager is obtained from the
                // application context held by ContactsApplication.
                TelephonyManager tManager = TelephonyManager.from(ContactsApplication.getInstance()
                        .getApplicationContext());
                if (tManager.isVoiceCapable()) {
                    isVoiceCapble = true;
                } else {
                    isVoiceCapble = false;
                }
            } else {
                isVoiceCapble = false;
            }
        }
        return isVoiceCapble;
    }

    /**
     * Differs from isVoiceCapable in one case: a 3gdata tablet is not ruled out but asks
     * TelephonyManager.isSmsCapable, as 3gcall does. Wifi and unrecognized values still give
     * false, and non-tablets give true.
     */
    @Override
    public boolean isSmsCapable() {
        boolean isVoiceCapble = true;
        if (IdeafriendAdapterManager.getPlatformAdapter().isTablet()) {
            String mVoipSet = AdapterUtils.getSystemProperty("ro.lenovo.tablet");
            if ("wifi".equalsIgnoreCase(mVoipSet)) {
                isVoiceCapble = false;
            } else if ("3gdata".equalsIgnoreCase(mVoipSet)) {
                TelephonyManager tManager = TelephonyManager.from(ContactsApplication.getInstance()
                        .getApplicationContext());
                if (tManager.isSmsCapable()) {
                    isVoiceCapble = true;
                } else {
                    isVoiceCapble = false;
                }
            } else if ("3gcall".equalsIgnoreCase(mVoipSet)) {
                TelephonyManager tManager = TelephonyManager.from(ContactsApplication.getInstance()
                        .getApplicationContext());
                if (tManager.isSmsCapable()) {
                    isVoiceCapble = true;
                } else {
                    isVoiceCapble = false;
                }
            } else {
                isVoiceCapble = false;
            }
        }
        return isVoiceCapble;
    }

    @Override
    public boolean isShowCalllogPhotoCapable() {
        boolean isShowCalllogPhotoSupported = false;

        try {
            isShowCalllogPhotoSupported = LenovoAdapterEx.SHOW_CALLLOG_PHOTO_SUPPORT;
        } catch (Throwable t) {
            // Field does not exist: feature not supported.
        }

        return isShowCalllogPhotoSupported;
    }

    @Override
    public boolean isSipAddressCapable() {
        boolean isSipAddressSupported = false;

        try {
            isSipAddressSupported = LenovoAdapterEx.SIP_ADDRESS_SUPPORT;
        } catch (Throwable t) {
            // Field does not exist: LenovoAdapterEx is missing or does not
            // contain the field SIP_ADDRESS_SUPPORT on the current platform.
        }

        return isSipAddressSupported;
    }

    /**
     * Reads the framework's static String array MCC_MNC_ARRAY_NEED_CUSTOM_UA through LoadMethod. A
     * missing field or any Throwable during the read yields a new empty array instead.
     */
    @Override
    public String[] getCustomUserAgentMncMccArray() {
        String[] arr = new String[]{};

        try {
            if (LoadMethod.isFieldExisted("com.LenovoFramework.adapter.LenovoAdapterEx", "MCC_MNC_ARRAY_NEED_CUSTOM_UA")) {
                String fieldName = "MCC_MNC_ARRAY_NEED_CUSTOM_UA";
                String className = "com.LenovoFramework.adapter.LenovoAdapterEx";
                arr = LoadMethod.getStaticStringArrayValue(className, fieldName);
            } else {
                return new String[]{};
            }
        } catch (Throwable t) {
            return new String[]{};
        }

        return arr;
    }

    /**
     * Each probe sits in its own try block, so one failing check is written as NOT SUPPORTED with
     * its stack trace printed, and the report carries on. Every line ends with CRLF, and the whole
     * report is framed by START and END banners.
     */
    @Override
    public String checkCapability(Context context) {
        // The initial capacity of 100 is only a sizing hint; the buffer grows as lines are
        // appended.
        StringBuffer sb = new StringBuffer(100);
        sb.append(" >>> ======= START: checkCapability for FeatureAdapter =======")
                .append("\r\n");

        boolean result_boolean;

        try {
            result_boolean = isBlackListSupported();
            sb.append(" >>> isBlackListSupported(): ").append(result_boolean).append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> isBlackListSupported(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        try {
            result_boolean = isVIPGroupEnabled();
            sb.append(" >>> isVIPGroupEnabled(): ").append(result_boolean).append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> isVIPGroupEnabled(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        try {
            result_boolean = isGooglePlaceSearchCapable();
            sb.append(" >>> isGooglePlaceSearchCapable(): ").append(result_boolean).append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> isGooglePlaceSearchCapable(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        try {
            result_boolean = isAutoMergeDupContactCapable();
            sb.append(" >>> isAutoMergeDupContactCapable(): ").append(result_boolean).append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> isAutoMergeDupContactCapable(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        try {
            result_boolean = isGoogleVoiceSearchCapable();
            sb.append(" >>> isGoogleVoiceSearchCapable(): ").append(result_boolean).append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> isGoogleVoiceSearchCapable(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        try {
            result_boolean = isIpDialCapable();
            sb.append(" >>> isIpDialCapable(): ").append(result_boolean).append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> isIpDialCapable(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        try {
            result_boolean = isVoiceCapable();
            sb.append(" >>> isVoiceCapable(): ").append(result_boolean).append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> isVoiceCapable(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        try {
            result_boolean = isSmsCapable();
            sb.append(" >>> isSmsCapable(): ").append(result_boolean).append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> isSmsCapable(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        try {
            result_boolean = isShowCalllogPhotoCapable();
            sb.append(" >>> isShowCalllogPhotoCapable(): ").append(result_boolean).append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> isShowCalllogPhotoCapable(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        try {
            result_boolean = isSipAddressCapable();
            sb.append(" >>> isSipAddressCapable(): ").append(result_boolean).append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> isSipAddressCapable(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        try {
            result_boolean = isDialerSearchCapable();
            sb.append(" >>> isDialerSearchCapable(): ").append(result_boolean).append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> isDialerSearchCapable(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        try {
            // Only checks that the call completes; the report says SUPPORTED without listing the
            // country codes.
            getCountryNeedsConversion();
            sb.append(" >>> getCountryNeedsConversion(): ").append("SUPPORTED").append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> getCountryNeedsConversion(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        try {
            // Arrays.toString prints a two-element array as [a, b] and an empty one as [].
            sb.append(" >>> getCustomUserAgentMncMccArray(): ").append(
                    Arrays.toString(getCustomUserAgentMncMccArray())).append("\r\n");
        } catch (Throwable t) {
            // A failure also prints [], so in the report a failed read looks the same as an empty
            // list.
            sb.append(" >>> getCustomUserAgentMncMccArray(): ").append("[]").append("\r\n");
            t.printStackTrace();
        }

        sb.append(" >>> ======= END: checkCapability for FeatureAdapter =======")
                .append("\r\n");

        return sb.toString();
    }
}
