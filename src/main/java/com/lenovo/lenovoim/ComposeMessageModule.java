/*
 * Drives the bottom hint TextView of a message compose screen, showing service status when every
 * recipient is registered for IM messaging, and an extra-credit hint at most HINT_NUM times,
 * counted in GlobalSetting. onCreate registers this object as a network-change listener with the
 * controller and adds a register-person listener; destory removes both, so the two calls must be
 * paired. Network changes, recipient updates and register-list events all end in updateView, which
 * rebuilds the text from mContactList and mNetWorkConnected. It also adds a context-menu resend
 * entry for undelivered IM messages and resends them as SMS. Most public methods return early
 * while the controller reports the feature inactive.
 */
package com.lenovo.lenovoim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.data.Contact;
import com.lenovo.ideafriend.mms.android.data.ContactList;
import com.lenovo.ideafriend.mms.android.transaction.SmsReceiver;
import com.lenovo.ideafriend.mms.android.ui.MessageItem;
import com.lenovo.imclientlib.view.WaitingDialog;
import com.lenovo.imclientlib.view.WaitingDialogUtil;
import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.lenovoim.model.ModelFactory;
import com.lenovo.lenovoim.model.RegisterPersonModel;
import com.lenovo.lenovoim.model.SettingModel;
import com.lenovo.lenovoim.model.UserModel;
import com.lenovo.lenovoim.model.api.SimApi;
import com.lenovo.lenovoim.model.bean.UserInfo;
import com.lenovo.lenovoim.model.listener.NetChangeListener;
import com.lenovo.lenovoim.model.listener.RegisterPersonsListener;

import java.util.List;

public class ComposeMessageModule implements NetChangeListener{

	/**
	 * Cap for the persisted extra-credit counter: the hint block runs only while the counter is
	 * below 5, and setting the counter to HINT_NUM switches the hint off for good.
	 */
	private final int HINT_NUM = 5;

	/**
	 * Request code used when the hint opens SettingIMActivity, so the host activity can tell that
	 * result apart from others.
	 */
	private static final int REQUEST_CODE_UPDATE_BOTTOM = 30;

	private Activity mContext;

	private boolean mNetWorkConnected;

	private ContactList mContactList;

	private TextView mTextView;

	private RegisterPersonModel mRegisterPersonModel;

	/**
	 * Only stores state; listener registration and view lookup wait for onCreate.
	 */
	ComposeMessageModule(Activity context, boolean isNetWorConneted) {
		mContext = context;
		mNetWorkConnected = isNetWorConneted;
	}

	/**
	 * If the feature is inactive here, nothing is registered and mTextView stays null, so later
	 * updateView calls draw nothing.
	 */
	public void onCreate(ContactList contactList) {
		if (isActive()) {
			LenovoimController.getInstance().addNetChangeListener(this);
			mRegisterPersonModel = ModelFactory.getRegisterPersonModel(mContext);
			mRegisterPersonModel.addListener(mRegisterPersonsListener);
			mTextView = (TextView) mContext.findViewById(R.id.im_compose_activity_bottom);
			update(contactList);
		}
	}

	/**
	 * Mirrors onCreate; the null check covers the case where onCreate ran while the feature was
	 * inactive and never created the model.
	 */
	public void destory() {
		if (isActive()) {
			LenovoimController.getInstance().removeNetChangeListener(this);
			if (mRegisterPersonModel != null) {
				mRegisterPersonModel.removeListener(mRegisterPersonsListener);
			}
		}
	}

	public void update(ContactList contactList) {
		if (isActive()) {
			mContactList = contactList;
			updateView();
		}
	}

	public void updateTextContent(boolean isNetWorkConneted) {
		if (isActive()) {
			mNetWorkConnected = isNetWorkConneted;
			updateView();
		}
	}

	/**
	 * Needs a non-empty list and a found view. With one recipient the panel is shown only if that
	 * number is registered; otherwise visibility is left as it was. With several, the panel shows
	 * only if all are registered, else it is hidden: for example, three recipients with one
	 * unregistered give GONE.
	 */
	private void updateView() {
		if (mContactList != null && mContactList.size() > 0 && mTextView != null) {
			if (mContactList.size() == 1) {
				if (LenovoimController.getInstance().isIpmsgRegisterPerson(mContactList.get(0).getNumber())) {
					setPanelShowWhat();
				}
			} else {
				boolean allIsIpMsgRegister = allIsIpMsgRegister(mContactList);
				if (allIsIpMsgRegister) {
					setPanelShowWhat();
				} else {
					mTextView.setVisibility(View.GONE);
				}
			}
		}
	}

	private boolean allIsIpMsgRegister(ContactList contactList) {
		// Uses &= rather than returning early, so every contact is queried; an empty list yields
		// true, but updateView only calls this with two or more contacts.
		boolean ret = true;
		LenovoimController contoller = LenovoimController.getInstance();
		for (Contact contact : contactList) {
			ret &= contoller.isIpmsgRegisterPerson(contact.getNumber());
		}
		return ret;
	}

	private void setPanelShowWhat() {
		String showExtraCredits = "";
		String showNet = "";

		// Defaults to centred, non-clickable text; the hint block below overrides both while the
		// counter is below HINT_NUM.
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setClickable(false);
		if (GlobalSetting.getExtraCreditNum(mContext) < HINT_NUM) {
			// Stays true only if no logged-in user has offline messages turned off, and also when
			// there are no logged-in users; the loop assumes getAllLoginUser returns a non-null
			// list.
			boolean isOfflineLogin = true;
			List<UserInfo> allLoginUsers = getUserModel().getAllLoginUser();
			for (UserInfo loginUser : allLoginUsers) {
				if ((loginUser != null) && !getSettingModel().isOffLineMsg(loginUser.phone)) {
					isOfflineLogin = false;
				}
			}
			// Counts each display of the hint: a counter of 4 becomes 5 here and the next call
			// skips the block. If any user is not offline, the counter jumps straight to HINT_NUM.
			if (isOfflineLogin) {
				showExtraCredits = mContext.getString(R.string.im_ideafriend_im_extra_credit)
				.concat("\n")
				.concat(mContext.getString(R.string.im_ideafriend_im_extra_credit_content));
				mTextView.setGravity(Gravity.LEFT);
				GlobalSetting.setExtraCreditNum(mContext, GlobalSetting.getExtraCreditNum(mContext) + 1);
			} else {
				GlobalSetting.setExtraCreditNum(mContext, HINT_NUM);
			}
			// The view becomes clickable whenever the counter was below HINT_NUM on entry, even if
			// no hint text is added.
			mTextView.setClickable(true);
			mTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping stops further hints, then opens settings with the first logged-in
					// user's slot, or 0 when there is none.
					GlobalSetting.setExtraCreditNum(mContext, HINT_NUM);
					Intent intent = new Intent(mContext, SettingIMActivity.class);
					int slot = 0;
					if (getUserModel().getAllLoginUser() != null && getUserModel().getAllLoginUser().size() > 0) {
						slot = getUserModel().getAllLoginUser().get(0).slot;
					}
					intent.putExtra("slot", slot);
					mContext.startActivityForResult(intent, REQUEST_CODE_UPDATE_BOTTOM);
				}
			});
		}
		// The network line names the IM service when connected; when disconnected it picks one of
		// two texts, depending on whether SimApi reports zero SIM cards.
		if (mNetWorkConnected) {
			showNet = showNet.concat(mContext.getString(R.string.im_ideafriend_im_user));
		} else {
			// 判断是否插了SIM卡
			int simNumber = SimApi.getSimCount();
			showNet = simNumber == 0 ? showNet.concat(mContext.getString(R.string.im_ideafriend_im_net_not_connect_no_sim))
					: showNet.concat(mContext.getString(R.string.im_ideafriend_im_net_not_connect));
		}
		// The hint text (possibly empty) goes directly before the network text, with no separator
		// between them.
		mTextView.setText(showExtraCredits + showNet);
		mTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * is a list of contacts contain the registered number
	 * @param contactList
	 * @return true : the list include one or more contacts which have registered ,
	 * false : no contact any one contact have registered
	 */
	public boolean isMixNumbers(ContactList contactList){
		// Also overwrites mContactList as a side effect. Only lists of two or more contacts can
		// return true, and it asks RegisterPersonModel rather than the controller used elsewhere.
		if(!isActive()){
			return false;
		}else{
			mContactList = contactList;
		}
		if (contactList != null && contactList.size() > 1) {   
			for (Contact contact : contactList) {
				if (ModelFactory.getRegisterPersonModel(mContext).isRegisterPerson(contact.getNumber())) {
					return true;
				}
			}
		}   
		return false;
	}

	/**
	 * is all the registered  persons  in the ContactList
	 * or all the  persons  are registered
	 * @param contactList
	 * @return true : all register ,
	 * false : not all register
	 */
	public boolean isImRegisterPersons(ContactList contactList) {
		// Unlike the other public methods it has no isActive guard; a null or empty list returns
		// false.
		if (contactList != null && contactList.size() > 0) {
			for (Contact contact : contactList) {
				if (!getLenovoimController().isIpmsgRegisterPerson(contact.getNumber())) {
					return false;
				}
			}
			return true;
		}else {
			return false;
		}
	}

	/**
	 * 显示重发菜单，该菜单只在未送达、非收件箱的IM短信上显示
	 * @param menu
	 * @param msgItem
	 * @param IDContextMenuResend
	 */
	public void addMenuIfNeed(ContextMenu menu, MessageItem msgItem ,int IDContextMenuResend) {
		// Each condition returns without adding the item: a service center that is not an IM
		// message id, box id 1, a non-SMS item or an already received delivery status.
		if(msgItem == null 
				|| !isActive()
				|| msgItem.getServiceCenter() == null
				|| !LenovoimUtil.isIMMsgId(msgItem.getServiceCenter())
				|| msgItem.getBoxId() == 1 
				|| !msgItem.isSms()
				|| msgItem.getDeliveryStatus() == MessageItem.DeliveryStatus.RECEIVED){
			return;
		}
		menu.add(0, IDContextMenuResend, 0, R.string.im_ideafriend_im_resend_sms);
	}

	public void resendImToSMS(MessageItem msgItem){
		LogUtil.log(getClass(), "用户手动重发短信");
		if(msgItem == null || !isActive()){
			return;
		}
		// The IM model first updates the stored message for resend; the SEND_MESSAGE broadcast to
		// SmsReceiver then sends it. Dual-card builds add the message's SIM id so the same card is
		// used.
		ModelFactory.getIMModel(mContext).updateIMToSMSForResend(msgItem.getMessageUri());
		if(IdeafriendAdapter.DUALCARD_SUPPORT){
			Intent itMsg = new Intent(
					"com.lenovo.ideafriend.mms.android.transaction.SEND_MESSAGE", null, mContext, SmsReceiver.class);
			itMsg.putExtra(IdeafriendMsgAdapter.LENOVO_SIM_ID_KEY, msgItem.getSimId());
			mContext.sendBroadcast(itMsg);  
		} else {
			Intent itMsg = new Intent(
					"com.lenovo.ideafriend.mms.android.transaction.SEND_MESSAGE", null, mContext, SmsReceiver.class);
			mContext.sendBroadcast(itMsg); 
		}
	}

	private LenovoimController getLenovoimController(){
		return LenovoimController.getInstance();
	}

	/**
	 * Both events refresh the panel; onUIChange also dismisses any waiting dialog that is showing.
	 */
	RegisterPersonsListener mRegisterPersonsListener = new RegisterPersonsListener() {

		@Override
		public void onDownloadRegisterContactsOK() {
			updateView();
		}
		
		@Override
		public void onUIChange() {
			updateView();
			dismissWaitingDialog();
		}
	};

	@Override
	public void onChange(boolean connect) {
		mNetWorkConnected = connect;
		updateView();
	}

	private boolean isActive(){
		return getLenovoimController().isActive();
	}

	/**
	 * Passed back into WaitingDialogUtil.show, and the returned dialog is kept, so the same field
	 * can be reused across calls.
	 */
	private WaitingDialog mWaitingDialog = null;
	private void showWaitingDialog(){
		mWaitingDialog = WaitingDialogUtil.show(mContext, mWaitingDialog, mContext.getString(R.string.please_wait));
	}

	private void dismissWaitingDialog(){
		if(mWaitingDialog != null){
			WaitingDialogUtil.dismiss(mWaitingDialog);
		}
	}

	private void showSetNetworkUI(final Context context) {
		new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.im_msg_not_network))
		.setMessage(context.getString(R.string.im_msg_not_network_settings))
		.setPositiveButton(context.getString(R.string.im_msg_not_network_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = null;
				// Above API level 10 the system settings action is used; older versions start the
				// settings activity by explicit component name with a VIEW action.
				if (Build.VERSION.SDK_INT > 10 ) {
					intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName comp = new ComponentName("com.android.settings","com.android.settings.Settings");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.VIEW");
				}
				context.startActivity(intent);
			}
		}).setNegativeButton(context.getString(R.string.im_msg_not_network_exit), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int arg1) {
				dialogInterface.dismiss();
			}
		}).show();
	}

	private SettingModel getSettingModel() {
		return ModelFactory.getSettingModel(mContext);
	}

	private UserModel getUserModel() {
		return ModelFactory.getUserModel(mContext);
	}
}
