/*
 * Builds and shows a list dialog of the inserted SIM cards, then acts on the tapped row according
 * to the action string given at construction. Either constructor turns the SIM list into row maps
 * in `entries`, with a leading "all" row in the two folder/three-choice modes. show() wraps those
 * maps in the inner adapter, installs myPosOnClickListener as the row click handler and creates
 * mAlertDialog. A tap either records the chosen card through MmsConfig and forwards it to the
 * caller's listener, or opens a follow-up screen or dialog for SIM messages, cell broadcast,
 * service center, save location or validity period. setBtn and setSelectedItem must be called
 * before show(), and finish() only works after it.
 */
package com.lenovo.ideafriend.ideaUI.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.ServiceManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.cbsettings.CellBroadcastActivity;
import com.lenovo.ideafriend.mms.android.MmsConfig;
import com.lenovo.ideafriend.mms.android.ui.ManageSimMessages;
import com.lenovo.ideafriend.mms.android.ui.MessageUtils;
import com.lenovo.ideafriend.utils.IdeafriendThreadPool;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimSelectionAlertDiagCom {
    /**
     * Row models in on-screen order; the adapter reads them by position, and each map may hold
     * "simName", "simIcon", "simNumber", "simNumberShort", "suggested", "sim3g" and the
     * VIEW_ITEM_KEY value.
     */
    List<Map<String, ?>> entries = new ArrayList<Map<String, ?>>();
    private static final String TAG = "devtag Mms/SimSelectionAlertDiagCom";
    /**
     * Holds "0" for the leading all row and "1" or "2" for SIM rows; the click handler reads "1"
     * as slot 0 and any other nonzero value as slot 1.
     */
    private static final String VIEW_ITEM_KEY = "simcardkey";
    private static final String VIEW_ITEM_KEY_SIMNAME = "simCardTexid";
    /**
     * SDK level below which startCellBroadcast targets the older phone activity class.
     */
    private static final int ANDROID_SDK_JB = 16;
    /**
     * Longest service center number the edit field accepts, enforced by an
     * InputFilter.LengthFilter.
     */
    private final int MAX_EDITABLE_LENGTH = 20;
    private Context mContext;
    /**
     * Collects title and options until show() calls create(); setter calls after that have no
     * effect on mAlertDialog.
     */
    AlertDialog.Builder mBuilder;
    /**
     * Assigned only in show(); finish() and the mode branch of the click handler read it, so both
     * need show() to have run.
     */
    AlertDialog mAlertDialog;
    /**
     * Caller's listeners from setBtn; when null, a tap is handled here and nothing is forwarded.
     */
    DialogInterface.OnClickListener mPosOnClickListener;
    DialogInterface.OnClickListener mNegOnClickListener;
    String mAction;
    private SharedPreferences spref;
    /**
     * A value of -1 hides the radio buttons; setSelectedItem sets this and its string form
     * together.
     */
    private int mSelectedSimId = -1;
    /**
     * String form of mSelectedSimId, compared with each row's VIEW_ITEM_KEY to decide which radio
     * button is checked.
     */
    private String mSelectedSimIdStr = "";

    private int simCount;
    private List<SIMInfo> listSimInfo;
    /**
     * Compared with each SIM's id to mark it "suggested", unless mSelectType is 2.
     */
    private int mAssociatedSimId;
    /**
     * Also marks a matching SIM as "suggested", checked only when the association rule did not
     * match.
     */
    private int mHistorySimId;
    private int mSelectType;
    /**
     * Slot picked for the service center dialog; stays -1 until a service center row is tapped,
     * and the OK listener reads it later.
     */
    private int currentSim = -1;

    // for CellBroadcast
    public static final String CELL_BROADCAST = "pref_key_cell_broadcast";
    /**
     * Extra key under which startCellBroadcast passes the SIM display name.
     */
    public String SUB_TITLE_NAME = "sub_title_name";
    // for ManageSimMessages
    public static final String SMS_MANAGE_SIM_MESSAGES = "pref_key_manage_sim_messages";

    // for save location
    public static final String SMS_SAVE_LOCATION = "pref_key_sms_save_location";

    // for MSG_SERVICE_CENTER
    public static final String SMS_SERVICE_CENTER = "pref_key_sms_service_center";

    //validity period for sms send
    public static final String SMS_VALIDITY_PERIOD = "pref_key_sms_validity_period";
    // dialog for set service center
    private EditText mNumberText;
    /**
     * Builder of the service center dialog; mNumberText above is the field whose text the OK
     * listener reads.
     */
    private AlertDialog.Builder mNumberTextDialog;

    //for set save location dialog
    private AlertDialog mSaveLocDialog;

    //format mode send/choosesim
    public static final String SEND = "send_msg";
    /**
     * Actions are compared by reference in this class, so callers must pass these constants
     * themselves for the mode checks to match.
     */
    public static final String FOLDER_MODE_SELECT_SIM = "folder_mode_select_sim_card";
    /**
     * In this mode the leading row shows the caller's title instead of the dialog title, and the
     * choice is stored under mPrefrence.
     */
    public static final String OTHER_MODE_CHOOSE_SIM_THREE= "other_mode_choose_sim_three";
    /**
     * Set only by the seven-argument constructor; null otherwise, and passed to
     * MmsConfig.setSimCardInfoPreference in OTHER_MODE_CHOOSE_SIM_THREE.
     */
    private String mPrefrence;


    /**
     * Reads the inserted SIMs once, sets the title, and builds one row map per SIM, with an extra
     * leading row in the two all-row modes.
     */
    public SimSelectionAlertDiagCom(Context ctx, String act, String title, int associatedSimId, int historySimId, int selectType) {
        mContext = ctx;
        mAction = act;
        mBuilder = new AlertDialog.Builder(ctx);
        // Snapshot of inserted SIMs; rows, click mapping and follow-up actions all index into this
        // same list, so it is never reloaded.
        listSimInfo = SIMInfoWrapper.getDefault().getInsertedSimInfoList();
        simCount = listSimInfo.size();
        simCount = listSimInfo.isEmpty() ? 0 : listSimInfo.size();
        mAssociatedSimId = associatedSimId;
        mHistorySimId = historySimId;
        mSelectType = selectType;

        // In OTHER_MODE_CHOOSE_SIM_THREE the title is not applied to the dialog but becomes the
        // name of the leading row below.
        if (title != null && mAction != OTHER_MODE_CHOOSE_SIM_THREE) {
            setInfo(title, 0, 0, 0);
        }

        // Manage-SIM-messages always uses its own card-related title, replacing any title set just
        // above.
        if (act.equals(SMS_MANAGE_SIM_MESSAGES)) {
            title = MessageUtils.getCardRelatedStr(mContext, R.string.pref_title_manage_sim_messages,-1);
            setInfo(title, 0, 0, 0);
        }
        // Default preferences, used later for the per-slot validity period and save location keys.
        spref = PreferenceManager.getDefaultSharedPreferences(mContext);

        Map<String, Object> mp;
        // Leading row with key "0" and a null icon; the adapter hides the icon area for it and
        // treats position 0 as the all row.
        if (mAction == FOLDER_MODE_SELECT_SIM || mAction == OTHER_MODE_CHOOSE_SIM_THREE) {
            mp = new HashMap<String, Object>();
            if (mAction == OTHER_MODE_CHOOSE_SIM_THREE)
            {
                // With a null title this row has no name entry, and the adapter passes null to
                // setText.
                if(title!=null)
                {
                    mp.put("simName", title);
                }
            }
            else {
                mp.put("simName", mContext.getText(R.string.allmessage));
            }
            mp.put("simcardkey", "0");
            mp.put("simIcon", null);
            entries.add(mp);
        }

        for (int i = 0; i < simCount; i++) {
            SIMInfo simInfo = listSimInfo.get(i);
            mp = new HashMap<String, Object>();
            // First row gets the SIM1 icon and later rows SIM2; a lone SIM in slot 1 also gets
            // SIM2, so the icon follows the slot in that case.
            int simIcon = i == 0 ? R.drawable.sim1_icon : R.drawable.sim2_icon;
            if (simCount == 1 && (listSimInfo.get(0).mSlot) == 1) {
                simIcon = R.drawable.sim2_icon;
            }
            mp.put("simIcon", simIcon);
            mp.put("simStatus", MessageUtils.getSimStatusResource(MessageUtils.getSimStatus(i, listSimInfo)));
            mp.put("simName", simInfo.getDisplayName(mContext));
            //--------------------------- For Sim Number ----------------------------------
            String simNumber = "";
            // An absent number is stored as an empty string, which the adapter treats as "hide the
            // number view".
            if (!TextUtils.isEmpty(simInfo.mNumber)) {
                simNumber = simInfo.mNumber;
                mp.put("simNumber", simNumber);
            } else {
                mp.put("simNumber", "");
            }
            // Association wins unless mSelectType is 2; e.g. associated id 5, history id 7 and
            // type 2 marks only SIM 7, while type 0 marks both 5 and 7.
            if (mAssociatedSimId == (int) simInfo.mSimId && mSelectType != 2) {
                mp.put("suggested", mContext.getString(R.string.suggested));
            } else if (mHistorySimId == (int) simInfo.mSimId) {
                mp.put("suggested", mContext.getString(R.string.suggested));
            } else {
                mp.put("suggested", "");
            }

            if (IdeafriendMsgAdapter.LENOVO_SIM_SLOT_IND_WG_G) {
                if (MessageUtils.is3G(i, listSimInfo)) {
                    mp.put("sim3g", "");
                } else {
                    mp.put("sim3g", "");
                }
            } else if (IdeafriendMsgAdapter.LENOVO_SIM_SLOT_IND_1_2) {
                Log.d("devtag", "simInfo.mSimId=" + simInfo.mSimId);
                if (simInfo.mSlot == IdeafriendMsgAdapter.LENOVO_SIM_1) {
                    mp.put("sim3g", "");
                } else {
                    mp.put("sim3g", "");
                }
            } else {
                mp.put("sim3g", "");
            }
            //-----------------------------------------------------------------------------
            if (simCount == 1) {
                if ((listSimInfo.get(0).mSlot) == 1) {
                    mp.put(VIEW_ITEM_KEY, String.valueOf(2));
                } else {
                    mp.put(VIEW_ITEM_KEY, String.valueOf(i + 1));
                }
            } else {
                mp.put(VIEW_ITEM_KEY, String.valueOf(i + 1));
            }
            entries.add(mp);
        }
    }

    /**
     * OK button of the service center dialog: in airplane mode it only shows a toast and
     * dismisses, otherwise it writes the field's number for currentSim off the UI thread.
     */
    private class PositiveButtonListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {
            // Airplane mode is read from system settings, with 0 (off) as the default when the
            // setting is missing.
            if (android.provider.Settings.System.getInt(mContext.getContentResolver(),
                    android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1) {//airplane opened
                Toast.makeText(mContext.getApplicationContext(), com.lenovo.ideafriend.R.string.air_mode_on_tips, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            } else {
                final String scNumber = mNumberText.getText().toString();
                Log.d(TAG, "setScNumber is: " + scNumber);
                Log.d(TAG, "currentSim is: " + currentSim);
                // set the service center address on a pool thread
                IdeafriendThreadPool.M_POOL_EXECUTOR.submit(new Runnable() {
                    @Override
                    public void run() {
                        IdeafriendMsgAdapter.SmsAp.setScAddress(mNumberText.getText().toString(), currentSim);
                    }
                });
            }
        }
    }

    /**
     * Cancel button shared by the service center and save location dialogs; it only dismisses.
     */
    private class NegativeButtonListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Ids of zero or less and a null title are skipped; the constructors pass only a title, so no
     * message or button is added from them.
     */
    private void setInfo(String title, int message, int posBtn, int negBtn) {
        if (title != null) {
            mBuilder.setTitle(title);
        }
        if (message > 0) {
            mBuilder.setMessage(mContext.getResources().getString(message));
        }
        if (posBtn > 0) {
            // Buttons go through the wrapper listeners below, which handle the tap here before
            // forwarding to the caller's listeners.
            mBuilder.setPositiveButton(posBtn, myPosOnClickListener);
        }
        if (negBtn > 0) {
            mBuilder.setNegativeButton(negBtn, myNegOnClickListener);
        }
    }

    /**
     * Thin builder wrappers; like the others they only affect the dialog if called before show()
     * creates it.
     */
    private void setIcon(Drawable d) {
        mBuilder.setIcon(d);
    }

    private void setView(View v) {
        mBuilder.setView(v);
    }

    private void setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        mBuilder.setAdapter(adapter, listener);
    }

    private void setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        mBuilder.setSingleChoiceItems(items, checkedItem, listener);
    }

    /**
     * Listeners must be set before a row is tapped; the positive one is called with which set to
     * the tapped row position.
     */
    public void setBtn(DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener) {
        mPosOnClickListener = posListener;
        mNegOnClickListener = negListener;
    }

    /**
     * Installed by show() as the list's click handler, so which is the tapped position. It
     * resolves the choice for the two all-row modes, or starts the settings action named by
     * mAction for the others.
     */
    private DialogInterface.OnClickListener myPosOnClickListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            // With no caller listener and no action there is nothing to resolve, so the dialog is
            // only cancelled.
            if (mPosOnClickListener == null && mAction == null) {
                dialog.cancel();
            } else if ((mAction == FOLDER_MODE_SELECT_SIM || mAction == OTHER_MODE_CHOOSE_SIM_THREE)
                    && which >= 0) {
                // which counts the header row added in show(); getItemAtPosition accounts for it,
                // and the header row has null data, so a tap on it stops at the check below.
                Map<String, Object> map = (Map<String, Object>) mAlertDialog.getListView().getItemAtPosition(which);
                if (map == null || map.get(VIEW_ITEM_KEY) == null) {
                    Log.d("devtag", "devtagx map == null || map.get(VIEW_ITEM_KEY) == null");
                    return;
                }
                String simname = null;
                int mindex = 0;
                // Key "0" gives index 0 (all cards), "1" looks up slot 0 and gives 1, any other
                // key looks up slot 1 and gives 2; if that slot has no SIM the dialog closes with
                // nothing stored.
                if ((map.get(VIEW_ITEM_KEY)).toString().equalsIgnoreCase("0")) {

                    Log.d("devtag", "devtagx  map.get(VIEW_ITEM_KEY) == 0");
                    mindex = 0;
                } else if ((map.get(VIEW_ITEM_KEY)).toString().equalsIgnoreCase("1")) {

                    Log.d("devtag", "devtagx  map.get(VIEW_ITEM_KEY) == 1");
                    SIMInfo si = SIMInfoWrapper.getDefault().getSimInfoBySlot(0);

                    if (si == null) {
                        Log.e(TAG, "SimSelectionAlertDiagCom, si=null,1");
                        finish();
                        return;
                    }
                    simname = IdeafriendMsgAdapter.SmsAp.SIM_ID + "= " + (int) si.mSimId;
                    mindex = 1;
                } else {
                    SIMInfo si = SIMInfoWrapper.getDefault().getSimInfoBySlot(1);
                    if (si == null) {
                        Log.e(TAG, "SimSelectionAlertDiagCom, si=null,2");
                        finish();
                        return;
                    }
                    simname = IdeafriendMsgAdapter.SmsAp.SIM_ID + "= " + (int) si.mSimId;
                    mindex = 2;
                }
                // The three-choice mode stores the index under the caller's preference name; the
                // folder mode uses the shared SIM setting.
                if (mAction == OTHER_MODE_CHOOSE_SIM_THREE)
                {
                    MmsConfig.setSimCardInfoPreference(mindex,mPrefrence);
                }
                else {
                    MmsConfig.setSimCardInfo(mindex);
                }
                // The caller is notified only outside airplane mode, but the dialog is dismissed
                // either way.
                if (mPosOnClickListener != null
                        && android.provider.Settings.System.getInt(mContext.getContentResolver(),
                        android.provider.Settings.System.AIRPLANE_MODE_ON, 0) != 1)
                    mPosOnClickListener.onClick(dialog, which);//Don't pass which=-1 if you need to handle "not choose sim"
                finish();
            } else if (which >= 0) {
                // Service center on a USIM card is refused before any other handling, including
                // the caller notification at the end.
                if (mAction.equals(SMS_SERVICE_CENTER)) {
                    SIMInfo simInfo = listSimInfo.get(which);
                    if (simInfo != null && isUSimType(simInfo.mSlot)) {
                        //there is sim card info and it's cdma card
                        showToast(R.string.cdma_not_support);
                        return;
                    }
                }
                int currentId = 0;
                // Maps the tapped row to a list index using the slot of the first SIM. With the
                // first SIM in slot 0, which 0 gives 0 and which 1 gives 1. With the first SIM in
                // slot 1, which 0 gives 1 and which 1 gives 0. A single SIM always gives 0.
                if (which == 0) {
                    currentId = listSimInfo != null && (listSimInfo.get(0).mSlot == 0 || listSimInfo.size() == 1) ? 0 : 1;
                } else if (which == 1) {
                    currentId = listSimInfo != null && listSimInfo.get(0).mSlot == 1 ? 0 : 1;
                } else if (which == 2) {
                    // Positions 2 and 3 pass through unchanged; only the first two rows are
                    // remapped by slot.
                    currentId = 2;
                } else if (which == 3) {
                    currentId = 3;
                }
                // Each settings action first checks airplane mode; when it is on, a toast is shown
                // and the list dialog is closed without opening anything.
                if (mAction.equals(SMS_MANAGE_SIM_MESSAGES)) {
                    if (android.provider.Settings.System.getInt(mContext.getContentResolver(),
                            android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1) {//airplane opened
                        Toast.makeText(mContext.getApplicationContext(), com.lenovo.ideafriend.R.string.air_mode_on_tips, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        startManageSimMessages(currentId);
                    }
                } else if (mAction.equals(CELL_BROADCAST)) {
                    if (android.provider.Settings.System.getInt(mContext.getContentResolver(),
                            android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1) {//airplane opened
                        Toast.makeText(mContext.getApplicationContext(), com.lenovo.ideafriend.R.string.air_mode_on_tips, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        startCellBroadcast(currentId);
                    }
                } else if (mAction.equals(SMS_SERVICE_CENTER)) {
                    if (Settings.System.getInt(mContext.getContentResolver(),
                            Settings.System.AIRPLANE_MODE_ON, 0) == 1) {//airplane opened
                        Toast.makeText(mContext.getApplicationContext(), com.lenovo.ideafriend.R.string.air_mode_on_tips, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // The service center dialog works on a slot, not a list index, and the OK
                        // listener reads this field when pressed.
                        currentSim = listSimInfo.get(currentId).mSlot;
                        setServiceCenter(currentSim);
                    }
                } else if (mAction.equals(SMS_SAVE_LOCATION)) {
                    if (Settings.System.getInt(mContext.getContentResolver(),
                            Settings.System.AIRPLANE_MODE_ON, 0) == 1) {//airplane opened
                        Toast.makeText(mContext.getApplicationContext(), com.lenovo.ideafriend.R.string.air_mode_on_tips, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // The save location key is built from the list index currentId, while the
                        // validity key below is built from the slot.
                        setSaveLocation(currentId, mContext);
                    }
                } else if (mAction.equals(SMS_VALIDITY_PERIOD)) {
                    if (android.provider.Settings.System.getInt(mContext.getContentResolver(),
                            android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1) {//airplane opened
                        Toast.makeText(mContext.getApplicationContext(), com.lenovo.ideafriend.R.string.air_mode_on_tips, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Key is per slot, e.g. slot 1 reads and writes
                        // "1_pref_key_sms_validity_period".
                        final int validitySlotId = (listSimInfo.get(currentId)).mSlot;
                        // Parallel to items below: entry i of items labels periods[i], so both
                        // arrays must keep the same length and order.
                        final int[] peroids = {
                                IdeafriendMsgAdapter.SmsAp.VALIDITY_PERIOD_NO_DURATION,
                                IdeafriendMsgAdapter.SmsAp.VALIDITY_PERIOD_ONE_HOUR,
                                IdeafriendMsgAdapter.SmsAp.VALIDITY_PERIOD_SIX_HOURS,
                                IdeafriendMsgAdapter.SmsAp.VALIDITY_PERIOD_TWELVE_HOURS,
                                IdeafriendMsgAdapter.SmsAp.VALIDITY_PERIOD_ONE_DAY,
                                IdeafriendMsgAdapter.SmsAp.VALIDITY_PERIOD_MAX_DURATION,
                        };
                        final CharSequence[] items = {
                                mContext.getResources().getText(R.string.sms_validity_period_nosetting),
                                mContext.getResources().getText(R.string.sms_validity_period_1hour),
                                mContext.getResources().getText(R.string.sms_validity_period_6hours),
                                mContext.getResources().getText(R.string.sms_validity_period_12hours),
                                mContext.getResources().getText(R.string.sms_validity_period_1day),
                                mContext.getResources().getText(R.string.sms_validity_period_max),
                        };
                        final String validityKey = Long.toString(validitySlotId) + "_pref_key_sms_validity_period";
                        // Unset preferences read as no duration; if the stored value is not in
                        // periods, the first choice stays checked.
                        final int vailidity = spref.getInt(validityKey, IdeafriendMsgAdapter.SmsAp.VALIDITY_PERIOD_NO_DURATION);
                        int currentPosition = 0;
                        Log.d(TAG, "validity found the res = " + vailidity);
                        for (int i = 0; i < peroids.length; i++) {
                            if (vailidity == peroids[i]) {
                                currentPosition = i;
                                Log.d(TAG, "validity found the position = " + i);
                                break;
                            }
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(mContext.getResources().getText(R.string.sms_validity_period));
                        // A tap stores the period at once and closes; this dialog has no OK
                        // button.
                        builder.setSingleChoiceItems(items, currentPosition, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                if (android.provider.Settings.System.getInt(mContext.getContentResolver(),
                                        android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1) {//airplane opened
                                    Toast.makeText(mContext.getApplicationContext(), com.lenovo.ideafriend.R.string.air_mode_on_tips, Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                } else {
                                    SharedPreferences.Editor editor = spref.edit();
                                    editor.putInt(validityKey, peroids[item]);
                                    editor.commit();
                                    dialog.dismiss();
                                }
                            }
                        });
                        builder.show();
                    }
                }
                // Runs after every settings action, even when the list dialog was already closed
                // for airplane mode, but the caller is only called when airplane mode is off.
                if (mPosOnClickListener != null
                        && android.provider.Settings.System.getInt(mContext.getContentResolver(),
                        android.provider.Settings.System.AIRPLANE_MODE_ON, 0) != 1) {
                    mPosOnClickListener.onClick(dialog, which);//Don't pass which=-1 if you need to handle "not choose sim"
                }
            }
        }
    };
    /**
     * Used only for a negative button added through setInfo; it forwards to the caller or cancels.
     */
    private DialogInterface.OnClickListener myNegOnClickListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            if (mNegOnClickListener != null) {
                mNegOnClickListener.onClick(dialog, which);
            } else {
                dialog.cancel();
            }
        }
    };

    /**
     * Uses the application context, so the toast does not depend on the dialog's activity staying
     * alive.
     */
    private void showToast(int resId) {
        Toast t = Toast.makeText(mContext.getApplicationContext(), mContext.getString(resId), Toast.LENGTH_SHORT);
        t.show();
    }

    // for CellBroadcast
    private void startCellBroadcast(int currentId) {
        // Indexes beyond the list are only logged, and no screen opens.
        if (listSimInfo != null && currentId < listSimInfo.size()) {
            int currentSlot = listSimInfo.get(currentId).mSlot;
            // On USIM cards with EVDO dual-talk support a toast is shown instead of opening the
            // screen.
            if (MmsConfig.bIsEvdoDTSupport && isUSimType(currentSlot)) {
                //there is sim card info and it's cdma card
                showToast(R.string.cdma_not_support);
                return;
            }
            Intent intent = new Intent();
            Log.i(TAG, "currentSlot is: " + currentSlot);
            Log.i(TAG, "currentSlot name is: " + (listSimInfo.get(currentId)).getDisplayName(mContext));
            if (IdeafriendAdapter.isCellBroadcastInIdeafriend()) {
                intent.setClass(mContext, CellBroadcastActivity.class);
            } else {
                if (Build.VERSION.SDK_INT < ANDROID_SDK_JB) {
                    intent.setClassName("com.android.phone", "com.android.phone.CellBroadcastActivity");
                } else {
                    intent.setClassName("com.android.phone", "com.mediatek.settings.CellBroadcastActivity");
                }
            }
            intent.setAction("android.intent.action.MAIN");
            // The slot, not the list index, is passed to the target screen.
            intent.putExtra(IdeafriendMsgAdapter.LENOVO_SIM_ID_KEY, currentSlot);
            // The display name is looked up again by slot, and the result is dereferenced without
            // a null check.
            intent.putExtra(SUB_TITLE_NAME, (SIMInfoWrapper.getDefault().getSimInfoBySlot(currentSlot)).getDisplayName(mContext));
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                Log.i(TAG, "startActivity cellBroadcast: " + e);
                intent.setClassName("com.android.cellbroadcastreceiver", "com.android.cellbroadcastreceiver.CellBroadcastListActivity");
                try {
                    mContext.startActivity(intent);
                } catch (Exception e2) {
                    Log.i(TAG, "startActivity CellBroadcastListActivity: " + e2);
                }
            }
        } else {
            Log.e("devtag", "devtag startCellBroadcast listSimInfo is null ");
        }
    }

    // for ManageSimMessages
    public void startManageSimMessages(int currentId) {
        if (listSimInfo != null && currentId < listSimInfo.size()) {
            Intent intent = new Intent();
            int currentSlot = listSimInfo.get(currentId).mSlot;
            Log.d(TAG, "currentSlot is: " + currentSlot);
            Log.d(TAG, "currentSlot name is: " + (listSimInfo.get(0)).getDisplayName(mContext));

            intent.setClass(mContext, ManageSimMessages.class);
            intent.putExtra("SlotId", currentSlot);
            StaticUtility1.setActivityIntentInternalComponent(mContext, intent);
            mContext.startActivity(intent);
        } else {
            Log.e(TAG, "startManageSimMessages listSimInfo is null ");
        }
    }

    // for SetServiceCenter
    public void setServiceCenter(final int currentId) {
        // Same USIM refusal as for cell broadcast, applied before any dialog is built.
        if (MmsConfig.bIsEvdoDTSupport && isUSimType(currentId)) {
            //there is sim card info and it's cdma card
            showToast(R.string.cdma_not_support);
            return;
        }
        mNumberTextDialog = new AlertDialog.Builder(mContext);
        // The field is created with the builder's themed context so it matches the dialog's look.
        mNumberText = new EditText(mNumberTextDialog.getContext());
        mNumberText.setHint(R.string.type_to_compose_text_enter_to_send);
        mNumberText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_EDITABLE_LENGTH)});
        mNumberText.setInputType(InputType.TYPE_CLASS_PHONE);
        mNumberText.computeScroll();

        Log.d(TAG, "currentSlot is: " + currentId);
        String scNumber = getServiceCenter(currentId);
        Log.d(TAG, "getScNumber is: " + scNumber);
        mNumberText.setText(scNumber);
        mNumberTextDialog
                .setIcon(R.drawable.ic_dialog_info_holo_light)
                .setTitle(R.string.sms_service_center)
                .setView(mNumberText)
                .setPositiveButton(R.string.OK, new PositiveButtonListener())
                .setNegativeButton(R.string.Cancel,
                        new NegativeButtonListener()).show();
    }

    /**
     * Passes the slot through to the SMS adapter and returns its current service center address
     * unchanged.
     */
    private String getServiceCenter(int subId) {
        String Centernumber = IdeafriendMsgAdapter.SmsAp.getScAddress(subId);
        return Centernumber;
    }

    /**
     * Shows a single-choice dialog of save locations, using tablet arrays on tablets, with the
     * stored value checked. The parameter shadows the field; the click handler passes the same
     * context.
     */
    private void setSaveLocation(long subId, final Context mContext) {
        Log.d(TAG, "currentSlot is: " + subId);
        final String[] saveLocation;
        final String[] saveLocationDisp;
        if (!IdeafriendAdapter.isTablet()) {
            saveLocation = mContext.getResources().getStringArray(R.array.pref_sms_save_location_values);
            saveLocationDisp = mContext.getResources().getStringArray(R.array.pref_sms_save_location_choices);
        } else {
            saveLocation = mContext.getResources().getStringArray(R.array.pref_tablet_sms_save_location_values);
            saveLocationDisp = mContext.getResources().getStringArray(R.array.pref_tablet_sms_save_location_choices);
        }
        if (saveLocation != null && saveLocationDisp != null) {
            // Key is per id, e.g. id 0 gives "0_pref_key_sms_save_location"; the stored value is
            // the entry of saveLocation, not its display text.
            final String saveLocationKey = Long.toString(subId) + "_pref_key_sms_save_location";
            int pos = getSelectedPosition(saveLocationKey, saveLocation);

            mSaveLocDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.sms_save_location)
                    .setNegativeButton(R.string.Cancel, new NegativeButtonListener())
                    .setSingleChoiceItems(saveLocationDisp, pos, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (android.provider.Settings.System.getInt(mContext.getContentResolver(),
                                    android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1) {//airplane opened
                                Toast.makeText(mContext.getApplicationContext(), com.lenovo.ideafriend.R.string.air_mode_on_tips, Toast.LENGTH_SHORT).show();
                                // The field is cleared after dismissing, so a later call starts
                                // with a new dialog.
                                mSaveLocDialog.dismiss();
                                mSaveLocDialog = null;
                            } else {
                                SharedPreferences.Editor editor = spref.edit();
                                editor.putString(saveLocationKey, saveLocation[whichButton]);
                                editor.commit();
                                mSaveLocDialog.dismiss();
                                mSaveLocDialog = null;
                            }
                        }
                    })
                    .show();
        } else {
            Log.d(TAG, "setSaveLocation is null");
        }
    }

    /**
     * Returns the index in values of the stored string, defaulting to "Phone" when nothing is
     * stored; an unmatched value gives 0, e.g. a stored value equal to values[2] gives 2.
     */
    private int getSelectedPosition(String key, String[] values) {
        String res = spref.getString(key, "Phone");
        Log.d(TAG, "getSelectedPosition found the res = " + res);
        for (int i = 0; i < values.length; i++) {
            if (res.equals(values[i])) {
                Log.d(TAG, "getSelectedPosition found the position = " + i);
                return i;
            }
        }
        Log.d(TAG, "getSelectedPosition not found the position");
        return 0;
    }

    /**
     * show() later sets cancelable to true, so a false set here before show() is replaced.
     */
    private void setCancelable(boolean flag) {
        mBuilder.setCancelable(flag);
    }

    /**
     * Any id of 0 or more shows radio buttons; the row whose VIEW_ITEM_KEY equals the id as text
     * is checked, e.g. 2 checks the row keyed "2". Call before show().
     */
    public void setSelectedItem(int id) {
        mSelectedSimId = id;
        mSelectedSimIdStr = Integer.toString(id);
    }

    /**
     * Wraps entries in the adapter, applies the send-mode title, and creates the dialog with
     * myPosOnClickListener as the row handler.
     */
    public void show() {
        SimSelectionAlertDiagComAdapter mAdapter = new SimSelectionAlertDiagComAdapter(mContext, entries);
        if (mAction.equalsIgnoreCase(SEND)) {
            mBuilder.setTitle(MessageUtils.getCardRelatedStr(mContext, R.string.sim_selected_dialog_title,-1));
        }
        // Installing the handler through setAdapter makes every row tap call it with the row's
        // list position.
        mBuilder.setCancelable(true).setAdapter(mAdapter, myPosOnClickListener);
        mAlertDialog = mBuilder.create();
        // The header must be added after create(), when the list view exists, and before show();
        // the cast requires an Activity context in these two modes.
        if (mAction == FOLDER_MODE_SELECT_SIM || mAction == OTHER_MODE_CHOOSE_SIM_THREE) {

            View header = ((Activity) mContext).getLayoutInflater().inflate(R.layout.select_siminfo_header, null);
            TextView title = (TextView) header.findViewById(R.id.title);
            title.setText(MessageUtils.getCardRelatedStr(mContext, R.string.sim_selected_dialog_title,-1));
            mAlertDialog.getListView().addHeaderView(header, null, true);
            mAlertDialog.show();
        } else {
            mAlertDialog.show();
        }
    }

    /**
     * Closes the list dialog; mAlertDialog is only set by show(), so this needs show() to have run
     * first.
     */
    public void finish() {

        mAlertDialog.dismiss();
    }

    /**
     * Binds the row maps to the sim_selector layout; every row reports item id 0, so rows are told
     * apart by position and VIEW_ITEM_KEY.
     */
    private class SimSelectionAlertDiagComAdapter extends BaseAdapter {
        List<Map<String, ?>> mData;
        Context mCtx;
        boolean mHasAllSimItem;

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        public SimSelectionAlertDiagComAdapter(Context ctx, List<Map<String, ?>> data) {
            this.mData = data;
            mCtx = ctx;
            // True in the two modes whose row 0 is the all row, which getView treats differently.
            mHasAllSimItem = (mAction == FOLDER_MODE_SELECT_SIM||mAction == OTHER_MODE_CHOOSE_SIM_THREE?true:false);
        }

        public long getItemId(int pos) {
            return 0;
        }

        public View getView(int pos, View view, ViewGroup p) {
            // Recycled views are reused; a row layout is inflated only when none is handed in.
            if (view == null) {
                view = LayoutInflater.from(mCtx).inflate(R.layout.sim_selector, null);
            }
            ImageView simIcon = (ImageView) view.findViewById(R.id.sim_icon);
            TextView simNumberShort = (TextView) view.findViewById(R.id.sim_number_short);
            TextView simName = (TextView) view.findViewById(R.id.sim_name);
            TextView simNumber = (TextView) view.findViewById(R.id.sim_number);
            TextView simSuggested = (TextView) view.findViewById(R.id.sim_suggested);
            TextView sim3G = (TextView) view.findViewById(R.id.sim3g);
            RadioButton rb = (RadioButton) view.findViewById(R.id.sim_choice_radio);

            Map<String, ?> entry = mData.get(pos);
            // A null icon marks the all row; both the icon and its parent view are hidden.
            if (entry.get("simIcon") != null) {
                simIcon.setBackgroundResource((Integer) entry.get("simIcon"));
            } else {
                simIcon.setVisibility(View.GONE);
                ((View) simIcon.getParent()).setVisibility(View.GONE);
            }
            simName.setText((String) entry.get("simName"));

            // Radio buttons show only after setSelectedItem gave a non-negative id.
            if (mSelectedSimId > -1) {
                rb.setVisibility(View.VISIBLE);
                if (mSelectedSimIdStr.equals((String) entry.get(VIEW_ITEM_KEY))) {
                    rb.setChecked(true);
                } else {
                    rb.setChecked(false);
                }
            } else {
                rb.setVisibility(View.GONE);
            }

            //0 is ALL SIM
            if (mHasAllSimItem && pos == 0) {
                simNumber.setVisibility(View.GONE);
            } else {
                String simNumStr = (String) entry.get("simNumber");
                // Missing or empty numbers hide the number view instead of showing a blank line.
                if (simNumStr == null || "".equals(simNumStr)) {
                    simNumber.setVisibility(View.GONE);
                } else {
                    simNumber.setText(simNumStr);
                }
                String simShortNumStr = (String) entry.get("simNumberShort");
                simNumberShort.setText(simShortNumStr);
                String simSuggestedStr = (String) entry.get("suggested");
                simSuggested.setText(simSuggestedStr);
                String sim3GStr = (String) entry.get("sim3g");
                sim3G.setText(sim3GStr);
            }
            return view;
        }
    }

    /**
     * Looks up the telephony service by name; if it is not available, the card is treated as not
     * USIM.
     */
    public boolean isUSimType(int slot) {
        ITelephony iTel = ITelephony.Stub.asInterface(ServiceManager.getService("phone"));
        if(iTel == null){
            Log.d("devtag", "[isUIMType]: iTel = null");
            return false;
        }else{
            return MessageUtils.isUSimType(iTel, slot);
        }
    }

    /**
     * Same row building as the six-argument constructor, plus it keeps preference for
     * OTHER_MODE_CHOOSE_SIM_THREE and adds a "simNumberShort" entry to each SIM row.
     */
    public SimSelectionAlertDiagCom(Context ctx, String act, String title, int associatedSimId, int historySimId, int selectType, String preference) {
        mContext = ctx;
        mAction = act;
        mPrefrence=preference;
        mBuilder = new AlertDialog.Builder(ctx);
        listSimInfo = SIMInfoWrapper.getDefault().getInsertedSimInfoList();
        simCount = listSimInfo.size();
        simCount = listSimInfo.isEmpty() ? 0 : listSimInfo.size();
        mAssociatedSimId = associatedSimId;
        mHistorySimId = historySimId;
        mSelectType = selectType;

        // As in the other constructor, the three-choice mode moves the title into the leading row.
        if (title != null&& mAction != OTHER_MODE_CHOOSE_SIM_THREE) {
            setInfo(title, 0, 0, 0);
        }

        if (act.equals(SMS_MANAGE_SIM_MESSAGES)) {
            title = MessageUtils.getCardRelatedStr(mContext, R.string.pref_title_manage_sim_messages,-1);
            setInfo(title, 0, 0, 0);
        }
        spref = PreferenceManager.getDefaultSharedPreferences(mContext);

        Map<String, Object> mp;
        if (mAction == FOLDER_MODE_SELECT_SIM || mAction == OTHER_MODE_CHOOSE_SIM_THREE) {
            mp = new HashMap<String, Object>();
            if (mAction == OTHER_MODE_CHOOSE_SIM_THREE)
            {
                if(title!=null)
                {
                    mp.put("simName", title);
                }
            }
            else {
                mp.put("simName", mContext.getText(R.string.allmessage));
            }
            mp.put("simcardkey", "0");
            mp.put("simIcon", null);
            entries.add(mp);
        }

        for (int i = 0; i < simCount; i++) {
            SIMInfo simInfo = listSimInfo.get(i);
            mp = new HashMap<String, Object>();
            int simIcon = i == 0 ? R.drawable.sim1_icon : R.drawable.sim2_icon;
            // Same slot-based icon rule as the other constructor: a lone SIM in slot 1 shows the
            // SIM2 icon.
            if (simCount == 1 && (listSimInfo.get(0).mSlot) == 1) {
                simIcon = R.drawable.sim2_icon;
            }
            mp.put("simIcon", simIcon);
            mp.put("simStatus", MessageUtils.getSimStatusResource(MessageUtils.getSimStatus(i, listSimInfo)));
            //--------------------------- For Sim Number ----------------------------------
            // The shortened number is computed but not kept, so "simNumberShort" stays empty
            int dispFormat = SIMInfo.getDisplayNumberFormat();
            if (!TextUtils.isEmpty(simInfo.mNumber)) {
                switch (dispFormat) {
                    case 1:
                        if (simInfo.mNumber.length() > 4) {
                            simInfo.mNumber.substring(0, 4);
                        }
                        break;
                    case 2:
                        if (simInfo.mNumber.length() > 4) {
                            simInfo.mNumber.substring(simInfo.mNumber.length() - 4);
                        }
                        break;
                    default:
                        break;
                }
            }
            String simNumber = "";
            if (!TextUtils.isEmpty(simNumber)) {
                mp.put("simNumberShort", simNumber);
            } else {
                mp.put("simNumberShort", "");
            }
            mp.put("simName", simInfo.getDisplayName(mContext));
            if (!TextUtils.isEmpty(simInfo.mNumber)) {
                mp.put("simNumber", simInfo.mNumber);
            } else {
                mp.put("simNumber", "");
            }

            // Same suggestion rule: association match unless mSelectType is 2, else history match.
            if (mAssociatedSimId == (int) simInfo.mSimId && mSelectType != 2) {
                mp.put("suggested", mContext.getString(R.string.suggested));
            } else if (mHistorySimId == (int) simInfo.mSimId) {
                mp.put("suggested", mContext.getString(R.string.suggested));
            } else {
                mp.put("suggested", "");
            }

            if (IdeafriendMsgAdapter.LENOVO_SIM_SLOT_IND_WG_G) {
                if (MessageUtils.is3G(i, listSimInfo)) {
                    mp.put("sim3g", "");
                } else {
                    mp.put("sim3g", "");
                }
            } else if (IdeafriendMsgAdapter.LENOVO_SIM_SLOT_IND_1_2) {
                Log.d("devtag", "simInfo.mSimId=" + simInfo.mSimId);
                if (simInfo.mSlot == IdeafriendMsgAdapter.LENOVO_SIM_1) {
                    mp.put("sim3g", "");
                } else {
                    mp.put("sim3g", "");
                }
            } else {
                if (MessageUtils.is3G(i, listSimInfo)) {
                    if (IdeafriendAdapter.Operaters.CU == IdeafriendAdapter.getOperator()) {
                        mp.put("sim3g", "");
                    } else {
                        mp.put("sim3g", "");
                    }
                } else {
                    mp.put("sim3g", "");
                }
            }
            //-----------------------------------------------------------------------------
            if (simCount == 1) {
                if ((listSimInfo.get(0).mSlot) == 1) {
                    mp.put(VIEW_ITEM_KEY, String.valueOf(2));
                } else {
                    mp.put(VIEW_ITEM_KEY, String.valueOf(i + 1));
                }
            } else {
                mp.put(VIEW_ITEM_KEY, String.valueOf(i + 1));
            }
            entries.add(mp);
        }
    }
}
