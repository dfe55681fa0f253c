/*
 * Collects stateless helpers for away mode. They format mm:ss strings, split file names, normalise
 * phone numbers to their trailing digits, send an SMS in parts and broadcast ringer-mode changes.
 * They also rewrite or delete MediaStore rows matched by file path and check whether the contacts
 * provider holds the VIP group. AwayModeSettings relies on isContactVipGroupExist to validate the
 * stored contact type.
 */
package com.lenovo.ideafriend.awaymode;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.util.Log;

import com.lenovo.adapter.IdeafriendAdapter;

import java.io.File;
import java.util.ArrayList;

public class AwayModeUtils {

    private static final String TAG = "AwayModeUtils"; 

    /**
     * Minutes are not capped at 59: 125 gives "02:05" and 3725 gives "62:05".
     */
    public static String formatTime(int timeToFormat) {
        int minutes = timeToFormat / 60;
        int seconds = timeToFormat % 60;
        StringBuilder stringBuilder = new StringBuilder();
        
        if (minutes < 10) {
            stringBuilder.append("0");
            stringBuilder.append(minutes);
        } else {
            stringBuilder.append(minutes);
        }
        stringBuilder.append(':');
        if (seconds < 10) {
            stringBuilder.append("0");
            stringBuilder.append(seconds);
        } else {
            stringBuilder.append(seconds);
        }
        
        return stringBuilder.toString();
    }

    /**
     * A null or empty number sends nothing. Long text is split by divideMessage and each part is
     * sent as its own message without sent or delivery intents.
     */
    static void sendTextMsg(String phoneNumber, String text) {

        if ((phoneNumber==null) || (phoneNumber.isEmpty())) {
            return ;
        }

        SmsManager smsMgr = SmsManager.getDefault();
        ArrayList<String>  smsMsgs = smsMgr.divideMessage(text); 
        for (String msg : smsMsgs) {
            smsMgr.sendTextMessage(phoneNumber, 
                null, 
                msg, 
                null, 
                null);   
        }
    }
    
    /**
     * Returns the lowercased text after the last dot: "Song.MP3" gives "mp3". A leading dot
     * (".amr") or a trailing dot ("a.") gives null because the dot must sit strictly inside the
     * name.
     */
    public static String getFileNameExt(String fileName) {
        String tempName = fileName.toLowerCase();
        int npos = tempName.lastIndexOf('.');
        int length = tempName.length();
        String fileType;

        if ((npos > 0) && (npos < (length - 1))) {
            fileType = tempName.substring(npos + 1, length);
        } else {
            fileType = null;
        }
        return fileType;
    }
    
    /**
     * Only when a separator is found inside the path is the lowercased last component returned:
     * "/sdcard/Rec.amr" gives "rec.amr". Without one, the input is returned with its case
     * unchanged.
     */
    public static String getFileNameWithExt(String fileName) {
        String tempName = fileName.toLowerCase();
        int npos = tempName.lastIndexOf(File.separator);
        int length = tempName.length();

        if ((npos > 0) && (npos < (length - 1))) {
            fileName = tempName.substring(npos + 1, length);
        } 
        return fileName;
    }
    
    /**
     * Cuts the extension length plus one for the dot from the original string, keeping its case:
     * "Rec.AMR" gives "Rec".
     */
    public static String getFileNameNoExt(String fileName) {
        String fileExt = getFileNameExt(fileName);
        if (fileExt != null) {
            return fileName.substring(0, fileName.length() - fileExt.length() - 1);
        } else {
            return fileName;
        }
    }

    /**
     * Strips spaces and dashes, then other separators, and keeps only the last MIN_MATCH
     * characters so numbers in different formats compare equal; null input returns null.
     */
    public static String getCorrectNum(Context context, String number) {
        String provideNumber = number;
        String correctNumber = null;

        if (provideNumber == null) {
            return null;
        } else {
            // remove the space in phone number
            provideNumber = provideNumber.replaceAll(" ", "");
            provideNumber = provideNumber.replaceAll("-", "");

            // remove some non number
            correctNumber = PhoneNumberUtils
                    .stripSeparators(provideNumber);

            // keep only the trailing digits used for number matching
            int num_len = IdeafriendAdapter.MIN_MATCH;
            if (correctNumber.length() > num_len) {
                correctNumber = correctNumber.substring(correctNumber.length() - num_len,
                        correctNumber.length());
            }
        }

        return correctNumber;
    }
    
    public static boolean isFileExist(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }
    public static void sendAwayModeRingerModeBroadcast(Context context, int ringerMode) {
        Intent intent = new Intent("com.lenovo.ideafriend.awaymode.action.RINGER_MODE_CHANGE");
        intent.putExtra("AwayModeRingerMode", ringerMode);
        context.sendBroadcast(intent);
    }
    
    /**
     * Finds the rows whose DATA equals the old path and stores the new path and its last component
     * as DISPLAY_NAME, so the media index follows a rename.
     */
    public static void updateMediaDB(Context context, Uri uri, String orginalFileName,
            String newFileName) {

        ContentResolver mediaContentResolver = context.getContentResolver();

        String where = MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[] {
            orginalFileName
        };
        ContentValues updateValues = new ContentValues();

        updateValues.put(MediaStore.MediaColumns.DATA, newFileName);
        File mediaFile = new File(newFileName);
        String mediaName = mediaFile.getName();

        updateValues.put(MediaStore.MediaColumns.DISPLAY_NAME, mediaName);

        mediaContentResolver.update(uri, updateValues, where, selectionArgs);

    }

    public static void deleteMediaDBFile(Context context, Uri uri, String fileName) {
        ContentResolver mediaContentResolver = context.getContentResolver();
        String where = MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = new String[] {
            fileName
        };
        mediaContentResolver.delete(uri, where, selectionArgs);

    }

    /**
     * Any row with the deleted, read-only and notes conditions counts as the VIP group. The cursor
     * is closed on both paths before returning.
     */
    public static boolean isContactVipGroupExist(Context context) {
        boolean ret = false;    
        String selection = "deleted='0' AND group_is_read_only ='1' AND notes = '1'";
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Groups.CONTENT_URI, 
                new String[] {"title", "_id"},
                selection,
                null, 
                null);

        if (cursor != null && cursor.getCount() > 0) {
            ret = true;
            Log.w(TAG, "VIP group exist");
        } else {
            Log.w(TAG, "VIP group not exist" );
        }
        if (cursor != null) {
            cursor.close();
        }
        return ret;
    }  
}
