package com.lenovo.ideafriend.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.DisplayNameSources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.ContactsApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the contacts screens.
 */
public class ContactsUtils {
    private static final String TAG = "ContactsUtils";

    /** Path segment of a lookup URI that carries the contact itself, JSON-encoded. */
    private static final String LOOKUP_URI_ENCODED = "encoded";

    /** How the smart location groups are shown: 1 sorted list, 2 grouped; 0 not read yet. */
    public static int mShowSmartLocationGroupType = 0;

    /**
     * volatile so a flag set by a batch's worker thread is seen by the UI thread without a lock.
     */
    private static volatile boolean sDoingBatchOp = false;

    /**
     * The country of the user: the SIM's, else the network's, else the locale's; upper case.
     */
    public static String getCurrentCountryIso(Context context) {
        String iso = null;
        final TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager the locale's country is used.
        if (tm != null) {
            iso = tm.getSimCountryIso();
            if (TextUtils.isEmpty(iso)) {
                iso = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(iso)) {
            // The locale's country can be empty, and then "" is returned, not null.
            iso = Locale.getDefault().getCountry();
        }
        // Upper-cased in Locale.US so a Turkish default locale does not turn "in" into a dotted
        // "İN".
        return iso == null ? null : iso.toUpperCase(Locale.US);
    }

    /** Whether the list already holds the number (blanks not counted). */
    public static boolean containsDataForSms(List<String> list, String number) {
        if (list == null || number == null) {
            return false;
        }
        // Only spaces are dropped: "+86 138" matches "+86138", but "138-0" does not match "1380".
        final String key = number.replace(" ", "");
        for (String item : list) {
            if (item != null && item.replace(" ", "").equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** Removes every entry of the list that is the number (blanks not counted). */
    public static void removeDataForSms(List<String> list, String number) {
        if (list == null || number == null) {
            return;
        }
        final String key = number.replace(" ", "");
        // Walks backwards so removing index i does not shift the entries still to be visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            final String item = list.get(i);
            if (item != null && item.replace(" ", "").equals(key)) {
                list.remove(i);
            }
        }
    }

    /** A lookup URI of a contact that is not stored: the number, shown as its own name. */
    public static Uri createTemporaryContactUri(String number) {
        try {
            // TYPE_CUSTOM with no label, so the number has no type name.
            final JSONObject contactRows = new JSONObject().put(Phone.CONTENT_ITEM_TYPE,
                    new JSONObject().put(Phone.NUMBER, number).put(Phone.TYPE, Phone.TYPE_CUSTOM));
            final String jsonString = new JSONObject().put(Contacts.DISPLAY_NAME, number)
                    .put(Contacts.DISPLAY_NAME_SOURCE, DisplayNameSources.PHONE)
                    .put(Contacts.CONTENT_ITEM_TYPE, contactRows).toString();
            return encodedLookupUri(jsonString);
        } catch (JSONException e) {
            // Callers get null when the JSON cannot be built.
            return null;
        }
    }

    /** A lookup URI of a contact that is not stored and has only a name. */
    public static Uri createTemporaryContactUriByName(String name) {
        try {
            final String jsonString = new JSONObject().put(Contacts.DISPLAY_NAME, name)
                    .put(Contacts.DISPLAY_NAME_SOURCE, DisplayNameSources.STRUCTURED_NAME)
                    .put(Contacts.CONTENT_ITEM_TYPE, new JSONObject()).toString();
            return encodedLookupUri(jsonString);
        } catch (JSONException e) {
            return null;
        }
    }

    private static Uri encodedLookupUri(String jsonString) {
        // encodedFragment puts the JSON in the fragment as given, without escaping it.
        return Contacts.CONTENT_LOOKUP_URI.buildUpon().appendPath(LOOKUP_URI_ENCODED)
                .appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY,
                        String.valueOf(Long.MAX_VALUE))
                .encodedFragment(jsonString).build();
    }

    /** The background of a SIM's name tag by the SIM's colour (0 blue ... 3 purple). */
    public static int getSIMBackgroundRes(int colorId) {
        // Colours outside 0..3 give -1, which is not a resource id; callers must test for it.
        switch (colorId) {
            case 0:
                return R.drawable.big_sim_background_blue;
            case 1:
                return R.drawable.big_sim_background_orange;
            case 2:
                return R.drawable.big_sim_background_green;
            case 3:
                return R.drawable.big_sim_background_purple;
            default:
                return -1;
        }
    }

    /** The background of the name tag of a locked SIM. */
    public static int getLockedSIMBackgroundRes() {
        return R.drawable.big_sim_background_locked;
    }

    /** How the smart location groups are shown, as the user last chose (1 when never chosen). */
    public static int getSmartLocationType() {
        // 0 means not read yet, so the preference is read once per process. Later preference
        // changes are seen only after the field is reset. With no application context, 1 is cached
        // and the preference is never read.
        if (mShowSmartLocationGroupType == 0) {
            final Context context = ContactsApplication.getInstance();
            mShowSmartLocationGroupType = context == null ? 1
                    : PreferenceManager.getDefaultSharedPreferences(context)
                            .getInt("SMART_LOCATION_GROUP_SORTY_TYPE", 1);
        }
        return mShowSmartLocationGroupType;
    }

    /** Whether a batch of contacts operations (import, copy, delete) is running. */
    public static boolean isDoingBatchOp() {
        return sDoingBatchOp;
    }

    public static void setDoingBatchOp(boolean doing) {
        sDoingBatchOp = doing;
    }

    /** Whether the text can be written in the GSM 7-bit alphabet (else a SIM takes it as UCS2). */
    public static boolean isStringGsm(String str) {
        // A null string counts as GSM.
        if (str == null) {
            return true;
        }
        // The basic table plus the escape-table characters ^{}\[~]|€, which take two septets each.
        // Only the capital Ç is here: "Ç" passes, "ç" fails, and so does any CJK character.
        final String gsm = "@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r"
                + "\u00c5\u00e5\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e"
                + "\u00c6\u00e6\u00df\u00c9 !\"#\u00a4%&'()*+,-./0123456789:;<=>?\u00a1"
                + "ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7\u00bf"
                + "abcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0^{}\\[~]|\u20ac";
        for (int i = 0; i < str.length(); i++) {
            if (gsm.indexOf(str.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the contacts provider is the maker's: it comes from the maker's package and answers
     * for the column that tells SIM contacts from phone contacts.
     */
    public static boolean hasLenovoContactsProvider() {
        final Context context = ContactsApplication.getInstance();
        if (context == null) {
            return false;
        }
        final android.content.pm.ProviderInfo provider = context.getPackageManager()
                .resolveContentProvider(ContactsContract.AUTHORITY, 0);
        // The package is checked first, so the query below runs only against such a provider.
        if (provider == null || provider.packageName == null
                || !provider.packageName.startsWith("com.lenovo")) {
            return false;
        }
        Cursor c = null;
        try {
            // Selection "0" matches no row: the query only tests that the column exists. An
            // unknown column throws, and the catch below turns that into false. An empty cursor
            // still counts as true.
            c = context.getContentResolver().query(Contacts.CONTENT_URI,
                    new String[] { Contacts._ID, "indicate_phone_or_sim_contact" }, "0", null,
                    null);
            return c != null;
        } catch (Exception e) {
            Log.i(TAG, "no Lenovo contacts provider: " + e);
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Whether this is one of the maker's own phones, with its contacts provider. */
    public static boolean judgeLenovoProduct() {
        // The manufacturer is tested first, so the package lookup and query run only on those
        // phones.
        return "lenovo".equalsIgnoreCase(Build.MANUFACTURER) && hasLenovoContactsProvider();
    }
}
