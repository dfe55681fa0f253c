/*
 * Lets the user pick where contacts are imported from or exported to: SIM, USIM and UIM card
 * accounts, one mounted storage volume, and an optional QIEZI_ACCOUNT_TYPE entry. In onStart an
 * AsyncTaskLoader loads these into the shared mListItemObjectList, which onLoadFinished then hands
 * to the import and export AccountListAdapter instances. An import click either opens a confirm
 * dialog whose OK button runs ImportSimContactsTask, or launches a vCard import activity. An
 * export click checks card capacity and then binds MultiChoiceService and sends a copy request
 * from a background SendRequestHandler, or launches vCard export to a storage path. A third,
 * user-defined list can read the card directly with ImportSimContactsFromIccCardThread. The static
 * fields localPhoneAccount, dstAccount and mSlotId carry state between the loader, the click
 * handlers and the copy service, and onDestroy resets them.
 */
package com.lenovo.ideafriend.contacts.activities;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.AsyncTaskLoader;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.anyshare.sdk.CloneAppSDK;
import com.lenovo.debug.ProjectLog;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.contacts.ContactsFeatureConstants;
import com.lenovo.ideafriend.contacts.list.service.MultiChoiceHandlerListener;
import com.lenovo.ideafriend.contacts.list.service.MultiChoiceRequest;
import com.lenovo.ideafriend.contacts.list.service.MultiChoiceService;
import com.lenovo.ideafriend.contacts.model.AccountType;
import com.lenovo.ideafriend.contacts.model.AccountTypeManager;
import com.lenovo.ideafriend.contacts.model.AccountWithDataSet;
import com.lenovo.ideafriend.contacts.model.AccountWithDataSetEx;
import com.lenovo.ideafriend.contacts.simcontact.SimCardUtils;
import com.lenovo.ideafriend.utils.IdeafriendThreadPool;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.openmarket.OpenMarketUtils;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every listener, task and thread below is an inner class, so each reads and writes this
 * activity's fields directly. Only AccountsLoader is static, and it reaches account data through
 * the static loadAccountFilters, which in turn sets the static localPhoneAccount.
 */
public class ContactImportExportListActivity extends LenovoReaperActivity {
	/**
	 * Type tag given to every account that getStorageAccounts builds from a mounted volume. The
	 * adapters and the export listener compare obj.type with it case-insensitively to decide
	 * whether a row gets the storage hint text.
	 */
	private final String STORAGE_ACCOUNT_TYPE = "_STORAGE_ACCOUNT";
    private final int ACCOUNT_LOADER_ID = 1;
    /**
     * Volume path that getStorageAccounts leaves out, so a volume mounted here never becomes a
     * storage row in either list.
     */
    private final String MNT_PATH = "/mnt/usbotg";
    private final String TAG = "ContactImportExportListActivity";
	private ListView mImportList;
    private ListView mExportList;
    
    private ListView mUserDefList;
    
    /**
     * Set each time mImportFromIccCardRunnable runs. A new thread is created on every run, and the
     * field only keeps a reference to the latest one.
     */
    private ImportSimContactsFromIccCardThread mImportFromIccCardThread;
    
    private AccountListAdapter importListAdapter;
    private AccountListAdapter exportListAdapter;
    private AccountListAdapter userDefListAdapter;
    
    /**
     * Backing data for both the import and the export adapter. It holds card accounts first, then
     * at most one storage account, then the optional QIEZI_ACCOUNT_TYPE entry. Both click
     * listeners index it directly by list position, so the adapters must render rows in exactly
     * this order.
     */
    private List<AccountWithDataSetEx> mListItemObjectList = new ArrayList<AccountWithDataSetEx>();
    /**
     * Static, so it outlives the activity instance. loadAccountFilters sets it on the loader
     * thread whenever an account's type is "Local Phone Account". It is the source account of copy
     * requests and the target of vCard import, and onDestroy clears it.
     */
    private static AccountWithDataSetEx localPhoneAccount = null;
    /**
     * True when the loaded list holds more than one card account. In that case the item texts name
     * each card by its SIM display name instead of a generic card word.
     */
    private static boolean haveDualCards = false;
    /**
     * The card account picked in the export dialog. CopyRequestConnection passes it, together with
     * localPhoneAccount, as the destination to MultiChoiceService.handleCopyRequest.
     */
    private static AccountWithDataSetEx dstAccount = null;
    
    private ImportListItemClickListener importListerner = new ImportListItemClickListener();
    private ExportListItemClickListener exportListerner = new ExportListItemClickListener();
    private UserDefListItemClickListener userdefListerner = new UserDefListItemClickListener();
    
    private AlertDialog mSimSelectDialog;
    private AlertDialog mNoContactToImportWarrningDialog;
    /**
     * Holds the SIMInfo.mSimId of the card clicked in the import list, not its slot.
     * ImportSimContactsTask matches it against the indicate_phone_or_sim_contact column of raw
     * contacts.
     */
    private long mClickItemSlotId = -1;
    private ContentResolver myResolver = null;
    private NotificationManager mNotificationManager = null;
    /**
     * Rows for the single-choice adapter built in onImportSimContactClicked. That method clears
     * the list first, so it never holds more than one entry.
     */
    private ArrayList<Map<String, ?>> mEntries = new ArrayList<Map<String, ?>>();
    /**
     * Slot of the export that is waiting to start. startCopyContactsToSim sets it and
     * serviceComplete reads it. It is static, so onDestroy resets it to -1.
     */
    private static int mSlotId = -1;
    /**
     * ADN capacities written by postGetSimStorageThread on a pool thread. They stay 0 until that
     * task finishes or when no card is present, and the export click treats 0 as a card that is
     * still initialising.
     */
    private int slot0SimTotalSize = 0;
    private int slot1SimTotalSize = 0;
    private final String QIEZI_ACCOUNT_NAME = "_QIEZI";
    private final String QIEZI_ACCOUNT_TYPE = "_QIEZI_ACCOUNT";
    /**
     * Every mounted storage account from the last loader result. The export listener uses index 0
     * as a fallback target when the volume shown in the list is full.
     */
    private List<AccountWithDataSetEx> sdcardAccounts;
    /**
     * Main-thread handler used only to post the delayed import runnables. Its handleMessage just
     * logs each message code and otherwise ignores it.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            Log.i(TAG,"handleMessage msg==== "+msg.what);
            switch (msg.what) {          
            default:
                break;
            }
        };
    };
    /**
     * Posted to mHandler, so it runs on the main thread, which is where AsyncTask.execute has to
     * be called.
     */
    private Runnable mImportRunnable = new Runnable() {

        @Override
        public void run() {
            ImportSimContactsTask task = new ImportSimContactsTask();
            task.execute();
        }

    };
 
    /**
     * Projection for the ICC provider query when the platform is IdeafriendAdapter.Platform.MTK.
     * It differs from COLUMN_NAMES_NOT_MTK only in the fifth column name, which holds additional
     * numbers.
     */
    private static final String[] COLUMN_NAMES_MTK = {
        "index",
        "name",
        "number",
        "emails",
        "additionalNumber",
        "groupIds"
       };

    private static final String[] COLUMN_NAMES_NOT_MTK = {
        "index",
        "name",
        "number",
        "emails",
        "anrs",
        "groupIds"
      };
    /**
     * Limit on pending operations in ImportSimContactsTask. The counter it is compared with counts
     * operations, not contacts, and the batch is flushed only between contacts.
     */
    private final int BATCH_OPERATION_COUNT = 200;
    /**
     * Column 0 is the mimetype. Phone.DATA is the generic data1 column, so for a name row it
     * yields the display name, for a phone row the number and for an email row the address.
     * ImportSimContactsTask reads each value by this position.
     */
    private final String[] DATA_PROJECTION = new String[]{
        Phone.MIMETYPE,//mimetype 0
        Phone.DATA  // 1
    };
    /**
     * A new connection is made on every startCopyService call. destroyMyself unbinds it and sets
     * the field back to null.
     */
    private CopyRequestConnection mConnection = null;
    /**
     * Retry budget for sending a copy request. SendRequestHandler takes one from it per failed
     * send and reposts after 500 ms, so the service gets 20 tries, about 10 seconds, to connect.
     */
    private int mRetryCount = 20;
    private int mClickCounter = 1;
    /**
     * Export requests built by the export click listener before its confirm dialog.
     * serviceComplete later sends this same list as the message object.
     */
    private List<MultiChoiceRequest> mRequests;
    /** Used with {@link SendRequestHandler} */
    private HandlerThread mHandlerThread = null;
    private SendRequestHandler mRequestHandler = null;
    
    /**
     * Runs on the handler thread when MSG_END is handled. quit stops the looper after the current
     * message. The unbind uses the application context because that is the context that bound the
     * service. The handler reference is dropped so that the next export builds a new one.
     */
    void destroyMyself() {
        Log.d(TAG, "destroyMyself");

        if(mHandlerThread!=null)
        {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
        if(null!=mConnection){
            getApplicationContext().unbindService(mConnection);
            mConnection = null;
        }
        mRequestHandler  = null;
    }
    /**
     * startService keeps the service running on its own after the unbind in destroyMyself.
     * bindService gives direct access to it, but onServiceConnected arrives later on the main
     * thread, so the first send may still find mService null.
     */
    void startCopyService(){
        mConnection = new CopyRequestConnection();
        Log.i(TAG, "Bind to MultiChoiceService.");
        // Service may be created here.
        Intent intent = new Intent(this, MultiChoiceService.class);
        getApplicationContext().startService(intent);
        getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * Export-to-card entry point, called from the export dialog's OK button. The order matters:
     * the service is bound first, then the handler thread exists before serviceComplete posts
     * MSG_REQUEST to mRequestHandler.
     */
    private void startCopyContactsToSim(int slot){
        startCopyService();
        // The thread is created only when none exists. After destroyMyself sets it back to null, a
        // later export builds a new thread and handler.
        if(mHandlerThread == null){
            mHandlerThread = new HandlerThread("ContactImportExportListActivity");
            mHandlerThread.start();
            mRequestHandler = new SendRequestHandler(mHandlerThread.getLooper());
        }
        Toast.makeText(this, R.string.inexporting_background, Toast.LENGTH_LONG).show();
        mSlotId = slot;
        // This handler belongs to the main looper. Posting serviceComplete defers it until the
        // current click and dialog handling has returned, instead of running it inline.
        Handler handler = new Handler();
        handler.post(serviceComplete);
    }
    
    /**
     * When the card in mSlotId is ready, hands mRequests to the handler thread as MSG_REQUEST.
     * When it is not ready, it only increments mClickCounter and sends no request.
     */
    private Runnable serviceComplete = new Runnable() {
        
        @Override
        public void run() {
            Log.d(TAG, "serviceComplete run");
            if(!SimCardUtils.isSimStateReady(mSlotId))
            {
                mClickCounter++;
            }
            else
            {
                mRequestHandler.sendMessage(mRequestHandler.obtainMessage(SendRequestHandler.MSG_REQUEST,mRequests));
            }
            
        }
    };
    /**
     * Service binding that holds a direct MultiChoiceService reference once it is connected.
     * sendCopyRequest reports whether that reference was available.
     */
    private class CopyRequestConnection implements ServiceConnection{
        private MultiChoiceService mService;
        /**
         * Returns false while onServiceConnected has not yet run, which makes SendRequestHandler
         * retry. On success the request list, a new MultiChoiceHandlerListener bound to the
         * service, and the static source and destination accounts go to handleCopyRequest.
         */
        public boolean sendCopyRequest(List<MultiChoiceRequest> requests){
            Log.d(TAG, "Send an copy request");
            if(mService==null){
                Log.i(TAG, "mService is not ready");
                return false;
            }
            mService.handleCopyRequest(requests,new MultiChoiceHandlerListener(mService),localPhoneAccount,dstAccount);
            return true;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  Because we have bound to a explicit
            // service that we know is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            Log.d(TAG, "onServiceConnected");
            // This cast works only because the service runs in the same process and returns its
            // MyBinder.
            mService = ((MultiChoiceService.MyBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only logs. mService keeps its last reference after a disconnect.
            Log.d(TAG, "Disconnected from MultiChoiceService");
        }

    }
    /**
     * Runs on mHandlerThread's looper, so the 500 ms retry waits never block the UI thread.
     */
    private class SendRequestHandler extends Handler {
        public static final int MSG_REQUEST = 100;

        public static final int MSG_END = 200;

        public SendRequestHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Trace: if the send fails with mRetryCount at 20, the same list is reposted after 500
            // ms and the count drops to 19. Once the count has reached 0, MSG_END is sent instead.
            // A successful send also sends MSG_END at once. Either way, the exchange ends in
            // destroyMyself.
            if(msg.what == MSG_REQUEST){
                if(!mConnection.sendCopyRequest((List<MultiChoiceRequest>)msg.obj)){
                    if(mRetryCount-- > 0){
                        // A new message is obtained because the current one is recycled after
                        // handleMessage returns and must not be sent again.
                        sendMessageDelayed(obtainMessage(msg.what,msg.obj), 500);
                    }
                    else
                    {
                        sendMessage(obtainMessage(MSG_END));
                    }
                }
                else
                {
                    sendMessage(obtainMessage(MSG_END));
                }
            }
            else if(msg.what == MSG_END){
                destroyMyself();
            }
            else{
                super.handleMessage(msg);
            }
        }
    }
    /**
     * Posted from the user-defined list. Each run starts a separate reader thread.
     */
    private Runnable mImportFromIccCardRunnable = new Runnable() {

        @Override
        public void run() {
            mImportFromIccCardThread = new ImportSimContactsFromIccCardThread();
            mImportFromIccCardThread.start();
        }

    };
    /**
     * When MultiChoiceService.isProcessing(2) is true, shows contact_delete_all_tips and finishes
     * before inflating anything. The user-defined click and startMultiDeleteContactActivity make
     * the same check.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MultiChoiceService.isProcessing(2)) {
            Toast.makeText(this, R.string.contact_delete_all_tips, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            setContentView(R.layout.import_export_activity_new);
            mImportList = (ListView) findViewById(R.id.list_view_import);
            if (mImportList != null) {
                mImportList.setOnItemClickListener(importListerner);
            }
            mExportList = (ListView) findViewById(R.id.list_view_export);
            if (mExportList != null) {
                mExportList.setOnItemClickListener(exportListerner);
            }
            mUserDefList = (ListView) findViewById(R.id.list_view_userdef);
            if (mUserDefList != null) {
                mUserDefList.setOnItemClickListener(userdefListerner);
            }
            // The import and export adapters both read mListItemObjectList. onLoadFinished
            // attaches them only after that list is filled. The user-defined adapter is attached
            // now because its rows do not depend on accounts.
            importListAdapter = new AccountListAdapter(this, true);
            exportListAdapter = new AccountListAdapter(this,false);
            userDefListAdapter = new AccountListAdapter(this);
            if (mUserDefList != null) {
                mUserDefList.setAdapter(userDefListAdapter);
            }
           
            getIdeafriendBaseInterface().setActionBarTitle(R.string.import_export_title);
            myResolver = this.getContentResolver();
            // Card capacities are read in the background ahead of any export click that compares
            // used entries against them.
            postGetSimStorageThread();
        }
    }
    
    /**
     * Reads each card's ADN storage info on IdeafriendThreadPool and keeps element 1 as the total
     * capacity. If an export click happens before this finishes, the total is still 0 and the
     * click shows the initialising toast.
     */
    private void postGetSimStorageThread() {
        IdeafriendThreadPool.M_POOL_EXECUTOR.submit(new Runnable() {
            public void run() {
                try {
                    int[] size;
                    // Dual-card builds query slots 0 and 1 separately. Otherwise ITelephony is
                    // asked whether a card exists, and the result goes only to slot 0.
                    if (ContactsFeatureConstants.FeatureOption.LENOVO_DUAL_CARD_SUPPORT) {
                        if (IdeafriendAdapter.hasIccCardDualCard(0)) {
                            size = IdeafriendAdapter.getAdnStorageInfo(0);
                            if (size != null) {
                                slot0SimTotalSize = size[1];
                                Log.i(TAG, "slot0SimTotalSize=" + slot0SimTotalSize);
                            }
                        }
                        if (IdeafriendAdapter.hasIccCardDualCard(1)) {
                            size = IdeafriendAdapter.getAdnStorageInfo(1);
                            if (size != null) {
                                slot1SimTotalSize = size[1];
                                Log.i(TAG, "slot1SimTotalSize=" + slot1SimTotalSize);
                            }
                        }
                    } else {
                        ITelephony iTelophony = ITelephony.Stub
                                .asInterface(ServiceManager
                                        .getService(Context.TELEPHONY_SERVICE));
                        if (iTelophony != null) {
                            if (iTelophony.hasIccCard()) {
                                size = IdeafriendAdapter.getAdnStorageInfo(0);
                                if (size != null) {
                                    slot0SimTotalSize = size[1];
                                    Log.i(TAG, "slot0SimTotalSize="
                                            + slot0SimTotalSize);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG,
                            "postGetSimStorageThread run error..");
                    e.printStackTrace();
                }
            }
        });
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // initLoader reuses an existing loader with this id and delivers its result to the new
        // callbacks. A new loader is started by onStartLoading, which always forces a fresh load.
        getLoaderManager().initLoader(ACCOUNT_LOADER_ID, null, new AccountLoaderCallbacks());
    }

    /**
     * Runs on the loader thread. It turns every account from AccountTypeManager into an
     * AccountWithDataSetEx that keeps its slot. As a side effect it sets the static
     * localPhoneAccount.
     */
    private static List<AccountWithDataSetEx> loadAccountFilters(
            Context context) {
        final List<AccountWithDataSetEx> accountsEx = new ArrayList<AccountWithDataSetEx>();
        AccountTypeManager accountTypes = AccountTypeManager
                .getInstance(context);
        List<AccountWithDataSet> accounts = accountTypes.getAccounts(false);
        for (AccountWithDataSet account : accounts) {
            AccountType accountType = accountTypes.getAccountType(
                    account.type, account.dataSet);
            // Extension account types are listed only when they hold data. Other types are kept
            // even when empty.
            if (accountType.isExtension() && !account.hasData(context)) {
                // Skip this account if it does not have any data
                continue;
            }
            // Accounts that are not AccountWithDataSetEx get slot 0.
            int slot = 0;
            if (account instanceof AccountWithDataSetEx) {
                slot = ((AccountWithDataSetEx) account).getSlotId();
            }
            // Case-insensitive match. If several accounts match, the last one wins.
            if (account.type.equalsIgnoreCase("Local Phone Account")) {
                localPhoneAccount = new AccountWithDataSetEx(account.name,
                        account.type, slot);
            }
            // Every kept account is returned, including the local phone one. onLoadFinished later
            // keeps only the card accounts from this list.
            accountsEx.add(new AccountWithDataSetEx(account.name, account.type,
                    slot));
        }
        return accountsEx;
    }

    /**
     * Handles the user-defined list. Row 1 exists only when OpenMarketUtils.isLnvDevice is false,
     * because getCount then returns 2.
     */
    private class UserDefListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            Log.i(TAG,"user def item click ");
            if (MultiChoiceService.isProcessing(2)) {
                Toast.makeText(ContactImportExportListActivity.this, R.string.contact_delete_all_tips,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // On those devices row 1 reads contacts straight from the card. Every other row opens
            // ContactImportExportActivity with both flags set.
            if (!OpenMarketUtils.isLnvDevice() && position == 1) {
                // Import contacts from the SIM card to the phone
                Toast.makeText(ContactImportExportListActivity.this, R.string.inexporting_background,
                        Toast.LENGTH_SHORT).show();
                if (mNotificationManager == null) {
                    mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                }
                // The short delay lets the toast show before the thread starts.
                mHandler.postDelayed(mImportFromIccCardRunnable, 50);
            } else {
                Intent intent = new Intent();
                intent.setClassName(ContactImportExportListActivity.this, 
                        "com.lenovo.ideafriend.contacts.activities.ContactImportExportActivity");
                intent.putExtra("import_export", true);
                intent.putExtra("user_define", true);
                StaticUtility1.setActivityIntentInternalComponent(ContactImportExportListActivity.this, intent);
                startActivity(intent);
            }
        }
    };
    
    /**
     * Export click: card rows go through airplane, ready, initialising, empty-phonebook and
     * capacity checks before the confirm dialog. The QIEZI_ACCOUNT_TYPE row delegates to
     * CloneAppSDK, and a storage row starts vCard export unless its volume is full.
     */
    private class ExportListItemClickListener implements AdapterView.OnItemClickListener {
      
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row position maps straight into mListItemObjectList, the same list and order
            // that exportListAdapter renders.
            AccountWithDataSetEx obj = mListItemObjectList.get(position);
            Log.i(TAG,"item click : " + obj);
            if (isSIMUSIMAccount(obj)) {
            	// AIRPLANE_MODE_ON is 1 while airplane mode is on. The default of 0 makes a
            	// missing setting count as off.
            	int airPlaneModeOn = Settings.System.getInt(
                        getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, 0);
            	if(airPlaneModeOn == 1){
            		Toast.makeText(ContactImportExportListActivity.this, 
            				StaticUtility1.getCardRelatedStrReturnString(ContactImportExportListActivity.this,R.string.air_mode_on_tips,StaticUtility1.StringTpye.SIM),
            				Toast.LENGTH_SHORT).show();
            		return;
            	}
                // The spaces are needed because cardStr is placed between localized strings in the
                // dialog title and message. With the CT operator the label becomes " UIM " even
                // for a SIM account, while cardTyp, used for the toasts, keeps the account's own
                // type.
                String cardStr = " SIM ";
                StaticUtility1.StringTpye cardTyp = StaticUtility1.StringTpye.SIM;
                if (obj.type.equalsIgnoreCase("USIM Account")) {
                    cardStr = " USIM ";
                    cardTyp = StaticUtility1.StringTpye.USIM;
                } else if (obj.type.equalsIgnoreCase("UIM Account")) {
                    cardStr = " UIM ";
                    cardTyp = StaticUtility1.StringTpye.UIM;
                }
                IdeafriendAdapter.Operaters op = IdeafriendAdapter.getOperator();
                if (op == IdeafriendAdapter.Operaters.CT) {
                    cardStr = " UIM ";
                }

                if (!SimCardUtils.isSimStateReady(obj.mSlotId)) {
                    Log.w(TAG, "Sim State not Ready, slot = " + obj.mSlotId);
                    Toast.makeText(ContactImportExportListActivity.this,
                            StaticUtility1.getCardRelatedStrReturnString(ContactImportExportListActivity.this,
                            R.string.sim_card_state_illegal, cardTyp),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // flag is true while the card is still initialising. On dual-card builds a slot
                // other than 0 or 1 leaves it false.
                boolean flag = false;
                if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                    if (obj.mSlotId == 0) {
                        flag = SimCardUtils.getSim1InitState();
                    } else if (obj.mSlotId == 1) {
                        flag = SimCardUtils.getSim2InitState();
                    }
                } else {
                    flag = SimCardUtils.getSimInitState();
                }
                if (flag) {
                    Toast.makeText(ContactImportExportListActivity.this, 
                    		StaticUtility1.getCardRelatedStrReturnString(ContactImportExportListActivity.this,R.string.sim_initialing,cardTyp),
                    		Toast.LENGTH_SHORT).show();
                    Log.w(TAG, "Sim State Initialing, slot = " + obj.mSlotId);
                    return;
                }
               // The requests are built before the capacity check, so an empty phone book stops
               // the flow with a toast before the card is looked at. They stay in mRequests
               // because serviceComplete sends that field later.
               mRequests = getPhoneContactsRequest();
               if(null==mRequests){
                   Log.w(TAG, "getPhoneContactsRequest return null.");
                   return;
               }else if(mRequests.size()==0){
                   Toast.makeText(ContactImportExportListActivity.this, 
                           IdeafriendAdapter.isTablet() ? R.string.import_export_none_contact_tablet_tips : R.string.phone_contact_none_tips,
                           Toast.LENGTH_SHORT).show();
                   Log.w(TAG, "Phone account have not any contact.");
                   return;
               }
               
                // A total of 0 means postGetSimStorageThread has not produced a capacity for this
                // slot, so the card is reported as initialising.
                int totalSize = getSimCardTotalSize(obj.mSlotId);
                if (totalSize <= 0) {
                    Toast.makeText(ContactImportExportListActivity.this, 
                    		StaticUtility1.getCardRelatedStrReturnString(ContactImportExportListActivity.this, R.string.sim_initialing,cardTyp), Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // Example: with total 250 and used 250 the card-full dialog appears. With used 120
                // the confirm message reads cardStr, card_left_size, "(120/250)" and
                // continue_any_more.
                int used = getSimCardUsedSize(obj.mSlotId);
                if (used >= totalSize) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            ContactImportExportListActivity.this);
                    builder.setTitle(cardStr + getString(R.string.card_is_full));
                    String tmp = getString(R.string.please_clear) + cardStr
                            + getString(R.string.card_try_again);
                    builder.setMessage(tmp);
                    builder.setCancelable(true);
                    tmp = getString(R.string.go_check_full) + cardStr
                            + getString(R.string.card_contact);
                    builder.setPositiveButton(tmp, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button opens the multi-delete screen filtered to this
                            // card account, so the user can free entries.
                            startMultiDeleteContactActivity(obj);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(true);
                } else {
                    String msg = cardStr + getString(R.string.card_left_size) + "(" + used + "/"
                            + totalSize + ")" + getString(R.string.continue_any_more);
                    
                    // Without a local phone account there is no source for the copy, so no dialog
                    // is shown and the click only logs.
                    if (null != localPhoneAccount) {
                        // pop export dialog.
                        dstAccount = obj;
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                ContactImportExportListActivity.this);
                        builder.setTitle(R.string.confirm_export_title);
                        builder.setMessage(msg);
                        builder.setCancelable(true);
                        // The OK listener carries the slot, and its onClick starts the
                        // bind-and-send chain in startCopyContactsToSim.
                        builder.setPositiveButton(android.R.string.ok,
                                new ExportToSimDialogPositiveButtonListener(obj.mSlotId));
                        builder.setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                        dialog.setCanceledOnTouchOutside(true);
                    } else {
                        Log.w(TAG, "localPhoneAccount == null");
                    }
                    
                }
            
            } else if(obj.type.equalsIgnoreCase(QIEZI_ACCOUNT_TYPE)){
            	// The action string is passed as it stands to CloneAppSDK.startExport.
            	CloneAppSDK.startExport(ContactImportExportListActivity.this, "com.lenovo.anyshare.action.EXPORT_FM_CONTACT");
            } else if (isSDCardFull(obj.dataSet)) {
                   Log.i(TAG," isSDCardFull true");
                    if (sdcardAccounts.size() > 1 && !isSDCardFull(sdcardAccounts.get(0).dataSet)) {
                        startExportVCardToSDCard(sdcardAccounts.get(0).dataSet);
                    } else {
                        new AlertDialog.Builder(ContactImportExportListActivity.this)
                                .setMessage(R.string.storage_full).setTitle(R.string.storage_full)
                                .setIconAttribute(android.R.attr.alertDialogIcon)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .show();
                    }
                } else {
                    // Not full, so the export goes to the volume shown in the row.
                    startExportVCardToSDCard(obj.dataSet);
            }
        }
    }

    /**
     * Import click: card rows go through airplane and initialising checks and then open a confirm
     * dialog. The QIEZI_ACCOUNT_TYPE row delegates to CloneAppSDK. Any other row opens the vCard
     * import activity aimed at the local phone account.
     */
    private class ImportListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AccountWithDataSetEx obj = mListItemObjectList.get(position);
            Log.i(TAG,"item click : " + obj);
            if (isSIMUSIMAccount(obj)) {
                StaticUtility1.StringTpye cardTyp = StaticUtility1.StringTpye.SIM;
                if (obj.type.equalsIgnoreCase("USIM Account")) {
                    cardTyp = StaticUtility1.StringTpye.USIM;
                } else if (obj.type.equalsIgnoreCase("UIM Account")) {
                    cardTyp = StaticUtility1.StringTpye.UIM;
                }
                int airPlaneModeOn = Settings.System.getInt(
                        getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, 0);
                if (airPlaneModeOn == 1) {
                    Toast.makeText(ContactImportExportListActivity.this,
                            StaticUtility1.getCardRelatedStrReturnString(
                                    ContactImportExportListActivity.this,
                                    R.string.air_mode_on_tips, cardTyp),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // flag is true while the card is still initialising. On dual-card builds a slot
                // other than 0 or 1 leaves it false.
                boolean flag = false;
                if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                    if (obj.mSlotId == 0) {
                        flag = SimCardUtils.getSim1InitState();
                    } else if (obj.mSlotId == 1) {
                        flag = SimCardUtils.getSim2InitState();
                    }
                } else {
                    flag = SimCardUtils.getSimInitState();
                }
                if (flag) {
                    Toast.makeText(
                            ContactImportExportListActivity.this,
                            StaticUtility1.getCardRelatedStrReturnString(
                                    ContactImportExportListActivity.this,
                                    R.string.sim_initialing, cardTyp),
                            Toast.LENGTH_SHORT).show();
                    Log.w(TAG, "Sim State Initialing, slot = " + obj.mSlotId);
                    return;
                }
                int slotId = obj.mSlotId;
                // SIM info is looked up by slot. When it is null the click does nothing beyond
                // logging.
                SIMInfo simInfo = SIMInfoWrapper.getDefault().getSimInfoBySlot(slotId);
                Log.i(TAG,"item click simInfo = " + simInfo);
                if (null != simInfo) {
                    mClickItemSlotId = simInfo.mSimId;                   
                    String labelName = simInfo.getDisplayName(ContactImportExportListActivity.this);
                    // An empty card display name falls back to the account name in the dialog.
                    if(TextUtils.isEmpty(labelName)){
                    	labelName = obj.name;
                    }
                    // This only opens the confirm dialog. The import itself starts from
                    // SimPositiveButtonListener.
                    onImportSimContactClicked(labelName,cardTyp,mClickItemSlotId);
                    
                } else {
                    Log.i(TAG,"item click simInfo == null ");
                }
            } else if (obj.type.equalsIgnoreCase(QIEZI_ACCOUNT_TYPE)) {
            	// NoSuchMethodError is an Error rather than an Exception, so it needs its own
            	// catch. Both are printed and the click ends there.
            	try {
            		CloneAppSDK.startImport(ContactImportExportListActivity.this,
							"com.lenovo.anyshare.action.IMPORT_FM_CONTACT");
				} catch (NoSuchMethodError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
            } else{
                // On isLnvDevice builds a local phone account is required. Elsewhere, when it is
                // missing, the default account name and type strings are sent instead.
                if(OpenMarketUtils.isLnvDevice()&&null == localPhoneAccount){
                    Log.w(TAG, "import from sdcard, localPhoneAccount == null");
                    return;
                }
                // The target account goes in as extras, so the imported vCards land in
                // localPhoneAccount, including its dataSet, when it exists.
                Intent intent = new Intent();
                    intent.setClassName(ContactImportExportListActivity.this,
                            "com.lenovo.ideafriend.contacts.vcard.ImportVCardMultiSeleteActivity");
                    if(null!=localPhoneAccount){
                        intent.putExtra("account_name", localPhoneAccount.name);
                        intent.putExtra("account_type", localPhoneAccount.type);
                        intent.putExtra("data_set",localPhoneAccount.dataSet);
                    }
                    else if(!OpenMarketUtils.isLnvDevice()){
                        intent.putExtra("account_name", "com_lenovo_ideafriend_defaultAccountName");
                        intent.putExtra("account_type", "com_lenovo_ideafriend_defaultAccountType");
                    }
                    intent.putExtra("set_result", false);
                    StaticUtility1.setActivityIntentInternalComponent(ContactImportExportListActivity.this, intent);
                    startActivity(intent);
            }
        }
    }
    
    /**
     * Opens the multi-choice delete list filtered by the card account's type, name and dataSet. It
     * is refused while MultiChoiceService.isProcessing(2) is true.
     */
    private void startMultiDeleteContactActivity(AccountWithDataSetEx obj) {
        if (MultiChoiceService.isProcessing(2)) {
            Toast.makeText(ContactImportExportListActivity.this, R.string.contact_delete_all_tips,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent().setClassName(getApplicationContext(),
                "com.lenovo.ideafriend.contacts.list.ContactListMultiChoiceActivity").setAction(
                "android.intent.action.contacts.list.DELETEMULTICONTACTS");
        intent.putExtra("filter_account_type", obj.type);
        intent.putExtra("filter_account_name", obj.name);
        intent.putExtra("filter_account_dataSet", obj.dataSet);
        StaticUtility1.setActivityIntentInternalComponent(ContactImportExportListActivity.this, intent);
            startActivity(intent);
    }

	/**
	 * Any slot other than 0 maps to the slot 1 capacity, so slot 1 and slot -1 both read
	 * slot1SimTotalSize.
	 */
	private int getSimCardTotalSize(int slotId) {
        return slotId == 0 ? slot0SimTotalSize : slot1SimTotalSize;
    }

    /**
     * Counts the card's raw contacts that are not deleted. On isLnvDevice builds the filter is
     * indicate_phone_or_sim_contact equal to the card's sim id. Otherwise it is an ACCOUNT_NAME
     * made from the card type and slot, for example 'USIM1' for a USIM in slot 1. A null cursor
     * counts as 0.
     */
    private int getSimCardUsedSize(int slotId) {
        int used = 0;
        SIMInfo siminfo = SIMInfoWrapper.getDefault().getSimInfoBySlot(slotId);
        StringBuilder whereBuilder = new StringBuilder();
        if (OpenMarketUtils.isLnvDevice()) {
            whereBuilder.append("indicate_phone_or_sim_contact"
                    + " ='" + siminfo.mSimId + "'");
        } else {
            IdeafriendAdapter.CardType cardType = IdeafriendAdapter.CardType.SIM;
            // If the card type lookup throws RemoteException, cardType keeps its SIM default and
            // the name becomes SIM plus the slot.
            try {
                if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                    cardType = IdeafriendAdapter.getSimCardTypeDualCard(slotId);
                } else {
                    cardType = IdeafriendAdapter.getSimCardType();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (cardType == IdeafriendAdapter.CardType.UIM) {
                whereBuilder.append(ContactsContract.RawContacts.ACCOUNT_NAME
                        + "='UIM" + slotId + "'");
            } else if (cardType == IdeafriendAdapter.CardType.USIM) {
                whereBuilder.append(ContactsContract.RawContacts.ACCOUNT_NAME
                        + "='USIM" + slotId + "'");
            } else {
                whereBuilder.append(ContactsContract.RawContacts.ACCOUNT_NAME
                        + "='SIM" + slotId + "'");
            }
        }
        Cursor c = getContentResolver().query(RawContacts.CONTENT_URI,
                new String[] { RawContacts._ID },
                whereBuilder.toString() + "  AND " + RawContacts.DELETED + "=0",
                null, null);
        if (c != null) {
            used = c.getCount();
            c.close();
        }
        return used;
    }
    
    /**
     * Runs in three modes chosen by constructor: import and export rows built from
     * mListItemObjectList, or the fixed user-defined rows.
     */
    private class AccountListAdapter extends BaseAdapter{

        private LayoutInflater mLayoutInflater;

        private boolean mIsImport;
        
        private boolean mIsUserDefItem;
        
        private android.content.Context acntContext;
        
        public AccountListAdapter(android.content.Context context, boolean isImport) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mIsImport = isImport;
            mIsUserDefItem = false;
            acntContext = context;
        }
        public AccountListAdapter(android.content.Context context) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mIsImport = false;
            mIsUserDefItem = true;
            acntContext = context;
        }
        
        /**
         * User-defined mode shows a fixed 1 or 2 rows, however many accounts exist. Account mode
         * shows every entry of the shared list.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (mIsUserDefItem) {
                count = OpenMarketUtils.isLnvDevice() ? 1 : 2;
                return count;
            }
            Log.d(TAG,"count="+mListItemObjectList.size());
            return mListItemObjectList.size();
        }

        @Override
        public long getItemId(int position) {
            if (mIsUserDefItem) {
                // On isLnvDevice builds the single user-defined row reports id 0. Otherwise the id
                // is the position.
                return OpenMarketUtils.isLnvDevice() ? 0 : position;
            }
            return position;
        }

        /**
         * Always returns null. The click listeners read mListItemObjectList by position instead of
         * going through the adapter.
         */
        @Override
        public AccountWithDataSetEx getItem(int position) {
            Log.d(TAG,"getItem null");
            return null;
        }

        /**
         * A recycled convertView keeps its TextViews and they are looked up again, so both paths
         * end with the same name and nameDesp views. User-defined rows return early with fixed
         * strings. Account rows get their text from get*AccountListItemText.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View resultView = convertView;
            TextView name = null;
            TextView nameDesp = null;

            if (null != convertView) {
                Log.d(TAG,"getView convertView != null");
                resultView = convertView;
                name = (TextView) resultView.findViewById(R.id.listitem_name);
                nameDesp = (TextView) resultView.findViewById(R.id.listitem_name_desp);
            } else {
                Log.d(TAG,"getView convertView == null");
                resultView = mLayoutInflater.inflate(R.layout.import_export_list_item_view, parent,false);
                name = (TextView) resultView.findViewById(R.id.listitem_name);
                nameDesp = (TextView) resultView.findViewById(R.id.listitem_name_desp);
            }
            if (mIsUserDefItem) {
                if(OpenMarketUtils.isLnvDevice()){
                    String list = acntContext.getResources().getString(R.string.user_def_imexport);
                    name.setText(list != null ? list : "");
                    name.setContentDescription(list != null ? (list) : "");
                    return resultView;
                } else if (position == 0) {
                    String list = acntContext.getResources().getString(R.string.user_def_imexport);
                    name.setText(list != null ? list : "");
                    name.setContentDescription(list != null ? (list) : "");
                    return resultView;
                } else if (position == 1) {
                    String list = acntContext.getResources().getString(R.string.import_sim_card_contacts_to_phone);
                    name.setText(list);
                    nameDesp.setText(acntContext.getResources().getString(R.string.import_sim_card_contacts_to_phone_hint));
                    nameDesp.setVisibility(View.VISIBLE);
                    return resultView;
                }
            }
            AccountWithDataSetEx obj = mListItemObjectList.get(position);
            String itemText = "";
            if (mIsImport) {
                itemText = getImportAccountListItemText(acntContext, obj);
                // The description line is shown only for storage and QIEZI_ACCOUNT_TYPE rows.
                // Every other row sets it to GONE, which also hides a description left on a
                // recycled view.
                if(obj.type.equalsIgnoreCase(STORAGE_ACCOUNT_TYPE)){
            		nameDesp.setText(acntContext.getResources().getString(R.string.import_from_sd_tips));
            		nameDesp.setVisibility(View.VISIBLE);
            	} else if(obj.type.equalsIgnoreCase(QIEZI_ACCOUNT_TYPE)) { // import from qiezi
            		nameDesp.setText(acntContext.getResources().getString(R.string.import_contact_via_qiezi_hint));
            		nameDesp.setVisibility(View.VISIBLE);
            	}else{
					nameDesp.setVisibility(View.GONE);
				}
            } else {
                itemText = getExportAccountListItemText(acntContext, obj);
                if(obj.type.equalsIgnoreCase(STORAGE_ACCOUNT_TYPE)){
            		nameDesp.setText(acntContext.getResources().getString(R.string.export_to_sd_tips));
            		nameDesp.setVisibility(View.VISIBLE);
            	} else if(obj.type.equalsIgnoreCase(QIEZI_ACCOUNT_TYPE)) { // export to qiezi
            		nameDesp.setText(acntContext.getResources().getString(R.string.export_contact_via_qiezi_hint));
            		nameDesp.setVisibility(View.VISIBLE);
            	}else{
					nameDesp.setVisibility(View.GONE);
				}
            }
            name.setText(itemText);
            Log.i(TAG,"=======getView======= "+itemText);
            int count = mListItemObjectList.size();
            Log.i(TAG,"position = " + position + "  mListItemObjectList.size = " + count);
            
            return resultView;
        }

    }

    /**
     * Sets the list's height to the sum of all row heights plus the dividers between them, so
     * every row is laid out. measure(0, 0) measures with an UNSPECIFIED spec. Example: 3 rows of
     * 96 px with 2 px dividers give 96*3 + 2*2 = 292. The adapter must be an AccountListAdapter,
     * or the cast throws.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        AccountListAdapter listAdapter = (AccountListAdapter) listView
               .getAdapter();
        if (listAdapter == null) {
              return;
        }
       int totalHeight = 0;
       for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
        View listItem = listAdapter.getView(i, null, listView);
         listItem.measure(0, 0); // 计算子项View 的宽高
        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
      }
       ViewGroup.LayoutParams params = listView.getLayoutParams();
       params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
       // listView.getDividerHeight()获取子项间分隔符占用的高度
      // params.height最后得到整个ListView完整显示需要的高度
       listView.setLayoutParams(params);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The static fields are reset here because they outlive this instance and would otherwise leak
     * into the next one. Dialogs are dismissed before their references are dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        localPhoneAccount = null;
	    dstAccount = null;
	    mSlotId = -1;
        destoryDialog();
        mNotificationManager = null;
        myResolver = null;
        importListAdapter = null;
        exportListAdapter = null;
        userDefListAdapter = null;
        importListerner = null;
        exportListerner = null;
        userdefListerner = null;
        mImportList = null;
        mExportList = null;
        mUserDefList = null;
    }
    /**
     * A dialog is dismissed and its field set to null only when it is showing. A dialog that was
     * created but already closed keeps its reference.
     */
    private void destoryDialog() {
        if (mSimSelectDialog != null && mSimSelectDialog.isShowing()) {
            mSimSelectDialog.dismiss();
            mSimSelectDialog = null;
        }
        if (mNoContactToImportWarrningDialog != null && mNoContactToImportWarrningDialog.isShowing()) {
            mNoContactToImportWarrningDialog.dismiss();
            mNoContactToImportWarrningDialog = null;
        }
    }
    /**
     * With two or more cards the text formats import_from with the card's display name. With one
     * card it uses a padded type word plus the card string, for example " SIM " + " " + card,
     * replaced by " UIM " on the CT operator. Every type other than card and QIEZI_ACCOUNT_TYPE
     * gets the storage text.
     */
    private String getImportAccountListItemText(Context context, AccountWithDataSetEx obj) {
        String retVal = "";
        if (obj.type.equalsIgnoreCase("SIM Account")) {
            if (haveDualCards) {
                String simName = SIMInfoWrapper.getDefault().getSimDisplayNameBySlotId(this, obj.mSlotId);
                retVal = context.getResources().getString(R.string.import_from,simName);
            } else {
                String cardTypeStr = " SIM ";
                IdeafriendAdapter.Operaters op = IdeafriendAdapter.getOperator();
                if (op == IdeafriendAdapter.Operaters.CT) {
                    cardTypeStr = " UIM ";
                }
                cardTypeStr += " " + context.getResources().getString(R.string.card);
                retVal = context.getResources().getString(R.string.import_from, cardTypeStr);
            }
        } else if (obj.type.equalsIgnoreCase("USIM Account")) {
            if (haveDualCards) {
                String simName = SIMInfoWrapper.getDefault().getSimDisplayNameBySlotId(this, obj.mSlotId);
                retVal = context.getResources().getString(R.string.import_from,simName);
            } else {
                String cardTypeStr = " USIM ";
                IdeafriendAdapter.Operaters op = IdeafriendAdapter.getOperator();
                if (op == IdeafriendAdapter.Operaters.CT) {
                    cardTypeStr = " UIM ";
                }
                cardTypeStr += " " + context.getResources().getString(R.string.card);
                retVal = context.getResources().getString(R.string.import_from, cardTypeStr);
            }
        } else if (obj.type.equalsIgnoreCase("UIM Account")) {
            if (haveDualCards) {
                String simName = SIMInfoWrapper.getDefault().getSimDisplayNameBySlotId(this, obj.mSlotId);
                retVal = context.getResources().getString(R.string.import_from,simName);
            } else {
            // A UIM account on a single-card device always uses the UIM word, whatever the
            // operator.
            String cardTypeStr = " UIM " + context.getResources().getString(R.string.card);
            retVal = context.getResources().getString(R.string.import_from, cardTypeStr);
            }
        } else if(obj.type.equalsIgnoreCase(QIEZI_ACCOUNT_TYPE)){ // import from qiezi
        	retVal = context.getResources().getString(R.string.import_contact_via_qiezi);
        }else {
            retVal = context.getResources().getString(R.string.import_from_sdcard);
        }
        return retVal;
    }

    /**
     * Export counterpart of getImportAccountListItemText. Its single-card branches join the type
     * word and the card string without the extra space the import text adds.
     */
    private String getExportAccountListItemText(Context context, AccountWithDataSetEx obj) {
        String retVal = "";
        if (obj.type.equalsIgnoreCase("SIM Account")) {
            IdeafriendAdapter.Operaters op = IdeafriendAdapter.getOperator();
            if (haveDualCards) {
                String simName = SIMInfoWrapper.getDefault().getSimDisplayNameBySlotId(this, obj.mSlotId);
                retVal = context.getResources().getString(R.string.export_to,simName);
            } else {
                String cardTypeStr = " SIM ";
                if (op == IdeafriendAdapter.Operaters.CT) {
                    cardTypeStr = " UIM ";
                }
                cardTypeStr += context.getResources().getString(R.string.card);
                retVal = context.getResources().getString(R.string.export_to, cardTypeStr);
            }
        } else if (obj.type.equalsIgnoreCase("USIM Account")) {
            IdeafriendAdapter.Operaters op = IdeafriendAdapter.getOperator();
            if (haveDualCards) {
                String simName = SIMInfoWrapper.getDefault().getSimDisplayNameBySlotId(this, obj.mSlotId);
                retVal = context.getResources().getString(R.string.export_to,simName);
            } else {
                String cardTypeStr = " USIM ";
                if (op == IdeafriendAdapter.Operaters.CT) {
                    cardTypeStr = " UIM ";
                }
                cardTypeStr += context.getResources().getString(R.string.card);
                retVal = context.getResources().getString(R.string.export_to, cardTypeStr);
            }
        } else if (obj.type.equalsIgnoreCase("UIM Account")) {
            if (haveDualCards) {
                String simName = SIMInfoWrapper.getDefault().getSimDisplayNameBySlotId(this, obj.mSlotId);
                retVal = context.getResources().getString(R.string.export_to,simName);
            } else {
                String cardTypeStr = " UIM " + context.getResources().getString(R.string.card);
                retVal = context.getResources().getString(R.string.export_to, cardTypeStr);
            }
        } else if(obj.type.equalsIgnoreCase(QIEZI_ACCOUNT_TYPE)){ // export to qiezi
        	retVal = context.getResources().getString(R.string.export_contact_via_qiezi);
        }else {
            retVal = context.getResources().getString(R.string.export_to_sdcard);
        }
        return retVal;
    }
    
    /**
     * Connects AccountsLoader to the lists. Each finished load rebuilds mListItemObjectList and
     * then attaches the adapters and resizes the lists.
     */
    private class AccountLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<List<AccountWithDataSetEx>> {

        @Override
        public Loader<List<AccountWithDataSetEx>> onCreateLoader(int id, Bundle args) {
            return new AccountsLoader(ContactImportExportListActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<List<AccountWithDataSetEx>> loader,
                List<AccountWithDataSetEx> data) {
            // A null result leaves the previous list and adapters untouched.
            if (null != data) {
                mListItemObjectList.clear();
                for (Iterator<AccountWithDataSetEx> iterator = data.iterator(); iterator.hasNext();) { 
                    AccountWithDataSetEx aa = iterator.next();
                    Log.i(TAG, "====1111==aa.name["+aa.name+"]=aa.type=["+aa.type+"]]=aa.dataSet=["+aa.dataSet+"]");
                    // Only card accounts are kept here, so the local phone account and other
                    // accounts from loadAccountFilters never appear as rows.
                    if (isSIMUSIMAccount(aa) ) {
                    	mListItemObjectList.add(aa);
                    } 
                }
                // Computed before storage and QIEZI_ACCOUNT_TYPE entries are appended, so it
                // counts cards only. Example: two SIM accounts give true even if a volume follows.
                if (mListItemObjectList.size() > 1) {
                    haveDualCards = true;
                } else {
                    haveDualCards = false;
                }
                sdcardAccounts = getStorageAccounts();
                
                for (Iterator<AccountWithDataSetEx> iterator = sdcardAccounts.iterator(); iterator.hasNext();) { 
                    AccountWithDataSetEx aa = iterator.next();
                    Log.i(TAG, "====1111==aa.name["+aa.name+"]=aa.type=["+aa.type+"]]=aa.dataSet=["+aa.dataSet+"]");
                }
                // Exactly one storage row is shown. Example: with two volumes the list becomes
                // [card..., volumes[1]], and volumes[0] serves only as the export fallback.
                if (sdcardAccounts.size() > 1) {
                    mListItemObjectList.add(sdcardAccounts.get(1));
                } else if (sdcardAccounts.size() == 1) {
                    mListItemObjectList.add(sdcardAccounts.get(0));
                }
                // The QIEZI_ACCOUNT_TYPE entry is added only when
                // StaticUtility1.isShowQieziImportExport accepts the import action. It has a null
                // dataSet.
                if(StaticUtility1.isShowQieziImportExport(getApplicationContext(), "com.lenovo.anyshare.action.IMPORT_FM_CONTACT")){
                AccountWithDataSetEx qieziAccount = new AccountWithDataSetEx(QIEZI_ACCOUNT_NAME, QIEZI_ACCOUNT_TYPE, null);
                mListItemObjectList.add(qieziAccount);
                }
                
                // The adapters are attached only after the list is complete, and the height is
                // fixed right after. The user-defined adapter was attached in onCreate, so only
                // its height is recomputed here.
                if (null != mImportList) {
                    mImportList.setAdapter(importListAdapter);
                    setListViewHeightBasedOnChildren(mImportList);
                }
                if (null != mExportList) {
                    mExportList.setAdapter(exportListAdapter);
                    setListViewHeightBasedOnChildren(mExportList);                    
                }
                if (null != mUserDefList) {
                    setListViewHeightBasedOnChildren(mUserDefList);                    
                }
                
            }
        }

        @Override
        public void onLoaderReset(Loader<List<AccountWithDataSetEx>> loader) {
            // Resets the loader passed in; a null loader is ignored.
            if (null != loader) {
                loader.reset();
            }
        }
    }

    /**
     * Runs loadAccountFilters on a background thread. There is no cached result: every start
     * forces a new load, and stopping or resetting cancels a load in progress.
     */
    private static class AccountsLoader extends AsyncTaskLoader<List<AccountWithDataSetEx>> {
        private Context mContext;

        public AccountsLoader(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public List<AccountWithDataSetEx> loadInBackground() {
            return loadAccountFilters(mContext);
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        protected void onReset() {
            onStopLoading();
        }
    }
    /**
     * OK button of the card-import dialog. It takes the simId of the checked row and counts that
     * card's live raw contacts. If the card has none it shows the empty-card dialog; otherwise it
     * dismisses the dialog and posts mImportRunnable.
     */
    private class SimPositiveButtonListener implements
            android.content.DialogInterface.OnClickListener {
        String simDispName = "";
        public SimPositiveButtonListener(String name) {
            simDispName = name;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onClick(DialogInterface dialog, int which) {
            long simId = -1;
            // Every row whose checkbox is checked overwrites simId, so the last checked row wins.
            // If no row is checked, simId stays -1 and nothing starts.
            for (int i = 0; i < mSimSelectDialog.getListView().getCount(); i++) {
                HashMap<String, Object> hmap = (HashMap<String, Object>) mSimSelectDialog
                        .getListView().getItemAtPosition(i);
                View entryView = mSimSelectDialog.getListView().getChildAt(i);
                CheckBox checked = (CheckBox) entryView
                        .findViewById(R.id.checked);
                boolean checkBoxState = checked.isChecked();
                if (checkBoxState) {
                    simId = (Long) hmap.get("simId");                 
                }
            }
            if(-1==simId){
                Log.w(TAG, "simId == -1");
                return;
            }
            if(null == myResolver){
                Log.w(TAG, "myResolver == null");
                return;
            }
            // Same filter as getSimCardUsedSize, but the slot comes from the sim id through
            // SIMInfoWrapper.
            StringBuilder whereBuilder = new StringBuilder();
            if (OpenMarketUtils.isLnvDevice()) {
                whereBuilder.append("indicate_phone_or_sim_contact" + " ='" + simId + "'");
            } else {
                SIMInfo info = SIMInfoWrapper.getDefault().getSimInfoById((int)simId);
                int slotId = info.mSlot;
                IdeafriendAdapter.CardType cardType = IdeafriendAdapter.CardType.SIM;
                try {
                    if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                        cardType = IdeafriendAdapter.getSimCardTypeDualCard(slotId);
                    } else {
                        cardType = IdeafriendAdapter.getSimCardType();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if (cardType == IdeafriendAdapter.CardType.UIM) {
                    whereBuilder.append(ContactsContract.RawContacts.ACCOUNT_NAME
                            + "='UIM" + slotId + "'");
                } else if (cardType == IdeafriendAdapter.CardType.USIM) {
                    whereBuilder.append(ContactsContract.RawContacts.ACCOUNT_NAME
                            + "='USIM" + slotId + "'");
                } else {
                    whereBuilder.append(ContactsContract.RawContacts.ACCOUNT_NAME
                            + "='SIM" + slotId + "'");
                }
            }
            Cursor c = myResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[] {RawContacts._ID},
                    whereBuilder.toString() + "  AND " + RawContacts.DELETED + "=0",
                    null, null);
            Log.i(TAG,"SimPositiveButtonListener c="+c);
            if (c != null) {
                Log.i(TAG,"SimPositiveButtonListener c.getCount()="+c.getCount());
                // An empty card opens showNoContacToCopyDialog instead of starting the import.
                if (c.getCount() <= 0) {//no contact
                    showNoContacToCopyDialog(simDispName);
                    c.close();
                    return;
                }
                c.close();
            }
            dialog.dismiss();
            Toast.makeText(ContactImportExportListActivity.this, R.string.inexporting_background, Toast.LENGTH_LONG).show();
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // The 50 ms delay comes after the toast is shown, and mImportRunnable then creates the
            // task on the main thread.
            mHandler.postDelayed(mImportRunnable, 50);

        }
    }

    /**
     * Builds a single-row single-choice dialog for one card, keeping its display name and sim id
     * in mEntries. The "checked" key never appears in the entry, but SimpleAdapter still calls the
     * binder for it, and the binder ticks the checkbox every time a row is bound.
     */
    @SuppressWarnings("deprecation")
    private void onImportSimContactClicked(String dispName,StaticUtility1.StringTpye cardType,long simId) {
        mEntries.clear();
        HashMap<String, Object> entry = new HashMap<String, Object>();
        entry.put("simname",dispName);
        entry.put("simId",simId);
        mEntries.add(entry);
        AlertDialog.Builder alertadd = new AlertDialog.Builder(
                ContactImportExportListActivity.this);
        SimpleAdapter mSimAdapter = new SimpleAdapter(this, mEntries,
                R.layout.import_sim_contact_aliertdialog_item, new String[] {
                        "simname", "checked" }, new int[] { R.id.simname,
                        R.id.checked });
        SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data,
                    String textRepresentation) {
                // The checkbox is ticked whatever the data, and returning true stops
                // SimpleAdapter's default binding for it. The name view returns false, so
                // SimpleAdapter sets its text itself.
                if (view.getId() == R.id.checked) {
                    CheckBox checked = (CheckBox) view;
                    checked.setChecked(true);
                    return true;
                }
                if (view.getId() == R.id.simname) {
                    return false;
                }
                return false;
            }
        };
        mSimAdapter.setViewBinder(viewBinder);
        // Tapping a row flips its checkbox. getChildAt uses the adapter position as the child
        // index, which lines up here because the dialog has a single row.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                View entryView = mSimSelectDialog.getListView().getChildAt(which);
                CheckBox checked = (CheckBox) entryView.findViewById(R.id.checked);

                boolean checkBoxState = checked.isChecked();
                if (checkBoxState) {
                    checked.setChecked(false);
                } else {
                    checked.setChecked(true);
                }
            }
        };
        alertadd.setTitle(StaticUtility1.getCardRelatedStrReturnString(ContactImportExportListActivity.this,
                R.string.empty_button_import_sim_contacts,cardType));
        alertadd.setCancelable(true);
        alertadd.setPositiveButton(R.string.to_import,
                new SimPositiveButtonListener(dispName));        
        alertadd.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                    int which) {
                  dialog.dismiss();
            }
        });
        // Row 0 starts as the selected choice.
        alertadd.setSingleChoiceItems(mSimAdapter, 0, listener);
        mSimSelectDialog  = alertadd.create();
        mSimSelectDialog.show();
        mSimSelectDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Tells the user the chosen card has no contacts to import. The title always uses the SIM
     * string type, whatever the card type.
     */
    private  void showNoContacToCopyDialog(String simName){
        Log.i(TAG, "showNoContacToCopyDialog");
        AlertDialog.Builder alertadd = new AlertDialog.Builder(
                ContactImportExportListActivity.this);
        alertadd.setTitle(StaticUtility1.getCardRelatedStrReturnString(ContactImportExportListActivity.this,
                R.string.empty_button_import_sim_contacts,StaticUtility1.StringTpye.SIM));
        alertadd.setMessage(R.string.simcard_contact_none_tips);
        alertadd.setCancelable(true);
        alertadd.setPositiveButton(android.R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        mNoContactToImportWarrningDialog = alertadd.create();
        mNoContactToImportWarrningDialog.show();
        mNoContactToImportWarrningDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Copies the chosen card's live raw contacts, those whose indicate_phone_or_sim_contact equals
     * mClickItemSlotId, into new raw contacts of the local phone account. Name, phone and email
     * rows are copied. An ongoing notification shows progress and a finish notification closes it.
     */
    private class ImportSimContactsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set in onPreExecute on the main thread from the application context, and cleared in
         * onPostExecute. If it is missing, doInBackground does nothing.
         */
        WeakReference<Context> weakContext = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Context context = ContactImportExportListActivity.this
                    .getApplicationContext();
            if (null != context) {
                weakContext = new WeakReference<Context>(context);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (null != weakContext) {
                weakContext.clear();
            }

        }

        @Override
        protected Void doInBackground(Void... strings) {

            if (null != weakContext) {
                Context context = weakContext.get();
                if (null != context) {
                    ContentResolver resolver = context.getContentResolver();
                    if (null == resolver) {
                        return null;
                    }
                    Cursor c = null;
                    int importedContact = 0;
                    try {
                        // mClickItemSlotId goes in as a string selection argument.
                        c = resolver
                                .query(
                                        ContactsContract.RawContacts.CONTENT_URI,
                                        new String[] {RawContacts._ID},
                                        "indicate_phone_or_sim_contact" + " =?  AND "
                                                + ContactsContract.RawContacts.DELETED + "=0",
                                        new String[] {""+mClickItemSlotId},
                                        null);
                        if (c != null && c.getCount() > 0) {
                            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
                            ContentProviderOperation.Builder builder = null;
                            ContentValues values = new ContentValues();
                            Cursor cData = null;
                            // Index of the next operation in operationList, used as the
                            // back-reference target for data rows. Example: a contact with a name
                            // and two phones takes operations 0 to 3 (raw, name, mobile, other),
                            // so the next raw contact is at 4.
                            int backRefrenceId = 0;
                            final int total = c.getCount();
                            String totalString = String.valueOf(total);
                            String contactName = "";
                            while (c.moveToNext()) {
                                long id = c.getLong(0);
                                try {
                                    cData = resolver
                                            .query(
                                                    ContactsContract.Data.CONTENT_URI,
                                                    DATA_PROJECTION,
                                                    ContactsContract.Data.RAW_CONTACT_ID
                                                            + " =? AND (" + Phone.MIMETYPE+" ='"+StructuredName.CONTENT_ITEM_TYPE+"'"
                                                            +" OR "+Phone.MIMETYPE + " ='" + Phone.CONTENT_ITEM_TYPE +"'"
                                                            +" OR "+Phone.MIMETYPE +" ='"+ Email.CONTENT_ITEM_TYPE +"')",
                                                    new String[] {String.valueOf(id)},
                                                    null);
                                    if (cData != null && cData.getCount() > 0) {
                                        // A raw contact is inserted only when the card contact has
                                        // at least one name, phone or email row, so contacts
                                        // without any data add nothing.
                                        builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
                                        values.clear();
                                        values.put(RawContacts.ACCOUNT_NAME, "Phone");
                                        values.put(RawContacts.ACCOUNT_TYPE,"Local Phone Account");
                                        values.put("indicate_phone_or_sim_contact", -1);
                                        // New raw contacts go to account "Phone" of type "Local
                                        // Phone Account", with indicate_phone_or_sim_contact set
                                        // to -1 and aggregation disabled.
                                        values.put(RawContacts.AGGREGATION_MODE,RawContacts.AGGREGATION_MODE_DISABLED);
                                        
                                        
                                        builder.withValues(values);
                                        operationList.add(builder.build());
                                        // data rows refer back to the raw contact insert just added
                                        int rawContactRef = backRefrenceId;
                                        backRefrenceId++;
                                        int phoneCount = 0;
                                        while (cData.moveToNext()) {
                                            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                                            builder.withValueBackReference(Data.RAW_CONTACT_ID,rawContactRef);
                                            values.clear();
                                            String mimeType = cData.getString(0);
                                            if(mimeType!=null){
                                            if (mimeType.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                                                values.put(Data.MIMETYPE, mimeType);
                                                contactName = cData.getString(1);
                                                values.put(StructuredName.DISPLAY_NAME,contactName);
                                                } else if (mimeType.equals(Phone.CONTENT_ITEM_TYPE)) {
                                                    // The first phone number of a contact becomes
                                                    // TYPE_MOBILE and every later one TYPE_OTHER.
                                                    phoneCount++;
                                                    values.put(Data.MIMETYPE, mimeType);
                                                    values.put(Phone.NUMBER, cData.getString(1));
                                                    if(phoneCount > 1){
                                                        values.put(Phone.TYPE, Phone.TYPE_OTHER);
                                                    }else{
                                                        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
                                                    }
                                                } else if (mimeType.equals(Email.CONTENT_ITEM_TYPE)) {
                                                    values.put(Data.MIMETYPE, mimeType);
                                                    values.put(Email.DATA, cData.getString(1));
                                                    values.put(Email.TYPE,Email.TYPE_MOBILE);
                                                }
                                            }
                                            builder.withValues(values);
                                            operationList.add(builder.build());
                                            backRefrenceId++;
                                        }
                                    }
                                } catch (Exception e) {
                                    // skip this contact
                                } finally {
                                    if (cData != null) {
                                        try {
                                            cData.close();
                                        } catch (Exception e) {
                                            // ignore exception
                                        }
                                    }
                                }
                                // Flushing happens only between contacts, so a contact's raw
                                // insert and its data rows always share one batch, which index
                                // back-references need. If applyBatch throws, the list and counter
                                // stay as they are, and those operations are sent again in the
                                // next flush.
                                if (backRefrenceId >= BATCH_OPERATION_COUNT) {
                                    try {
                                        resolver
                                                .applyBatch(
                                                        ContactsContract.AUTHORITY,
                                                        operationList);
                                        operationList.clear();
                                        backRefrenceId = 0;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                importedContact++;
                                // Updates on every tenth contact and on each of the last five
                                // contacts. Example: with total 23, updates come at 10, 19, 20,
                                // 21, 22 and 23.
                                if (importedContact % 10 == 0
                                        || (total - importedContact) < 5) {
                                    context.getString(
                                            R.string.notifier_progress_copy_message,
                                            String.valueOf(importedContact),
                                            totalString, contactName);

                                    String description = "";
                                    if (total == -1) {
                                        description = context.getString(R.string.notifier_progress__copy_will_start_message);
                                    } else {
                                        description = context
                                                .getString(
                                                        R.string.notifier_progress_copy_description,
                                                        contactName);
                                    }
                                    Notification.Builder notifyBuilder = new Notification.Builder(
                                            context);
                                    notifyBuilder.setOngoing(true);
                                    // The percentage is computed in integers, for example 20 of 23
                                    // gives 2000 / 23 = 86.
                                    notifyBuilder.setProgress(total,
                                            importedContact, total == -1);
                                    notifyBuilder.setContentTitle(description);

                                    notifyBuilder
                                            .setSmallIcon(R.drawable.ic_menu_copy_holo_dark);
                                    if (total > 0) {
                                        notifyBuilder
                                                .setContentText(context
                                                        .getString(
                                                                R.string.percentage,
                                                                String.valueOf(importedContact
                                                                        * 100
                                                                        / total)));
                                    }
                                    Notification notification = notifyBuilder.getNotification();
                                    if(null!=mNotificationManager){
                                        // The tag and id 0 stay the same, so each update replaces
                                        // the previous progress notification, and the finish
                                        // notification replaces it in turn.
                                        mNotificationManager.notify(TAG, 0, notification);
                                    }
                                }
                            }
                            // Sends whatever is left after the final flush, fewer than
                            // BATCH_OPERATION_COUNT operations.
                            if (operationList.size() > 0) {
                                try {
                                    resolver
                                            .applyBatch(
                                                    ContactsContract.AUTHORITY,
                                                    operationList);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            String title = context
                                    .getString(R.string.notifier_finish_copy_title);
                            String description = context
                                    .getString(R.string.notifier_finish_copy_content,
                                            importedContact);
                            // The finish notification opens PeopleActivity with the
                            // contacts.need.combine extra set to true.
                            Intent intent = new Intent();
                            intent.setClassName("com.lenovo.ideafriend",
                                    "com.lenovo.ideafriend.alias.PeopleActivity");
                            intent.putExtra("contacts.need.combine",true);
                            Notification notification = MultiChoiceHandlerListener
                                    .constructFinishNotification(context,
                                            title, description, intent,
                                            R.drawable.ic_menu_copy_holo_dark);
                            if(null!=mNotificationManager){
                                mNotificationManager.notify(TAG, 0, notification);
                            }
                        }
                    } catch (Exception e) {
                        // stop importing
                    } finally {
                        if (null != c) {
                            try {
                                c.close();
                            } catch (Exception e2) {
                            }
                        }
                    }
                    Log.i(TAG,"ImportSimContactsTask importedContact ==="+importedContact);
                }
            }

            return null;

        }

    }

    //================import sim contact from iccCard==================  
    @SuppressWarnings("deprecation")
    private class ImportSimContactsFromIccCardThread extends Thread {
        /**
         * Reads contacts from the ICC provider of each card slot that is ready and inserts them as
         * new raw contacts. Column names are resolved from whatever the provider returns.
         * Operations are written in batches, and the progress and finish notifications share one
         * notification slot.
         */
        public void run() {
            // The activity itself serves as context. The local mNotificationManager shadows the
            // activity field and is always fetched here, so it is not null.
            Context context = ContactImportExportListActivity.this;
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            ArrayList<Cursor> iccCursors = new ArrayList<Cursor>();
            String[] projection = null;
            if (IdeafriendAdapter.getPlatForm() == IdeafriendAdapter.Platform.MTK) {
                projection = COLUMN_NAMES_MTK;
            } else {
                projection = COLUMN_NAMES_NOT_MTK;
            }
            Notification.Builder notifyBuilder;          
            // Slot 0 and slot 1 are handled the same way. A card that is not ready only posts a
            // not-ready notification, and an empty cursor is closed and left out.
            if (IdeafriendAdapter.hasIccCardDualCard(0)) {
                int state = IdeafriendAdapter.getSimStateDualCard(0);
                if (state == TelephonyManager.SIM_STATE_READY) {
                    notifyBuilder = new Notification.Builder(context);
                    notifyBuilder.setOngoing(true).setProgress(100, 0, false)
                            .setContentTitle(
                                    context.getString(R.string.notifier_reading_contact_from_card))
                            .setSmallIcon(R.drawable.ic_menu_copy_holo_dark);
                    Notification notification = notifyBuilder.getNotification();
                    mNotificationManager.notify(TAG, 0, notification);
                    Uri iccUri = IdeafriendAdapter.getSimUriDualCard(0);
                    Cursor iccCursor = context.getContentResolver().query(iccUri,
                            projection, null, null, null);
                    if (iccCursor != null) {
                        if (iccCursor.getCount() > 0) {
                            iccCursors.add(iccCursor);
                        } else {
                            iccCursor.close();
                        }
                    }
                } else {
                    notifyBuilder = new Notification.Builder(context);
                    notifyBuilder
                            .setOngoing(true)
                            .setProgress(100, 0, false)
                            .setContentTitle(
                                    context.getString(R.string.notifier_card_not_ready))
                            .setSmallIcon(R.drawable.ic_menu_copy_holo_dark);
                    Notification notification = notifyBuilder.getNotification();
                    mNotificationManager.notify(TAG, 0, notification);
                }
            }
            if (IdeafriendAdapter.hasIccCardDualCard(1)) {
                int state = IdeafriendAdapter.getSimStateDualCard(1);
                if (state == TelephonyManager.SIM_STATE_READY) {
                    notifyBuilder = new Notification.Builder(context);
                    notifyBuilder.setOngoing(true).setProgress(100, 0, false)
                            .setContentTitle(
                                    context.getString(R.string.notifier_reading_contact_from_card))
                            .setSmallIcon(R.drawable.ic_menu_copy_holo_dark);
                    Notification notification = notifyBuilder.getNotification();
                    mNotificationManager.notify(TAG, 0, notification);
                    Uri iccUri = IdeafriendAdapter.getSimUriDualCard(1);
                    Cursor iccCursor = context.getContentResolver().query(iccUri,
                            projection, null, null, null);
                    if (iccCursor != null) {
                        if (iccCursor.getCount() > 0) {
                            iccCursors.add(iccCursor);
                        } else {
                            iccCursor.close();
                        }
                    }
                } else {
                    notifyBuilder = new Notification.Builder(context);
                    notifyBuilder.setOngoing(true).setProgress(100, 0, false)
                            .setContentTitle(
                                    context.getString(R.string.notifier_card_not_ready))
                            .setSmallIcon(R.drawable.ic_menu_copy_holo_dark);
                    Notification notification = notifyBuilder.getNotification();
                    mNotificationManager.notify(TAG, 0, notification);
                }
            }
            int copyed = 0;
            if (iccCursors.size() > 0) {
                // The merged cursor lists slot 0 rows first, then slot 1 rows. total is the sum of
                // their counts.
                MergeCursor cursor = new MergeCursor(iccCursors.toArray(new Cursor[iccCursors.size()]));
                final int total = cursor.getCount();

                int backRefrenceId = 0;
                ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
                ContentValues values = new ContentValues();
                String[] projectionsTmp = cursor.getColumnNames();
                Set<String> projections = new HashSet<String>();
                for (String pro : projectionsTmp) {
                    projections.add(pro);
                }
                // Each field tries a list of spellings and falls back to the first when none is
                // present. For a missing column getColumnIndex returns -1 and getString then
                // throws. For name or number that breaks out of the read loop; for emails or
                // additional numbers the inner catch leaves the value null.
                String nameIndexName = "name";
                if (projections.contains("name")) {
                    nameIndexName = "name";
                } else if (projections.contains("Name")) {
                    nameIndexName = "Name";
                } else {
                    nameIndexName = "name";
                }
                String numIndexName = "number";
                if (projections.contains("number")) {
                    numIndexName = "number";
                } else if (projections.contains("numbers")) {
                    numIndexName = "numbers";
                } else if (projections.contains("num")) {
                    numIndexName = "num";
                } else if (projections.contains("Num")) {
                    numIndexName = "Num";
                } else {
                    numIndexName = "number";
                }
                String anrIndexName = "additionalNumber";
                if (projections.contains("additionalNumber")) {
                    anrIndexName = "additionalNumber";
                } else if (projections.contains("anrs")) {
                    anrIndexName = "anrs";
                } else if (projections.contains("anr")) {
                    anrIndexName = "anr";
                } else if (projections.contains("anrNumber")) {
                    anrIndexName = "anrNumber";
                } else if (projections.contains("anrsNumber")) {
                    anrIndexName = "anrsNumber";
                } else {
                    anrIndexName = "additionalNumber";
                }
                String emailIndexName = "emails";
                if (projections.contains("emails")) {
                    emailIndexName = "emails";
                } else if (projections.contains("email")) {
                    emailIndexName = "email";
                } else if (projections.contains("Emails")) {
                    emailIndexName = "Emails";
                } else if (projections.contains("Email")) {
                    emailIndexName = "Email";
                } else {
                    emailIndexName = "emails";
                }
                try {
                    while (cursor.moveToNext()) {
                        String name = "";
                        String num = "";
                        String emails = null;
                        String anrs = null;
                        try {
                            name = cursor.getString(cursor
                                    .getColumnIndex(nameIndexName));
                            num = cursor.getString(cursor
                                    .getColumnIndex(numIndexName));
                            try {
                                emails = cursor.getString(cursor
                                        .getColumnIndex(emailIndexName));
                            } catch (Exception e) {
                                e.printStackTrace();
                                ProjectLog.i(TAG,
                                        "maods read emails from cursor error:"
                                                + e);
                            }
                            try {
                                anrs = cursor.getString(cursor
                                        .getColumnIndex(anrIndexName));
                            } catch (Exception e) {
                                ProjectLog.i(TAG,
                                        "maods read anrs from cursor error:"
                                                + e);
                            }
                            Log.i(TAG, "maods readfrom cursor:"
                                    + "name:" + name + ",number:" + num
                                    + ",emails:" + emails + ",anrs:" + anrs);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG,
                                    "maods read data from iccProvider cursor,e:"
                                            + e);
                            break;
                        }
                        // Rows with both name and number empty are skipped and not counted in
                        // copyed.
                        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(num)) {
                            ProjectLog.i(TAG,
                                    "maods name and num both empty,skip it");
                            continue;
                        }
                        // operationCount counts this contact's operations. backRefrenceId holds
                        // the index of this contact's raw insert, because it is the sum of the
                        // counts of earlier contacts since the last flush. Example: A with name
                        // and number takes indices 0 to 2, so B's raw insert is index 3.
                        int operationCount = 0;
                        ContentProviderOperation.Builder builder = ContentProviderOperation
                                .newInsert(ContactsContract.RawContacts.CONTENT_URI);
                        values.clear();
                        // Only the aggregation mode is set. Unlike ImportSimContactsTask, no
                        // account name or type is given.
                        values.put(RawContacts.AGGREGATION_MODE,
                                RawContacts.AGGREGATION_MODE_DEFAULT);
                        builder.withValues(values);
                        operationList.add(builder.build());
                        operationCount += 1;
                        if (!TextUtils.isEmpty(name)) {
                            builder = ContentProviderOperation
                                    .newInsert(ContactsContract.Data.CONTENT_URI);
                            values.clear();
                            values.put(Data.MIMETYPE,
                                    StructuredName.CONTENT_ITEM_TYPE);
                            values.put(StructuredName.GIVEN_NAME, name);
                            builder.withValueBackReference(
                                    Data.RAW_CONTACT_ID, backRefrenceId);
                            builder.withValues(values);
                            operationList.add(builder.build());
                            operationCount += 1;
                        }
                        if (!TextUtils.isEmpty(num)) {
                            // stripSeparators removes formatting characters, so "555-0100" becomes
                            // "5550100".
                            num = PhoneNumberUtils.stripSeparators(num);
                            builder = ContentProviderOperation
                                    .newInsert(ContactsContract.Data.CONTENT_URI);
                            values.clear();
                            values.put(Data.MIMETYPE,
                                    Phone.CONTENT_ITEM_TYPE);
                            values.put(Phone.NUMBER, num);
                            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
                            builder.withValueBackReference(
                                    Data.RAW_CONTACT_ID, backRefrenceId);
                            builder.withValues(values);
                            operationList.add(builder.build());
                            operationCount += 1;
                        }
                        if (!TextUtils.isEmpty(anrs)) {
                            anrs = PhoneNumberUtils.stripSeparators(anrs);
                            builder = ContentProviderOperation
                                    .newInsert(ContactsContract.Data.CONTENT_URI);
                            values.clear();
                            values.put(Data.MIMETYPE,
                                    Phone.CONTENT_ITEM_TYPE);
                            values.put(Phone.NUMBER, anrs);
                            values.put(Phone.TYPE, Phone.TYPE_OTHER);
                            builder.withValueBackReference(
                                    Data.RAW_CONTACT_ID, backRefrenceId);
                            builder.withValues(values);
                            operationList.add(builder.build());
                            operationCount += 1;
                        }
                        if (!TextUtils.isEmpty(emails)) {
                            builder = ContentProviderOperation
                                    .newInsert(ContactsContract.Data.CONTENT_URI);
                            values.clear();
                            values.put(Data.MIMETYPE,
                                    Email.CONTENT_ITEM_TYPE);
                            values.put(Email.DATA, emails);
                            builder.withValueBackReference(
                                    Data.RAW_CONTACT_ID, backRefrenceId);
                            builder.withValues(values);
                            operationList.add(builder.build());
                            operationCount += 1;
                        }

                        copyed++;
                        String description = context.getString(
                                R.string.importing_vcard_description, name);
                        Notification.Builder notifyBuilder2 = new Notification.Builder(
                                context);
                        notifyBuilder2.setOngoing(true).setProgress(total,
                                copyed, false).setContentTitle(description)
                                .setSmallIcon(R.drawable.ic_menu_copy_holo_dark);
                        if (total > 0) {
                            notifyBuilder2.setContentText(context.getString(
                                    R.string.percentage,
                                    String.valueOf(copyed * 100 / total)));
                        }
                        Notification notification2 = notifyBuilder2
                                .getNotification();
                        mNotificationManager.notify(TAG, 0,
                                notification2);
                        // After this addition backRefrenceId points at the index where the next
                        // contact's raw insert will go.
                        backRefrenceId = backRefrenceId + operationCount;
                        Log.i(TAG, "maods copyed=" + copyed
                                + ",toBackRef=" + backRefrenceId
                                + ",operationCount=" + operationCount
                                + ",operationList.size="
                                + operationList.size());
                        // Flushes once more than 200 operations are pending, after a 200 ms sleep.
                        // On failure the batch is cleared anyway, so those contacts are lost and
                        // counting starts again from 0.
                        if (backRefrenceId > 200) {
                            try {
                                Thread.sleep(200);
                                Log.i(TAG, "maods before");
                                context.getContentResolver().applyBatch(
                                        ContactsContract.AUTHORITY,
                                        operationList);
                                Log.i(TAG, "maods after");
                                operationList.clear();
                                backRefrenceId = 0;
                            } catch (Exception e) {
                                Log.e(TAG, "maods exception:" + e);
                                e.printStackTrace();
                                operationList.clear();
                                backRefrenceId = 0;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG,
                            "maods read data from iccProvider cursor,e:"
                                    + e);
                } finally {
                    // Closing the merged cursor also closes every card cursor it wraps.
                    cursor.close();
                }
                Log.i(TAG, "maods operationList.size="
                        + operationList.size());
                if (operationList.size() > 0) {
                    try {
                        Log.i(TAG, "maods before applyBatch");
                        context.getContentResolver().applyBatch(
                                ContactsContract.AUTHORITY, operationList);
                        Log.i(TAG, "maods after applyBatch");
                    } catch (Exception e) {
                        Log.e(TAG, "maods exception2:" + e);
                        e.printStackTrace();
                    }
                }
            }
            // The summary is posted even when no card was read, in which case copyed is 0.
            String title = context
                    .getString(R.string.notifier_finish_copy_title);
            String description = context.getString(
                    R.string.notifier_finish_copy_content, copyed);
            Intent intent = new Intent();
            intent.setClassName("com.lenovo.ideafriend",
                    "com.lenovo.ideafriend.alias.PeopleActivity");
            Notification notification = MultiChoiceHandlerListener
                    .constructFinishNotification(context, title, description,
                            intent, R.drawable.ic_menu_copy_holo_dark);
            mNotificationManager.notify(TAG, 0, notification);        	
        }
    }
    
    /**
     * Makes one storage account for each mounted volume except MNT_PATH. The name is the volume
     * description, the type is STORAGE_ACCOUNT_TYPE and the dataSet is the volume path, which
     * later export code uses as the destination.
     */
    private List<AccountWithDataSetEx> getStorageAccounts() {
        List<AccountWithDataSetEx> accountsEx = new ArrayList<AccountWithDataSetEx>();
        StorageManager mSM = (StorageManager) this.getApplicationContext()
                .getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] volumes = null;
        if (null != mSM) {
            volumes = mSM.getVolumeList();
            if (null != volumes) {
                for (StorageVolume volume : volumes) {
                    // Skip the USB OTG mount point
                    if (!volume.getPath().equals(MNT_PATH)
                            && checkSDCardAvaliable(volume.getPath())) {
                        accountsEx.add(new AccountWithDataSetEx(volume
                                .getDescription(ContactImportExportListActivity.this
                                        .getApplicationContext()),
                                STORAGE_ACCOUNT_TYPE, volume.getPath()));
                    }
                    
                }
            }
        }
        return accountsEx;
    }
    
    /**
     * True only when StorageManager reports MEDIA_MOUNTED for the path. A null path gives false,
     * and an exception leaves the state empty, which also gives false.
     */
    private boolean checkSDCardAvaliable(String path) {
        boolean isAvaliable = false;
        String state = "";
        if (path == null) {
            return false;
        } else {
            try {
                StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
                state = storageManager.getVolumeState(path);

            } catch (Exception rex) {
                rex.printStackTrace();
            }
        }
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            isAvaliable = true;
        }

        return isAvaliable;
    }

    /**
     * An empty path counts as not full. An unmounted volume counts as full, a StatFs failure
     * counts as not full, and zero available blocks counts as full.
     */
    private boolean isSDCardFull(String path) {
        boolean isFull = false;
        if (!TextUtils.isEmpty(path)) {
            Log.d(TAG, "isSDCardFull storage path is " + path);
            if (!checkSDCardAvaliable(path)) {
                return true;
            }
            StatFs sf;
            try {
                sf = new StatFs(path);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
                return isFull;
            }
            long availCount = sf.getAvailableBlocks();
            if (0 >= availCount) {
                isFull = true;
            }
        }
        return isFull;
    }

    /**
     * Turns the phone contact ids into a selection such as "_id IN (3,7,12)" and starts
     * ExportVCardActivity with it. dest_path is added only for a non-null path. A null request
     * list or an empty one stops the export first.
     */
    private void startExportVCardToSDCard(String path) {
        List<MultiChoiceRequest> contacts = getPhoneContactsRequest();
        if (contacts == null) {
            Log.w(TAG, "getPhoneContactsRequest return null.");
            return;
        } else if (contacts.size() == 0) {
            Toast.makeText(ContactImportExportListActivity.this, IdeafriendAdapter.isTablet() ?
                    R.string.import_export_none_contact_tablet_tips
                    : R.string.phone_contact_none_tips, Toast.LENGTH_SHORT).show();
            Log.w(TAG, "Phone account have not any contact.");
            return;
        } else {
            int size = contacts.size();
            int counter = 0;
            StringBuilder buf = new StringBuilder();
            buf.append("_id IN (");
            for (int ii = 0; ii < size; ++ii) {
                int id = contacts.get(ii).mContactId;
                // counter is only used to leave out the comma before the first id.
                if (0 == counter++) {
                    buf.append(id);
                } else {
                    buf.append("," + id);
                }
            }
            buf.append(")");
            Log.d(TAG, "startExportVCardToSDCard exportSelection is " + buf.toString());
            Intent intent = new Intent();
            intent.setClassName(
                    ContactImportExportListActivity.this,
                    "com.lenovo.ideafriend.contacts.vcard.ExportVCardActivity");
            
            intent.putExtra("exportselection", buf.toString());
            if (path != null) {
                 intent.putExtra("dest_path", path);
            }
            StaticUtility1.setActivityIntentInternalComponent(ContactImportExportListActivity.this, intent);
            startActivity(intent);
        }
    }

    /**
     * True only for the three card account types, compared case-insensitively. A null account
     * gives false.
     */
    private boolean isSIMUSIMAccount(Account account) {
        if(null==account)
            return false;
        return (account.type.equalsIgnoreCase("SIM Account") 
                || account.type.equalsIgnoreCase("USIM Account") 
                || account.type.equalsIgnoreCase("UIM Account"));
    }

    /**
     * Matches only the type tag set in getStorageAccounts. A null account gives false.
     */
    private boolean isStorageAccount(Account account){//if account is on this device ,return true
        if(account!=null){
            return account.type.equalsIgnoreCase(STORAGE_ACCOUNT_TYPE);
        }else{
            return false;
        }
    }
    
    /**
     * Collects the contacts to export in two queries. First it reads the CONTACT_ID of raw
     * contacts: on isLnvDevice builds only those in account 'Phone' of type 'Local Phone Account',
     * otherwise all of them. Then it loads the matching contacts with their display names. It
     * returns null only when the first query gives no cursor.
     */
    private List<MultiChoiceRequest> getPhoneContactsRequest() {
        List<MultiChoiceRequest> array = new ArrayList<MultiChoiceRequest>();
        StringBuilder whereBuilder = new StringBuilder();
        if (OpenMarketUtils.isLnvDevice()) {
            whereBuilder.append(ContactsContract.RawContacts.ACCOUNT_NAME
                    + "='Phone' AND "
                    + ContactsContract.RawContacts.ACCOUNT_TYPE
                    + "='Local Phone Account'");
        }
        Cursor cRaw = getContentResolver().query(RawContacts.CONTENT_URI,
                new String[] { RawContacts.CONTACT_ID },
                whereBuilder.toString(), null, null);
        if (cRaw == null) {
            return null;
        }
        whereBuilder.delete(0, whereBuilder.length());
        while (cRaw.moveToNext()) {
            long contactId = cRaw.getLong(0);
            // A contact with several raw contacts shows up here more than once. The later IN query
            // still returns it only once.
            whereBuilder.append(contactId + ",");
        }
        // Removes the trailing comma. With no rows the list stays empty and the IN () query
        // returns nothing, so the result is an empty list.
        if (cRaw.getCount() > 0) {
            whereBuilder.delete(whereBuilder.length() - 1,
                    whereBuilder.length());
        }
        cRaw.close();
        Cursor c = getContentResolver().query(Contacts.CONTENT_URI,
                new String[] { Contacts._ID, Contacts.DISPLAY_NAME },
                Contacts._ID + " IN(" + whereBuilder.toString() + ")",
                null, null);
        if (c != null) {
            while (c.moveToNext()) {
                int phoneId = c.getInt(0);
                String name = c.getString(1);
                MultiChoiceRequest request = new MultiChoiceRequest(-1,-1,phoneId, name);
                array.add(request);
            }
            c.close();
        }
        Log.d(TAG, "request size = " + array.size());
        return array;
    }

    /**
     * The OK button of the export dialog: copies the phone contacts to the card in the slot.
     */
    private class ExportToSimDialogPositiveButtonListener implements
            DialogInterface.OnClickListener {
        /**
         * Slot of the card chosen for export, fixed when the dialog is built.
         */
        private final int mSlot;

        public ExportToSimDialogPositiveButtonListener(int slot) {
            mSlot = slot;
        }

        /**
         * Starts the bind, send and retry chain for the stored slot, then closes the confirm
         * dialog.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            startCopyContactsToSim(mSlot);
            dialog.dismiss();
        }
    }
}
