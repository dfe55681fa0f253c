/*
 * Keeps one shared controller that ties the IM models to the messaging app. init opens the models
 * through ModelFactory, registers the login and user listeners and a connectivity receiver, then
 * starts logins; destroy undoes this. The send methods route text and media through the IM model
 * and record in mSendimSim which SIM each message id went out on. When onUpdateIMStatus reports an
 * undelivered message, that record lets it be handed back to the SMS or MMS path on the same SIM.
 * Network state is cached in isNetWorkConnected, set true at once on connect but false only after
 * a delay, and the isUseIpmsg checks read it; every model getter needs init to have opened
 * ModelFactory first.
 */
package com.lenovo.lenovoim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.View;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.ContactsApplication;
import com.lenovo.ideafriend.mms.android.data.ContactList;
import com.lenovo.ideafriend.mms.android.transaction.SmsReceiver;
import com.lenovo.ideafriend.mms.android.transaction.TransactionService;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.imclientlib.app.AppConfig;
import com.lenovo.imclientlib.common.util.ToastUtil;
import com.lenovo.imsdk.httpclient.Config;
import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.httpclient.message.bean.in.ReplyRecommentFriend;
import com.lenovo.imsdk.util.CollectionUtil;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.imsdk.util.LoginStateUitl;
import com.lenovo.imsdk.util.NetworkUtil;
import com.lenovo.imsdk.util.WakeTimer;
import com.lenovo.imsdk.work.ClientAction;
import com.lenovo.lenovoim.model.IMModel;
import com.lenovo.lenovoim.model.LoginModel;
import com.lenovo.lenovoim.model.ModelFactory;
import com.lenovo.lenovoim.model.RegisterModel;
import com.lenovo.lenovoim.model.RegisterPersonModel;
import com.lenovo.lenovoim.model.SettingModel;
import com.lenovo.lenovoim.model.UserModel;
import com.lenovo.lenovoim.model.api.SimApi;
import com.lenovo.lenovoim.model.authentication.AuthenticationService;
import com.lenovo.lenovoim.model.bean.IMInfo;
import com.lenovo.lenovoim.model.bean.IMStatus;
import com.lenovo.lenovoim.model.bean.UserInfo;
import com.lenovo.lenovoim.model.listener.IMListener;
import com.lenovo.lenovoim.model.listener.LoginListener;
import com.lenovo.lenovoim.model.listener.NetChangeListener;
import com.lenovo.lenovoim.model.listener.UserListener;
import com.lenovo.lenovoim.model.syncadapter.SyncService;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IM功能的控制器，使用单例模式,这个类是为了
 * 控制IM相关对象的生命周期
 */
public class LenovoimController {

    private final String TAG = LenovoimController.class.getSimpleName();

    /**
     * Returned unchanged by getDarkCode; its value is not interpreted anywhere here.
     */
    private final String IDEA_CHAT_DISPLAY = "*43322428*"; // 显示idea chat特性，暗码

    /**
     * Milliseconds a disconnect must last (10 * 1000 = 10000) before mRunnable reports the network
     * as lost.
     */
    private final int NETWORK_DELAY = 10 * 1000; //网络延迟

    /**
     * Created lazily by getInstance and never cleared, so one controller lives for the whole
     * process.
     */
    private static LenovoimController instance;

    /**
     * Static, set by init; getContext falls back to the application context while this is still
     * null.
     */
    @Deprecated
    private static Context mContext;

    /**
     * Maps a message id to the SIM id it was sent with; only the Gemini send methods fill it, and
     * resendImToSms/resendImToMms remove an entry when they use it on dual-card builds.
     */
    private ConcurrentHashMap<String, Integer> mSendimSim = new ConcurrentHashMap<String, Integer>();

    private BroadcastReceiver mNetworkStateChangeReceiver;

    private BroadcastReceiver mPackageChangeReceiver;

    /**
     * Starts false, so every isUseIpmsg check fails until a connectivity broadcast reports a
     * connected network.
     */
    private boolean isNetWorkConnected = false; // 判断网络是否连通

    /**
     * Set once startBindSlot has been launched and never reset here, so the bind-slot dialog opens
     * at most once per process.
     */
    private boolean mIsStartBindSlot = false; // 判断是否启动绑定卡槽，最多绑定一个卡槽

    /**
     * Only ever OR-ed to true by openIdeachatFeature; once true, startLogin no longer
     * auto-registers SIMs that have no account.
     */
    public boolean mIsAlreadyShowQuickRegister = false;
    //增加网络改变的监听
    private CopyOnWriteArrayList<NetChangeListener> mNetChangeListeners = new CopyOnWriteArrayList<NetChangeListener>();

    //维护一个当前正在登录的message,key为phone
    private HashMap<String, String> mLoginMsgIds = new HashMap<String, String>();

    /**
     * Bound to the main looper, so the delayed disconnect notice runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Posted by onNetworkStateChange on disconnect and cancelled by a reconnect that arrives
     * within NETWORK_DELAY.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.log(getClass(), "网络延迟置为false");
            isNetWorkConnected = false;
            for (NetChangeListener listener : mNetChangeListeners) {
                listener.onChange(isNetWorkConnected);
            }
        }
    };

    /**
     * Synchronized, so concurrent first calls cannot create two controllers.
     */
    public static synchronized LenovoimController getInstance() {
        if (instance == null) {
            instance = new LenovoimController();
        }
        return instance;
    }

    private LenovoimController() {
    }

    /**
     * Login callbacks; mLoginMsgIds holds the message id of each silent login so that a later
     * failure can be matched to the attempt that caused it.
     */
    private LoginListener mLoginListener = new LoginListener() {

        @Override
        public void onLoginOK(String phone, String msgId) {
            LogUtil.stack(TAG, phone + " onLoginOK");
            // Dropping the entry on success keeps a stale id from matching a failure that arrives
            // later.
            mLoginMsgIds.remove(phone);
            getLoginModel().processLoginOK(phone, mImListener);
        }

        @Override
        public void onLoginFail(String phone, String msgId, BaseReply reply) {
            LogUtil.stack(TAG, phone + " onLoginFail");
            // Only result 1007 is acted on, and only when the failing msgId equals the id recorded
            // for that phone. The entry is removed either way: with "a" recorded and a failure for
            // "b", the entry is dropped and processLoginFailForPassError is not called.
            if (reply != null && reply.result == 1007) {
                String loginMsgId = mLoginMsgIds.remove(phone);
                if (!TextUtils.isEmpty(loginMsgId) && msgId.equals(loginMsgId)) {
                    getLoginModel().processLoginFailForPassError(phone);
                }
            }
        }

        @Override
        public void onUnbind(String phone, int ret, String reason) {
            LogUtil.stack(TAG, phone + " onUnbind:" + ret);
            mLoginMsgIds.remove(phone);
            // -22 and -23 go to separate login-model handlers and 1005 is only logged. Any other
            // code restarts the client action and logs in again silently, recording the new id so
            // a later 1007 failure can be matched to it.
            if (ret == -22) {
                getLoginModel().processUnbindForServerKick(phone);
            } else if (ret == 1005) {
                // 该错误码不应出现，如果出现了进入该逻辑,打印错误日志
                LogUtil.error(TAG, "出现了不可能出现的情况：应用没注册");
            } else if (ret == -23) {
                getLoginModel().processUnbindForAppKick(phone, reason);
            } else {
                // 注销认证信息
                getUserModel().restartClientAction(phone);
                // 自动重新登录
                String msgId = getLoginModel().loginSilence(phone);
                mLoginMsgIds.put(phone, msgId);
            }
        }
    };

    /**
     * 用户相关的回调
     */
    private UserListener mUserListener = new UserListener() {
        @Override
        public void onRecommentFriendOk(String msgId, ReplyRecommentFriend reply) {
            // The reply is passed straight to the login model; the msgId is not used.
            getLoginModel().processRecommentFriendOk(reply);
        }

        @Override
        public void onRecommentFriendFail(String msgId, BaseReply reply) {
            // Failure is left to the listener's default handling.
            super.onRecommentFriendFail(msgId, reply);
        }
    };

    /**
     * im相关的回调
     */
    private IMListener mImListener = new IMListener() {
        // Notifies the SMS module of new IM content. A non-null IMInfo notifies only for incoming
        // messages, and for group messages (chatType 1) only while the phone has not shielded mass
        // messages.
        @Override
        public void onAddIM(String phone, Uri smsUri, IMInfo imInfo) {
            // The first check notifies for incoming one-to-one messages and group messages whose
            // phone has not shielded mass messages; a uri containing "mms" notifies below only
            // when no IMInfo is available.
            if (!(smsUri == null || imInfo == null)) {
                //接收的普通消息，或者是未屏蔽的群聊消息，发送通知给短信
                if ("in".equals(imInfo.type) && (imInfo.chatType == 0 || (imInfo.chatType == 1 && !getSettingModel().isShieldMassMessage(phone)))) {
                    sendNotificationIntent(smsUri);
                }
            }
            // Without an IMInfo, only a uri whose text contains "mms" triggers a notification.
            if (imInfo == null && smsUri != null && smsUri.toString().contains("mms")) {
                sendNotificationIntent(smsUri);
            }
        }

        // A message counts as undelivered when it is SENT with server code 1008 or is FAIL. A null
        // mmsUri means SMS. For example, SENT with 1008 while the phone's offline-message setting
        // is on leads to resendImToSms.
        @Override
        public void onUpdateIMStatus(String userPhone, String msgId, int status, Uri mmsUri, int serverCode) {
            //mmsUri等于null的情况为短信
            if (mmsUri == null) {
                if ((status == IMStatus.SENT && serverCode == 1008) || status == IMStatus.FAIL) {
                    if (getSettingModel().isOffLineMsg(userPhone)) {
                        resendImToSms(msgId);
                    }
                }
            } else {
                //添加对彩信的处理
                if ((status == IMStatus.SENT && serverCode == 1008) || status == IMStatus.FAIL) {
                    if (getSettingModel().isMediaOffLineMsg(userPhone)) {
                        resendImToMms(msgId, mmsUri);
                    }
                }
            }
        }
    };


    /**
     * Stores the context and does nothing more while the feature is inactive. If both sync
     * components are enabled it starts the IM objects; otherwise it enables them and waits for a
     * package-change broadcast to run init again.
     */
    public void init(Context context) {
        LogUtil.init(AppConfig.isDebug, "lenovoim", true);
        LogUtil.stack(TAG, "init");
        mContext = context;
        if (isActive() == false) {
            return;
        }
        //系统内置账号和同步服务启动了，IM功能才可以运行
        PackageManager pacman = context.getPackageManager();
        // Both components must report explicitly ENABLED. The default state does not count, so a
        // fresh install takes the else branch once.
        int authenticationServiceEnable = pacman.getComponentEnabledSetting(new ComponentName(context, AuthenticationService.class));
        int syncServiceEnable = pacman.getComponentEnabledSetting(new ComponentName(context, SyncService.class));
        if ((authenticationServiceEnable == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) &&
                (syncServiceEnable == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)) {
            // 设置服务器
            Config.isFormalServer = GlobalSetting.getIsFormalServer(getContext());
            // Every model getter below resolves through ModelFactory, so open must come before any
            // of them.
            ModelFactory.open(getContext());
            getUserModel().addListener(mUserListener);
            getLoginModel().addListener(mLoginListener);
            mNetworkStateChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onNetworkStateChange();
                }
            };
            // Cleans up accounts and starts logins before the connectivity receiver exists, so
            // these first logins run with isNetWorkConnected still false.
            createIdeachatObjectsIfActive();
            try {
                // A failed registration is swallowed; the controller then never learns of network
                // changes and isNetWorkConnected stays false.
                getContext().registerReceiver(mNetworkStateChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            } catch (Throwable e) {
            }
        } else {
            // 监听包变化Intent.ACTION_PACKAGE_CHANGED,系统内置账号和同步服务一旦启用，就重新初始化
            mPackageChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregisters itself and clears the field before re-running init, so a second
                    // pass through the else branch can register a fresh receiver. The filter
                    // matches a change to any package, and init re-checks the component states
                    // each time.
                    getContext().unregisterReceiver(this);
                    mPackageChangeReceiver = null;
                    init(getContext());
                }
            };
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_CHANGED);
            intentFilter.addDataScheme("package");
            getContext().registerReceiver(mPackageChangeReceiver, intentFilter);

            // 启动内置账号和同步服务
            LogUtil.stack(TAG, "setComponentEnabledSetting");
            // Enabling with DONT_KILL_APP keeps this process running; the resulting package-change
            // broadcast drives the re-initialisation.
            pacman.setComponentEnabledSetting(new ComponentName(context, AuthenticationService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            pacman.setComponentEnabledSetting(new ComponentName(context, SyncService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }


    /**
     * Timers are destroyed before the active check, so they stop even when the feature is off; in
     * that case only the models are closed.
     */
    public void destroy() {
        LogUtil.stack(TAG, "destroy");
        // 销毁所有定时器
        WakeTimer.getInstance(getContext()).destory();
        if (isActive() == false) {
            // 如果没打开该功能，直接返回
            ModelFactory.close(getContext());
            return;
        }
        try {
            // Both unregistrations share one try, since unregistering a receiver that was never
            // registered throws.
            getContext().unregisterReceiver(mNetworkStateChangeReceiver);
            if (mPackageChangeReceiver != null) {
                getContext().unregisterReceiver(mPackageChangeReceiver);
            }
        } catch (Throwable e) {
        }

        getUserModel().removeListener(mUserListener);
        getLoginModel().removeListener(mLoginListener);
        getImModel().removeListener(mImListener);
        // Closing the models last lets the listener removals above still reach open models.
        ModelFactory.close(getContext());
    }


    /**
     * Read from GlobalSetting on every call rather than cached, so toggling the setting takes
     * effect at once.
     */
    public boolean isActive() {
        return GlobalSetting.isActive(getContext());
    }


    public boolean isIdeachatDisplay() {
        // 如果SDK中集成了暗码功能，根据暗码是否被输入决定是否显示，如果没有集成，默认显示
        if (DarkCodeModule.isUseDarkCodeOpenIdeachatFeature()) {
            // When the dark-code feature is built in, display depends on whether the code has been
            // entered; otherwise it is always shown.
            return DarkCodeModule.isDarkCodeUse(getContext());
        } else {
            return true;
        }
    }

    /**
     * 判断 不能使用IM发送的联系人，只能发短信
     */
    public boolean isNoUseImSender(int simId, ContactList list) {
        // 只有一个联系人 且 不能使用IM
        return list != null && list.size() == 1 && !isUseIpmsg(simId, list.get(0).getNumber());
    }

    /**
     * True only for exactly one recipient who cannot use IM; a null, empty or multi-recipient list
     * gives false.
     */
    public boolean isNoUseImSender(ContactList list) {
        // 只有一个联系人 且 不能使用IM
        return list != null && list.size() == 1 && !isUseIpmsg(list.get(0).getNumber());
    }

    /**
     * Defaults the other way from isNoUseImSender: inactive feature, null list or several
     * recipients all give true, meaning no IM for media.
     */
    public boolean isNoUseImMediaSender(ContactList list) {
        if (!isActive()) {
            return true;
        }
        if (list != null && list.size() == 1) {
            // 号码在注册表中才能通过IM发彩信，注册表更新在同步开始的时候
            // 所以是有个时间差的
            return !getRegisterPersonModel().isRegisterPerson(list.get(0).getNumber());
        }
        return true;
    }

    /**
     * 同时满足：IM功能已经打开、注册表里有该号码、usim已登录、网络已连接
     */
    public boolean isUseIpmsg(int simId, String phone) {
        // Checks short-circuit in order: an empty phone returns false before any model is touched,
        // and the login state is taken from the account bound to the given SIM.
        return !TextUtils.isEmpty(phone) && isActive() &&
                LoginStateUitl.isLogined(getLoginState(getUserModel().getUserPhoneBySimId(simId)))
                && isNetWorkConnected && getRegisterPersonModel().isRegisterPerson(phone);
    }

    public boolean isUseIpmsg(String phone) {
        // Same as the SIM variant but takes the login state of getAvailablePhone instead of a
        // specific SIM's account.
        return !TextUtils.isEmpty(phone) && isActive() &&
                LoginStateUitl.isLogined(getLoginState(getUserModel().getAvailablePhone())) && isNetWorkConnected &&
                getRegisterPersonModel().isRegisterPerson(phone);
    }

    /**
     * 判断彩信界面不需要隐藏输入法
     */
    public boolean isNoHideInputMethod(ContactList list) {
        // True only for a single recipient who can currently receive IM.
        return list != null && list.size() == 1 && isUseIpmsg(list.get(0).getNumber());
    }

    public boolean isIpmsgRegisterPerson(String phone) {
        // Same as isUseIpmsg without the network check, so a registered contact still counts while
        // offline.
        return !TextUtils.isEmpty(phone) && isActive() &&
                LoginStateUitl.isLogined(getLoginState(getUserModel().getAvailablePhone())) &&
                getRegisterPersonModel().isRegisterPerson(phone);
    }

    public boolean isIpmsgRegisterPerson(int simId, String phone) {
        return !TextUtils.isEmpty(phone) && isActive() &&
                LoginStateUitl.isLogined(getLoginState(getUserModel().getUserPhoneBySimId(simId)))
                && getRegisterPersonModel().isRegisterPerson(phone);
    }


    /**
     * Resolves simId to a slot and then to that slot's account. With no account it shows a 1-based
     * slot number (slot 0 shows as 1) and returns null; otherwise it records msgId to simId for a
     * possible SMS fallback.
     */
    public String sendTextMessageGemini(String phone, String text, int simId, Uri smsUri) {
        String msgId = null;
        int slot = SimApi.getSlotBySimId(simId);
        String userPhone = getUserModel().getUserPhoneBySlot(slot);
        if (userPhone == null) {
            ToastUtil.show(getContext(), getContext().getString(R.string.im_ideafriend_tip_slot_register, slot + 1));
        } else {
            msgId = getImModel().netSendText(userPhone, phone, text, smsUri).msgId;
            mSendimSim.put(msgId, simId);
        }
        return msgId;
    }

    public String sendTextMessage(String phone, String text, Uri smsUri) {
        // Uses the available account and records nothing in mSendimSim, so on dual-card builds a
        // failure of this message triggers no SMS resend.
        String userPhone = getUserModel().getAvailableUser().phone;
        String msgId = getImModel().netSendText(userPhone, phone, text, smsUri).msgId;
        return msgId;
    }


    /**
     * Returns null when the slot has no account; otherwise every returned IMInfo's msgId is mapped
     * to the same simId.
     */
    public List<IMInfo> sendTextMassMessageGemini(List<String> phones, String text, int simId, List<Uri> smsUris) {
        List<IMInfo> imInfos = null;
        int slot = SimApi.getSlotBySimId(simId);
        String userPhone = getUserModel().getUserPhoneBySlot(slot);
        if (userPhone == null) {
            ToastUtil.show(getContext(), getContext().getString(R.string.im_ideafriend_tip_slot_register, slot + 1));
        } else {
            imInfos = getImModel().netSendMassText(userPhone, phones, text, smsUris);
            for (IMInfo imInfo : imInfos) {
                mSendimSim.put(imInfo.msgId, simId);
            }
        }
        return imInfos;
    }

    /**
     * Mass send through the available account without recording SIM ids.
     */
    public List<IMInfo> sendTextMassMessage(List<String> phones, String text, List<Uri> smsUris) {
        String userPhone = getUserModel().getAvailableUser().phone;
        List<IMInfo> imInfos = getImModel().netSendMassText(userPhone, phones, text, smsUris);
        return imInfos;
    }


    public String sendMedia(String phone, String type, Uri mediaUri, String message) {
        String userPhone = getUserModel().getAvailableUser().phone;
        // Returns the message id straight from the IM model; no SIM is recorded.
        return getImModel().netSendMedia(userPhone, phone, type, mediaUri, message);
    }

    /**
     * Same slot lookup and null return as sendTextMessageGemini, for media.
     */
    public String sendMediaGemini(String phone, String type, Uri mediaUri, int simId, String message) {
        String msgId = null;
        int slot = SimApi.getSlotBySimId(simId);
        String userPhone = getUserModel().getUserPhoneBySlot(slot);
        if (userPhone == null) {
            ToastUtil.show(getContext(), getContext().getString(R.string.im_ideafriend_tip_slot_register, slot + 1));
        } else {
            msgId = getImModel().netSendMedia(userPhone, phone, type, mediaUri, message);
            mSendimSim.put(msgId, simId);
        }
        return msgId;
    }


    public String getDarkCode() {
        return IDEA_CHAT_DISPLAY;
    }

    /**
     * 打开IM功能的接口
     */
    public void openIdeachatFeature() {
        LogUtil.stack(TAG, "openIdeachatFeature");
        // Records that the dark code was used, so isIdeachatDisplay keeps showing the feature
        // afterwards.
        if (DarkCodeModule.isUseDarkCodeOpenIdeachatFeature()) {
            // 记录暗码已被使用
            DarkCodeModule.setDarkCodeUse(getContext(), true);
        }
        // a SIM without an account is opened through the quick register dialog, not silently at
        // login; leaving the dialog closes the feature again unless it was open before
        boolean showQuickRegister = LenovoimFeature.SUPPORT_QUICK_REGISTER && isShowQuickRegisterDialog();
        // OR-ing keeps the flag true once the dialog has been shown in this process, even if a
        // later call would not show it.
        mIsAlreadyShowQuickRegister |= showQuickRegister;
        // Captures whether the feature was already on before this call activates it, so the quick
        // register flow can tell whether to switch it off again.
        setIsOpenedBeforeQuickRegister(isActive());
        // Only an inactive feature is switched on and initialised; calling this while active does
        // not re-run init.
        if (!isActive()) {
            // 如果没打开IM功能的设置，那么进行设置，并初始化
            GlobalSetting.setActive(getContext(), true);
            init(getContext());
        }
        if (showQuickRegister) {
            // Started from a non-activity context, so NEW_TASK is required to launch the dialog
            // activity.
            Intent intent = new Intent(getContext(), QuickRegisterDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    /**
     * 关闭IM功能的接口
     */
    public void closeIdeachatFeature() {
        LogUtil.stack(TAG, "closeIdeachatFeature");
        // Client actions are stopped first. destroy runs before setActive(false) because destroy
        // returns early when inactive; the other order would skip unregistering receivers and
        // listeners.
        getUserModel().stopAllClientAction();
        destroy();
        GlobalSetting.setActive(getContext(), false);
    }

    /**
     * 创建MmsSettingModule对象
     */
    public MmsSettingModule newMmsSettingModule(PreferenceActivity activity) {
        return new MmsSettingModule(activity, this);
    }

    /**
     * 创建MessageItemModule对象
     */
    public MessageItemModule newMessageItemModule(Context context, View view, int type) {
        return new MessageItemModule(context, view, type);
    }

    /**
     * 创建ComposeMessageModule对象
     */
    public ComposeMessageModule newComposeMessageModule(Activity activity) {
        // Passes a snapshot of the cached network flag; later changes reach the module only if it
        // registers a NetChangeListener.
        return new ComposeMessageModule(activity, isNetWorkConnected);
    }


    /**
     * 创建NewMessageModule对象
     */
    public NewMessageModule newNewMessageModule() {
        return new NewMessageModule();
    }


    private Context getContext() {
        // Prefers the context stored by init and falls back to the application context before init
        // has run.
        return mContext == null ? ContactsApplication.getInstance().getApplicationContext() : mContext;
    }

    /**
     * Reports NOT_LOGIN when the phone has no client action or its action has not been started.
     */
    private LoginStateUitl.LoginState getLoginState(String phone) {
        ClientAction clientAction = getUserModel().getClientAction(phone);
        return (clientAction != null && clientAction.isStarted()) ? getUserModel().getClientAction(phone).getLoginState() : LoginStateUitl.LoginState.NOT_LOGIN;
    }

    /**
     * Silently logs in every stored account whose state allows it. The first account that needs
     * slot binding opens the bind dialog, once per process, and returns, which skips the remaining
     * accounts and auto-registration. Afterwards, unless quick register was shown, each inserted
     * SIM with an ICCID and no account on its slot is registered and logged in.
     */
    public void startLogin() {
        List<UserInfo> infoList = getUserModel().getAllLoginUser();
        for (UserInfo userInfo : infoList) {
            // 这里的userInfo可能为null
            if (userInfo != null) {
                if (LoginStateUitl.enableLogin(getLoginState(userInfo.phone))) {
                    // 判断该账号是否需要启动绑定卡槽，如果需要，立即启动，而且只启动一个
                    if (needBindSlot(userInfo) == false) {
                        String msgId = getLoginModel().loginSilence(userInfo.phone);
                        mLoginMsgIds.put(userInfo.phone, msgId);
                    } else {
                        if (mIsStartBindSlot == false) {
                            mIsStartBindSlot = true;
                            startBindSlot(userInfo.phone);
                        }
                        // Returns even when the dialog was already shown earlier, so an unbound
                        // account keeps blocking auto-registration on every call.
                        return;
                    }
                }
            }
        }
        /*
        * 对插入的SIM卡中还没有账号的卡槽，注册账号并登录
        */
        if (!mIsAlreadyShowQuickRegister && LenovoimFeature.SUPPORT_AUTO_REGISTER) {
            List<SIMInfo> simInfos = SimApi.getInsertedSimInfoList();
            if (!CollectionUtil.isEmpty(simInfos)) {
                for (int i = 0; i < simInfos.size(); ++i) {
                    // slot第几槽，下标从0开始
                    int slot = simInfos.get(i).mSlot;
                    String iccid = simInfos.get(i).mICCId;
                    UserInfo userInfo = getUserModel().getUserInfoBySlot(slot);
                    // A SIM with an empty ICCID is skipped; registration is keyed only by slot.
                    if (userInfo == null && !TextUtils.isEmpty(iccid)) {
                        getLoginModel().quickRegisterAndLogin(null, slot);
                    }
                }
            }
        }
    }

    private void startBindSlot(String phone) {
        // Passes the account phone as the "phone" extra for the bind dialog.
        Intent intent = new Intent(getContext(), BindSlotTipDialog.class);
        intent.putExtra("phone", phone);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Applies only to accounts with a phone and password but no simid. If the phone maps to a
     * slot, that slot is bound and false is returned; a slot of -1 means no inserted SIM matches,
     * and true is returned.
     */
    private boolean needBindSlot(UserInfo userInfo) {
        boolean rst = false;
        if (userInfo != null && !TextUtils.isEmpty(userInfo.phone) && !TextUtils.isEmpty(userInfo.pass) && TextUtils.isEmpty(userInfo.simid)) {
            int slot = SimApi.getSlotByPhone(userInfo.phone);
            if (slot == -1) {
                rst = true;
            } else {
                getUserModel().bindSlot(userInfo.phone, slot);
            }
        }
        return rst;
    }

    /**
     * 清理无用账号，初始化注册表model并开始登录
     */
    private void createIdeachatObjectsIfActive() {
        LogUtil.stack(TAG, "createIdeachatObjectsIfActive");
        // Removes unused accounts before startLogin so they are not logged in.
        getUserModel().removeNoUseAccount();
        // 初始化注册表model
        getRegisterPersonModel();
        // 如果已经存在用户，开始登录，否则为插入的SIM卡自动注册
        startLogin();
    }

    private void sendNotificationIntent(Uri uri) {
        // 发送一个通知，通知Message模块更新数据
        Intent intent = new Intent("com.lenovo.ideafriend.mms.android.transaction.RECEIVER_IDEACHAT_MSG",
                uri,
                getContext(),
                SmsReceiver.class);
        getContext().sendBroadcast(intent);
    }


    /**
     * On dual-card builds a broadcast is sent only for ids recorded by a Gemini send, and the SIM
     * id is taken out with remove, so a second failure for the same id sends nothing. Single-card
     * builds always broadcast, without a SIM id.
     */
    private void resendImToSms(String msgId) {
        LogUtil.log(getClass(), "resendImToSms  msg = " + msgId);
        if (IdeafriendAdapter.DUALCARD_SUPPORT) {
            if (mSendimSim.containsKey(msgId)) {
                Intent intent = new Intent("com.lenovo.ideafriend.mms.android.transaction.SEND_MESSAGE", null, getContext(), SmsReceiver.class);
                intent.putExtra(IdeafriendMsgAdapter.LENOVO_SIM_ID_KEY, mSendimSim.remove(msgId));
                getContext().sendBroadcast(intent);
            }
        } else {
            Intent intent = new Intent("com.lenovo.ideafriend.mms.android.transaction.SEND_MESSAGE", null, getContext(), SmsReceiver.class);
            getContext().sendBroadcast(intent);
        }
    }

    /**
     * Mirrors resendImToSms but starts TransactionService with the MMS uri and type 2.
     */
    private void resendImToMms(String msgId, Uri mmsUri) {
        LogUtil.log(getClass(), "resendImToMms  msg = " + msgId);
        if (IdeafriendAdapter.DUALCARD_SUPPORT) {
            if (mSendimSim.containsKey(msgId)) {
                Intent intent = new Intent(getContext(), TransactionService.class);
                intent.putExtra("uri", mmsUri.toString());
                intent.putExtra("type", 2);
                intent.putExtra(IdeafriendMsgAdapter.LENOVO_SIM_ID_KEY, mSendimSim.remove(msgId));
                getContext().startService(intent);
            }
        } else {
            Intent intent = new Intent(getContext(), TransactionService.class);
            intent.putExtra("uri", mmsUri.toString());
            intent.putExtra("type", 2);
            getContext().startService(intent);
        }
    }

    /**
     * 网络状态改变
     */
    private void onNetworkStateChange() {
        // Nothing can be queried without a context.
        if (getContext() == null) {
            return;
        }
        // A transitional connecting state is ignored; a later broadcast settles it.
        if (NetworkUtil.isNetConnecting(getContext())) {
            return;
        }
        if (NetworkUtil.isNetConnected(getContext())) {
            LogUtil.log(getClass(), "连上网络");
            // Cancelling the pending runnable hides short outages: a drop at 0 s followed by a
            // reconnect at 4 s never reports false to listeners.
            mHandler.removeCallbacks(mRunnable);
            isNetWorkConnected = true;
            // Listeners are notified only when a login user exists; with none, the flag is set
            // true silently.
            if (CollectionUtil.isEmpty(getUserModel().getAllLoginUser()) == false) {
                startLogin();
                // 之前获取设置失败时重新获取
                if (getSettingModel().switchSettingFail && !TextUtils.isEmpty(getSettingModel().phone)) {
                    getUserModel().netGetSeting(getSettingModel().phone);
                }
                for (NetChangeListener listener : mNetChangeListeners) {
                    listener.onChange(isNetWorkConnected);
                }
            }
        } else {
            LogUtil.log(getClass(), "网络断开，开始延迟置为false");
            // Each disconnect broadcast posts another runnable; a reconnect's removeCallbacks
            // cancels all of them.
            mHandler.postDelayed(mRunnable, NETWORK_DELAY);
        }
    }

    /**
     * 添加网络改变监听
     */
    public void addNetChangeListener(NetChangeListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified once per change.
        if (listener != null && !mNetChangeListeners.contains(listener)) {
            mNetChangeListeners.add(listener);
        }
    }

    /**
     * 删除网络改变监听
     */
    public void removeNetChangeListener(NetChangeListener listener) {
        if (listener != null && mNetChangeListeners.contains(listener)) {
            mNetChangeListeners.remove(listener);
        }
    }

    /**
     * Looked up through ModelFactory on every call; valid only between ModelFactory.open and
     * close.
     */
    private UserModel getUserModel() {
        return ModelFactory.getUserModel(getContext());
    }

    private LoginModel getLoginModel() {
        return ModelFactory.getLoginModel(getContext());
    }

    private RegisterModel getRegisterModel() {
        return ModelFactory.getRegisterModel(getContext());
    }

    private RegisterPersonModel getRegisterPersonModel() {
        return ModelFactory.getRegisterPersonModel(getContext());
    }

    private IMModel getImModel() {
        return ModelFactory.getIMModel(getContext());
    }

    private SettingModel getSettingModel() {
        return ModelFactory.getSettingModel(getContext());
    }

    /**
     * 切换服务器对话框
     */
    public void switchServerDialog(Context context) {
        // The negative button selects the formal server and the positive button the test server;
        // both wipe account data through clear.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // 设置对话框标题
        builder.setTitle(R.string.im_title_switch_server);
        // 添加Negative按钮
        builder.setNegativeButton(R.string.im_btn_formal_server, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Config.isFormalServer = true;
                GlobalSetting.setIsFormalServer(getContext(), true);
                clear();
            }
        });
        // 添加Positive按钮
        builder.setPositiveButton(R.string.im_btn_test_server, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Config.isFormalServer = false;
                GlobalSetting.setIsFormalServer(getContext(), false);
                clear();
            }
        });
        // 显示对话框
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void clear() {
        // Logs every account out before the stored users and model data are deleted.
        getLoginModel().exitLoginAll();
        getUserModel().deleteUserFromDb();
        // 所有model类删除账号相关数据
        getRegisterPersonModel().deleteRegisterPersonFromDb();
        getImModel().deleteImMediaFromDb();
        getSettingModel().deleteLenovoimSettingFromDb();
        // destroy then init rebuilds everything against the server chosen just before, since init
        // reads the choice back from GlobalSetting.
        destroy();
        init(getContext());
    }


    /**
     * True only when the setting allows the dialog, no login user exists and at least one SIM is
     * present; for example, 2 SIMs and 0 users gives true.
     */
    public Boolean isShowQuickRegisterDialog() {
        if (!GlobalSetting.getShowQuickRegisterDialog(getContext())) {
            return false;
        }
        List<UserInfo> list = getUserModel().getAllLoginUser();
        int simCount = SimApi.getSimCount();
        if ((list != null && list.size() > 0) || simCount == 0) {
            return false;
        }
        return true;
    }


    public Boolean isNetworkConnected() {
        // Queries the live network state, unlike the delayed cached flag that the isUseIpmsg
        // checks use.
        return NetworkUtil.isNetConnected(getContext());
    }


    /**
     * Set by openIdeachatFeature to whether the feature was active before that call.
     */
    private Boolean mIsOpenedBeforeQuickRegister = false;

    public void setIsOpenedBeforeQuickRegister(Boolean isOpenedBeforeQuickRegister) {
        mIsOpenedBeforeQuickRegister = isOpenedBeforeQuickRegister;
    }


    public Boolean getIsOpenedBeforeQuickRegister() {
        return mIsOpenedBeforeQuickRegister;
    }


    /**
     * 当SIM卡状态改变时，弹出Dialog，提示切换账号
     */
    public void showSimStatusChangeTipDialog() {
        LogUtil.log(getClass(), "showSimStatusChangeTipDialog");
        // Started from a non-activity context, so NEW_TASK is required.
        Intent intent = new Intent(getContext(), SimStatusChangeTipDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    public void exitLoginAll() {
        LogUtil.log(getClass(), "exitLoginAll");
        // Logs out all accounts without closing models or changing the active setting.
        getLoginModel().exitLoginAll();
    }
}
