/*
 * Keeps one local user record per SIM slot in a database table, sends setting, profile and
 * friend-recommendation requests to the server through the client action bound to a phone number,
 * and turns the server replies into database updates and listener callbacks. Each net* or
 * upload/edit call returns a message id, or null when nothing was sent, and the matching reply
 * later reaches onRecvServerMessage with that id, but only for events that interestServerMessage
 * accepts. Setting replies are passed on to the shared SettingModel, and recommended friends
 * replace their whole table. Logged-in users are also mirrored as Android accounts through
 * AccountManager.
 */
package com.lenovo.lenovoim.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyRecommentFriend;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplySwitchSetting;
import com.lenovo.imsdk.httpclient.message.bean.in.SRecommentFriend;
import com.lenovo.imsdk.httpclient.message.bean.in.SSetting;
import com.lenovo.imsdk.httpclient.message.bean.in.SUserIcon;
import com.lenovo.imsdk.util.CollectionUtil;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.imsdk.work.ClientAction;
import com.lenovo.imsdk.work.ClientActionException;
import com.lenovo.imsdk.work.ServerEvent;
import com.lenovo.lenovoim.LenovoimUtil;
import com.lenovo.lenovoim.model.api.SimApi;
import com.lenovo.lenovoim.model.bean.RecommentFriend;
import com.lenovo.lenovoim.model.bean.UserInfo;
import com.lenovo.lenovoim.model.listener.UserListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Listener type is UserListener, so every notify method below walks mListeners, inherited from
 * BaseModel, and calls one UserListener callback.
 */
public class UserModel extends BaseModel<UserListener> {

	/**
	 * Falls back to the phone number when the stored name is empty, so deleteUserInfo's blanked
	 * name still yields something to show. Null only when getUserInfoBySlot finds no single record
	 * for the slot.
	 */
	public String getUserNameBySlot(int slot) {
		UserInfo user = getUserInfoBySlot(slot);
		String name = null;
		if (user != null) {
			if (!TextUtils.isEmpty(user.name)) {
				name = user.name;
			} else {
				name = user.phone;
			}
		}
		return name;
	}

	public String getUserPhoneBySlot(int slot) {
		UserInfo user = getUserInfoBySlot(slot);
		String phone = null;
		if (user != null) {
			phone = user.phone;
		}
		return phone;
	}

	public String getUserSignature(int slot) {
		UserInfo user = getUserInfoBySlot(slot);
		String signature = null;
		if (user != null) {
			signature = user.signature;
		}
		return signature;
	}

	/**
	 * Null when the phone does not match exactly one row or the row has no icon stored.
	 */
	public String getUserIconByPhone(String phone) {
		String icon = null;
		UserInfo user = getUserInfoByPhone(phone);
		if (user != null) {
			icon = user.icon;
		}

		return icon;
	}

	/**
	 * Stays -1 when no unique record exists for the phone; otherwise the record's slot is turned
	 * into a SIM id by SimApi and narrowed to int.
	 */
	public int getSimIdByPhone(String phone) {
		int simId = -1;
		UserInfo user = getUserInfoByPhone(phone);
		if (user != null) {
			simId = (int) SimApi.getSimIdBySlot(user.slot);
		}

		return simId;
	}

	/**
	 * Two-step lookup: SIM id to slot through SimApi, then slot to the stored phone, so an unknown
	 * SIM id gives whatever slot SimApi returns for it.
	 */
	public String getUserPhoneBySimId(int simId) {
		int slot = SimApi.getSlotBySimId(simId);
		return getUserPhoneBySlot(slot);
	}

	/**
	 * Accepts only a single matching row: zero rows and duplicate rows both return null and both
	 * go through the same error log line.
	 */
	public UserInfo getUserInfoByPhone(String phone) {
		UserInfo user = null;
		ContentValues where = new ContentValues();
		where.put("phone", phone);
		List<UserInfo> users = getDbManager().query(UserInfo.class, where, null);
		if (users != null) {
			if (users.size() == 1) {
				user = users.get(0);
			} else {
				LogUtil.error(getClass(), "多个infos phone " + phone);
			}
		}

		return user;
	}

	/**
	 * 是否接受离线消息
	 * @param isOffLineMsg TRUE 为接收 FALSE 不接收
	 */
	public String netSetOffLineMsg(String phone, boolean isOffLineMsg) {
		// switchSetting takes the value as a string, so the boolean is sent as "true" or "false".
		if (isOffLineMsg) {
			return netSetOffLineMsg(phone, "true");
		} else {
			return netSetOffLineMsg(phone,"false");
		}
	}

	/**
	 * Returns null when the client action for this phone has not started or the call throws;
	 * otherwise the id that the later SWITCH_SETTING_OK or SWITCH_SETTING_FAIL reply carries.
	 */
	private String netSetOffLineMsg(String phone, String isOffLineMsg) {
		ClientAction clientAction;
		String msgId = null;
		try {
			if (isClientActionStarted(phone)) {
				clientAction = getClientAction(phone);
				msgId = clientAction.switchSetting(isOffLineMsg, getSettingModel().SERVER_KEY_SET_OFF_LINE_MSG);
			}
		} catch (ClientActionException e) {
			LogUtil.error(getClass(), "netSetOffLineMsg", e);
		}

		return msgId;
	}

	/**
	 * 是否接受媒体离线消息
	 * @param isMediaOffLineMsg TRUE 为接收 FALSE 不接收
	 */
	public String netSetMediaOffLineMsg(String phone,boolean isMediaOffLineMsg) {
		if (isMediaOffLineMsg) {
			return netSetMediaOffLineMsg(phone, "true");
		} else {
			return netSetMediaOffLineMsg(phone,"false");
		}
	}

	/**
	 * Same flow as the offline-message setting, but under the media offline-message server key.
	 */
	private String netSetMediaOffLineMsg(String phone, String isMediaOffLineMsg) {
		ClientAction clientAction;
		String msgId = null;
		try {
			if (isClientActionStarted(phone)) {
				clientAction = getClientAction(phone);
				msgId = clientAction.switchSetting(isMediaOffLineMsg, getSettingModel().SERVER_KEY_SET_MEDIA_OFF_LINE_MSG);
			}
		} catch (ClientActionException e) {
			LogUtil.error(getClass(), "netSetOffLineMsg", e);
		}

		return msgId;
	}

	/**
	 * 自动下载多媒体
	 * @param isAuto TRUE 为自动下载 FALSE 不自动下载
	 */
	public String netSetAutoDownload(String phone, boolean isAuto) {
		if (isAuto) {
			return netSetAutoDownload(phone, "true");
		} else {
			return netSetAutoDownload(phone,"false");
		}
	}

	/**
	 * Same flow under the auto-download-media server key; the reply's setting list is applied by
	 * setSetting.
	 */
	private String netSetAutoDownload(String phone, String isAuto) {
		ClientAction clientAction;
		String msgId = null;
		try {
			if (isClientActionStarted(phone)) {
				clientAction = getClientAction(phone);
				msgId = clientAction.switchSetting(isAuto, getSettingModel().SERVER_KEY_SET_AUTO_DOWNLOAD_MEDIA);
			}
		} catch (ClientActionException e) {
			LogUtil.error(getClass(), "netSetOffLineMsg", e);
		}

		return msgId;
	}

	/**
	 * 是否屏蔽群发消息
	 * @param isShield  TRUE 为屏蔽 FALSE 不屏蔽
	 */
	public String netSetShieldMassMessage(String phone, boolean isShield) {
		if (isShield) {
			return netSetShieldMassMessage(phone, "true");
		} else {
			return netSetShieldMassMessage(phone,"false");
		}
	}

	/**
	 * Same flow under the mass-message shield key.
	 */
	private String netSetShieldMassMessage(String phone, String setStatus) {
		ClientAction clientAction;
		String msgId = null;
		try {
			if (isClientActionStarted(phone)) {
				clientAction = getClientAction(phone);
				msgId = clientAction.switchSetting(setStatus, getSettingModel().SERVER_KEY_SET_SHIELD_MASS_MESSAGE);
			}
		} catch (ClientActionException e) {
			LogUtil.error(getClass(), "netSetShieldMassMessage", e);

		}

		return msgId;
	}

	/**
	 * Calls getClientAction without the isClientActionStarted check used by the setting methods,
	 * so only a ClientActionException stops it; in that case null is returned. A successful reply
	 * replaces the stored recommended-friend table.
	 */
	public String netRecommentFriend(String phone) {
		ClientAction clientAction;
		String msgId = null;
		try {
				clientAction = getClientAction(phone);
				msgId = clientAction.recommentFriend();
		} catch (ClientActionException e) {
			LogUtil.error(getClass(), "netRecommentFriend", e);
		}
		return msgId;
	}

	/**
	 * Requests every setting; the GET_SETTING_OK reply is applied through setSetting and clears
	 * the setting model's failure flag.
	 */
	public String netGetSeting(String phone) {
		ClientAction clientAction;
		String msgId = null;
		try {
			if (isClientActionStarted(phone)) {
				clientAction = getClientAction(phone);
				msgId = clientAction.getSetting();
			}
		} catch (ClientActionException e) {
			LogUtil.error(getClass(), "netGetSeting", e);
		}

		return msgId;

	}

	/**
	 * 上传个人信息
	 */
	public String netUploadPhoneInfo(String phone, int slot) {
		ClientAction clientAction;
		String msgId = null;
		SIMInfo simInfo = null;
		// Dual-card builds use the SIM in the given slot; otherwise the slot argument is ignored
		// and the first inserted SIM is used.
		if (IdeafriendAdapter.DUALCARD_SUPPORT) {
			simInfo = SimApi.getSimInfoBySlot(slot);
		} else {
			List<SIMInfo> simList = SimApi.getInsertedSimInfoList();
			if (!CollectionUtil.isEmpty(simList)) {
				simInfo = simList.get(0);
			}
		}
		// No SIM found means no request is sent and null is returned.
		if(simInfo == null) {
			return msgId;
		}
		
		try {
			if (isClientActionStarted(phone)) {
				clientAction = getClientAction(phone);
				// Sends the SIM's ICCID with the phone; the second argument is passed as null.
				msgId = clientAction.uploadPhoneInfo(phone, null, simInfo.mICCId);
			}
		} catch (ClientActionException e) {
			LogUtil.error(getClass(), "netUploadPhoneInfo", e);
		}

		return msgId;
	}

	public void deleteUserInfo(String phone) {
		deleteUserInfoFromDb(phone);
	}

	/**
	 * The row is kept and only pass, token and name are blanked, so getAllAvailableUser,
	 * getAvailableUser and removeNoUseAccount stop treating this phone as logged in.
	 */
	private void deleteUserInfoFromDb(String phone) {
		ContentValues cv = new ContentValues();
		cv.put("pass", "");
		cv.put("token", "");
		cv.put("name", "");
		ContentValues where = new ContentValues(1);
		where.put("phone", phone);
		getDbManager().update(UserInfo.class, cv, where);
	}

	/**
	 * Updates by phone, so every row holding that phone gets the new name.
	 */
	public void updateUserNameToDb(String phone, String name) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		ContentValues where = new ContentValues(1);
		where.put("phone", phone);
		getDbManager().update(UserInfo.class, cv, where);
	}

	/**
	 * Never returns null: an absent query result becomes an empty list, so callers can iterate
	 * directly.
	 */
	public List<UserInfo> getAllLoginUser() {
		List<UserInfo> users = getDbManager().query(UserInfo.class);
		if (users == null) {
			users = new ArrayList<UserInfo>();
		}
		return users;
	}

	/**
	 * A record counts as available only when its pass is non-empty, which is the same test used
	 * for "logged in" elsewhere in this class.
	 */
	public List<UserInfo> getAllAvailableUser() {
		List<UserInfo> users = getDbManager().query(UserInfo.class);
		List<UserInfo> availableUsers = new ArrayList<UserInfo>();
		if (users != null) {
			for (UserInfo user : users) {
				if (user != null && !TextUtils.isEmpty(user.pass)) {
					availableUsers.add(user);
				}
			}
		}
		return availableUsers;
	}

	/**
	 * Writes the slot and the SIM id SimApi currently reports for it, the SIM id stored as a
	 * string like the simid column read in saveUserToDb.
	 */
	public void bindSlot(String phone, int slot) {
		ContentValues where = new ContentValues(1);
		where.put("phone", phone);
		ContentValues cv = new ContentValues(2);
		cv.put("slot", slot);
		cv.put("simid", String.valueOf(SimApi.getSimIdBySlot(slot)));
		getDbManager().update(UserInfo.class, cv, where);
	}

	/**
	 * Returns the first record, in query order, with both phone and pass set, so with two
	 * logged-in slots the result depends on how the database orders rows.
	 */
	public UserInfo getAvailableUser() {
		List<UserInfo> userInfos = getAllLoginUser();
		if (userInfos != null) {
			for (UserInfo userInfo : userInfos) {
				if (userInfo != null && !TextUtils.isEmpty(userInfo.phone)
						&& !TextUtils.isEmpty(userInfo.pass)) {// 用户已被登录过
					return userInfo;
				}
			}
		}
		return null;
	}

	public String getAvailablePhone() {
		UserInfo userInfo = getAvailableUser();
		String phone = null;
		if (userInfo != null) {
			phone = userInfo.phone;
		}
		return phone;
	}

	/**
	 * Same single-row rule as getUserInfoByPhone; saveUserToDb deletes by slot before inserting,
	 * which keeps one row per slot.
	 */
	public UserInfo getUserInfoBySlot(int slot) {
		UserInfo user = null;
		ContentValues where = new ContentValues();
		where.put("slot", slot);
		List<UserInfo> users = getDbManager().query(UserInfo.class, where, null);
		if (users != null) {
			if (users.size() == 1) {
				user = users.get(0);
			} else {
				LogUtil.error(getClass(), "怎么不只一个？ why？");
			}
		}

		return user;
	}

	public void updateUserSignatureToDb(String phone, String signature) {
		ContentValues cv = new ContentValues();
		cv.put("signature", signature);
		ContentValues where = new ContentValues(1);
		where.put("phone", phone);
		getDbManager().update(UserInfo.class, cv, where);
	}

	public void updatePassToDb(String phone, String pass) {
		ContentValues cv = new ContentValues();
		cv.put("pass", pass);
		ContentValues where = new ContentValues(1);
		where.put("phone", phone);
		getDbManager().update(UserInfo.class, cv, where);
	}
	
	/**
	 * Normalises the record's slot, simid and iccid and then replaces whatever row held that slot.
	 * Null input does nothing and throws nothing.
	 */
	public void saveUserToDb(UserInfo user) throws UserException {
		if(user == null) {
			return;
		}

		if (IdeafriendAdapter.DUALCARD_SUPPORT) {
			// A user already placed in slot 0 or 1 drops stale rows for the same phone in the
			// other slot whose pass is empty, so a logged-out copy does not linger there.
			if (user.slot == 0 || user.slot == 1) {
				List<UserInfo> userInfos = getDbManager().query(UserInfo.class);
				if (!CollectionUtil.isEmpty(userInfos)) {
					for (UserInfo tempUser : userInfos) {
						if (tempUser != null && tempUser.phone.equals(user.phone) && TextUtils.isEmpty(tempUser.pass)
								&& tempUser.slot != user.slot) {
							ContentValues where = new ContentValues();
							where.put("phone", tempUser.phone);
							where.put("slot", tempUser.slot);
							getDbManager().delete(UserInfo.class, where);
						}
					}
				}
			} else {
				// Any other slot value is replaced by the slot of an existing logged-in record for
				// the phone; e.g. slot -1 with a logged-in row in slot 1 becomes 1, while with no
				// such row it stays -1 and the check below throws.
				UserInfo tempUser = this.getUserInfoByPhone(user.phone);
				if (tempUser != null && !TextUtils.isEmpty(tempUser.phone) && !TextUtils.isEmpty(tempUser.pass)) {
					user.slot = tempUser.slot;
				}
			}
		} else {
			// Single-card builds always store the user under SimApi.SLOT1, whatever slot was
			// passed in.
			user.slot = SimApi.SLOT1;
		}
		
		// Enforces the 0-or-1 slot range after normalisation; the exception stops the method
		// before any delete or insert.
		if (user.slot != 0 && user.slot != 1) {
			throw new UserException("the slot must 0 or 1, this slot is " + user.slot);
		}
		// Empty simid is filled from the slot's current SIM id.
		if (TextUtils.isEmpty(user.simid)) {
			user.simid = String.valueOf(SimApi.getSimIdBySlot(user.slot));
		}
		// Empty iccid is taken from an existing logged-in record for the phone, so re-saving keeps
		// the stored card identity; otherwise it is read from the SIM now in the slot.
		if (TextUtils.isEmpty(user.iccid)) {
			UserInfo tempUser = this.getUserInfoByPhone(user.phone);
			if (tempUser != null && !TextUtils.isEmpty(tempUser.pass)) {
				user.iccid = tempUser.iccid;
			} else {
				user.iccid = SimApi.getIccidBySlot(user.slot);
			}
		}
		
		// Must run before the insert: it removes every row in this slot, including a previous row
		// for the same phone, so the insert does not leave two records for the slot.
		deleteUserFromDb(user.slot);//根据卡槽删除其他用户的信息。

		getDbManager().insert(user);
	}

	/**
	 * Looks only at accounts of the type string used throughout this class and matches the account
	 * name against the phone exactly.
	 */
	public boolean isSyncAccount(String phone) {
		AccountManager accountManager = AccountManager.get(getContext());
		Account[] accounts = accountManager.getAccountsByType("com.lenovo");
		if (accounts != null) {
			for (Account account : accounts) {
				if (account.name.equals(phone)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Needs a stored record for the phone, since its pass becomes the account password. A new
	 * account is added with automatic contacts sync turned off; an existing one only gets its
	 * password refreshed.
	 */
	public void addSyncAccount(String phone) {
		AccountManager accountManager = AccountManager.get(getContext());
		UserInfo user = getUserInfoByPhone(phone);
		if (user != null) {
			String accountName = user.phone;
			boolean addAccount = true;
			Account[] accounts = accountManager.getAccountsByType("com.lenovo");
			// When getAccountsByType returns null, no account is added or updated.
			if (accounts != null) {
				for (Account account : accounts) {
					if (account.name.equals(accountName)) {
						addAccount = false;
					}
				}

				Account account = new Account(accountName, "com.lenovo");
				// Any failure from AccountManager is logged and swallowed, so callers get no
				// signal.
				try {
					if (addAccount) {
						accountManager.addAccountExplicitly(account, user.pass, null);
						ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false);
					} else {
						accountManager.setPassword(account, user.pass);
					}
				} catch (Exception e) {
					LogUtil.stack(getClass(), e.toString());
				}
			}
		}

	}

	/**
	 * Builds the set of logged-in phones (phone and pass both set) and removes every account of
	 * this type whose name is not in it; with no logged-in users, all such accounts are removed.
	 */
	public void removeNoUseAccount() {
		List<UserInfo> userInfos = getAllLoginUser();
		HashSet<String> allUserName = new HashSet<String>();
		if (!CollectionUtil.isEmpty(userInfos)) {
			for (UserInfo userInfo : userInfos) {
				if (userInfo != null && !TextUtils.isEmpty(userInfo.phone) && !TextUtils.isEmpty(userInfo.pass)) {
					allUserName.add(userInfo.phone);
				}
			}
		}

		AccountManager accountManager = AccountManager.get(getContext());
		Account[] accounts = accountManager.getAccountsByType("com.lenovo");
		if (accounts != null) {
			for (Account account : accounts) {
				if (account != null && !allUserName.contains(account.name)) {
					// Removal is asynchronous; the Handler on the main looper is where
					// AccountManager delivers its callback, and no callback is given.
					accountManager.removeAccount(account, null, new Handler(getContext().getMainLooper()));
					LogUtil.log(getClass(), "removeNoUseAccount " + account.name);
				}
			}
		}
	}

	/**
	 * Removes every account of this type named after the phone, with a Handler bound to the
	 * calling thread's looper.
	 */
	public void deleteSyncAccount(String phone) {
		AccountManager accountManager = AccountManager.get(getContext());
		Account[] accounts = accountManager.getAccountsByType("com.lenovo");
		for (Account account : accounts) {
			if (account.name.equals(phone)) {
				accountManager.removeAccount(account, null, new Handler());
			}
		}
	}

	/**
	 * Deletes all rows for the slot regardless of phone.
	 */
	private void deleteUserFromDb(int slot) {
		ContentValues where = new ContentValues(1);
		where.put("slot", slot);
		getDbManager().delete(UserInfo.class, where);
	}

	/**
	 * Clears the whole user table.
	 */
	public void deleteUserFromDb() {
		getDbManager().delete(UserInfo.class);
	}

	// =========================推荐好友=====================//
	private void insertRecommentFriend(RecommentFriend friend) {
		getDbManager().insert(friend);
	}

	/**
	 * Empties the whole recommended-friend table; called just before a fresh server list is
	 * inserted.
	 */
	private void deleteRecommentFriend() {
		getDbManager().delete(RecommentFriend.class);
	}

	public List<RecommentFriend> getRecommentFriend() {
		List<RecommentFriend> friends = getDbManager().query(RecommentFriend.class);
		return friends;
	}

	@Override
	public boolean interestServerMessage(ServerEvent message) {
		boolean can = false;

		if (message == ServerEvent.EDIT_USER_INFO_OK || message == ServerEvent.EDIT_USER_INFO_FAIL
				|| message == ServerEvent.SWITCH_SETTING_OK || message == ServerEvent.SWITCH_SETTING_FAIL
				|| message == ServerEvent.GET_SETTING_OK || message == ServerEvent.GET_SETTING_FAIL
				|| message == ServerEvent.RECOMMENT_FRIEND_OK || message == ServerEvent.RECOMMENT_FRIEND_FAIL
				|| message == ServerEvent.UPLOAD_USER_ICON_OK || message == ServerEvent.UPLOAD_USER_ICON_FAIL
				|| message == ServerEvent.UPLOAD_PHONE_INFO_OK || message == ServerEvent.UPLOAD_PHONE_INFO_FAIL) {
			can = true;
		}

		return can;
	}

	@Override
	public void onRecvServerMessage(String phone, ServerEvent event, Object reply) {
		BaseReply baseReply = null;
		switch (event) {
		case SWITCH_SETTING_OK:
			ReplySwitchSetting switchSettingReply = (ReplySwitchSetting) reply;
			setSetting(phone,switchSettingReply.data);
			notifySwitchSettingOK(switchSettingReply.msgId);
			break;
		case SWITCH_SETTING_FAIL:
			baseReply = (BaseReply) reply;
			notifySwitchSettingFail(baseReply.msgId, baseReply);
			// Records on the shared setting model that a switch failed and for which phone; a
			// later GET_SETTING_OK clears the flag.
			getSettingModel().switchSettingFail = true;
			getSettingModel().phone = phone;
			break;
		case GET_SETTING_OK:
			switchSettingReply = (ReplySwitchSetting) reply;
			setSetting(phone,switchSettingReply.data);
			getSettingModel().switchSettingFail = false;
			// Listeners are told through onSwitchSettingOK, the same callback as a switch success,
			// so they tell them apart only by message id.
			notifyGetSettingOK(switchSettingReply.msgId);
			break;
		case GET_SETTING_FAIL:
			baseReply = (BaseReply) reply;
			notifyGetSettingFail(baseReply.msgId, baseReply);
			break;
		case EDIT_USER_INFO_OK:
			baseReply = (BaseReply) reply;
			notifyEditUserInfoOK(baseReply.msgId);
			break;
		case EDIT_USER_INFO_FAIL:
			baseReply = (BaseReply) reply;
			notifyEditUserInfoFail(baseReply.msgId, baseReply);
			break;
		case RECOMMENT_FRIEND_OK:
			ReplyRecommentFriend replyRecommentFriend = (ReplyRecommentFriend) reply;
			// When the reply has no data, the stored friends are kept as they were and listeners
			// are still notified with the reply.
			if (replyRecommentFriend.data != null) {
				deleteRecommentFriend();
				// Each server entry is copied field by field into a local row, the server uid
				// going into account.
				for (SRecommentFriend sFriend : replyRecommentFriend.data) {
					RecommentFriend friend = new RecommentFriend();
					friend.account = sFriend.uid;
					friend.phone = sFriend.phone;
					friend.name = sFriend.name;
					friend.correlation = sFriend.correlation;
					insertRecommentFriend(friend);
				}
			}
			notifyRecommnetFriendOK(replyRecommentFriend.msgId, replyRecommentFriend);
			break;
		case RECOMMENT_FRIEND_FAIL:
			baseReply = (BaseReply) reply;
			notifyRecommnetFriendInfoFail(baseReply.msgId, baseReply);
			break;
		case UPLOAD_USER_ICON_OK:
			baseReply = (BaseReply) reply;
			notifyUploadUserIconOK(baseReply.msgId);
			break;
		case UPLOAD_USER_ICON_FAIL:
			baseReply = (BaseReply) reply;
			notifyUploadUserIconFail(baseReply.msgId, baseReply);
			break;

		default:
			break;
		}
	}

	/**
	 * Matches each entry's setting name against the four server keys of the setting model and
	 * stores the value for this phone; entries with any other name are skipped. The list must not
	 * be null.
	 */
	public void setSetting(String phone,ArrayList<SSetting> setting) {
		for (SSetting settings : setting) {
			if (settings.setting.equals(getSettingModel().SERVER_KEY_SET_OFF_LINE_MSG)) {
				getSettingModel().setOffLineMsg(phone,settings.value);
				
			} else if (settings.setting.equals(getSettingModel().SERVER_KEY_SET_MEDIA_OFF_LINE_MSG)) {
				getSettingModel().setMediaOffLineMsg(phone, settings.value);
				
			} else if (settings.setting.equals(getSettingModel().SERVER_KEY_SET_AUTO_DOWNLOAD_MEDIA)) {
				getSettingModel().setAutoDownloadMedia(phone, settings.value);
				
			} else if (settings.setting.equals(getSettingModel().SERVER_KEY_SET_SHIELD_MASS_MESSAGE)) {
				getSettingModel().setShieldMassMessage(phone,settings.value);
				
			}
		}
	}

	/**
	 * Listeners run synchronously in list order on the thread that delivered the server message.
	 */
	public void notifySwitchSettingOK(String msgId) {
		for (UserListener listener : mListeners) {
			listener.onSwitchSettingOK(msgId);
		}
	}

	public void notifySwitchSettingFail(String msgId, BaseReply reply) {
		for (UserListener listener : mListeners) {
			listener.onSwitchSettingFail(msgId, reply);
		}
	}

	/**
	 * Reports a get-setting success through onSwitchSettingOK, as the settings listeners read are
	 * the same for both requests.
	 */
	public void notifyGetSettingOK(String msgId) {
		for (UserListener listener : mListeners) {
			listener.onSwitchSettingOK(msgId);
		}
	}

	public void notifyGetSettingFail(String msgId, BaseReply reply) {
		for (UserListener listener : mListeners) {
			listener.onGetSettingFail(msgId, reply);
		}
	}

	private void notifyEditUserInfoOK(String msgId) {
		for (UserListener listener : mListeners) {
			listener.onEditUserInfoOK(msgId);
		}
	}

	private void notifyEditUserInfoFail(String msgId, BaseReply reply) {
		for (UserListener listener : mListeners) {
			listener.onEditUserInfoFail(msgId, reply);
		}
	}

	private void notifyUploadUserIconOK(String msgId) {
		for (UserListener listener : mListeners) {
			listener.onUploadUserIconOK(msgId);
		}
	}

	private void notifyUploadUserIconFail(String msgId, BaseReply reply) {
		for (UserListener listener : mListeners) {
			listener.onUploadUserIconFail(msgId, reply);
		}
	}

	private void notifyRecommnetFriendOK(String msgId, ReplyRecommentFriend reply) {
		for (UserListener listener : mListeners) {
			listener.onRecommentFriendOk(msgId, reply);
		}
	}

	private void notifyRecommnetFriendInfoFail(String msgId, BaseReply reply) {
		for (UserListener listener : mListeners) {
			listener.onRecommentFriendFail(msgId, reply);
		}
	}

	/**
	 * Unlike the net* methods, a ClientActionException reaches the caller; the returned id matches
	 * the later EDIT_USER_INFO reply.
	 */
	public String editUserInfo(String phone, String nickName, String signature) throws ClientActionException {
		return getClientAction(phone).editUserInfo(nickName, signature);
	}

	/**
	 * Upload failures from the client action reach the caller; the result arrives later as an
	 * UPLOAD_USER_ICON event.
	 */
	public String uploadUserIcon(String phone, File file, String fileName, String mimeType)
			throws ClientActionException {
		return getClientAction(phone).uploadUserIcon(file, fileName, mimeType);
	}

	/**
	 * Downloads into the fixed per-phone path from getUserIconPath, overwriting any earlier icon
	 * for that phone. A null URL or a ClientActionException returns null.
	 */
	public String downloadUserIcon(String userPhone, String url) {
		String path = getUserIconPath(userPhone);
		String msgId = null;
		try {
			if (url != null) {
				msgId = getClientAction(userPhone).downloadMedia(url, path, null);
			}
		} catch (ClientActionException e) {
			e.printStackTrace();
		}
		return msgId;
	}

	/**
	 * Picks an icon location by device density from entries keyed by height: 100 goes to high and
	 * 60 to low, other heights are ignored, and a later entry of the same height overwrites an
	 * earlier one. Example: entries 60→a and 100→b give a on mdpi or hdpi and b on any other
	 * density; a missing size yields null.
	 */
	public String getUserIconUrl(ArrayList<SUserIcon> url) {
		String icon = null;
		if (CollectionUtil.isEmpty(url)) {
			return icon;
		}
		String high = null;// 高分辨率
		String low = null;// 低分辨率
		for (SUserIcon localUrl : url) {
			if (localUrl != null) {
				if (Integer.valueOf(localUrl.height) == 100) {
					high = localUrl.location;
				}
				if (Integer.valueOf(localUrl.height) == 60) {
					low = localUrl.location;
				}
			}
		}

		String dpi = LenovoimUtil.getDeviceDpi(getContext());
		if (dpi.equals("mdpi") || dpi.equals("hdpi")) {
			icon = low;
		} else {
			icon = high;
		}

		return icon;
	}

	/**
	 * Fetched from ModelFactory on each call rather than held in a field, so the same shared
	 * setting model is both written here and read by the settings code.
	 */
	private SettingModel getSettingModel() {
		return ModelFactory.getSettingModel(getContext());
	}

	/**
	 * One file per phone in the app image directory, e.g. phone 123 gives imageDir/123.jpg, so
	 * each new download replaces the last.
	 */
	public String getUserIconPath(String userPhone) {
		String path = getAppDir().getImageDir() + "/" + userPhone + ".jpg";
		return path;
	}
}
