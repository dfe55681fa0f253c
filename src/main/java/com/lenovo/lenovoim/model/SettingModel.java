/*
 * Stores per-account settings and sync markers in preferences. Each key is scoped to a phone
 * number by appending "-" and that number, so several accounts on one device keep separate values.
 * The typed put/get helpers at the bottom build that composite key, and every public setter
 * commits its edit at once. The login count is the only value stored without a phone suffix.
 * deleteLenovoimSettingFromDb clears a database table rather than preferences.
 */
package com.lenovo.lenovoim.model;

import android.text.TextUtils;

import com.lenovo.imsdk.work.ServerEvent;
import com.lenovo.lenovoim.model.bean.LenovoimSettings;
import com.lenovo.lenovoim.model.listener.SettingListener;

import java.util.ArrayList;

public class SettingModel extends BaseModel<SettingListener> {

	// server key
	public final String SERVER_KEY_SET_OFF_LINE_MSG = "1";
	public final String SERVER_KEY_SET_MEDIA_OFF_LINE_MSG = "2";
	public final String SERVER_KEY_SET_AUTO_DOWNLOAD_MEDIA = "3";
	public final String SERVER_KEY_SET_SHIELD_MASS_MESSAGE = "4";

	// local key
	public final String KEY_SET_OFF_LINE_MSG = "pref_key_im_set_off_line_msg";
	public final String KEY_SET_MEDIA_OFF_LINE_MSG = "pref_key_im_set_media_off_line_msg";
	public final String KEY_SET_AUTO_DOWNLOAD_MEDIA = "pref_key_im_set_auto_download_media";
	public final String KEY_SET_SHIELD_MASS_MESSAGE = "pref_key_im_set_shield_mass_message";

	public boolean switchSettingFail = false;

	public String phone = null;

	/**
	 * These private prefixes are always combined with DIVIDER and a phone number before use.
	 */
	private final String KEY_TIMESTAMP = "qma_time";
	/**
	 * DIVIDER serves two jobs: it separates a key from its phone, and it separates entries in the
	 * stored manager-phone list.
	 */
	private final String DIVIDER = "-";
	private final String KEY_PHONES = "qma_phones";
	private final String SP_SYNC_REGISTER_CONTACTS_TIMESTAMP = "sync_register_contacts";
	private final String KEY_SYSTEM_MESSAGE_TIMESTAMP = "sm_time";
	private String freeSmsNum = "im_free_sms_num";
	private String loginTimes = "im_times";

	public SettingModel() {
	}

	/**
	 * A value never stored reads as true. The media-offline and auto-download settings also
	 * default to true, while shield-mass-message defaults to false.
	 */
	public boolean isOffLineMsg(String phone) {
		return getBoolean(KEY_SET_OFF_LINE_MSG, phone, true);
	}

	/**
	 * Only the exact, case-sensitive string "true" stores true, so "TRUE" or "1" store false. A
	 * null argument throws NullPointerException. The other string overloads follow the same rule.
	 */
	public void setOffLineMsg(String phone, String isOffLineMsg) {
		if (isOffLineMsg.equals("true")) {
			setOffLineMsg(phone, true);
		} else {
			setOffLineMsg(phone, false);
		}
	}

	public void setOffLineMsg(String phone, boolean isOffLineMsg) {
		putBoolean(KEY_SET_OFF_LINE_MSG, phone, isOffLineMsg).commit();
	}

	public boolean isMediaOffLineMsg(String phone) {
		return getBoolean(KEY_SET_MEDIA_OFF_LINE_MSG, phone, true);
	}

	public void setMediaOffLineMsg(String phone, String isOffLineMsg) {
		if (isOffLineMsg.equals("true")) {
			setMediaOffLineMsg(phone, true);
		} else {
			setMediaOffLineMsg(phone, false);
		}
	}

	public void setMediaOffLineMsg(String phone, boolean isOffLineMsg) {
		putBoolean(KEY_SET_MEDIA_OFF_LINE_MSG, phone, isOffLineMsg).commit();
	}

	public boolean isAutoDownloadMedia(String phone) {
		return getBoolean(KEY_SET_AUTO_DOWNLOAD_MEDIA, phone, true);
	}

	public void setAutoDownloadMedia(String phone, boolean isAuto) {
		putBoolean(KEY_SET_AUTO_DOWNLOAD_MEDIA, phone, isAuto).commit();
	}

	public void setAutoDownloadMedia(String phone, String isAuto) {
		if (isAuto.equals("true")) {
			setAutoDownloadMedia(phone, true);
		} else {
			setAutoDownloadMedia(phone, false);
		}
	}

	public boolean isShieldMassMessage(String phone) {
		return getBoolean(KEY_SET_SHIELD_MASS_MESSAGE, phone, false);
	}

	public void setShieldMassMessage(String phone, boolean isShield) {
		putBoolean(KEY_SET_SHIELD_MASS_MESSAGE, phone, isShield).commit();
	}

	public void setShieldMassMessage(String phone, String isShield) {
		if (isShield.equals("true")) {
			setShieldMassMessage(phone, true);
		} else {
			setShieldMassMessage(phone, false);
		}
	}

	@Override
	public boolean interestServerMessage(ServerEvent serverEvent) {
		return false;
	}

	@Override
	public void onRecvServerMessage(String tpdu, ServerEvent event, Object data) {
	}

	public String getTimestamp(String phone) {
		return getString(KEY_TIMESTAMP, phone, null);
	}

	public void saveTimestamp(String phone, String timestamp) {
		putString(KEY_TIMESTAMP, phone, timestamp).commit();
	}

	/**
	 * Returns null, not an empty list, when nothing is stored. Otherwise it splits on "-": for
	 * example, "a-b" gives [a, b]. An entry that itself contained "-" comes back as two entries.
	 */
	public ArrayList<String> getManagerPhones(String phone) {
		ArrayList<String> phones = null;
		String str = getString(KEY_PHONES, phone, null);
		if (!TextUtils.isEmpty(str)) {
			phones = new ArrayList<String>();
			String[] values = str.split(DIVIDER);
			if (values != null && values.length > 0) {
				for (String v : values) {
					phones.add(v);
				}
			}
		}
		return phones;
	}

	/**
	 * A null or empty list returns without writing, so any previously saved list stays. For
	 * example, [a, b] builds "a-b-", and the trailing divider is then removed to give "a-b".
	 */
	public void saveManagerPhones(String phone, ArrayList<String> phones) {

		if (null == phones || phones.isEmpty())
			return;

		StringBuilder sb = new StringBuilder();
		for (String s : phones) {
			sb.append(s).append(DIVIDER);
		}
		// The list has at least one element here, so the builder always ends with a divider to
		// drop.
		sb.deleteCharAt(sb.length() - 1);

		putString(KEY_PHONES, phone, sb.toString()).commit();
	}

	/**
	 * 保存手机注册联系人同步的时间戳
	 */
	public void saveSyncTimestamp(String phone, String timestamp) {
		putString(SP_SYNC_REGISTER_CONTACTS_TIMESTAMP, phone, timestamp).commit();
	}

	public String getSyncTimestamp(String phone) {
		String timestamp = getString(SP_SYNC_REGISTER_CONTACTS_TIMESTAMP, phone, null);
		return timestamp;
	}

	/**
	 * 保存系统消息同步的时间戳
	 */
	public void saveSystemMessageTimestamp(String phone, String timestamp) {
		putString(KEY_SYSTEM_MESSAGE_TIMESTAMP, phone, timestamp).commit();
	}

	public String getSystemMessageTimestamp(String phone) {
		String timestamp = getString(KEY_SYSTEM_MESSAGE_TIMESTAMP, phone, null);
		return timestamp;
	}

	/**
	 * Returns 0 when no count has been saved for this phone.
	 */
	public int getFreeSmsNum(String phone) {
		return getInt(freeSmsNum, phone, 0);
	}

	public void setFreeSmsNum(String phone, int num) {
		putInt(freeSmsNum, phone, num).commit();
	}

	/**
	 * Uses the bare key with no phone suffix, so this count is shared by all accounts on the
	 * device.
	 */
	public int getLoginTimes() {
		return getSharedPref().getInt(loginTimes, 0);
	}

	public void setLoginTimes(int times) {
		getEditor().putInt(loginTimes, times).commit();
	}

	public void deleteLenovoimSettingFromDb() {
		getDbManager().delete(LenovoimSettings.class);
	}

	/**
	 * The put helpers return the pending editor, and nothing is written until the caller commits.
	 * For example, key "qma_time" with phone "123" becomes "qma_time-123".
	 */
	protected Editor putBoolean(String key, String phoneNum, boolean value) {
		return getEditor().putBoolean(key + DIVIDER + phoneNum, value);
	}

	protected Editor putString(String key, String phoneNum, String value) {
		return getEditor().putString(key + DIVIDER + phoneNum, value);
	}

	protected Editor putInt(String key, String phoneNum, int value) {
		return getEditor().putInt(key + DIVIDER + phoneNum, value);
	}

	protected Editor putLong(String key, String phoneNum, long value) {
		return getEditor().putLong(key + DIVIDER + phoneNum, value);
	}

	protected Editor putFloat(String key, String phoneNum, float value) {
		return getEditor().putFloat(key + DIVIDER + phoneNum, value);
	}

	/**
	 * In the get helpers, the third argument is the default returned when the composite key is
	 * absent.
	 */
	protected String getString(String key, String phoneNum, String value) {
		return getSharedPref().getString(key + DIVIDER + phoneNum, value);
	}

	protected int getInt(String key, String phoneNum, int value) {
		return getSharedPref().getInt(key + DIVIDER + phoneNum, value);
	}

	protected long getLong(String key, String phoneNum, long value) {
		return getSharedPref().getLong(key + DIVIDER + phoneNum, value);
	}

	protected float getFloat(String key, String phoneNum, float value) {
		return getSharedPref().getFloat(key + DIVIDER + phoneNum, value);
	}

	protected boolean getBoolean(String key, String phoneNum, boolean value) {
		return getSharedPref().getBoolean(key + DIVIDER + phoneNum, value);
	}

}
