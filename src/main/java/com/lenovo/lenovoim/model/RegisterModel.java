/*
 * Drives phone-number registration over HTTP. Each public request method builds a request object,
 * hands it to the shared HttpManager and returns the request's msgid so callers can match later
 * replies. Replies come back through onHttpRequestCallback, which passes most outcomes to every
 * registered RegisterListener together with that msgid. Successful quick registration and code
 * queries are not reported to listeners here. Instead, the returned phone and password go to the
 * LoginModel, which logs in on the SIM slot found from the ICCID. onInited must run before any
 * request method, because it creates and starts the HttpManager that destroy stops.
 */
package com.lenovo.lenovoim.model;

import android.text.TextUtils;

import com.lenovo.imclientlib.common.util.PhoneUtil;
import com.lenovo.imsdk.httpclient.message.HttpEventEnum;
import com.lenovo.imsdk.httpclient.message.HttpManager;
import com.lenovo.imsdk.httpclient.message.HttpRequestCallback;
import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyGetPhone;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyGetSp;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyGetWebPass;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyQueryCode;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyQuickRegister;
import com.lenovo.imsdk.httpclient.message.bean.send.BaseReq;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqGetPass;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqGetPhone;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqGetSp;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqGetWebPass;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqQueryCode;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqQuickRegister;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.imsdk.work.ClientAction;
import com.lenovo.imsdk.work.ServerEvent;
import com.lenovo.lenovoim.model.api.SimApi;
import com.lenovo.lenovoim.model.bean.UserInfo;
import com.lenovo.lenovoim.model.listener.RegisterListener;

public class RegisterModel extends BaseModel<RegisterListener> implements HttpRequestCallback {

	/**
	 * Stays null until onInited first runs. Later onInited calls reuse this instance and only
	 * restart it.
	 */
	private HttpManager mHttpManager;

	public RegisterModel() {
	}

	@Override
	protected void onInited() {
		super.onInited();

		// The null check keeps a repeated init from replacing a manager that may still hold queued
		// requests.
		if (mHttpManager == null) {
			mHttpManager = new HttpManager(this);
		}
		mHttpManager.startWork();
	}

	@Override
	public void destroy() {
		super.destroy();
		mHttpManager.stopWork();
	}

	/**
	 * Sends nothing and returns null when phoneNum is null or empty. Otherwise it returns the
	 * msgid read from the request after it is queued.
	 */
	public String netGetPass(String phoneNum) {
		String msgid = null;
		if (!TextUtils.isEmpty(phoneNum)) {
			ReqGetPass req = new ReqGetPass(null, phoneNum);
			mHttpManager.request(req);
			msgid = req.msgid;
		}

		return msgid;
	}

	/**
	 * There is no empty check here, unlike netGetPass, so the iccid is sent exactly as given.
	 */
	public String netGetWebPass(String iccid) {
		final ReqGetWebPass req = new ReqGetWebPass(null, iccid);
		mHttpManager.request(req);
		return req.msgid;
	}

	/**
	 * Picks the path from its inputs. Phone and iccid both present sends a quick register with the
	 * country prefix removed. An empty phone with an iccid queries the number and code by imsi and
	 * iccid. An empty iccid sends nothing and returns null. imsi is read only on the second path.
	 */
	public String registerAndLogin(String msgId, String imsi,
	        String iccid, String phone) {
		String msgid = null;
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(iccid)) {
			// quick register

			// 号码传单卡号码，去前缀再注册
			String regNum = PhoneUtil.removeChinaCode(phone);

			final ReqQuickRegister req = new ReqQuickRegister(msgId, regNum, iccid);
			mHttpManager.request(req);
			msgid = req.msgid;

		} else if (TextUtils.isEmpty(phone) && !TextUtils.isEmpty(iccid)) {
			// 通过imsi和iccid获取号码和密码
			ReqQueryCode req = new ReqQueryCode(msgId, imsi, iccid, null);
			mHttpManager.request(req);
			msgid = req.msgid;
		}
		return msgid;
	}

	/**
	 * getSp and getPhone both forward the caller's msgId into the request unchecked and return the
	 * request's msgid.
	 */
	public String getSp(String msgId, String iccid) {
		final ReqGetSp req = new ReqGetSp(msgId, iccid);
		mHttpManager.request(req);
		return req.msgid;
	}

	public String getPhone(String msgId, String mSpcode) {
		final ReqGetPhone req = new ReqGetPhone(msgId, mSpcode);
		mHttpManager.request(req);
		return req.msgid;
	}

	/**
	 * Declines every server-pushed event, which is why onRecvServerMessage is empty. This model
	 * reacts only to HTTP callbacks.
	 */
	@Override
	public boolean interestServerMessage(ServerEvent serverEvent) {
		return false;
	}

	@Override
	public void onRecvServerMessage(String msgId, ServerEvent event, Object data) {
	}

	/**
	 * Each notify helper calls listeners in list order. An exception from one listener leaves the
	 * remaining listeners unnotified.
	 */
	private void notifyGetPassOK(String msgId) {
		for (RegisterListener listener : mListeners) {
			listener.onGetPassOK(msgId);
		}
	}

	private void notifyGetPassFail(String msgId, BaseReply reply) {
		for (RegisterListener listener : mListeners) {
			listener.onGetPassFail(msgId, reply);
		}
	}

	private void notifyGetWebPassOK(String msgId, ReplyGetWebPass reply) {
		for (RegisterListener listener : mListeners) {
			listener.onGetWebPassOK(msgId, reply);
		}
	}

	private void notifyGetWebPassFail(String msgId, BaseReply reply) {
		for (RegisterListener listener : mListeners) {
			listener.onGetWebPassFail(msgId, reply);
		}
	}

	private void notifyQuickRegisterFail(String msgId, BaseReply reply) {
		for (RegisterListener listener : mListeners) {
			listener.onQuickRegisterFail(msgId, reply);
		}
	}

	private void notifyGetSpOk(String msgId, ReplyGetSp reply) {
		for (RegisterListener listener : mListeners) {
			listener.onGetSpOk(msgId, reply);
		}
	}

	private void notifyGetSpFail(String msgId, BaseReply reply) {
		for (RegisterListener listener : mListeners) {
			listener.onGetSpFail(msgId, reply);
		}
	}

	private void notifyGetPhoneOk(String msgId, ReqGetPhone request, ReplyGetPhone reply) {
		for (RegisterListener listener : mListeners) {
			listener.onGetPhoneOk(msgId, request, reply);
		}
	}

	private void notifyGetPhoneFail(String msgId, ReqGetPhone request, BaseReply reply) {
		for (RegisterListener listener : mListeners) {
			listener.onGetPhoneFail(msgId, request, reply);
		}
	}

	/**
	 * The LoginModel is fetched from ModelFactory with this model's context on every call rather
	 * than cached.
	 */
	private LoginModel getLoginModel() {
		return ModelFactory.getLoginModel(getContext());
	}

	@Override
	public void onHttpRequestCallback(HttpEventEnum event, BaseReq reqData, BaseReply data) {
		switch (event) {
			case GET_PASS_OK:
				notifyGetPassOK(data.msgId);
				break;

			case GET_PASS_FAIL:
				notifyGetPassFail(data.msgId, data);
				break;

			case GET_WEB_PASS_OK:
				ReplyGetWebPass reslt2 = (ReplyGetWebPass) data;
				notifyGetWebPassOK(reslt2.msgId, reslt2);
				break;

			case GET_WEB_PASS_FAIL:
				// Result 1019 is only logged extra. Listeners receive the failure in every case.
				if (data.result == 1019) {
					LogUtil.error(getClass(), "不支持接收sp下行短信的号段");
				}
				notifyGetWebPassFail(data.msgId, data);
				break;

			// On success the reply's phone and code log the user in straight away. The slot comes
			// from the request's imsi field, and the registration msgId is carried into the login.
			case QUICK_REGISTER_OK:
				ReplyQuickRegister reslt4 = (ReplyQuickRegister) data;
				String phone = reslt4.data.phone;
				String pass = reslt4.data.code;
				ReqQuickRegister rr = (ReqQuickRegister) reqData;
				String iccid = rr.imsi;

				int slot = SimApi.getSlotByIccid(iccid);
				getLoginModel().netLogin(reslt4.msgId, phone, pass, slot);
				break;

			case QUICK_REGISTER_FAIL:
				notifyQuickRegisterFail(data.msgId, data);
				break;

			// Uses the netLogin overload without a msgId, so this login is not tied to the query's
			// id. Its slot comes from the request's iccid.
			case QUERY_CODE_OK:
				ReplyQueryCode reslt6 = (ReplyQueryCode) data;
				String pass1 = reslt6.data.code;
				String phone1 = reslt6.data.phone;

				UserInfo user = new UserInfo();
				user.phone = phone1;
				user.pass = pass1;
				ReqQueryCode rq = (ReqQueryCode) reqData;
				String iccid1 = rq.iccid;
				int slot1 = SimApi.getSlotByIccid(iccid1);
				getLoginModel().netLogin(phone1, pass1, slot1);
				break;

			case GET_SP_OK:
				ReplyGetSp reslt7 = (ReplyGetSp) data;
				notifyGetSpOk(reslt7.msgId, reslt7);
				break;

			case GET_SP_FAIL:
				notifyGetSpFail(data.msgId, data);
				break;

			// The original request is passed along, so listeners can tell which sp code the reply
			// answers.
			case GET_PHONE_OK:
				ReqGetPhone request = (ReqGetPhone) reqData;
				ReplyGetPhone reslt9 = (ReplyGetPhone) data;
				notifyGetPhoneOk(reslt9.msgId, request, reslt9);
				break;
			case GET_PHONE_FAIL:
				request = (ReqGetPhone) reqData;
				notifyGetPhoneFail(data.msgId, request, data);
				break;
		}

	}

	/**
	 * No client actions are tracked: this always returns null, and isClientActionStarted always
	 * returns false.
	 */
	@Override
	public ClientAction getClientAction(String msgId) {
		return null;
	}

	@Override
	public boolean isClientActionStarted(String msgId) {
		return false;
	}

}
