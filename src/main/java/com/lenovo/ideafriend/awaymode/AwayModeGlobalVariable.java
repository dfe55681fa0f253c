/*
 * Shared constants for away mode. They cover integer codes for ringer modes, effective contact
 * groups and reply support types, default and limit values, string resource lists, storage paths,
 * preference keys, broadcast actions, request codes and handler message codes. Only the two
 * storage paths are computed; they read the external storage directory when the class is
 * initialised.
 */
package com.lenovo.ideafriend.awaymode;

import android.os.Environment;

import com.lenovo.ideafriend.R;

public class AwayModeGlobalVariable {

        /**
         * Ringer mode codes 0 to 3; they are compared as plain ints, so each value must stay
         * distinct.
         */
        public static final int AWAY_MODE_RINGER_MODE_SILENCE = 0;
        public static final int AWAY_MODE_RINGER_MODE_RINGING = 1;
        public static final int AWAY_MODE_RINGER_MODE_VIBRATION = 2;
        public static final int AWAY_MODE_RINGER_MODE_RING_AND_VIB = 3;

        /**
         * Effective contact type codes 0 to 3, switched on by AwayModeContentProvider. Their order
         * lines up with the labels in DEFAULT_CONTACT_TYPE_LIST, so code i matches entry i.
         */
        public static final int AWAY_MODE_EFFECTIVE_TYPE_VIP = 0;
        public static final int AWAY_MODE_EFFECTIVE_TYPE_CONTACTS = 1;
        public static final int AWAY_MODE_EFFECTIVE_TYPE_EVERYONE = 2;
        public static final int AWAY_MODE_EFFECTIVE_TYPE_CUSTOM		  = 3;

        /**
         * Reply support types, with -1 marking no valid type.
         */
        public static final int AWAY_MODE_SUPPORT_TYPE_INVALID = -1;
        public static final int AWAY_MODE_SUPPORT_TYPE_ALL = 0;
        public static final int AWAY_MODE_SUPPORT_TYPE_SMS = 1;
        public static final int AWAY_MODE_SUPPORT_TYPE_VOICE = 2;


    /**
     * The default is 60*45 = 2700, bounded by 60*5 = 300 and 60*60 = 3600 in the same unit, so the
     * default lies inside the range.
     */
    public static final int DEFAULT_AWAY_TIME = 60 * 45;
        public static final int DEFAULT_AWAY_TIME_MAX = 60 * 60;
        public static final int DEFAULT_AWAY_TIME_MIN = 60 * 5;
        public static final int DEFAULT_DELAY_ANSWER_TIME = 3;
        /**
         * Limits on the number and length of SMS replies and on voice file name length.
         */
        public static final int SMS_NUM_LIMIT = 7;
        public static final int SMS_LEN_LIMIT = 40;
        public static final int VOICE_FILE_NAME_LEN_LIMIT = 30;

        /**
         * Label resources in the order of the effective contact type codes; reordering one list
         * without the other mismatches labels and codes.
         */
        public static final int[] DEFAULT_CONTACT_TYPE_LIST = {
                R.string.away_mode_effective_call_number_VIP,
                R.string.people,
                R.string.away_mode_effective_call_number_everyone,
                R.string.away_mode_effective_call_number_custom };

        public static final int[] DEFAULT_SMS_CONTENT_RES_LIST = {
                R.string.sms_reply_1, 
                R.string.sms_reply_2,
                R.string.sms_reply_3 };
        /**
         * Derived from the array length, so it is 3 now and follows any change to the reply list.
         */
        public static final int DEFAULT_SMS_NUM = DEFAULT_SMS_CONTENT_RES_LIST.length;
        /**
         * Request codes 1 to 6 must stay distinct so that returned results can be told apart.
         */
        public static final int REQUEST_AWAY_MODE_PREFERENCE_ID = 1;
        public static final int REQUEST_AWAY_MODE_VOICE_SELECTOR_ID = 2;
        public static final int REQUEST_AWAY_MODE_ADD_VOICE_ID = 3;
        public static final int REQUEST_AWAY_MODE_SMS_SELECTOR_ID = 4;
        public static final int REQUEST_AWAY_MODE_CONTACT_TYPE_SELECTOR_ID = 5;
        public static final int REQUEST_AWAY_MODE_CUSTOM_CONTACT_SELECTOR_ID = 6;


		public static final String VOICE_FILE_EXT = "amr";
		/**
		 * Both paths are built once at class load from the external storage root. The reminding
		 * folder has a dot-prefixed name, which Unix-style listings treat as hidden.
		 */
		public static final String VOICE_REMINDING_DEFAUTL_PATH = Environment
				.getExternalStorageDirectory() + "/AwayMode/.VoiceReminding";
		public static final String VOICE_MAIL_DEFAUTL_PATH = Environment
				.getExternalStorageDirectory() + "/AwayMode/VoiceMail";

        public static final String SETTINGS_FILE_NAME = "AwayModeSetting";
        public static final String AWAY_MODE_STATE = "AwayModeState";
        public static final String AWAY_MODE_RINGER_MODE = "AwayModeRingerMode";
        public static final String AWAY_MODE_ACTION_STATE_CHANGE = "com.lenovo.ideafriend.awaymode.action.STATE_CHANGE";
        public static final String AWAY_MODE_ACTION_RINGER_MODE_CHANGE = "com.lenovo.ideafriend.awaymode.action.RINGER_MODE_CHANGE";
        /**
         * Platform action strings written as literals; they equal the framework's screen on,
         * screen off, ringer mode changed and phone state actions.
         */
        public static final String ACTION_SCREEN_ON = "android.intent.action.SCREEN_ON";
        public static final String ACTION_SCREEN_OFF = "android.intent.action.SCREEN_OFF";
        public static final String RINGER_MODE_CHANGED = "android.media.RINGER_MODE_CHANGED";
        public static final String PHONE_STATE = "android.intent.action.PHONE_STATE";
        public static final String PREF_KEY_AWAY_MODE_AUTO_REPLY = "pref_key_away_auto_reply";
        public static final String PREF_KEY_AWAY_MODE_SMS_REPLY = "pref_key_away_sms_reply";
        public static final String PREF_KEY_AWAY_MODE_SMS_REPLY_CONTENT = "pref_key_away_sms_reply_content";
        public static final String PREF_KEY_AWAY_MODE_SMS_CONTENT_RES_ID = "pref_key_away_mode_sms_content_res_id";
        public static final String PREF_KEY_AWAY_MODE_VOICE_MAIL = "pref_key_away_voice_mail";

        public static final String PREF_KEY_AWAY_MODE_REMINDING = "pref_away_mode_reminding";
        public static final String PREF_KEY_AWAY_MODE_VOICE_MAIL_REMINDING = "pref_key_away_voice_mail_reminding";
        public static final String PREF_KEY_AWAY_MODE_EFFECTIVE_TIME = "pref_key_away_mode_effective_time";
        public static final String PREF_KEY_AWAY_MODE_SELECT_CONTACT = "pref_key_away_select_contact";
        public static final String PREF_KEY_AWAY_MODE_START_TIME = "pref_key_away_mode_start_time";
        public static final String PREF_KEY_AWAY_MODE_START_TIME_UTC = "pref_key_away_mode_start_time_utc";
        public static final String PREF_KEY_AWAY_MODE_PRE_RINGER_MODE = "pref_key_away_mode_pre_ringer_mode";

        
        public static final int DEFAULT_BACKGROUND_DETECT_INTERVAL = 1000;
        public static final int DEFAULT_TIMER_INTERVAL = 1000;
        /**
         * Handler message codes 1 to 8; the what field alone selects the action, so the codes must
         * be unique.
         */
        public static final int MSG_UPDATE_TIME = 1;
        public static final int MSG_TIMER_OUT = 2;
        public static final int MSG_HANDLE_PHONE_STATE_CHANGE = 3;
        public static final int MSG_HANDLE_RINGER_MODE_CHANGE = 4;
        public static final int MSG_AWAY_MODE_QUIT = 5;
        public static final int MSG_HANDLE_UPDATE_VOICE_MSG_HINT = 6;
        public static final int MSG_HANDLE_SCREEN_ON = 7;
        public static final int MSG_HANDLE_SCREEN_OFF = 8;



}
