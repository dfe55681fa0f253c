/*
 * Shows how many contacts each account holds, and for SIM accounts how many entries are used out
 * of the card's capacity. onCreate shows a placeholder text. Each onResume starts a worker thread
 * that runs getSIMInfo, which reads each card's capacity and then builds one text line per account
 * in sb. When getSIMInfo finishes, the thread sends message 1 to handler, and setTextViewInfo then
 * shows sb or a no-storage text on the main thread. sb and simStorage are written on the worker
 * thread and read only after that message.
 */
package com.lenovo.ideafriend.contacts.activities;

import android.app.ActionBar;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.widget.TextView;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendAdapter.Operaters;
import com.android.internal.telephony.ITelephony;
import com.lenovo.ideafriend.LenovoReaperActivity;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactsFeatureConstants;
import com.lenovo.ideafriend.contacts.model.AccountTypeManager;
import com.lenovo.ideafriend.contacts.model.AccountWithDataSet;
import com.lenovo.ideafriend.contacts.model.AccountWithDataSetEx;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;

import java.util.List;

public class StorageInfoActivity extends LenovoReaperActivity {
    private static final String TAG = "StorageInfoActivity";

    private TextView mInfo;
    /**
     * Rebuilt by getSIMInfo only when at least one account exists; otherwise the previous text
     * stays.
     */
    private StringBuilder sb = null;
    private List<AccountWithDataSet> accounts;
    /**
     * Capacity per SIM slot, indexed by slot and filled from element 1 of readinfo; 0 means no
     * capacity was read.
     */
    private int[] simStorage = {0,0};
    private int[] readinfo;

    /**
     * Created with the activity on the main thread, so handleMessage runs there and the TextView
     * is only touched on the UI thread.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                setTextViewInfo();
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.storage_info);
        mInfo = (TextView) findViewById(R.id.info);
        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE,
                    ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setTitle(R.string.storage_info_label);
        }
        // Placeholder shown until the worker thread started in onResume reports back.
        mInfo.setText(R.string.is_getting_storageinfo);
    }

    @Override
    protected void onStart(){
       super.onStart();
    }

    private void getSIMInfo(){
        // get SIM
    try {
        // With dual-card support each slot is checked separately; otherwise the telephony service
        // is asked whether a card is present, and only slot 0 is read.
        if(ContactsFeatureConstants.FeatureOption.LENOVO_DUAL_CARD_SUPPORT) {
            if (IdeafriendAdapter.hasIccCardDualCard(0)){
            readinfo = IdeafriendAdapter.getAdnStorageInfo(0);
            if(readinfo != null)
                    simStorage[0] = readinfo[1];
            }
             if (IdeafriendAdapter.hasIccCardDualCard(1)){
            readinfo = IdeafriendAdapter.getAdnStorageInfo(1);
            if(readinfo != null)
                    simStorage[1] = readinfo[1];
            }
        } else {
           ITelephony iTel = ITelephony.Stub.asInterface(
                ServiceManager.getService(Context.TELEPHONY_SERVICE));
           if (iTel != null && iTel.hasIccCard()) {
            readinfo = IdeafriendAdapter.getAdnStorageInfo(0);
            if(readinfo != null)
                    simStorage[0] = readinfo[1];
            }
         }
    }catch (RemoteException e) {
                e.printStackTrace();
            }
        accounts = AccountTypeManager.getInstance(this)
            .getAccounts(true);
        // With no accounts sb is not rebuilt, and setTextViewInfo shows the no-storage text.
        if (accounts != null && accounts.size() != 0) {
            sb = new StringBuilder();
          for (AccountWithDataSet account : accounts) {
               int used = 0;
            int all = 0;
               // SIM accounts produce a "name : used/capacity" line and continue; all other
               // accounts fall through to the distinct-contact count below.
               if (account instanceof AccountWithDataSetEx) {
                  String userName = account.name;
                int slot = ((AccountWithDataSetEx) account).getSlotId();
                SIMInfo info = SIMInfo.getSIMInfoBySlot(this, slot);
                // getSIMInfoBySlot may return null, e.g. when the card was just removed; such an account is skipped.
                if (info == null) {
                    continue;
                }
                long simId = info.mSimId;

                  Log.e("StorageInfoActivity", "maods uim ,name=" + userName);

                 // used is the number of non-deleted raw contacts tied to this card's SIM id.
                 Cursor c = getContentResolver().query(RawContacts.CONTENT_URI,
                        new String[] {
                            RawContacts._ID                        },
                        "indicate_phone_or_sim_contact =?  AND deleted=0",
                        new String[] {
                            Long.toString(simId)
                        }, null);
                  if (c != null) {
                    used = c.getCount();
                    Log.e("StorageInfoActivity", "maods used=" + used);
                    c.close();
                }

               // storage capacity is only known for slots 0 and 1
                if(slot <=1 ) {
                    all=simStorage[slot];
                   }
                 // Without a known capacity, used is forced to 0, so the line reads "0/0".
                 // Example: slot 1 with 12 contacts and capacity 250 gives "SIM1 : 12/250" when no
                 // display name is set.
                 if(all == 0) {
                     used = 0;
                    }
                 String dispname = ((AccountWithDataSetEx) account).getDisplayName();
                 if (dispname != null && dispname.length() > 0) {
                     sb.append(dispname);
                     Log.e("StorageInfoActivity", "maods dispname=" + sb);
                 } else {
                     // Under the CT operator the fallback label is "UIM" plus the slot; otherwise
                     // it is "SIM" plus the slot.
                     if (Operaters.CT == IdeafriendAdapter.getOperator()){
                         sb.append("UIM"+slot);
                     }else{
                         sb.append("SIM"+slot);
                     }
                     Log.e("StorageInfoActivity", "maods name=" + sb);
                 }
                 sb.append(" : " + used + "/" + all + "\n");
                 Log.v("StorageInfoActivity", "maods sim " + slot + ":" + sb.toString());
                  continue;
               }

              String userName = account.name;

                 int count = 0;
                // An account with an empty name gets no line at all.
                if(userName != null && userName.length() >0) {
                    Cursor c = getContentResolver().query(RawContacts.CONTENT_URI,
                           new String[] {
                                RawContacts.CONTACT_ID
                            }, RawContacts.ACCOUNT_NAME
                                    + " = ? AND "
                                    + RawContacts.DELETED
                                    + "=0",
                            new String[] {
                               userName
                            }, RawContacts.CONTACT_ID);
                     if (c != null) {
                        // count starts at the row total and loses one for each repeated contact
                        // id, so ids 5, 5, 7 give 3 − 1 = 2 distinct contacts.
                        count = c.getCount();
                        long last = -1;
                        try {
                            c.moveToPosition(-1);
                            // rows are sorted by contact id, so duplicates are adjacent
                            while (c.moveToNext()) {
                                final long contactId = c.getLong(0);
                                if (contactId == last) {
                                    count--;
                                } else {
                                    last = contactId;
                                }
                            }
                        } finally {
                            c.close();
                        }
                        if(count < 0) {
                                count = 0;
                         }
                     }
                     // The account named "Phone" is shown under the localized phone label.
                     if(userName.equals("Phone")) {
                         userName = getResources().getString(R.string.name_phone);
                     }
                     sb.append(userName+" : "+count+"\n");

                    Log.v("StorageInfoActivity", "maods account :" + sb.toString());
                }
            }
        }
    }

    private void setTextViewInfo() {
         // Accounts are read again here rather than from the field, so an empty result shows the
         // no-storage text even if sb holds older text.
         List<AccountWithDataSet> accounts = AccountTypeManager
                .getInstance(this).getAccounts(true);
        if (accounts != null && accounts.size() != 0) {
         if(mInfo != null && sb != null) {
                mInfo.setText(sb.toString());
            }
        } else {
            if(mInfo != null) {
                mInfo.setText(R.string.no_storage_info);
            }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // A new thread runs on every resume, so returning to the activity recomputes all counts
        // without blocking the UI thread.
        new Thread() {
            public void run() {
                getSIMInfo();
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }.start();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        Log.i(TAG, "In onBackPressed");
         finish();
    }
}
