/*
 * Checks an account balance by texting a carrier service number from a SIM card the user picks.
 * sendMsg reads the inserted SIMs from SIMInfoWrapper. With one SIM it asks for confirmation; with
 * two it shows a picker built from the yp_two_sim_list_item layout. Both paths end in sendSMS with
 * that card's ICCID and a slot value. sendSMS maps the ICCID to an operator code, picks the number
 * and text for it, turns the slot into a SIM id and hands the message to SmsApi.sendSms, reporting
 * each outcome with a toast.
 */
package com.lenovo.yellowpage.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.ui.MessageUtils;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;
import com.lenovo.lenovoim.model.api.SmsApi;

import java.util.List;

public class YPSendSms {
    private final static String TAG = "YPSendSms";
    
    /**
     * Branches on the number of inserted SIMs. Zero shows the no-SIM toast and one or two open a
     * dialog. Three or more fall through without any dialog or toast.
     */
    public static void sendMsg(final Context context){
        List<SIMInfo> simList = SIMInfoWrapper.getDefault().getInsertedSimInfoList();
        int count = simList.size();
        Log.e(TAG, "count="+count);
        if(count == 0) {
            Toast.makeText(context, R.string.yp_balance_inquiry_nosim, Toast.LENGTH_SHORT).show();
        }else if(count == 1){
            // Depending on IdeafriendAdapter.getPlatForm(), either the slot field or the SIM id
            // cast to int is used as the slot value; sendSMS later converts it back with
            // getSimIdBySlotId.
            int slot = IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM ? simList.get(0).mSlot : (int)simList.get(0).mSimId;
            // Final locals are needed because the anonymous click listener captures them.
            final String mICCId = simList.get(0).mICCId;
            final int mSlotId = slot;
            new AlertDialog.Builder(context).setTitle(R.string.yp_balance_inquiry_title)
            .setMessage(R.string.yp_balance_inquiry_one_content)
            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    sendSMS(context, mICCId,mSlotId);
                }
            }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }else if(count == 2){
            // The same platform choice as in the one-SIM branch is made separately for each of the
            // two list entries.
            int slot = IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM ? simList.get(0).mSlot : (int)simList.get(0).mSimId;
            final String mTitle = simList.get(0).mDisplayName;
            final String mICCId = simList.get(0).mICCId;
            String sim_number2 = simList.get(0).mNumber;
            // Keeps only the last IdeafriendAdapter.MIN_MATCH characters for display. A number
            // shorter than that makes substring throw, and a null number throws too. The catch
            // then leaves the value unchanged, so the row shows the full short number or hides the
            // line for null.
            try {
                String subNumber2 = sim_number2.substring(sim_number2.length() - IdeafriendAdapter.MIN_MATCH, sim_number2.length());
                sim_number2 = subNumber2;
            } catch (Exception e) {
                e.printStackTrace();
            }
            final int mSlotId1 = slot;
            int slot2 = IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.QUALCOMM ? simList.get(1).mSlot : (int)simList.get(1).mSimId;
            final String mTitle2 = simList.get(1).mDisplayName;
            final String mICCId2 = simList.get(1).mICCId;
            String sim_number3 = simList.get(1).mNumber;
            try {
                String subNumber3 = sim_number3.substring(sim_number3.length() - IdeafriendAdapter.MIN_MATCH, sim_number3.length());
                sim_number3 = subNumber3;
            } catch (Exception e) {
                e.printStackTrace();
            }
            final int mSlotId2 = slot2;
            
            
            
            final Context mContext = context;
            AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(mContext);
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because the dialog adopts the view through setView.
            View mView = mInflater.inflate(R.layout.yp_two_sim_list_item, null);
            // The dialog is created before the row listeners are attached so each listener can
            // dismiss it. Only Cancel is a dialog button; the two SIM rows act as the choices.
            final AlertDialog mDialog = mDialogBuilder.setTitle(MessageUtils.getCardRelatedStr(mContext, R.string.sim_selected_dialog_title, -1))
            .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                  dialog.dismiss();
                }
            }).setView(mView).create();
            LinearLayout sim1_content = (LinearLayout)mView.findViewById(R.id.sim1_content);
            TextView tv_title1 = (TextView)mView.findViewById(R.id.tv_title1);
            TextView tv_desc1 = (TextView)mView.findViewById(R.id.tv_desc1);
            LinearLayout sim2_content = (LinearLayout)mView.findViewById(R.id.sim2_content);
            TextView tv_title2 = (TextView)mView.findViewById(R.id.tv_title2);
            TextView tv_desc2 = (TextView)mView.findViewById(R.id.tv_desc2);
            // A null or empty display name leaves the title text the layout already defines.
            if (mTitle != null && mTitle.length() > 0) {
                tv_title1.setText(mTitle);
            }
            // The number line is shown only when a non-empty number remains, so a SIM without a
            // known number shows just its name.
            if (sim_number2 != null && sim_number2.length() > 0) {
                tv_desc1.setText(sim_number2);
                tv_desc1.setVisibility(View.VISIBLE);
            } else {
                tv_desc1.setVisibility(View.GONE);
            }
            if (mTitle2 != null && mTitle2.length() > 0) {
                tv_title2.setText(mTitle2);
            }
            if (sim_number3 != null && sim_number3.length() > 0) {
                tv_desc2.setText(sim_number3);
                tv_desc2.setVisibility(View.VISIBLE);
            } else {
                tv_desc2.setVisibility(View.GONE);
            }
            sim1_content.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The first row sends through the first inserted SIM; the second row below
                    // uses the second.
                    sendSMS(context, mICCId, mSlotId1);
                    mDialog.dismiss();
                }
            });
            sim2_content.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    sendSMS(context, mICCId2, mSlotId2);
                    mDialog.dismiss();
                }
            });
            mDialog.show();
        }
    }
    
    /**
     * Derives the operator code from the ICCID with StaticUtility1.getOperatorFromICCID. Codes 1
     * and 2 send the same text to different numbers, and code 3 uses its own number and text. Any
     * other code leaves sendNumber null and ends in the failure toast.
     */
    protected static void sendSMS(final Context context,String mICCIDValue,int mSlotId) {
        String sendNumber = null;
        String sendMessages = null;
        // Without an ICCID no operator can be derived, so the failure toast appears before any
        // lookup.
        if(mICCIDValue == null || mICCIDValue.length() <=0) {
            Toast.makeText(context, R.string.yp_balance_inquiry_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        int operator = StaticUtility1.getOperatorFromICCID(mICCIDValue);
        Log.e(TAG, "operator="+operator);
        // operator codes: 1 = China Mobile, 2 = China Unicom, 3 = China Telecom
        if (operator == 1) {
            sendNumber = "10086";
            sendMessages = "CXYE";
        } else if (operator == 2) {
            sendNumber = "10010";
            sendMessages = "CXYE";
        } else if (operator == 3){
            sendNumber = "10001";
            sendMessages = "ZHYE";
        }
        // Current time in milliseconds, passed to SmsApi.sendSms with the message.
        long mLocalSystemTime = System.currentTimeMillis();
        // Converts the slot value chosen in sendMsg into the SIM id passed to SmsApi.sendSms. It
        // is computed even when the operator is unknown, in which case it goes unused.
        int simId = SIMInfoWrapper.getDefault().getSimIdBySlotId(mSlotId);
        if(sendNumber != null && sendNumber.length() > 0) {
            Log.e(TAG, "sendNumber="+sendNumber);
            // Airplane mode is read from Settings.System with a default of 0, so a missing setting
            // counts as off. When it is on, no SMS is attempted and the failure toast is shown.
            if(Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
                Toast.makeText(context, R.string.yp_balance_inquiry_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // The sent toast follows as soon as SmsApi.sendSms returns; no delivery result is
            // checked here.
            SmsApi.sendSms(context, sendNumber, sendMessages, mLocalSystemTime,simId);
            Toast.makeText(context, R.string.yp_balance_inquiry_sendsms, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(context, R.string.yp_balance_inquiry_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
