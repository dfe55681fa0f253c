/*
 * Shows two lists of contacts, those whose birthday is today and those whose birthday falls in the
 * next seven days, and sounds the default alarm when either list has entries. onCreate sets the
 * section titles, then initCurrTime fixes today's midnight and the date seven days later. initData
 * then fills both lists through getListItems and binds each list to its own adapter. getListItems
 * collects raw contacts that have a birthday event and reads each one's data rows into a map. It
 * sorts each map by comparing the birthday with those two dates. If neither list has rows the
 * activity finishes; otherwise playRingtone plays the alarm sound unless the alarm volume is zero.
 */
package com.lenovo.ideafriend.contacts.activities;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContacts.Entity;
import android.util.Log;

import com.lenovo.ideafriend.LenovoReaperActivity;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.list.RemindListAdapter;
import com.lenovo.ideafriend.contacts.widget.RemindItemLinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemindListActivity extends LenovoReaperActivity {
    /**
     * These keys name the entries of each item map handed to the adapters; the birthday entry
     * holds a two-element String array and the photo entry a Long.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_BIRTHDAY = "birthday";
    private static final String KEY_PHONENUM = "number";
    private static final String KEY_PIC = "pic";

    /**
     * Section for birthdays falling today; its title is set in onCreate and its adapter in
     * getCurrData.
     */
    private RemindItemLinearLayout mCurrWeekList;
    /**
     * Section for birthdays within the following seven days.
     */
    private RemindItemLinearLayout mNextWeekList;
    private RemindListAdapter currListViewAdapter;
    private RemindListAdapter nextListViewAdapter;
    /**
     * Filled by getListItems; a contact is added to at most one of the two lists.
     */
    private List<Map<String, Object>> mCurrListItems;
    private List<Map<String, Object>> mNextListItems;
    /**
     * Today at 00:00:00, set once by initCurrTime and read by both birthday tests; mAfter7dayTime
     * is the same time seven days on and closes the upcoming window.
     */
    private Date mCurrDateAndTime;
    private Date mAfter7dayTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remind_list);

        // The title is set only when the view exists in the inflated layout.
        mCurrWeekList = (RemindItemLinearLayout) findViewById(R.id.curr_day);
        if (mCurrWeekList != null) {
            mCurrWeekList.getTitle().setText(R.string.birthday_today);
        }
        mNextWeekList = (RemindItemLinearLayout) findViewById(R.id.next_week);
        if (mNextWeekList != null) {
            mNextWeekList.getTitle().setText(R.string.next_week);
        }

        // initCurrTime must run before initData, because getListItems compares every birthday
        // against the two dates it sets.
        initCurrTime();
        // The finish check comes after both adapters are bound, so an empty day still builds both
        // lists before the activity closes; the ringtone below is not started when finish()
        // was called.
        initData();
        if (mCurrListItems.size() + mNextListItems.size() == 0) {
            finish();
            return;
        }
        playRingtone();
    }

    private boolean isCurrBirthday(String birthday){
        boolean isCurrBirthday = false;
        // Reads the "MM-dd" that ends both "yyyy-MM-dd" and a date without a year, "--MM-dd".
        // Only month and day are compared, so the birth year is ignored, e.g. "1990-03-15"
        // matches every 15 March.
        String[] temp = birthday.substring(birthday.length() - 5).split("-");
        // Date months count from 0, hence the +1: for 15 March getMonth() returns 2 and "03"
        // parses to 3.
        if (((mCurrDateAndTime.getMonth() + 1) == Integer.parseInt(temp[0]))
                && (mCurrDateAndTime.getDate() == Integer.parseInt(temp[1]))) {
            isCurrBirthday = true;
        }
        return   isCurrBirthday;
    }

    private boolean isAfter7day(String birthday){
        boolean isAfter7day = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Moves the birthday into the current year, e.g. "1990-03-15" in 2024 becomes
        // "2024-03-15". A date already past in the current year is moved to next year, so early
        // January is found when today is late December.
        String temp = (mCurrDateAndTime.getYear() + 1900) + "-"
                + birthday.substring(birthday.length() - 5);
        Log.e("jbc","==isAfter7day=Temp===="+temp);
        Date birthdayDate = null;
        try {
            birthdayDate = sdf.parse(temp);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // Example: today is 28 December 2024 and the birthday is "--01-02". The string becomes
        // 2024-01-02, which is earlier than today, so it moves to 2025-01-02, inside the window
        // ending 4 January 2025. A parse failure leaves birthdayDate null, and the method returns
        // false.
        if (birthdayDate != null && birthdayDate.getTime() < mCurrDateAndTime.getTime()) {
            Calendar next = Calendar.getInstance();
            next.setTime(birthdayDate);
            next.add(Calendar.YEAR, 1);
            birthdayDate = next.getTime();
        }
     
        // The window opens after today's midnight and ends seven days later, so with today 10 May,
        // birthdays from 11 May through 17 May qualify. Today itself is matched earlier by
        // isCurrBirthday, which getListItems tries first.
        if (birthdayDate != null && birthdayDate.getTime() > mCurrDateAndTime.getTime()
                    && birthdayDate.getTime() <= mAfter7dayTime.getTime()) {
            isAfter7day = true;
        }
        return   isAfter7day;
    }

    private void initCurrTime(){
        long time = System.currentTimeMillis();
        mCurrDateAndTime = new Date(time);
        // Clearing the clock fields makes the comparisons work by calendar day, since parsed
        // birthdays fall at 00:00:00.
        mCurrDateAndTime.setHours(0);
        mCurrDateAndTime.setMinutes(0);
        mCurrDateAndTime.setSeconds(0);

        // Derived from the already cleared date, so it is also a midnight; the clearing below
        // keeps it so.
        mAfter7dayTime = getDateAfter(mCurrDateAndTime, 7);
        mAfter7dayTime.setHours(0);
        mAfter7dayTime.setMinutes(0);
        mAfter7dayTime.setSeconds(0);

    }

    public Date getDateAfter(Date d, int day) {  
        Calendar now = Calendar.getInstance();  
        now.setTime(d);  
        // Setting a day past the month's end relies on Calendar's lenient rollover, e.g. 28
        // December plus 7 sets day 35, which becomes 4 January of the next year.
        now.set(Calendar.DATE, now.get(Calendar.DATE) + day);  
        return now.getTime();  
    }

    private void initData(){
        // Both lists start empty here, so the size check in onCreate counts only rows from this
        // query.
        mCurrListItems = new ArrayList<Map<String, Object>>();
        mNextListItems = new ArrayList<Map<String, Object>>();

        getListItems();

        getCurrData();
        getNextData();
    }

    private void getCurrData() {
        // The adapter is bound even when the list is empty, so the section always gets an adapter.
        currListViewAdapter = new RemindListAdapter(this, mCurrListItems);
        mCurrWeekList.setRemindListAdapter(currListViewAdapter);
        mCurrWeekList.displayListView(true);
    }

    private void getNextData() {
        nextListViewAdapter = new RemindListAdapter(this, mNextListItems);
        mNextWeekList.setRemindListAdapter(nextListViewAdapter);
        mNextWeekList.displayListView(true);
    }

    private void getListItems() {
        //query all raw_contact_id which have birthday
        ArrayList<Long> rawContactsId = new ArrayList<Long>();
        // First step collects the raw contact ids; the second step below reads each one's full set
        // of data rows.
        Cursor cRawContactId = getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[] {
                    Data.RAW_CONTACT_ID
                },
                "mimetype = 'vnd.android.cursor.item/contact_event' AND data2 = '3' AND data10 = '1'",
                null, null);
        if (cRawContactId != null) {
            while (cRawContactId.moveToNext()) {
                rawContactsId.add(cRawContactId.getLong(0));
            }
            cRawContactId.close();
        }

        for (int i = 0; i < rawContactsId.size(); i++) {
            boolean isCurrBirthday = false;
            boolean isAfter7day = false;
            Map<String, Object> map = new HashMap<String, Object>();
            long rawContactId = rawContactsId.get(i);
            Uri entityUri = Uri.withAppendedPath(ContentUris.withAppendedId(RawContacts.CONTENT_URI,
                    rawContactId), Entity.CONTENT_DIRECTORY);

            // The entity directory returns one row per data item of this raw contact, so a single
            // pass sees its name, phones, events and photo.
            Cursor cEntity = getContentResolver().query(entityUri, new String[] {
                    Entity.MIMETYPE, Entity.DATA_ID, Entity.IS_PRIMARY, Entity.DATA1, Entity.DATA2, Entity.DATA10},
                    null, null, null);
            while (cEntity.moveToNext()) {
                String mimeType = cEntity.getString(0);
                if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)){
                    //get the name through RawContactId
                    map.put(KEY_NAME, cEntity.getString(3));
                }else if(mimeType.equals(Phone.CONTENT_ITEM_TYPE)){
                    // A primary number always overwrites; a non-primary one is taken only while no
                    // number is stored. For example, rows home (not primary), work (primary),
                    // mobile (not primary) leave work.
                    int primary = cEntity.getInt(2);
                    if (primary <= 0 && map.containsKey(KEY_PHONENUM)){
                        continue;
                    }
                    //get the phone through RawContactId
                    map.put(KEY_PHONENUM, cEntity.getString(3));
                }else if(mimeType.equals(Event.CONTENT_ITEM_TYPE)){
                    int type = cEntity.getInt(4);
                    if(type == Event.TYPE_BIRTHDAY) {
                        // Only the first birthday row of the contact is used; later birthday rows
                        // are ignored.
                        if(!map.containsKey(KEY_BIRTHDAY)){
                            //get the birthday through RawContactId
                            String[] birthday = new String[] {
                                cEntity.getString(3).substring(0, Math.min(10, cEntity.getString(3).length())),
                                cEntity.getString(5)
                            };
                            map.put(KEY_BIRTHDAY, birthday);
                            // Today's test runs first, so a birthday today never also lands in the
                            // upcoming list.
                            if (isCurrBirthday(birthday[0])) {
                                // current day
                                isCurrBirthday = true;
                            }
                            else if (isAfter7day(birthday[0])) {
                                isAfter7day = true;
                            }
                        }
                    }
                }else if(mimeType.equals(Photo.CONTENT_ITEM_TYPE)){
                    //get the photoId through RawContactId
                    Long photoId = cEntity.getLong(1);
                    map.put(KEY_PIC, photoId);
                }
            }
            // A contact matching neither window is dropped together with its map.
            if (isCurrBirthday){
                mCurrListItems.add(map);
            }
            else if (isAfter7day) {
                mNextListItems.add(map);
            }
            if (cEntity != null) {
                cEntity.close();
            }
        }
    }

    private void playRingtone(){
        MediaPlayer mMediaPlayer;
        Uri defaultRingtoneUrl;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // With the alarm stream muted, nothing is played and no player is created.
        if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) == 0){
            return;
        }
        mMediaPlayer = new MediaPlayer();
        // Uses the default alarm sound; when none is set the URI is null and the method returns.
        defaultRingtoneUrl = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (mMediaPlayer == null || defaultRingtoneUrl == null) {
            return;
        }
        mMediaPlayer.reset();
        try
        {
            mMediaPlayer.setDataSource(this, defaultRingtoneUrl);
        }
        catch (Exception e1)
        {
            Log.i("RemindListActivity", "PlayAlarm setDataSource -- Exception e1");
            return;
        }

        // Set before prepare(), as MediaPlayer requires; playing on the alarm stream ties loudness
        // to the alarm volume checked above.
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

        try
        {
            mMediaPlayer.prepare();
        }
        catch (Exception e)
        {
            Log.i("RemindListActivity", "PlayAlarm prepare -- Exception");
            return;
        }

        // The player lives only in this local variable; no field keeps a reference to it.
        mMediaPlayer.start();
    }

}
