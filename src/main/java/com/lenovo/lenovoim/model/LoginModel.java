/*
 * Drives login for each phone's client action and reacts to the server's login events. netLogin
 * starts the phone's client action if needed, sends the login and records in mSlot which SIM slot
 * each outgoing message id belongs to. When LOGIN_OK arrives, onRecvServerMessage takes the slot
 * back out by the reply's msgId, builds and saves a UserInfo, and tells the registered
 * LoginListeners. LOGIN_FAIL and UNBIND are only forwarded to listeners, while the process*
 * methods open tip dialogs or start the syncing that follows a login. exitLogin undoes a login by
 * clearing stored user, sync and contact data and then stopping that phone's client action.
 */
package com.lenovo.lenovoim.model;

import android.content.Intent;
import android.text.TextUtils;

import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyLogin;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyRecommentFriend;
import com.lenovo.imsdk.httpclient.message.bean.in.SSetting;
import com.lenovo.imsdk.httpclient.message.bean.in.SUserIcon;
import com.lenovo.imsdk.httpclient.message.bean.send.ReqLogin;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.imsdk.util.NetworkUtil;
import com.lenovo.imsdk.work.ClientActionException;
import com.lenovo.imsdk.work.LoginedException;
import com.lenovo.imsdk.work.ServerEvent;
import com.lenovo.imsdk.work.bean.Unbind;
import com.lenovo.lenovoim.OtherAppLoginTipDialog;
import com.lenovo.lenovoim.OtherPhoneLoginTipDialog;
import com.lenovo.lenovoim.PhoneNumActivity;
import com.lenovo.lenovoim.ReAuthTipDialog;
import com.lenovo.lenovoim.RecommentFriendDialog;
import com.lenovo.lenovoim.model.api.SimApi;
import com.lenovo.lenovoim.model.bean.UserInfo;
import com.lenovo.lenovoim.model.listener.IMListener;
import com.lenovo.lenovoim.model.listener.LoginListener;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginModel extends BaseModel<LoginListener> {
    private final String TAG = LoginModel.class.getSimpleName();
    /**
     * Maps a login message id to the SIM slot it was sent for. An entry is added when a login is
     * sent and removed only when a LOGIN_OK reply carrying the same msgId is handled.
     */
    private HashMap<String,Integer> mSlot = new HashMap<String,Integer>();

    /**
     * Returns the message id of the login request, or null when the network is down or both login
     * attempts throw. The client action is started first so that getClientAction(phone) has
     * something to send through.
     */
    public String netLogin(String phone, String pass, int slot){
        boolean isStarted = isClientActionStarted(phone);
        String msgId = null;
        if(!isStarted)
            getClientActionInvoke().startClientAction(phone);
        // With no connection nothing is sent and null is returned, although the client action may
        // already have been started above.
        if(NetworkUtil.isNetConnected(getContext())){
            try {
                msgId = getClientAction(phone).login(pass);
                // The slot is recorded only once login has returned an id, so a thrown login
                // leaves no entry.
                mSlot.put(msgId,slot);
            } catch (ClientActionException e) {
                LogUtil.error(TAG,"netLogin",e);
            } catch (LoginedException e) {
                LogUtil.error(TAG,"netLogin",e);
                // On LoginedException the work restarts and the login is retried once.
                getClientAction(phone).restartWork();
                // The msgId from the retry is returned.
                try {
                    msgId = getClientAction(phone).login(pass);
                    mSlot.put(msgId,slot);
                } catch (ClientActionException e1) {
                    LogUtil.error(TAG,"netLogin",e1);
                } catch (LoginedException e1) {
                    LogUtil.error(TAG,"netLogin",e1);
                }
            }
        }else{
            LogUtil.log(getClass(),"网络没有连接");
        }
        return msgId;
    }

    /**
     * Sends the login under a message id chosen by the caller and returns the id that login gives
     * back, or null if both attempts throw. Unlike the other overload, this one does not check the
     * network first.
     */
    public String netLogin(String msgId, String phone, String pass, int slot){
        String id = null;
        try {
            boolean isStarted = isClientActionStarted(phone);
            if(!isStarted)
                getClientActionInvoke().startClientAction(phone);
            id = getClientAction(phone).login(msgId,pass);
            // The slot is keyed by the caller's msgId, not by the returned id.
            mSlot.put(msgId,slot);
        } catch (ClientActionException e) {
            LogUtil.error(TAG,"netLogin",e);
        } catch (LoginedException e) {
            LogUtil.error(TAG,"netLogin",e);
            // Same recovery as the first overload: restart the work, then try the login one more
            // time.
            getClientAction(phone).restartWork();
            try {
                id = getClientAction(phone).login(msgId,pass);
                mSlot.put(msgId,slot);
            } catch (ClientActionException e1) {
                LogUtil.error(TAG,"netLogin",e1);
            } catch (LoginedException e1) {
                LogUtil.error(TAG,"netLogin",e1);
            }
        }
        return id;
    }

    /**
     * 切换帐号调用，其中不区分用户账号
     * @param phone
     */
    public void reGetPassAndLogin(String phone){
        LogUtil.stack(TAG,"reGetPassAndLogin");
        // A null phone skips the deletion, but the login screen still opens.
        if(phone != null)
            getUserModel().deleteUserInfo(phone);
        openLoginActivity();
    }

    /**
     * 用本地保存的密码静默登录，找不到用户信息时返回null
     * @param phone
     * @return
     */
    public String loginSilence(String phone){
        LogUtil.stack(TAG,"loginSilence");
        UserInfo user = getUserModel().getUserInfoByPhone(phone);
        String msgId = null;
        // Logs in only when a stored user has both a non-empty phone and a non-empty password; the
        // stored slot is reused for the login.
        if(user != null && !TextUtils.isEmpty(user.phone) && !TextUtils.isEmpty(user.pass)){
            msgId = netLogin(user.phone,user.pass,user.slot);
        }

        return msgId;
    }

    /**
     * Reads the ICCID and number of the SIM in the given slot; when no SIM info is found, both are
     * passed to registerAndLogin as null. The result is whatever registerAndLogin returns.
     */
    public String quickRegisterAndLogin(String msgId , int slot){
        SIMInfo simInfo = SimApi.getSimInfoBySlot(slot);
        String iccid = null;
        String number = null;
        if(simInfo != null){
            iccid = simInfo.mICCId;
            number = simInfo.mNumber;
        }
        return getRegisterModel().registerAndLogin(msgId, null, iccid, number);
    }

    /**
     * 登录成功后各个模块的初始化
     * @param phone
     * @param listener
     */
    public void processLoginOK(String phone,IMListener listener) {
        LogUtil.stack(TAG,"processLoginOK");
        // The listener is added to IMModel before the contact sync and the stats query are
        // started.
        getImModel().addListener(listener);

        ModelFactory.getRegisterPersonModel(getContext());//确保RegisterPersonModel已初始化
        getContactManager(phone).sync();
        getImModel().queryImSmsStats(phone);

        // The reply to this query is handled by ManagerAccountModel, which stores the manager
        // accounts.
        ModelFactory.getManagerAccountModel(getContext()).netQueryManagerAccounts(phone);
    }

    /**
     * 密码跟服务器不一样导致的错误
     * @param phone
     */
    public void processLoginFailForPassError(String phone) {
        LogUtil.stack(TAG,"processLoginFailForPassError");
        // exitLogin runs first, so the stored user, password and contact data are already gone
        // when ReAuthTipDialog opens.
        exitLogin(phone);
        Intent it = new Intent(getContext(), ReAuthTipDialog.class);
        it.putExtra("phone", phone);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity launch from a context that is not an activity.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(it);
    }

    /**
     * 登录成功后被其它手机挤掉
     * @param phone
     */
    public void processUnbindForServerKick(String phone) {
        // Unlike the password-error case, this does not call exitLogin; it only shows the dialog.
        LogUtil.stack(TAG,"processUnbindForServerKick");
        Intent it = new Intent(getContext(), OtherPhoneLoginTipDialog.class);
        it.putExtra("phone",phone);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(it);
    }

    /**
     * 登录成功后被当前手机其它应用挤掉
     * @param phone
     * @param pkg
     */
    public void processUnbindForAppKick(String phone, String pkg) {
        LogUtil.stack(TAG,"processUnbindForAppKick");
        Intent intent = new Intent(getContext(), OtherAppLoginTipDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pkg", pkg);
        intent.putExtra("phone", phone);
        getContext().startActivity(intent);
    }

    public void processRecommentFriendOk(ReplyRecommentFriend reply){
        // The dialog opens only when the reply holds at least one recommended friend; the reply
        // data is not put into the intent.
        if(reply != null && reply.data!= null && reply.data.size()!=0){
            Intent intent = new Intent(getContext(), RecommentFriendDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    private void openLoginActivity(){
        Intent intent= new Intent(getContext(), PhoneNumActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }


    /**
     * A null phone does nothing. The stored user, the login count, the sync account and the
     * timestamp are cleared before the client action is stopped.
     */
    public void exitLogin(String phone){
        if(phone == null)
            return;
        getUserModel().deleteUserInfo(phone);

        // The login count is reset to zero.
        getSettingModel().setLoginTimes(0);
        getUserModel().deleteSyncAccount(phone);
        getSettingModel().saveSyncTimestamp(phone, null);

        if(getContactManager(phone) != null)
            getContactManager(phone).deletePhoneInfoFromDb();
        getUserModel().getClientActionInvoke().stopClientAction(phone);
    }

    public void exitLoginAll(){
        // Entries that are null are skipped; each other user goes through the full exitLogin.
        for(UserInfo user:getUserModel().getAllLoginUser()){
            if(user != null)
                exitLogin(user.phone);
        }
    }

    private UserModel getUserModel(){
        return ModelFactory.getUserModel(getContext());
    }

    private RegisterModel getRegisterModel(){
        return ModelFactory.getRegisterModel(getContext());
    }

    private IMModel getImModel() {
        return ModelFactory.getIMModel(getContext());
    }

    private SettingModel getSettingModel(){return ModelFactory.getSettingModel(getContext());}

    @Override
    public boolean interestServerMessage(ServerEvent serverEvent) {
        // Only these three events are handled in onRecvServerMessage.
        return serverEvent == ServerEvent.LOGIN_OK
                || serverEvent == ServerEvent.LOGIN_FAIL
                || serverEvent == ServerEvent.UNBIND;
    }

    @Override
    public void onRecvServerMessage(String phone, ServerEvent message, Object o) {
        switch (message){
            case LOGIN_OK:
                // For LOGIN_OK the payload is cast to ReplyLogin, and its req to ReqLogin, so the
                // saved password is the code sent in the original request.
                ReplyLogin replyLogin = (ReplyLogin) o;
                ArrayList<SSetting> settings = replyLogin.data.user.settings;
                getUserModel().setSetting(phone,settings);
                ReqLogin req = (ReqLogin)replyLogin.req;
                UserInfo user = new UserInfo();
                user.pass = req.code;
                user.phone = phone;

                user.token = replyLogin.data.token;
                user.name = replyLogin.data.user.name;
                user.signature = replyLogin.data.user.signature;

                // Example: netLogin for slot 1 returned "m7"; a LOGIN_OK with msgId "m7" sets slot
                // 1 and removes the entry. A reply whose msgId was never recorded gets -1.
                if(mSlot.containsKey(replyLogin.msgId))
                    user.slot = mSlot.remove(replyLogin.msgId);
                else
                    user.slot = -1;
                ArrayList<SUserIcon> icon = replyLogin.data.user.icon;
                String iconUrl = getUserModel().getUserIconUrl(icon);
                String iconUrlOld = getUserModel().getUserIconByPhone(phone);
                // The icon is set and downloaded only when the server gives a non-empty URL that
                // differs from the stored one; otherwise user.icon is left unset.
                if(!TextUtils.isEmpty(iconUrl) && !iconUrl.equals(iconUrlOld)){
                    user.icon = iconUrl;
                    getUserModel().downloadUserIcon(phone,iconUrl);
                }
                // A save failure is only logged; the sync account is still added and listeners are
                // still told LOGIN_OK.
                try {
                    getUserModel().saveUserToDb(user);
                } catch (UserException e) {
                    LogUtil.error(getClass(),"LOGIN_OK ",e);
                }
                getUserModel().addSyncAccount(phone);
                notifyLoginOK(phone,replyLogin.msgId);
                break;
            case LOGIN_FAIL:
                BaseReply login = (BaseReply) o;
                notifyLoginFail(phone, login.msgId,login);
                break;
            case UNBIND:
                Unbind unbind = (Unbind) o;
                notifyUnbind(phone, unbind.ret, unbind.reason);
                break;
        }
    }

    private void notifyLoginOK(String phone, String msgId) {
        // Each notify helper calls every listener in mListeners in turn.
        for(LoginListener listener:mListeners)
            listener.onLoginOK(phone, msgId);
    }

    private void notifyLoginFail(String phone, String msgId, BaseReply login) {
        for(LoginListener listener:mListeners)
            listener.onLoginFail(phone,msgId,login);
    }

    private void notifyUnbind(String phone, int ret, String reason) {
        for(LoginListener listener:mListeners)
            listener.onUnbind(phone,ret,reason);
    }
}
