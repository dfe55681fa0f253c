/*
 * Decides whether an incoming call or message number is spam, maintains the blacklist and
 * whitelist tables, and records blocked traffic. The enabled flag and the blocking mode come from
 * default shared preferences. checkSpamCallAndSms picks a lookup against the blacklist, the
 * whitelist or the system contacts. List edits are queued as ContentProviderOperations and sent to
 * the spam blocker provider in one applyBatch call. Each blocked call, SMS or MMS is written to
 * its history table, bumps one of two static counters and re-posts a summary notification built
 * from both counters, which stay until clearBlockCount() resets them.
 */
package com.lenovo.ideafriend.spamblocker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.adapter.IdeafriendAdapterManager;
import com.lenovo.ideafriend.android.util.MessageUtils;
import com.lenovo.ideafriend.call.calllog.ContactInfo;
import com.lenovo.ideafriend.call.calllog.ContactInfoHelper;
import com.lenovo.ideafriend.contacts.ContactsUtils;
import com.lenovo.ideafriend.contacts.util.PhoneCapabilityTester;
import com.lenovo.ideafriend.spamblocker.data.BlackWhiteData;
import com.lenovo.ideafriend.spamblocker.data.SmsData;
import com.lenovo.ideafriend.spamblocker.provider.SpamBlockerDBHelper;
import com.lenovo.ideafriend.spamblocker.ui.SpamBlockerMainActivity;

import java.util.ArrayList;
import java.util.HashSet;

public class SpamBlockerSuperHelper {

	private static final String TAG = SpamBlockerSuperHelper.class.getSimpleName();
	/**
	 * Blocked-message total since the last clearBlockCount(), raised by both the MMS and SMS
	 * handlers and shown in the notification. It is static, so it lasts only as long as the
	 * process and is never persisted.
	 */
	private static int mBlockSmsCount = 0;
	/**
	 * Blocked-call total, raised only after the call history insert succeeds.
	 */
	private static int mBlockCallCount = 0;
    public static boolean isSpamServiceEnabled(Context mContext) {
    	// Defaults to true when the preference has never been written, so blocking starts out
    	// enabled.
    	boolean isSpamServiceEnabled = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("pref_anti_spam_service", true);
    	Log.d(TAG, "call isSpamServiceEnabled(), return " + isSpamServiceEnabled);
    	return isSpamServiceEnabled;
    }
    public static int getSpamBlockingMode(Context mContext) {
		// Defaults to 0 (blacklist-only) when unset. checkSpamCallAndSms understands 0, 1 and 2,
		// and handleSpamCallReceived stores the value with each blocked call.
		int blockingMode = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(
				"pref_intercept_mode",
				0);
		Log.d(TAG, "call getSpamBlockingMode(), return " + blockingMode);
		return blockingMode;
    }
    
    /**
     * Runs one lookup chosen by the current mode. Example: in mode 1, a number with no contact
     * gives isNumberInContactlist false, so this returns true. blockType is used only in mode 0,
     * and modes 1 and 2 ignore it. Any other mode value returns false, so nothing is blocked.
     */
    public static boolean checkSpamCallAndSms(Context mContext, String number, int blockType)
    {
    	boolean isSpamNumber = false;
    	switch (getSpamBlockingMode(mContext)) {
		case 0:
			// blacklist only
			isSpamNumber = isNumberInBlacklist(mContext, number, blockType);
			break;

		case 1:
			// everything not in the contacts
			isSpamNumber = !isNumberInContactlist(mContext, number);
			break;

		case 2:
			// everything not in the whitelist
			isSpamNumber = !isNumberInWhitelist(mContext, number);
			break;

		default:
			Log.e(TAG, "unknow blocking mode!");
			isSpamNumber = false;
			break;
		}

    	return isSpamNumber;
    }
	
	/**
	 * Inserts, in one batch, the numbers not already blacklisted for blockType or type 2. Returns
	 * 0 for null or empty input or a failed batch, -1 when every number is already listed, else
	 * the count inserted. Example: ["100","100","200"] with "200" listed gives the set {"100"} and
	 * returns 1.
	 */
	public static int addToBlacklist(Context mContext, int blockType, ArrayList<String> numbers) {
		int result = 0;
		HashSet<String> numbersNeedToBlock = new HashSet<String>();
		if (numbers != null && numbers.size() != 0) {
			for (String number : numbers) {
				// Matching against stored rows uses PhoneNumberUtils.compare, but de-duplication
				// inside the set is by exact string, so two spellings of one new number are both
				// inserted.
				if (!isNumberInBlacklist(mContext, number, blockType)
						&& !numbersNeedToBlock.contains(number)) {
					numbersNeedToBlock.add(number);
				}
			}
			if (numbersNeedToBlock.isEmpty()) {
				result = -1;
			} else {
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				for (String number : numbersNeedToBlock) {
					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newInsert(SpamBlockerDBHelper.SpamBlockerDatabase.TableBlacklist.TABLE_URI);
					builder.withValue("number", number);
					// The raw input is stored unchanged as the formalized number.
					builder.withValue("formalized_number", number);
					builder.withValue("name",
							queryContactNameByNumber(mContext, number));
					builder.withValue("block_type", blockType);
					builder.withValue("add_date",
							System.currentTimeMillis());
					ops.add(builder.build());
				}

				try {
					mContext.getContentResolver().applyBatch(
							"com.lenovo.ideafriend.spamblocker.provider", ops);
					result = numbersNeedToBlock.size();
				} catch (Exception e) {
					e.printStackTrace();
					result = 0;
					Log.d(TAG, "addToBlacklist failed!");
				}
			}
		}

		return result;
	}

	/**
	 * Syncs the blacklist with a selection: numbers is the new selection and existNmubers the
	 * previous one. It inserts selected numbers not yet listed and deletes previously selected
	 * numbers that are no longer chosen. Example: numbers [A,B] and existNmubers [B,C], with only
	 * B listed, inserts A, deletes C and returns 2. Returns -1 when there is nothing to do and 0
	 * when the batch throws.
	 */
	public static int addOrRemoveFromBlacklist(Context mContext,
			int blockType, ArrayList<String> numbers,
			ArrayList<String> existNmubers) {
		Log.i(TAG, "addOrRemoveFromBlacklist blockType =" + blockType
				+ ", numbers=" + numbers
				+ ", existNmubers=" + existNmubers);
		int result = 0;
		HashSet<String> numbersNeedToBlock = new HashSet<String>();
		HashSet<String> numbersNeedToRemoveFromBlock = new HashSet<String>();
		if (numbers != null && numbers.size() != 0) {
			for (String number : numbers) {
				if (!isNumberInBlacklist(mContext, number, blockType)
						&& !numbersNeedToBlock.contains(number)) {
					numbersNeedToBlock.add(number);
				}
			}
		}

		if (existNmubers != null) {
			for (String number : existNmubers) {
				// A null numbers list marks every previously selected number for removal.
				if ((numbers == null || !numbers.contains(number))
						&& !numbersNeedToRemoveFromBlock.contains(number)) {
					numbersNeedToRemoveFromBlock.add(number);
				}
			}
		}

		if (numbersNeedToBlock.isEmpty() && numbersNeedToRemoveFromBlock.isEmpty()) {
			result = -1;
		} else {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			if(!numbersNeedToBlock.isEmpty()){
				for (String number : numbersNeedToBlock) {
					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newInsert(SpamBlockerDBHelper.SpamBlockerDatabase.TableBlacklist.TABLE_URI);
					builder.withValue("number", number);
					builder.withValue("formalized_number", number);
					builder.withValue("name",
							queryContactNameByNumber(mContext, number));
					builder.withValue("block_type", blockType);
					builder.withValue("add_date",
							System.currentTimeMillis());
					ops.add(builder.build());
				}
			}
			
			if(!numbersNeedToRemoveFromBlock.isEmpty()){
				for (String number : numbersNeedToRemoveFromBlock) {
					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newDelete(SpamBlockerDBHelper.SpamBlockerDatabase.TableBlacklist.TABLE_URI);
					// The delete matches the exact stored text in any block_type row, not the
					// PhoneNumberUtils.compare match used when adding.
					builder.withSelection("number=?",
							new String[] { String.valueOf(number) });
					ops.add(builder.build());
				}
			}
			try {
				mContext.getContentResolver().applyBatch(
						"com.lenovo.ideafriend.spamblocker.provider", ops);
				result = numbersNeedToBlock.size()
						+ numbersNeedToRemoveFromBlock.size();
			} catch (Exception e) {
				e.printStackTrace();
				result = 0;
				Log.d(TAG, "addToBlacklist failed!");
			}
		}
		return result;
	}
	
	// for the actionmode do not need to remove from blacklist.
	public static int addToBlacklistForActionMode(Context mContext, int blockType, ArrayList<String> numbers) {
		int result = 0;
		boolean mNumberInBlackList = false;
		HashSet<String> numbersNeedToBlock = new HashSet<String>();
		if (numbers != null && numbers.size() != 0) {
			for (String number : numbers) {
				if (isNumberInBlacklist(mContext, number, blockType)) {
					mNumberInBlackList = true;
					continue;
				}
				if (!numbersNeedToBlock.contains(number)) {
					numbersNeedToBlock.add(number);
				}
			}
			if (numbersNeedToBlock.isEmpty() && !mNumberInBlackList) {
				result = -1;
			} else {
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				for (String number : numbersNeedToBlock) {
					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newInsert(SpamBlockerDBHelper.SpamBlockerDatabase.TableBlacklist.TABLE_URI);
					builder.withValue("number", number);
					builder.withValue("formalized_number", number);
					builder.withValue("name",
							queryContactNameByNumber(mContext, number));
					builder.withValue("block_type", blockType);
					builder.withValue("add_date",
							System.currentTimeMillis());
					ops.add(builder.build());
				}

				try {
					mContext.getContentResolver().applyBatch(
							"com.lenovo.ideafriend.spamblocker.provider", ops);
					result = numbersNeedToBlock.size();
					// Adds a single unit for all already-listed numbers together, not one per
					// number.
					if (mNumberInBlackList) {
						result++;
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = 0;
					Log.d(TAG, "addToBlacklist failed!");
				}
			}
		}

		return result;
	}

	/**
	 * Whitelist counterpart of addOrRemoveFromBlacklist with the same return codes. Rows carry no
	 * block_type. numbers must be non-null because it is iterated, and later searched, without a
	 * null check.
	 */
	public static int addOrRemoveFromWhitelist(Context mContext,
			ArrayList<String> numbers, ArrayList<String> existNmubers) {
		Log.i(TAG, "addOrRemoveFromWhitelist numbers=" + numbers
				+ ", existNmubers=" + existNmubers);
		int result = 0;
		HashSet<String> numbersNeedToWhite = new HashSet<String>();
		HashSet<String> numbersNeedToRemoveFromWhite = new HashSet<String>();

		for (String number : numbers) {
			if (!isNumberInWhitelist(mContext, number)
					&& !numbersNeedToWhite.contains(number)) {
				numbersNeedToWhite.add(number);
			}
		}

		if (existNmubers != null) {
			for (String number : existNmubers) {
				if (!numbers.contains(number)
						&& !numbersNeedToRemoveFromWhite.contains(number)) {
					numbersNeedToRemoveFromWhite.add(number);
				}
			}
		}

		if (numbersNeedToWhite.isEmpty() && numbersNeedToRemoveFromWhite.isEmpty()) {
			result = -1;
		} else {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			if(!numbersNeedToWhite.isEmpty()){
				for (String number : numbersNeedToWhite) {
					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newInsert(SpamBlockerDBHelper.SpamBlockerDatabase.TableWhitelist.TABLE_URI);
					builder.withValue("number", number);
					builder.withValue("formalized_number", number);
					builder.withValue("name",
							queryContactNameByNumber(mContext, number));
					builder.withValue("add_date",
							System.currentTimeMillis());
					ops.add(builder.build());
				}
			}
			
			if(!numbersNeedToRemoveFromWhite.isEmpty()){
				for (String number : numbersNeedToRemoveFromWhite) {
					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newDelete(SpamBlockerDBHelper.SpamBlockerDatabase.TableWhitelist.TABLE_URI);
					// Exact-text delete, so a whitelist entry stored in another format stays.
					builder.withSelection("number=?",
							new String[] { String.valueOf(number) });
					ops.add(builder.build());
				}
			}
			
			try {
				mContext.getContentResolver().applyBatch(
						"com.lenovo.ideafriend.spamblocker.provider", ops);
				result = numbersNeedToWhite.size()
						+ numbersNeedToRemoveFromWhite.size();
			} catch (Exception e) {
				e.printStackTrace();
				result = 0;
				Log.d(TAG, "addToWhitelist failed!");
			}
		}
		return result;
	}

	/**
	 * Deletes every row, of any block type, whose number matches under the provider's
	 * PHONE_NUMBERS_EQUAL function rather than by exact text. Returns true once the batch applies,
	 * even if no row matched. Returns false for null or empty input or when the batch throws.
	 */
	public static boolean removeFromBlacklist(Context mContext, ArrayList<String> numbers) {
		boolean result = false;
		if (numbers != null && numbers.size() != 0) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (String number : numbers) {
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newDelete(SpamBlockerDBHelper.SpamBlockerDatabase.TableBlacklist.TABLE_URI);
				builder.withSelection("PHONE_NUMBERS_EQUAL(number, ?, 0)",
						new String[] { String.valueOf(number) });
				ops.add(builder.build());
			}

			try {
				mContext.getContentResolver().applyBatch(
						"com.lenovo.ideafriend.spamblocker.provider", ops);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
				Log.d(TAG, "removeFromBlacklist failed!");
			}
		}
		return result;
	}

	/**
	 * Fetches every blacklist number whose block_type is blockType or 2 and compares each with
	 * PhoneNumberUtils.compare, stopping at the first match. Type 2 rows therefore match whatever
	 * blockType is asked for. Example: blockType 0 selects rows typed 0 or 2. Any exception,
	 * including one from a null cursor, gives false. Each call is a linear scan of the selected
	 * rows.
	 */
	public static boolean isNumberInBlacklist(Context mContext, String number, int blockType) {
		boolean isMatched = false;
		Cursor cursor = null;

		try {
			cursor = mContext.getContentResolver().query(
					SpamBlockerDBHelper.SpamBlockerDatabase.TableBlacklist.TABLE_URI,
					new String[]{"number"},
					"block_type IN (" + blockType + ", 2 )", null, null);
			while (cursor.moveToNext()) {
				final String blackListNumber = cursor.getString(0);
				Log.d(TAG, "[isNumberInBlacklist] ========================== ");
				Log.d(TAG, "[isNumberInBlacklist] blackListNumber=" + blackListNumber);
				Log.d(TAG, "[isNumberInBlacklist] number=" + number);
				if (PhoneNumberUtils.compare(number, blackListNumber)) {
					Log.d(TAG, "[isNumberInBlacklist] get Matched!");
					isMatched = true;
					break;
				}
			}
		} catch (final Exception e) {
			// a failed query counts as no match
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isMatched;
	}

	/**
	 * Same scan as isNumberInBlacklist but with no block_type filter, so a row of any type
	 * matches. The blockType argument is not read.
	 */
	public static boolean checkNumberInBlacklist(Context mContext, String number, int blockType) {
		boolean isMatched = false;
		Cursor cursor = null;

		try {
			cursor = mContext.getContentResolver().query(
					SpamBlockerDBHelper.SpamBlockerDatabase.TableBlacklist.TABLE_URI,
					new String[] { "number" },
					null,
					null, null);
			while (cursor.moveToNext()) {
				final String blackListNumber = cursor.getString(0);
				Log.d(TAG, "[checkNumberInBlacklist] ========================== ");
				Log.d(TAG, "[checkNumberInBlacklist] blackListNumber=" + blackListNumber);
				Log.d(TAG, "[checkNumberInBlacklist] number=" + number);
				if (PhoneNumberUtils.compare(number, blackListNumber)) {
					Log.d(TAG, "[checkNumberInBlacklist] get Matched!");
					isMatched = true;
					break;
				}
			}
		} catch (final Exception e) {
			// a failed query counts as no match
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isMatched;
	}

	/**
	 * Linear PhoneNumberUtils.compare scan of the whole whitelist. A failed query returns false,
	 * which in mode 2 makes checkSpamCallAndSms treat the number as spam.
	 */
	public static boolean isNumberInWhitelist(Context mContext, String number) {
		boolean isMatched = false;
		Cursor cursor = null;

		try {
			cursor = mContext.getContentResolver().query(SpamBlockerDBHelper.SpamBlockerDatabase.TableWhitelist.TABLE_URI,
							new String[] { "number" }, null,
							null, null);
			while (cursor.moveToNext()) {
				final String whiteListNumber = cursor.getString(0);
				Log.d(TAG, "[isNumberInWhitelist] ========================== ");
				Log.d(TAG, "[isNumberInWhitelist] whiteListNumber=" + whiteListNumber);
				Log.d(TAG, "[isNumberInWhitelist] number=" + number);
				if (PhoneNumberUtils.compare(number, whiteListNumber)) {
					Log.d(TAG, "[isNumberInWhitelist] get Matched!");
					isMatched = true;
					break;
				}
			}
		} catch (final Exception e) {
			// a failed query counts as no match
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isMatched;
	}
	
	public static boolean isNumberInContactlist(Context mContext, String number) {
		boolean isMatched = false;
		Cursor cursor = null;
		try {
			// The contacts provider does the number matching through the PhoneLookup filter URI.
			// Encoding keeps characters such as '+' or '#' inside a single path segment.
			cursor = mContext.getContentResolver().query(
					Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(number)),
					new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);
			Log.d(TAG, "[isNumberInContactlist] ========================== ");
			// One or more returned rows means some contact has this number. A null or empty cursor
			// means none.
			if (cursor == null || cursor.getCount() == 0) {
				Log.d(TAG, "[isNumberInContactlist] NOT Matched! number = " + number);
				isMatched = false;
			} else {
				Log.d(TAG, "[isNumberInContactlist] Matched! number = " + number);
				isMatched = true;
			}
		} catch (Exception e) {
		    // On an exception isMatched stays false, so in mode 1 the number is then treated as
		    // spam.
		    e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isMatched;
	}

	/**
	 * Records one blocked call, then posts the notification. The row has sub_id 1, block_type 1
	 * and the current blocking mode.
	 */
	public static void handleSpamCallReceived(Context context, String blockedNumber) {
		Log.d(TAG, "start handleSpamCallReceived() to save call block history!");
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(SpamBlockerDBHelper.SpamBlockerDatabase.TableCallBlockHistory.TABLE_URI);

		builder.withValue(
				"number",
				blockedNumber);
		builder.withValue("formalized_number",
				blockedNumber);
		builder.withValue("sub_id", 1);
		builder.withValue("block_date",
				System.currentTimeMillis());
		builder.withValue("block_type",
				1);
		builder.withValue("block_mode",
				getSpamBlockingMode(context));
		ops.add(builder.build());

		try {
			context.getContentResolver().applyBatch("com.lenovo.ideafriend.spamblocker.provider",
					ops);
			// The call counter rises only when the insert succeeds, but the notification below is
			// posted either way with the current totals.
			mBlockCallCount += 1;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "handleSpamCallReceived failed!");
		}
		showBlockNotification(context);
	}
	
	public static void handleSpamMmsReceived(Context context, Intent intent) {
		// Reads the sender address, the raw push payload, the MMS type (default 1) and the SIM
		// slot (default -1 when the extra is absent). It stores them in the SMS block history
		// table.
		String address = intent.getStringExtra("mms_address");
		int slotid = intent.getIntExtra(IdeafriendAdapterManager.getMessageAdapter().get_LENOVO_SIM_ID_KEY(), -1);
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(SpamBlockerDBHelper.SpamBlockerDatabase.TableSmsBlockHistory.TABLE_URI);
		builder.withValue("number", address);
		
		builder.withValue("push_data",
				intent.getByteArrayExtra("data"));
		builder.withValue("mms_type",
				intent.getIntExtra("mms_type", 1));
		builder.withValue("sub_id", slotid);
		ops.add(builder.build());
		
		try {
			context.getContentResolver().applyBatch("com.lenovo.ideafriend.spamblocker.provider",
					ops);
			// As with calls, the count rises only when the insert succeeds, while the notification
			// is posted regardless.
			mBlockSmsCount += 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		showBlockNotification(context);
	}
	
	/**
	 * Nothing is stored, counted or notified when the intent yields no PDUs.
	 */
	public static void handleSpamSmsReceived(Context context, Intent intent, int errorCode) {
		SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (msgs == null) {
			Log.e(TAG, "getMessagesFromIntent return null.");
		} else {
			String format = intent.getStringExtra("format");
			// insertMessage parses the PDUs again from the intent. Its insert failures are only
			// logged, so the counter below still rises.
			insertMessage(context, intent, errorCode, format);
			mBlockSmsCount += 1;
			showBlockNotification(context);
		}
	}
	
	/**
	 * Title and summary depend on whether the device is a phone: a non-phone shows only the
	 * message count, a phone shows messages and calls. Each count is bolded through Html.fromHtml.
	 * Tapping the notification opens the main spam blocker screen, and SINGLE_TOP reuses that
	 * screen if it is already on top.
	 */
	private static void showBlockNotification(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
        final boolean hasPhone = PhoneCapabilityTester.isPhone(context);
        String title;
        if (hasPhone) {
        	title = context.getString(R.string.block_notification_title_sms_and_call);
        } else {
        	title = context.getString(R.string.block_notification_title_sms);
        }
        String summary;
        if (!PhoneCapabilityTester.isPhone(context)) {
            summary = context.getString(R.string.block_notification_summary_sms, Html.fromHtml("<b>" + mBlockSmsCount + "</b>"));
        } else {
            summary = context.getString(R.string.block_notification_summary_sms_and_call, Html.fromHtml("<b>" + mBlockSmsCount + "</b>"),
                    Html.fromHtml("<b>" + mBlockCallCount + "</b>"));
        }
        Intent mIntent = new Intent(context, SpamBlockerMainActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        StaticUtility1.setActivityIntentInternalComponent(context, mIntent);
        Notification mNotification = constructFinishNotification(context, title, summary, mIntent, 
                R.drawable.stat_notify_block_sms);
        // The fixed id 0 means each new block replaces the earlier notification instead of adding
        // another.
        mNotificationManager.notify(0, mNotification);
	}
	
    /**
     * A null intent becomes an empty one so that a content intent can still be built.
     * setAutoCancel removes the notification when it is tapped.
     */
    private static Notification constructFinishNotification(Context context, String title, String summary,
            Intent intent, int statIconId) {
        if (intent == null) {
            intent = new Intent();
        }
        StaticUtility1.setActivityIntentInternalComponent(context, intent);
        Notification mNotification = new Notification.Builder(context).setAutoCancel(true)
                .setSmallIcon(statIconId).setColor(context.getResources().getColor(R.color.lenovo_color))
                .setContentTitle(title).setContentText(summary)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
                .build();
        return mNotification;
    }
    
    /**
     * Zeroes both totals, so the next notification counts from zero.
     */
    public static void clearBlockCount() {
    	mBlockSmsCount = 0;
    	mBlockCallCount = 0;
    }
    
    /**
     * Returns the first non-null part, or null when the array is empty or holds only nulls. msgs
     * itself must be non-null.
     */
    public static SmsMessage getAvailablePartSms(SmsMessage[] msgs) {
        SmsMessage sms = null;
    	for(SmsMessage part :msgs){
            if(part != null){
                sms = part;
                break;
            }
    	}
    	return sms;
    }
    
    /**
     * Resolves the name through ContactInfoHelper using the current country ISO. Returns "" rather
     * than null when there is no match or the name is empty.
     */
    public static String queryContactNameByNumber(Context mContext, String number) {
        ContactInfoHelper contactHelper = new ContactInfoHelper(mContext,
	    ContactsUtils.getCurrentCountryIso(mContext));
        ContactInfo contactInfo = contactHelper.lookupNumber(number, ContactsUtils.getCurrentCountryIso(mContext));
        String contactName = "";
        if (contactInfo != null && contactInfo.name != null && contactInfo.name.length() > 0) {
        	contactName = contactInfo.name;
        }
        return contactName;
    }

    /**
     * Parses the PDUs from the intent itself and hands them on for storage.
     */
    private static void insertMessage(Context context, Intent intent, int errorCode, String format) {
        SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        storeMessage(context, msgs, errorCode, format);
    }
    
    private static String replaceFormFeeds(String s) {
        // Turns form feeds into newlines, and a null body into "".
        return s == null ? "" : s.replace('\f', '\n');
    }
    
    /**
     * Fills an SmsData from one PDU. The received time is now, the sent time is the PDU timestamp,
     * and the read status is 0 (unread). A subject is set only when the pseudo-subject is
     * non-empty.
     */
    private static SmsData extractContentValues(SmsMessage sms) {
    	SmsData smsdata = new SmsData();
        smsdata.setnumber(sms.getDisplayOriginatingAddress());
        smsdata.setdatereceived(new Long(System.currentTimeMillis()));
        smsdata.setdatesent(sms.getTimestampMillis());
        smsdata.setprotocol(sms.getProtocolIdentifier());
        smsdata.setreadstatus(0);
        if (sms.getPseudoSubject().length() > 0) {
        	smsdata.setsubject(sms.getPseudoSubject());
        }
        smsdata.setservicecenter(sms.getServiceCenterAddress());
        return smsdata;
    }
    
    /**
     * msgs must be non-empty with at least one non-null part, because the first available part is
     * read without a null check. A single PDU supplies its own body. Several PDUs are joined by
     * MessageUtils.getConcatenateBodyString with pduCount as the length.
     */
    private static void storeMessage(Context context, SmsMessage[] msgs, int error, String format) {
        SmsMessage message = msgs[0];
        SmsMessage sms = getAvailablePartSms(msgs);
        SmsData smsdata = extractContentValues(sms);
        smsdata.seterrorcode(error);
        int pduCount = msgs.length;

        if (pduCount == 1) {
        	smsdata.setbody(replaceFormFeeds(sms.getDisplayMessageBody()));
        } else {
            String bodyString = MessageUtils.getConcatenateBodyString(msgs, pduCount);
            smsdata.setbody(replaceFormFeeds(bodyString));
        }
        
        // An empty sender is replaced by the localized "unknown" string, so the number column is
        // never empty.
        if (TextUtils.isEmpty(smsdata.getnumber())) {
            smsdata.setnumber(context.getString(R.string.unknown));
        }
        // sub_id is read from the message only on dual-card devices; otherwise the SmsData value
        // is left as it is.
        if (IdeafriendAdapterManager.getCallAdapter().isDualCard()) {
        	smsdata.setsubid(IdeafriendAdapterManager.getMessageAdapter().getMessageSimId(sms));
        }
        fillblockerprovider(context, smsdata);
    }
    
    /**
     * Copies the SmsData fields into one row of the SMS block history table. Failures are only
     * logged, so callers cannot tell whether the row was written.
     */
    private static void fillblockerprovider(Context context, SmsData smsdata) {
        ContentValues values = new ContentValues();
        values.put("number", smsdata.getnumber());
        values.put("date_received", smsdata.getdatereceived());
        values.put("date_sent", smsdata.getdatesent());
        values.put("subject", smsdata.getsubject());
        values.put("body", smsdata.getbody());
        values.put("read", Integer.valueOf(smsdata.getreadstatus()));
        values.put("service_center", smsdata.getservicecenter());
        values.put("protocol", Integer.valueOf(smsdata.getprotocol()));
        values.put("sub_id", Integer.valueOf(smsdata.getsubid()));
        values.put("error_code", Integer.valueOf(smsdata.geterrorcode()));

        Uri.Builder builder = SpamBlockerDBHelper.SpamBlockerDatabase.TableSmsBlockHistory.TABLE_URI.buildUpon();
        try {
            if (context.getContentResolver()
                    .insert(builder.build(), values) != null) {
                Log.e(TAG, "fillblockerprovider successful. address = " + smsdata.getnumber());
            }
        } catch (Exception ex) {
            Log.e(TAG, "fillblockerprovider failed." + ex);
        }
    }
    
    /**
     * Inserts a single list entry. Only blacklist entries get block_type, and no formalized_number
     * is written here, unlike the add methods above. Failures are only logged.
     */
    public static void fillBlackWhiteList(Context context, BlackWhiteData data) {
        ContentValues value = new ContentValues();
        long date = System.currentTimeMillis();
        value.put("name", data.itemName);
        value.put("number", data.itemNumber);
        value.put("add_date", Long.valueOf(date));
        
        Uri uri;
        if(data.isBlack){
        	uri = SpamBlockerDBHelper.SpamBlockerDatabase.TableBlacklist.TABLE_URI;
        	value.put("block_type", Integer.valueOf(data.blockType));
        }
        else{
        	uri = SpamBlockerDBHelper.SpamBlockerDatabase.TableWhitelist.TABLE_URI;
        }

        try {
            if (context.getContentResolver()
                    .insert(uri, value) != null) {
                Log.e(TAG, "fillBlackWhiteList successful. address = " + data.itemNumber);
            }
        } catch (Exception ex) {
            Log.e(TAG, "fillBlackWhiteList failed." + ex);
        }
    }
    
    /**
     * Splits the items by isBlack and bulk-inserts each group, with each row stamped with its own
     * current time. data must be non-null. Empty groups go out as zero-length arrays.
     */
    public static void fillBlackWhiteList(Context context, ArrayList<BlackWhiteData> data) {
        ArrayList<BlackWhiteData> blackListData = new ArrayList<BlackWhiteData>();
        ArrayList<BlackWhiteData> whiteListData = new ArrayList<BlackWhiteData>();
        int i = 0;
        for (i = 0; i < data.size(); i++) {
        	if(data.get(i).isBlack){
        		blackListData.add(data.get(i));
        	}
        	else{
        		whiteListData.add(data.get(i));
        	}
        }
        
        ContentValues[] blackListValue = new ContentValues[blackListData.size()];
        ContentValues[] whiteListValue = new ContentValues[whiteListData.size()];
        Uri blackListUri = SpamBlockerDBHelper.SpamBlockerDatabase.TableBlacklist.TABLE_URI;
        Uri whiteListUri = SpamBlockerDBHelper.SpamBlockerDatabase.TableWhitelist.TABLE_URI;

        for (i = 0; i < blackListData.size(); i++) {
            blackListValue[i] = new ContentValues();
            long date = System.currentTimeMillis();
            String name = blackListData.get(i).itemName;
            String number = blackListData.get(i).itemNumber;
            blackListValue[i].put("name", name);
            blackListValue[i].put("number", number);
            blackListValue[i].put("add_date", Long.valueOf(date));
            blackListValue[i].put("block_type", Integer.valueOf(blackListData.get(i).blockType));
        }
        
        for (i = 0; i < whiteListData.size(); i++) {
            whiteListValue[i] = new ContentValues();
            long date = System.currentTimeMillis();
            String name = whiteListData.get(i).itemName;
            String number = whiteListData.get(i).itemNumber;
            whiteListValue[i].put("name", name);
            whiteListValue[i].put("number", number);
            whiteListValue[i].put("add_date", Long.valueOf(date));
        }
        

        try {
            // The blacklist goes first, so an exception there skips the whitelist insert as well.
            if (context.getContentResolver()
                    .bulkInsert(blackListUri, blackListValue) != 0) {
                Log.e(TAG, "fillBlackList successful. ");
            }
            if (context.getContentResolver()
                    .bulkInsert(whiteListUri, whiteListValue) != 0) {
                Log.e(TAG, "fillWhiteList successful. ");
            }
            
        } catch (Exception ex) {
            Log.e(TAG, "fillBlackWhiteList failed." + ex);
        }
    }

	/**
	 * Returns every blacklist number of every type. Returns null, never an empty list, when the
	 * table is empty or the query fails, so callers must check for null.
	 */
	public static ArrayList<String> getAllBlacklistNumber(Context mContext) {
		Cursor cursor = null;
		ArrayList<String> numbers = null;
		try {
			cursor = mContext.getContentResolver().query(
					SpamBlockerDBHelper.SpamBlockerDatabase.TableBlacklist.TABLE_URI,
					new String[] { "number" }, null, null, null);
			// A null cursor throws here and lands in the catch, which returns null.
			int count = cursor.getCount();
			if(count > 0) {
				numbers = new ArrayList<String>(count);
			}
			while (cursor.moveToNext()) {
				numbers.add(cursor.getString(0));
			}
		} catch (Exception ex) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return numbers;
	}

	/**
	 * Whitelist counterpart with the same rule: null when the table is empty or the query fails.
	 */
	public static ArrayList<String> getAllWhitelistNumber(Context mContext) {
		Cursor cursor = null;
		ArrayList<String> numbers = null;
		try {
			cursor = mContext.getContentResolver().query(
					SpamBlockerDBHelper.SpamBlockerDatabase.TableWhitelist.TABLE_URI,
					new String[] { "number" }, null, null, null);
			int count = cursor.getCount();
			if(count > 0) {
				numbers = new ArrayList<String>(count);
			}
			while (cursor.moveToNext()) {
				numbers.add(cursor.getString(0));
			}
		} catch (Exception ex) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return numbers;
	}
}
