package com.lenovo.ideafriend.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.adapter.IdeafriendAdapterManager;
import com.lenovo.ideafriend.adapter.utils.AdapterConstants;
import com.lenovo.ideafriend.mms.android.MmsConfig;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * An utility class for managing messages.
 */
public class MessageUtils {
    // Punctuation and separator characters that may appear in a phone number
    // without making it invalid.
    private static final char[] NUMERIC_CHARS_SUGAR = {
        '-', '.', ',', '(', ')', ' ', '/', '\\', '*', '#', '+'
    };

    /**
     * Keys are boxed Characters, so looking up a char autoboxes to an equal key.
     */
    private static HashMap numericSugarMap = new HashMap(NUMERIC_CHARS_SUGAR.length);

    static {
        for (int i = 0; i < NUMERIC_CHARS_SUGAR.length; i++) {
            numericSugarMap.put(NUMERIC_CHARS_SUGAR[i], NUMERIC_CHARS_SUGAR[i]);
        }
    }

    private MessageUtils() {
        // Forbid constructing this class.
    }

    /**
     * Normalizes an MMS address. E-mail addresses are returned unchanged.
     * Phone numbers are stripped of their punctuation; anything that is
     * neither a phone number nor an alias yields null.
     *
     * @param addressStr the address as entered by the user.
     * @return the normalized address, or null if it is not usable.
     */
    public static String parseMmsAddress(String addressStr) {
        // Check if it's a possible MMS email address.
        if (!Telephony.Mms.isEmailAddress(addressStr)) {
            // An empty string is non-null and is returned here.
            String retVal = parsePhoneNumberForMms(addressStr);
            if (retVal != null) {
                return retVal;
            }
            // If we're not able to parse the phone number, and it doesn't look
            // like an alias, then return null.
            if (!MmsConfig.isAlias(addressStr)) {
                return null;
            }
        }
        return addressStr;
    }

    /**
     * For example, "+1 (650) 555-1234" gives "+16505551234". An empty input gives an empty string,
     * not null.
     */
    private static String parsePhoneNumberForMms(String number) {
        StringBuilder builder = new StringBuilder();
        int len = number.length();
        for (int i = 0; i < len; i++) {
            char c = number.charAt(i);
            // accept the first '+' in the number
            if (c == '+' && builder.length() == 0) {
                builder.append(c);
                continue;
            }
            if (Character.isDigit(c)) {
                builder.append(c);
                continue;
            }
            // Accepted punctuation is dropped. So is any later '+', because '+' is also in the
            // map. Any other character, such as a letter, rejects the number.
            if (numericSugarMap.get(c) == null) {
                return null;
            }
        }
        return builder.toString();
    }

    //unlike formatTimeStampString,
    //if timeStamp's day is today, the method will show the time
    //if timeStamp's day is yesterday, the method will show text "yesterday"
    //if timeStamp is earlier this year, show the date without the year
    //else show the full date
    private static final long MILLIS_IN_DAY = 24 * 60 * 60 * 1000;
    public static String formatTimeStampStringUISpec(Context context, long when, boolean fullFormat) {
        String formatStr;
        if (IdeafriendAdapterManager.getPlatformAdapter().getOperator() == AdapterConstants.Operaters.CT) {
            formatStr = formatTimeStampString(context, when, false);
        } else {
            Time then = new Time();
            then.set(when);
            Time now = new Time();
            now.setToNow();

            Date dateObj = new Date(when);
            SimpleDateFormat simpleFormat = new SimpleDateFormat();

            // gmtoff is in seconds, so UTC+8 gives 28,800 * 1000 = 28,800,000 ms. Today's offset
            // is applied to the message time as well, so the day boundaries below all use the
            // current offset.
            long thenGMTOffset = now.gmtoff * 1000;
            long localThenMillis = when + thenGMTOffset;
            long curLocalMillis = System.currentTimeMillis() + thenGMTOffset;
            // The remainder drops the time since the most recent local midnight, so this is the
            // start of today in shifted millis. For example, 3 days plus 5 hours becomes 3 days.
            long localZeroTonightGMT = curLocalMillis - (curLocalMillis % MILLIS_IN_DAY);
            long localFormerZeroGMT = localZeroTonightGMT - MILLIS_IN_DAY;
            // This is the next local midnight. A time at or after it lies in the future and is
            // shown as a plain date.
            long localMondayZeroGMT = localZeroTonightGMT + MILLIS_IN_DAY;

            if (then.year != now.year) {
                formatStr = DateFormat.getDateFormat(context).format(dateObj);
            } else if (localThenMillis >= localMondayZeroGMT) {
                formatStr = DateFormat.getDateFormat(context).format(dateObj);
            } else {
                // The comparison is strict, so a time exactly at today's midnight matches neither
                // this branch nor the yesterday range and is formatted by getDispTimeStr.
                if (localThenMillis > localZeroTonightGMT) {
                    formatStr = DateFormat.getTimeFormat(context).format(dateObj);
                } else if ((localThenMillis >= localFormerZeroGMT) &&
                        (localThenMillis < localZeroTonightGMT)) {
                    formatStr = context.getString(R.string.time_yesterday);
                } else {
                    formatStr = getDispTimeStr(context, dateObj);
                }
            }
        }
        return formatStr;
    }

    // Formats the date without its year and trailing comma.
    private static String getDispTimeStr(Context context, Date date) {
        String strSpec = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);

        if (TextUtils.isEmpty(strSpec)) {
            strSpec = getDefaultFM(context);
        }

        // Only the position of "yyyy" matters. When it comes after position 0, the last five
        // characters (separator and four-digit year) are cut. Otherwise, including when it is
        // missing, the first five are cut. For example, "12/25/2023" becomes "12/25" and
        // "2023-12-25" becomes "12-25".
        int index = strSpec.indexOf("yyyy");
        // The short date with a four-digit year (SDK 35's getDateFormat gives a two-digit one).
        String feedBack = DateFormat.format(DateFormat.getBestDateTimePattern(
                context.getResources().getConfiguration().locale, "yyyyMd"), date).toString();
        if (index > 0) {
            feedBack = feedBack.substring(0, feedBack.length() - 5);
        } else {
            feedBack = feedBack.substring(5, feedBack.length());
        }

        // A comma is left behind by formats such as "Dec 25, 2023", which becomes "Dec 25," and
        // then "Dec 25". The result must keep at least two characters or substring throws.
        if (feedBack.substring(feedBack.length() - 2, feedBack.length()).equals(", ")) {
            feedBack = feedBack.substring(0, feedBack.length() - 2);
        } else if (feedBack.substring(feedBack.length() - 1, feedBack.length()).equals(",")) {
            feedBack = feedBack.substring(0, feedBack.length() - 1);
        }

        return feedBack;
    }

    // Builds a date pattern from the locale's date field order.
    private static String getDefaultFM(Context context) {
        String date_format = null;

        // The order holds field letters. For example, {'M','d','y'} gives "MM-dd-yyyy" and
        // {'y','M','d'} gives "yyyy-MM-dd".
        char[] dateFormatOrder = DateFormat.getDateFormatOrder(context);
        if (dateFormatOrder != null) {
            if (dateFormatOrder[0] == 'y' || dateFormatOrder[0] == 'Y') {
                date_format = "yyyy" + "-" + dateFormatOrder[1] + dateFormatOrder[1] +
                    "-" + dateFormatOrder[2] + dateFormatOrder[2];
            } else {
                date_format = dateFormatOrder[0] + "" + dateFormatOrder[0] + "-" +
                    dateFormatOrder[1] + dateFormatOrder[1] + "-" + "yyyy";
            }
        } else {
            // This pattern is used only to find the index of "yyyy", which is 0 here.
            date_format = "yyyy-mm-dd";
        }

        return date_format;
    }

    public static String formatTimeStampString(Context context, long when, boolean fullFormat) {
        Time then = new Time();
        then.set(when);
        Time now = new Time();
        now.setToNow();

        // Basic settings for formatDateTime() we want for all cases.
        int format_flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT |
                           DateUtils.FORMAT_ABBREV_ALL |
                           DateUtils.FORMAT_CAP_AMPM;

        // If the message is from a different year, show the date and year.
        if (then.year != now.year) {
            format_flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (then.yearDay != now.yearDay) {
            // If it is from a different day than today, show only the date.
            format_flags |= DateUtils.FORMAT_SHOW_DATE;
        } else {
            // Otherwise, if the message is from today, show the time.
            format_flags |= DateUtils.FORMAT_SHOW_TIME;
        }

        // If the caller has asked for full details, make sure to show the date
        // and time no matter what we've determined above (but still make showing
        // the year only happen if it is a different year from today).
        if (fullFormat) {
            format_flags |= (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        }

        Date dateObj = new Date(when);

        // Both this branch and the different-year branch below bypass format_flags. The flags only
        // take effect in formatDateTime.
        if (fullFormat) {
            String formatStr = DateFormat.getDateFormat(context).format(dateObj);
            return formatStr +" "+DateFormat.getTimeFormat(context).format(dateObj);
        } else {
            if (then.year != now.year) {
                return DateFormat.getDateFormat(context).format(dateObj);
            } else {
                return DateUtils.formatDateTime(context, when, format_flags);
            }
        }
    }

    public static String extractEncStrFromCursor(Cursor cursor,
            int columnRawBytes, int columnCharset) {
        String rawBytes = cursor.getString(columnRawBytes);
        int charset = cursor.getInt(columnCharset);

        // Null and empty raw values both yield "". ANY_CHARSET values are returned as stored.
        if (TextUtils.isEmpty(rawBytes)) {
            return "";
        } else if (charset == CharacterSets.ANY_CHARSET) {
            return rawBytes;
        } else {
            // Export raw bytes and convert it to EncodedStringValue.
            byte[] bytes = PduPersister.getBytes(rawBytes);
            EncodedStringValue val = new EncodedStringValue(charset, bytes);
            return val.getString();
        }
    }

    private static String[] sNoSubjectStrings;

    /**
     * If the subject matches one of the configured "no subject" strings,
     * treat the subject as null.
     */
    public static String cleanseMmsSubject(Context context, String subject) {
        if (!TextUtils.isEmpty(subject)) {
            // The array is loaded once from the first caller's resources and kept for the process
            // lifetime. Later locale changes do not reload it.
            if (sNoSubjectStrings == null) {
                sNoSubjectStrings = context.getResources().getStringArray(R.array.empty_subject_strings);
            }

            int len = sNoSubjectStrings.length;

            for (int i = 0; i < len; i++) {
                Log.d("Mms", "conversation mms cleanseMmsSubject" + sNoSubjectStrings[i]);
                if (subject.equalsIgnoreCase(sNoSubjectStrings[i])) {
                    subject = null;
                    break;
                }
            }
        }

        return subject;
    }

    /**
     * pduCount must not exceed msgs.length. Null entries and messages without a wrapped message
     * are skipped.
     */
    public static String getConcatenateBodyString(SmsMessage[] msgs, int pduCount) {
        StringBuilder bodyTextBuilder = new StringBuilder();
        String messageBody = null;
        int userDataLength = 0;
        // This starts true, so when every part is skipped or pduCount is 0 the 16-bit path runs on
        // an empty array and returns an empty string.
        boolean isSmsEncodingUnicode = true;
        for (int i = 0; i < pduCount; i++) {
            SmsMessage sms = msgs[i];
            if (sms == null || sms.mWrappedSmsMessage == null) {
                continue;
            }

            byte[] userData = sms.getUserData();
            userDataLength += userData.length;
            bodyTextBuilder.append(sms.getDisplayMessageBody());
            int encodingType = getMessageEncodingType(sms);
            Log.d("Mms", "encodingType = " + encodingType);
            // A single part that is not 16-bit switches the whole message to the joined display
            // bodies.
            if (encodingType != SmsMessage.ENCODING_16BIT) {
                isSmsEncodingUnicode = false;
            }
        }

        if (isSmsEncodingUnicode) {
            // All parts are 16-bit encoded: join the raw user data and
            // decode it as a whole as utf-16
            byte[] orderedSmsData = new byte[userDataLength];
            int index = 0;
            for (int i = 0; i < pduCount; i++) {
                SmsMessage sms = msgs[i];
                // The skip test must match the first loop, or the copied lengths would not add up
                // to userDataLength.
                if (sms == null || sms.mWrappedSmsMessage == null) {
                    continue;
                }
                byte[] userData = sms.getUserData();
                int length = userData.length;
                System.arraycopy(userData, 0, orderedSmsData, index, length);
                index += length;
            }
            try {
                // Java's UTF-16 decoder reads a leading byte order mark if present and otherwise
                // assumes big-endian. If decoding throws, messageBody stays null.
                messageBody = new String(orderedSmsData, "utf-16");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            messageBody = bodyTextBuilder.toString();
        }

        return messageBody;
    }

    /**
     * Returns 0 when the lookup or call fails. 0 is not ENCODING_16BIT, so a failure sends the
     * caller down the joined display body path.
     */
    private static int getMessageEncodingType(SmsMessage msg) {
        int encodingType = 0;
        try {
            Method m = SmsMessage.class.getMethod("getEncodingType");
            // getMethod throws NoSuchMethodException rather than returning null, so a missing
            // method lands in the catch.
            if (m == null) {
                return 0;
            }
            encodingType = (Integer) m.invoke(msg);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return encodingType;
    }

    //used for home-page init smsPromoBanner
    public static void initSmsPromoBanner (final Activity mActivity, View mSmsPromoBannerView) {
            // Query for the default SMS package.
            final PackageManager packageManager = mActivity.getPackageManager();
            final String smsAppPackage = Telephony.Sms.getDefaultSmsPackage(mActivity);

            Drawable smsAppIcon = null;
            ApplicationInfo smsAppInfo = null;
            // A package that cannot be found leaves the icon and info null, and the check below
            // then returns.
            try {
                smsAppIcon = packageManager.getApplicationIcon(smsAppPackage);
                smsAppInfo = packageManager.getApplicationInfo(smsAppPackage, 0);
            } catch (PackageManager.NameNotFoundException ex) {
            }

            Intent smsAppIntent = packageManager.getLaunchIntentForPackage(smsAppPackage);
            // If the sms intent, icon or app info is missing, leave the banner alone.
            if (smsAppIcon == null || smsAppInfo == null || smsAppIntent == null) {
                Log.e("Mms", "no intent to handle sms");
                return;
            }
            // The anonymous listener below needs a final reference.
            final Intent finalSmsAppIntent = smsAppIntent;
            ImageView defaultSmsAppIconImageView =
                    (ImageView) mSmsPromoBannerView.findViewById(R.id.banner_sms_app_icon);
            defaultSmsAppIconImageView.setImageDrawable(smsAppIcon);

            TextView smsPromoBannerTitle =
                    (TextView) mSmsPromoBannerView.findViewById(R.id.banner_title);
            String message = mActivity.getResources().getString(R.string.banner_title, smsAppInfo
                    .loadLabel(packageManager));
            smsPromoBannerTitle.setText(message);
            mSmsPromoBannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open the default sms app.
                    mActivity.startActivity(finalSmsAppIntent);
                }
            });
            mSmsPromoBannerView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press so the click listener does not also
                    // fire.
                    openSetDefaultSMSAppDialog(mActivity);
                    return true;
                }
            });
    }

    private static void openSetDefaultSMSAppDialog(final Activity activity) {
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        // Names this app's own package as the proposed default SMS app.
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, activity.getPackageName());
        activity.startActivity(intent);
    }

	public static boolean shouldParseContentDisposition() {
		return true;
	}
}
