/*
 * Keeps the away-mode state, partly in default shared preferences and partly in memory, behind one
 * instance per application context. getInstance returns that shared object, and releaseInstance
 * drops it so the next call builds a fresh one. Preferences hold the effective duration, the start
 * timestamps, the reply text and the contact type, so they survive a process restart. The
 * elapsed-seconds counter and the started flag are in-memory only. enterAwayMode and quitAwayMode
 * persist or clear the start time and broadcast the state change. checkIsAwayModeQuitNormal
 * compares the saved start time with both clocks.
 */
package com.lenovo.ideafriend.awaymode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.lenovo.ideafriend.R;

public class AwayModeSettings {

    private static final String TAG = "AwayModeSettings";
    /**
     * Static so getInstance can tell whether the cached instance was built for the current
     * application context.
     */
    private static Context mApplicationContext = null;
    private static AwayModeSettings mAwayModeSettings = null;
    private SharedPreferences mSp = null;
    
    /**
     * Duration in seconds; this cached copy is compared against the stored preference by
     * updateAwayModeTime, so it must only change alongside that check.
     */
    private int mAwayModeEffectiveTime = 2700;
    /**
     * In-memory only: counts seconds advanced by addAwayModeElapsedTime and is lost when the
     * instance is rebuilt.
     */
    private int mAwayModeTimeElapsed = 0;
    /**
     * Raised by updateAwayModeTime when the stored duration changed; callers read it with
     * isTimerReset and lower it with setTimerResetFlag.
     */
    private boolean mIsTimerReset = false;
    private boolean mIsAwayModeStart = false;
    
    private int mDefaultContactType = 1;
    
    /**
     * -1 means the system setting has not been read yet; getAwayModeSupportType replaces it once
     * and then caches it.
     */
    private int mAwayModeSupportType = -1;

    private AwayModeSettings (Context context) {
        mApplicationContext = context.getApplicationContext();
        mSp = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
    }
    
    /**
     * Builds a new instance when none exists or the application context differs, so that
     * instance's in-memory counters start again from zero; the warning is logged on first creation
     * too.
     */
    public static AwayModeSettings getInstance(Context context) {
        Context checkContext = context.getApplicationContext();
        if (null == mAwayModeSettings || mApplicationContext != checkContext) {
            Log.w(TAG, "mApplicationContext is not equal!");
            mAwayModeSettings = null;
            mAwayModeSettings = new AwayModeSettings(checkContext);
        }
        return mAwayModeSettings;
    }

    public void setAwayModeEffectiveTime(int seconds) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt("pref_key_away_mode_effective_time", seconds);
        editor.commit();
        mAwayModeEffectiveTime = seconds;
    }

    public int getAwayModeEffectiveTime() {
          // Also refreshes the cached copy, so calling this before updateAwayModeTime hides a
          // changed duration and no timer reset is flagged.
          mAwayModeEffectiveTime = mSp.getInt("pref_key_away_mode_effective_time", 2700);
          return mAwayModeEffectiveTime;
    }
    
    /**
     * Detects a duration changed elsewhere: e.g. cached 2700, stored 1800 leads to elapsed 0,
     * cached 1800 and the reset flag raised; equal values leave everything untouched.
     */
    public void updateAwayModeTime () {
        int newTime = mSp.getInt("pref_key_away_mode_effective_time", 2700);
        
        Log.i(TAG,"new Time="+newTime+" curTime="+mAwayModeEffectiveTime);

        if(newTime != mAwayModeEffectiveTime) {
            mAwayModeTimeElapsed = 0;
            mAwayModeEffectiveTime = newTime;
            mIsTimerReset = true;
            Log.i(TAG, "mAwayTimeElapsed=" + mAwayModeTimeElapsed);
        }
    }
    
    public boolean isTimerReset() {
        return mIsTimerReset;
    }
    
    public void setTimerResetFlag(boolean flag) {
        mIsTimerReset = flag;
    }
    
    /**
     * Saves both the boot-relative clock and wall-clock time so checkIsAwayModeQuitNormal can
     * cross-check them.
     */
    public void setCurTimeToStartTime () {
        long curTime = SystemClock.elapsedRealtime ();
        long curTimeUTC = System.currentTimeMillis();
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong("pref_key_away_mode_start_time", curTime);
        editor.putLong("pref_key_away_mode_start_time_utc", curTimeUTC);
        editor.commit();
    }
    
    public void clearAwayModeStartTime() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong("pref_key_away_mode_start_time", 0L);
        editor.putLong("pref_key_away_mode_start_time_utc", 0L);
        editor.commit();
    }
    
    public long getAwayModeStartTime() {
        long lastStartTime = mSp.getLong(
                        "pref_key_away_mode_start_time", 0L);
        return lastStartTime;
    }
    
    public long getAwayModeStartTimeUTC() {
        long lastStartTimeUTC = mSp.getLong(
                "pref_key_away_mode_start_time_utc", 0L);
        return lastStartTimeUTC;
    }
    
    /**
     * True when no start is recorded, or when either clock shows the session as over or shows a
     * negative gap. Example: start 1,000,000 ms elapsed, now 2,500,000 ms, both gaps 1500 s
     * against 2700 gives false. The result is false only while both gaps lie in 0 to
     * effectiveTime-1 seconds.
     */
    public boolean checkIsAwayModeQuitNormal() {
        long preStartTime = getAwayModeStartTime();
        long preStartTimeUTC = getAwayModeStartTimeUTC();
        long curTime = SystemClock.elapsedRealtime ();
        long curTimeUTC = System.currentTimeMillis();
        int timeGap = (int)(curTime - preStartTime) / 1000;
        int timeGapUTC = (int)(curTimeUTC - preStartTimeUTC) / 1000;
        int effectiveTime = mSp.getInt("pref_key_away_mode_effective_time", 2700);
        return (0L == preStartTime)
                || (0L == preStartTimeUTC)
                || (timeGap >= effectiveTime)
                || (timeGap < 0)
                || (timeGapUTC >= effectiveTime)
                || (timeGapUTC < 0);
    }
    
    public void resetAwayModeTime() {
        mAwayModeTimeElapsed = 0;
    }
    
    public void setAwayModeElapsedTime(int seconds) {
        mAwayModeTimeElapsed = seconds;
    }
    
    public int getAwayModeElapsedTime() {
        return mAwayModeTimeElapsed;
    }
    
    /**
     * Advances one second at a time and stops at the duration: with 2700, elapsed 2699 becomes
     * 2700 and returns true, and the next call returns false without changing anything.
     */
    public boolean addAwayModeElapsedTime() {
        boolean ret = false;
        if (mAwayModeTimeElapsed < mAwayModeEffectiveTime) {
             ++mAwayModeTimeElapsed;
             ret = true;
        }
        return ret;
    }
    
    /**
     * Clamps at zero; elapsed 100 of 2700 gives 2600.
     */
    public int getAwayRemainderTime() {
        return (mAwayModeTimeElapsed > mAwayModeEffectiveTime)
            ? 0 : (mAwayModeEffectiveTime - mAwayModeTimeElapsed);
    }
    
    public void setSmsReplyContent(int id, String content) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString("pref_key_away_sms_reply_content", content);
        editor.putInt("pref_key_away_mode_sms_content_res_id", id);
        editor.commit();
    }
    
    public String getDefaultSmsContent() {
        return mApplicationContext.getResources().getString(
                R.string.sms_reply_1);
    }
    
    /**
     * Re-resolves a resource-backed reply first so the stored text follows the current resources,
     * then appends a newline and the suffix string.
     */
    public String getSmsReplyContent () {
        updateSmsContent();
        String contentBody = mSp.getString(
                "pref_key_away_sms_reply_content", getDefaultSmsContent());
        String suffixString = mApplicationContext.getResources().getString(R.string.sms_reply_suffix);
        return contentBody + "\n" + suffixString;
    }
    
    public String getSmsReplyContentNoSuffix () {
        updateSmsContent();
        String contentBody = mSp.getString(
                "pref_key_away_sms_reply_content", getDefaultSmsContent());
        return contentBody;
    }
    
    /**
     * Fixed value; nothing is read from preferences.
     */
    public int getDelayAnswerTime() {
        int delayTime = 3;
        return (delayTime);
    }

    public void setVoiceRemindingFilePath(String path) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString("pref_key_away_voice_mail_reminding", path);
        editor.commit();
   }
    
    public String getVoiceRemindingFilePath() {
        String contentBody = mSp.getString(
                "pref_key_away_voice_mail_reminding", "");
        return contentBody;
    }
    
    public void setEffectiveContactType(int Type) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt("pref_key_away_select_contact", Type);
        editor.commit();
    }
    
    /**
     * Each call queries the contacts provider. A stored type 0 is rewritten to 1 and persisted
     * when the VIP group is missing, so the stored type is never left at 0 once this runs without
     * that group.
     */
    public int getEffectiveContactType() {
        int contactType = mSp.getInt(
                "pref_key_away_select_contact", mDefaultContactType);
        boolean result = AwayModeUtils.isContactVipGroupExist(mApplicationContext);
        // fall back when the VIP type is stored but the VIP group is gone
        if (!result && contactType == 0) {
            setEffectiveContactType( 1 );
            contactType = 1;
        }
            
        Log.d(TAG,"getEffectiveContactType " + contactType);
        return contactType;
    }
    
    /**
     * The contact type is used directly as an index into DEFAULT_CONTACT_TYPE_LIST.
     */
    public String getEffectiveContactTypeName() {
        int contacType = getEffectiveContactType();
        return mApplicationContext.getResources().getString(
                AwayModeGlobalVariable.DEFAULT_CONTACT_TYPE_LIST[contacType]);
    }
    
    /**
     * The preference is stored as a string and parsed; the default "0" yields 0.
     */
    public int getAwayModeRingerType() {
        String selectType = mSp.getString(
                "pref_away_mode_reminding",
                "0");
        int type = Integer.parseInt(selectType);
        return type;
    }
    
    /**
     * Maps the boolean to 0 for SMS reply and 1 otherwise, matching the argument convention of
     * setAutoReplyType.
     */
    public int getAutoReplyType() {
        boolean reply_sms = mSp.getBoolean("pref_key_away_sms_reply",
                true);
        return reply_sms ? 0 : 1;
    }
    
    /**
     * Writes both flags as exact opposites; 0 selects SMS reply and every other value selects
     * voice mail.
     */
    public void setAutoReplyType(int type) {
        SharedPreferences.Editor editor = mSp.edit();
        if (0 == type) {
            editor.putBoolean("pref_key_away_sms_reply", true);
            editor.putBoolean("pref_key_away_voice_mail", false);
        } else {
            editor.putBoolean("pref_key_away_sms_reply", false);
            editor.putBoolean("pref_key_away_voice_mail", true);
        }
        editor.commit();
    }
    
    public boolean isAwayModeStart() {
        return mIsAwayModeStart;
    }
    
    /**
     * Persists the start time before broadcasting, so receivers reacting to the broadcast already
     * see it; the in-memory flag is set last.
     */
    public void enterAwayMode () {
        setCurTimeToStartTime();
        sendAwayModeBroadcast(true);
        mIsAwayModeStart = true;
    }
    
    /**
     * Clearing the start time makes checkIsAwayModeQuitNormal return true afterwards.
     */
    public void quitAwayMode () {
        mIsAwayModeStart = false;
        clearAwayModeStartTime();
        sendAwayModeBroadcast(false);

    }
    
    public void sendAwayModeBroadcast(boolean state) {
        Intent intent = new Intent("com.lenovo.ideafriend.awaymode.action.STATE_CHANGE");
        intent.putExtra("AwayModeState", state);
        mApplicationContext.sendBroadcast(intent);
    }
    
    public void setSmsContentResId(int id) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt("pref_key_away_mode_sms_content_res_id", id);
        editor.commit();
    }
    
    public int getSmsContentResId() {
        int id = mSp.getInt(
                "pref_key_away_mode_sms_content_res_id", -1);
        return id;
    }
    
    /**
     * Only a positive stored resource id counts; the default -1 skips the refresh and keeps the
     * stored text. Both the text and the id are rewritten only when the resource text differs
     * ignoring case.
     */
    public void updateSmsContent () {
        
        int id = this.getSmsContentResId();
        if (id > 0) {
            String newSmsContent = mApplicationContext.getResources().getString(id);
            String oldSmsContent = mSp.getString(
                    "pref_key_away_sms_reply_content"
                    , getDefaultSmsContent());
            if (!newSmsContent.equalsIgnoreCase(oldSmsContent)) {
                setSmsReplyContent(id, newSmsContent);
            }
        }
    }
    
    /**
     * The context argument is only used for the first read; later calls return the cached value
     * even if the system setting changes.
     */
    public int getAwayModeSupportType(Context context) {
        if (-1 == mAwayModeSupportType) {
            mAwayModeSupportType = Settings.System.getInt(
                    context.getContentResolver(), "lenovoAwayModeSupportType", 0);
            Log.i(TAG,"getAwayModeSupportType type=" + mAwayModeSupportType);
        }
        return mAwayModeSupportType;
    }
    
    /**
     * Types 0 and 1 allow SMS reply and types 0 and 2 allow voice reply, so 0 (the default)
     * enables both.
     */
    public boolean isSupportSmsReply(Context context) {
        int type = getAwayModeSupportType(context);
        return (0 == type) || (1 == type);
    }
    
    public boolean isSupportVoiceReply(Context context) {
        int type = getAwayModeSupportType(context);
        return (0 == type) || (2 == type);
    }
    
    /**
     * Clears the static references only; holders of the old instance keep using it, while
     * getInstance builds a new one.
     */
    public void releaseInstance () {
        mApplicationContext = null;
        mAwayModeSettings = null;
    }
}
