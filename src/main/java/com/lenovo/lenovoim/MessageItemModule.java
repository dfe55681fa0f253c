/*
 * Drives the IM source label inside a message list item. It decides whether a message came through
 * the IM service by testing the message's service-center value as an IM id, then shows a label
 * with a delivery suffix and switches the bubble background and text colour. It also starts a
 * media download for an IM message after checking that the feature is on and the client is logged
 * in.
 */
package com.lenovo.lenovoim;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.ui.MessageItem;
import com.lenovo.imclientlib.common.util.ToastUtil;
import com.lenovo.lenovoim.model.IMModel;
import com.lenovo.lenovoim.model.ModelFactory;
import com.lenovo.lenovoim.model.SettingModel;
import com.lenovo.lenovoim.model.UserModel;

public class MessageItemModule {

    private Context mContext;
    private TextView mFromLenovoim;

    /**
     * Binds the label view by id within the given root, which must contain that view.
     */
    MessageItemModule(Context context, View mRootView, int id) {
        mFromLenovoim = (TextView) mRootView.findViewById(id);
        mContext = context;
    }

    public void setFromVisiable(boolean b) {
        if (b) {
            mFromLenovoim.setText(R.string.im_ideafriend_form_im);
            mFromLenovoim.setVisibility(View.VISIBLE);
        } else {
            mFromLenovoim.setVisibility(View.GONE);
        }
    }

    /**
     * A RECEIVED message gets the received suffix. A sent message with status NONE gets the
     * not-delivered suffix unless the offline-message setting is on for the phone tied to its SIM.
     * Anything else gets the bare label.
     */
    public void setFromText(MessageItem messageItem) {
        String randomMsg = "";
        if (messageItem.getDeliveryStatus() == MessageItem.DeliveryStatus.RECEIVED) {
            randomMsg = mContext.getString(R.string.im_ideafriend_form_im) + " " +
                    mContext.getString(R.string.im_im_status_receive);
        } else if (messageItem.getDeliveryStatus() == MessageItem.DeliveryStatus.NONE && messageItem.isSentMessage() &&
                !getSettingModel().isOffLineMsg(getUserModel().getUserPhoneBySimId(messageItem.getSimId()))) {
            randomMsg = mContext.getString(R.string.im_ideafriend_form_im) + " " +
                    mContext.getString(R.string.im_im_status_not_delivered);
        } else {
            randomMsg = mContext.getString(R.string.im_ideafriend_form_im);
        }
        mFromLenovoim.setText(randomMsg);
    }

    public void showFromIfNeed(MessageItem messageItem, View mMessageBlock, TextView mBodyTextView) {
        // The service-center field, not a message id, is what gets checked. A non-IM message only
        // hides the label and leaves the bubble and colours untouched.
        boolean imMsg = isImMsg(messageItem.getServiceCenter());
        if (imMsg) {
            setFromVisiable(true);
            setFromText(messageItem);
            if (messageItem.isReceivedMessage()) {
                mMessageBlock.setBackgroundResource(R.drawable.im_incoming);
                mBodyTextView.setTextColor(mContext.getResources().getColor(R.color.received_message_text_color));
            } else {
                mMessageBlock.setBackgroundResource(R.drawable.im_outgoing);
                mBodyTextView.setTextColor(mContext.getResources().getColor(R.color.send_message_text_color));
            }
        } else {
            setFromVisiable(false);
        }
    }

    public boolean isImMsg(String msgId){
        return LenovoimUtil.isIMMsgId(msgId);
    }

    /**
     * Downloads the media of an IM message.
     */
    public String downloadImMedia(String msgId, Context context) {
        String id = null;
        if (!TextUtils.isEmpty(msgId)) {
            if (!LenovoimController.getInstance().isActive()) {
                ToastUtil.show(context, R.string.im_ideafriend_tip_media_close);
            } else if (!getImModel().isClientActionStarted(getUserModel().getAvailablePhone())) {
                ToastUtil.show(context, R.string.im_ideafriend_tip_media_not_login);
            } else {
                id = getImModel().netDownloadMedia(msgId);
                if (TextUtils.isEmpty(id)) {
                    ToastUtil.show(context, R.string.im_ideafriend_tip_media_info_null);
                }
            }
        }
        return id;
    }

    /**
     * Models are fetched from the factory on each call rather than kept in fields.
     */
    private IMModel getImModel() {
        return ModelFactory.getIMModel(mContext);
    }

    private UserModel getUserModel() {
        return ModelFactory.getUserModel(mContext);
    }

    private SettingModel getSettingModel() {
        return ModelFactory.getSettingModel(mContext);
    }
}
