/*
 * SQLite store for away mode with three tables. One is a settings table updated as a whole. One
 * holds saved SMS reply texts, whose size isSmsContentCanInsert checks against seven. One lists
 * phone numbers tagged as contact or call-log numbers. A schema version change drops every table
 * and recreates it, so stored data is lost. Every method that opens a writable database closes it
 * before returning or throwing. The two query methods return an open Cursor for the caller to
 * close.
 */
package com.lenovo.ideafriend.awaymode;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ideafriend.utils.contactscache.ContactsInfoCache;

import java.util.ArrayList;

public class AwayModeSettingDBOpenHelper extends SQLiteOpenHelper {

	private static final String TAG = "AwayModeSettingDBOpenHelper";
	
	static public final String DATABASE_NAME = "AwayModeSetting.db";
	static public final String SETTING_INFO_TABLE_NAME = "setting_info";
    static public final String SMS_CONTENT_TABLE_NAME = "sms_content";
    static public final String PHONE_NUMBER_TABLE_NAME = "phone_number";
	/**
	 * Read only by isPhoneNumberExist, which passes it to AwayModeUtils.getCorrectNum when
	 * normalizing numbers.
	 */
	private final Context mContext;
	
	public static final class SettingInfoColumns implements BaseColumns {
        /**
         * Newest settings row first.
         */
        public static final String DEFAULT_SORT_ORDER = _ID+" desc";
        public static final String AUTO_REPLY_TYPE = "autoReplyType";
        public static final String SMS_CONTENT = "smsContent";
        public static final String REMINDING_VOICE_PATH = "remindingVoicePath";
        public static final String DELAY_ANSWER_TIME = "delayAnswerTime";
        public static final String START_TIME = "startTime";
        public static final String ELAPSED_TIME = "elapsedTime";
        public static final String FORCE_EXIT_AWAY_MODE = "forceExitAwayMode";
    }

    public static final class SmsContentColumns implements BaseColumns {
        /**
         * Oldest saved text first.
         */
        public static final String DEFAULT_SORT_ORDER = _ID+" asc";
        public static final String SMS_CONTENT = "smsContent";

    }

    public static final class PhoneNumberColumns implements BaseColumns {
        public static final String DEFAULT_SORT_ORDER = _ID+" asc";
        public static final String PHONE_NUMBER = "phoneNumber";
        public static final String NUMBER_TYPE = "numberType";
        /**
         * Stored as text in the numberType column. isPhoneNumberExistByType compares them with
         * equalsIgnoreCase.
         */
        public static final String NUMBER_TYPE_CONTACT = "1";
        public static final String NUMBER_TYPE_CALLLOG = "2";
    }
    
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which wipes all three tables.
	 */
	static public final int DATABASE_VERSION = 5;
	
	public AwayModeSettingDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
		super(context, name, factory, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE "+ SETTING_INFO_TABLE_NAME + " (" + SettingInfoColumns._ID +
				" INTEGER PRIMARY KEY,"
				+ SettingInfoColumns.AUTO_REPLY_TYPE + " INTEGER,"
				+ SettingInfoColumns.SMS_CONTENT + " TEXT,"
				+ SettingInfoColumns.REMINDING_VOICE_PATH + " TEXT,"
				+ SettingInfoColumns.DELAY_ANSWER_TIME + " INTEGER"
                + ");");
		db.execSQL("CREATE TABLE " + SMS_CONTENT_TABLE_NAME + " (" + SmsContentColumns._ID + 
				" INTEGER PRIMARY KEY,"
				+ SmsContentColumns.SMS_CONTENT + " TEXT"
				+ ");");
        // The phone number table is created by its own helper, which onCreate calls after the
        // other two tables.
        createPhoneNumberTable(db);
	}

    private void createPhoneNumberTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE " + PHONE_NUMBER_TABLE_NAME + " (" + PhoneNumberColumns._ID + 
                " INTEGER PRIMARY KEY,"
                + PhoneNumberColumns.PHONE_NUMBER + " TEXT,"
                + PhoneNumberColumns.NUMBER_TYPE + " TEXT"
                + ");");
    }
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops all tables whatever oldVersion is, with no migration of existing rows.
		db.execSQL("DROP TABLE IF EXISTS " + SETTING_INFO_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + SMS_CONTENT_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + PHONE_NUMBER_TABLE_NAME);
		onCreate(db);
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The SQLiteOpenHelper base implementation throws on downgrade.
		super.onDowngrade(db, oldVersion, newVersion);
		Log.e(TAG, "Aawymode DB onDowngrade");
	}
	
	/**
	 * Update-or-insert. The update has no where clause, so it rewrites every settings row; only
	 * when none exist is one inserted. The returned count comes from the update, so a first-time
	 * insert returns 0.
	 */
	public int updateAwayModeSetting(ContentValues initialValues){
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		count = db.update(SETTING_INFO_TABLE_NAME, initialValues, null, null);
		if(count == 0){
			db.insert(SETTING_INFO_TABLE_NAME, null, initialValues);
		}
		db.close();
		return count; 
	}
	
	public Cursor querySmsContent(String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        String orderBy;
        // A null or empty sortOrder falls back to ascending _ID.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = SmsContentColumns.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

    	SQLiteDatabase db = this.getReadableDatabase();
    	Cursor cursor = db.query(SMS_CONTENT_TABLE_NAME, projection, selection,
                selectionArgs, null, null, orderBy);
		return cursor;
    }
	
	/**
	 * Matches the exact text with SQL "=" and a bound argument. A null cursor or zero rows both
	 * give false, and the cursor is closed before returning.
	 */
	public boolean isSmsContentExist(String content){
		String[] projections = {SmsContentColumns.SMS_CONTENT};
		String selection = SmsContentColumns.SMS_CONTENT + "=?";
		String[] selectionArgs = {content};
		
		Cursor result = querySmsContent(projections,
		        selection, selectionArgs, null);
		boolean ret = false;
		
		if(result != null){
			if(result.getCount() > 0)
			{
				ret = true;
				Log.w(TAG, "isSmsContentExist true");
			}
			else
			{
				Log.w(TAG, "isSmsContentExist false");
			}
			
			result.close();
		}
		else{
			Log.w(TAG, "isSmsContentExist false");
		}
		
		return ret;
	}
	
	public boolean isSmsContentCanInsert(){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(SMS_CONTENT_TABLE_NAME, null, 
				null, null, null, null, null);
		
		boolean ret = false;
		// A null cursor is treated as an empty table, so insertion is allowed.
		if(cursor == null){
			ret = true;
		}
		else{
			int smsCount = cursor.getCount();
			cursor.close();
			// at most 7 stored sms contents
			if(smsCount < 7){
				ret = true;
			}
		}
		
		return ret;
	}
	
	public boolean addNewSmsContent(String smsContent){
	    boolean ret = false;
	    
		// Null, empty or already-stored text is skipped and reports false. The seven-row check in
		// isSmsContentCanInsert is not applied here.
		if(smsContent != null && !smsContent.isEmpty() && !isSmsContentExist(smsContent)){
			ContentValues cv = new ContentValues();
			cv.put(SmsContentColumns.SMS_CONTENT, smsContent);
			insertSmsContent(cv);
			ret = true;
		}
		
		return ret;
	}
	
	public boolean insertSmsContent(ContentValues initialValues) {
        // Insert the new row, will return the row ID if
        // successful.
        SQLiteDatabase db = this.getWritableDatabase();
        // insert returns -1 on failure, which the check below treats as an error. SMS_CONTENT is
        // passed as the column to fill with NULL if the values are empty.
        long rowId = db.insert(SMS_CONTENT_TABLE_NAME, SmsContentColumns.SMS_CONTENT, initialValues);
        db.close();

        if (rowId > 0) {
            return true;
        }

        // Throws SQLException instead of returning false, so addNewSmsContent never reports a
        // failed insert as false.
        throw new SQLException("Failed to insert row into ");
    }
	
	/**
	 * Replaces every row whose text exactly equals orgSmsContent. Returns how many rows changed, 0
	 * if none matched.
	 */
	public int updateSmsContent(String orgSmsContent, String newSmsContent) {
		ContentValues cv = new ContentValues();
		cv.put(SmsContentColumns.SMS_CONTENT, newSmsContent);

		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = SmsContentColumns.SMS_CONTENT + "=?";
		String[] whereArgs = { orgSmsContent };
		int count = db.update(SMS_CONTENT_TABLE_NAME, cv, whereClause, whereArgs);
		db.close();

		return count;
	}
	
	/**
	 * Deletes every row with exactly this text and returns the number removed.
	 */
	public int deleteSmsContent(String orgSmsContent){
		SQLiteDatabase db = this.getWritableDatabase();
		String whereClause = SmsContentColumns.SMS_CONTENT + "=?";
		String[] whereArgs = { orgSmsContent };
		int count = db.delete(SMS_CONTENT_TABLE_NAME, whereClause, whereArgs);
		db.close();
		
		return count;
	}
    
    /**
     * sortOrder is accepted but not passed to the query, so rows come back in the database's
     * default order.
     */
    public Cursor queryPhoneNumberDB(String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(PHONE_NUMBER_TABLE_NAME, projection, selection,
                selectionArgs, null, null, null);
        return cursor;
    }
    
    /**
     * Each number is typed as contact if ContactsInfoCache resolves it, and as call log otherwise.
     * It is inserted only when that number/type pair is not already stored, so the same number can
     * end up stored under both types.
     */
    public void insertPhoneNumberListToDb(ArrayList<String> phoneNumbers){
        if(phoneNumbers == null || phoneNumbers.isEmpty())
        {
            return;
        }
        
        SQLiteDatabase db = this.getWritableDatabase();
        
        for(String number : phoneNumbers)
        {
            String numType = PhoneNumberColumns.NUMBER_TYPE_CONTACT;
            
            if(ContactsInfoCache.getContactInfoViaNumberOrEmail(number) == null)
            {
                numType = PhoneNumberColumns.NUMBER_TYPE_CALLLOG;
            }  
            
            if(!isPhoneNumberExistByType(number, numType))
            {
                ContentValues cv = new ContentValues();
                cv.put(PhoneNumberColumns.PHONE_NUMBER, number);
                cv.put(PhoneNumberColumns.NUMBER_TYPE, numType);
                Log.w(TAG, "insertPhoneNumberListToDb " + number + " " + numType);
                db.insert(PHONE_NUMBER_TABLE_NAME, PhoneNumberColumns.PHONE_NUMBER, cv);
            }
        }
        db.close();
    }
    
    public int deletePhoneNumbers(ArrayList<String> phoneNumbers){
        if(phoneNumbers == null || phoneNumbers.isEmpty())
        {
            return 0;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = PhoneNumberColumns.PHONE_NUMBER + "=?";
        String[] whereArgs = new String[1];
        int count = 0;
        int listSize = phoneNumbers.size();
        // Runs one delete per number, reusing the single-element args array. Matching uses the raw
        // string, unlike the normalized comparison in isPhoneNumberExist. The total across all
        // numbers is returned.
        for(int i = 0; i < listSize; i++){
            whereArgs[0] = phoneNumbers.get(i);
            count += db.delete(PHONE_NUMBER_TABLE_NAME, whereClause, whereArgs);
        }
        db.close();
        return count;
    }
    
    public int deletePhoneNumber(String number){
        if(number == null || number.isEmpty())
        {
            return 0;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = PhoneNumberColumns.PHONE_NUMBER + "=?";
        String[] whereArgs = { number };
        int count = db.delete(PHONE_NUMBER_TABLE_NAME, whereClause, whereArgs);
        db.close();
        return count;
    }
    
    /**
     * Normalizes both the argument and each stored number with getCorrectNum, then compares them
     * ignoring case. All rows are scanned in Java because normalization cannot be done in the SQL
     * selection.
     */
    public boolean isPhoneNumberExist(String number){
        boolean ret = false;
        if(number == null || number.isEmpty())
        {
            return ret;
        }
        
        String correctNum = AwayModeUtils.getCorrectNum(mContext, number);
        String[] projection = { PhoneNumberColumns.PHONE_NUMBER };
        Cursor cursor = queryPhoneNumberDB(projection, null, null, null);
        
        if(cursor != null)
        {
            int count = cursor.getCount();
            
            if(count > 0)
            {
                int phoneNumberIndex = cursor.getColumnIndex(PhoneNumberColumns.PHONE_NUMBER);
                // A fresh cursor sits before the first row, so moveToPrevious leaves it there. The
                // while loop then visits every row starting at the first.
                cursor.moveToPrevious();
                while(cursor.moveToNext())
                {
                    String curNum = cursor.getString(phoneNumberIndex);
                    if(correctNum.equalsIgnoreCase(AwayModeUtils.getCorrectNum(mContext, curNum)))
                    {
                        ret = true;
                        break;
                    }
                }
            }
        }
        
        if(cursor != null)
        {
            cursor.close();
        }
        
        if(ret)
        {
            Log.w(TAG, number + " isPhoneNumberExist true");
        }
        else
        {
            Log.w(TAG, number + "isPhoneNumberExist false");
        }
        
        return ret;
    }
    
    /**
     * Compares the raw number and the type, each ignoring case, without normalization. Null or
     * empty numbers return false before any query.
     */
    public boolean isPhoneNumberExistByType(String number, String numberType){
        boolean ret = false;
        if(number == null || number.isEmpty())
        {
            return ret;
        }
        
        String[] projection = { PhoneNumberColumns.PHONE_NUMBER, PhoneNumberColumns.NUMBER_TYPE };
        Cursor cursor = queryPhoneNumberDB(projection, null, null, null);
        
        if(cursor != null)
        {
            int count = cursor.getCount();
            
            if(count > 0)
            {
                int phoneNumberIndex = cursor.getColumnIndex(PhoneNumberColumns.PHONE_NUMBER);
                int numberTypeIndex = cursor.getColumnIndex(PhoneNumberColumns.NUMBER_TYPE);
                cursor.moveToPrevious();
                while(cursor.moveToNext())
                {
                    String curNum = cursor.getString(phoneNumberIndex);
                    String curNumType = cursor.getString(numberTypeIndex);
                    if(number.equalsIgnoreCase(curNum) && numberType.equalsIgnoreCase(curNumType))
                    {
                        ret = true;
                        break;
                    }
                }
            }
        }
        
        if(cursor != null)
        {
            cursor.close();
        }
        
        if(ret)
        {
            Log.w(TAG, number + " type=" + numberType + " isPhoneNumberExistByType true");
        }
        else
        {
            Log.w(TAG, number + " type=" + numberType + " isPhoneNumberExistByType false");
        }
        
        return ret;
    }
    
    /**
     * Sets the type for every row whose number exactly equals number. No row is inserted when none
     * match, and 0 is returned.
     */
    public int updateNumberInfo(String number, String numberType){
        ContentValues cv = new ContentValues();
        cv.put(PhoneNumberColumns.PHONE_NUMBER, number);
        cv.put(PhoneNumberColumns.NUMBER_TYPE, numberType);
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = PhoneNumberColumns.PHONE_NUMBER + "=?";
        String[] whereArgs = { number };
        int count = db.update(PHONE_NUMBER_TABLE_NAME, cv, whereClause, whereArgs);
        db.close();
        return count;
    }
}
