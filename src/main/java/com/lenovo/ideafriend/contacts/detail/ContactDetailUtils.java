package com.lenovo.ideafriend.contacts.detail;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;

/**
 * Shared pieces of the contact detail screens: the value types that the detail controller's
 * requests hand to their listeners, the data-row projection used to read raw contacts, and small
 * helpers for names, numbers and sizes.
 */
public class ContactDetailUtils {

    /** The contact data that a request loaded together with its call log. */
    public static class Result {
    }

    /** One call log row of the contact shown. */
    public static class CallLogDetailData {
    }

    /** The weather at a contact's location. */
    public static class LocationWeatherInfo {
    }

    /**
     * One raw contact of an aggregate, reduced to what the join and clean-up lists show. The
     * primary flags are kept in step with their lists: index i describes entry i.
     */
    public static class SimpleRawContact {
        /**
         * -1 marks an id not yet read.
         */
        public long mRawId = -1;
        public long mContactId = -1;
        public long mPhotoId = -1;
        public String mName;
        public ArrayList<String> mPhoneNum;
        public ArrayList<Boolean> mIsPhoneNumPrimary;
        public ArrayList<String> mEmails;
        public ArrayList<Boolean> mIsEmailPrimary;
        public boolean mIsChecked = false;
    }

    /** Data rows of raw contacts: indexes 0 to 12 as the readers take them. */
    public static final class RawContactQuery {
        /**
         * The readers take columns by these indexes, so a new column belongs at the end or every
         * index shifts.
         */
        public static final String[] INIT_CONTACT_DATA_FIELDS = new String[] {
            Data._ID,               // 0
            Data.MIMETYPE,          // 1
            Data.RAW_CONTACT_ID,    // 2
            Data.DATA1,             // 3
            Data.DATA2,             // 4
            Data.DATA3,             // 5
            Data.DATA4,             // 6
            Data.DATA5,             // 7
            Data.DATA6,             // 8
            Data.CONTACT_ID,        // 9
            Data.DATA15,            // 10
            Data.IS_PRIMARY,        // 11
            Data.IS_SUPER_PRIMARY,  // 12
        };
    }

    /**
     * The name of a structured-name row (data1 display name, data2 given, data3 family, data4
     * prefix, data5 middle, data6 suffix): the display name, or else the parts joined.
     */
    public static String getContactName(String data1, String data2, String data3,
            String data4, String data5, String data6) {
        // A non-empty display name wins over the parts.
        if (!TextUtils.isEmpty(data1)) {
            return data1;
        }
        StringBuilder sb = new StringBuilder();
        // Order is prefix, given, middle, family, suffix. "Dr", "Ann", none, "Lee", none gives "Dr
        // Ann Lee".
        for (String part : new String[] { data4, data2, data5, data3, data6 }) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        // Empty when every part is empty.
        return sb.toString();
    }

    /**
     * Turns a semicolon-separated list of numbers into the quoted, comma-separated body of an SQL
     * IN clause.
     */
    public static String getSelectionArgs(String numbers) {
        StringBuilder sb = new StringBuilder();
        // null, or a list with no numbers, gives an empty string.
        if (numbers == null) {
            return sb.toString();
        }
        // Empty pieces, as from ";;" or a trailing ";", are skipped.
        for (String number : numbers.split(";")) {
            if (TextUtils.isEmpty(number)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            // Each number is quoted with inner quotes doubled: "12;34" gives "'12','34'".
            sb.append(DatabaseUtils.sqlEscapeString(number));
        }
        return sb.toString();
    }

    /** Pixels for a size in dip at the given density, rounded to the nearest pixel. */
    public static int dip2px(float density, float dip) {
        // Adding 0.5 before the cast rounds for positive sizes. Density 2.25 and 3 dip give 6.75 +
        // 0.5 = 7.25, so 7.
        return (int) (dip * density + 0.5f);
    }

    /**
     * Whether the device's weather application (the package the contact_detail_weather_package
     * string names) is installed in a version that can give the detail its weather: at least
     * contact_detail_weather_min_version. With no package named there is none.
     */
    public static boolean isRightWeatherVersion(Context context) {
        final String packageName = context.getString(R.string.contact_detail_weather_package);
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // An uninstalled package throws NameNotFoundException and counts as no weather.
            final PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode >= context.getResources().getInteger(
                    R.integer.contact_detail_weather_min_version);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
