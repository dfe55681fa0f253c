/*
 * Shows one message picked from a folder list: SMS (type 1), MMS (type 2), WAP push (type 3) or
 * cell broadcast (type 4). From that view it offers delete, reply or resend, forward, link
 * extraction, locking, copying and saving to SIM. A caller passes the message URI and type through
 * setMessageUriAndMsgType or updateFolderModeMessage. updateViews then queries the provider, fills
 * shared fields such as mReciBody, mMsgBox, mNumber, mSimId and mSpans, marks the message read and
 * sets the button states. Buttons, the context menu and the link dialogs all act on those fields,
 * so they only make sense after a load; background results come back through mUiHandler.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony.Mms;
import android.provider.Telephony.MmsSms.PendingMessages;
import android.provider.Telephony.Sms;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;
import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.ideafriend.IdeaFriendAppFeatrue;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactPhotoManager;
import com.lenovo.ideafriend.contacts.list.UI.IdeaQuickContactBadge;
import com.lenovo.ideafriend.mms.android.MmsApp;
import com.lenovo.ideafriend.mms.android.data.Contact;
import com.lenovo.ideafriend.mms.android.data.ContactList;
import com.lenovo.ideafriend.mms.android.model.FileAttachmentModel;
import com.lenovo.ideafriend.mms.android.model.ImageModel;
import com.lenovo.ideafriend.mms.android.model.MediaModel;
import com.lenovo.ideafriend.mms.android.model.RegionModel;
import com.lenovo.ideafriend.mms.android.model.SlideModel;
import com.lenovo.ideafriend.mms.android.model.SlideshowModel;
import com.lenovo.ideafriend.mms.android.model.TextModel;
import com.lenovo.ideafriend.mms.android.model.VideoModel;
import com.lenovo.ideafriend.mms.android.transaction.CBMessagingNotification;
import com.lenovo.ideafriend.mms.android.transaction.MessageSender;
import com.lenovo.ideafriend.mms.android.transaction.MessagingNotification;
import com.lenovo.ideafriend.mms.android.transaction.MmsMessageSender;
import com.lenovo.ideafriend.mms.android.transaction.SmsSingleRecipientSender;
import com.lenovo.ideafriend.mms.android.transaction.WapPushMessagingNotification;
import com.lenovo.ideafriend.mms.android.util.Recycler;
import com.lenovo.ideafriend.mms.android.util.SmileyParser;
import com.lenovo.ideafriend.mms.lenovo.widget.ScaleDetectorLinearLayout;
import com.lenovo.ideafriend.mms.lenovo.widget.ViewScaleDetector;
import com.lenovo.ideafriend.utils.IdeafriendThreadPool;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.contactscache.ContactInfo;
import com.lenovo.ideafriend.utils.contactscache.ContactsInfoCache;
import com.lenovo.ideafriend.utils.methodscompat.MmsMethodsCompat;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the contacts cache so it can refresh the recipient label, and handles the four bottom
 * buttons itself through onClick.
 */
public class FolderModeMessageDetailFragment extends BaseListFragment
        implements ContactsInfoCache.onContactsCacheUpdatedListener, View.OnClickListener {
    private static final String TAG = "FolderModeMessageDetailFragment";

    /**
     * Positions of the columns in PDU_PROJECTION. updateMmsHeader reads by index, so these must
     * match that array's order.
     */
    private static final int PDU_COLUMN_ID = 0;
    private static final int PDU_COLUMN_MESSAGE_BOX = 1;
    private static final int PDU_COLUMN_THREAD_ID = 2;
    private static final int PDU_COLUMN_RETRIEVE_TEXT = 3;
    private static final int PDU_COLUMN_SUBJECT = 4;
    private static final int PDU_COLUMN_SUBJECT_CHARSET = 5;
    private static final int COLUMN_MMS_DELIVERY_REPORT = 6;
    private static final int COLUMN_MMS_READ_REPORT = 7;
    private static final int COLUMN_MMS_DATE = 8;
    private static final int COLUMN_MMS_SIM_ID = 9;
    private static final int COLUMN_MMS_LOCKED = 10;

    /**
     * Handler "what" codes. 100 and 101 go to SaveMsgHandler on the save thread; 102 to 105 and
     * 116 go to mUiHandler on the main thread.
     */
    private static final int MSG_QUIT_SAVE_MESSAGE_THREAD = 100;
    private static final int MSG_SAVE_MESSAGE_TO_SIM = 101;
    private static final int MSG_SAVE_MESSAGE_TO_SIM_SUCCEED = 102;
    private static final int MSG_SAVE_MESSAGE_TO_SIM_FAILED_GENERIC = 103;
    private static final int MSG_SAVE_MESSAGE_TO_SIM_FAILED_SIM_FULL = 104;
    private static final int MSG_CHANGE_LOCK_STATUS = 105;

    private static final int MSG_SIM_INFO_UPDATE = 116;

    /**
     * Local context menu ids. Items are added with getFragmentContextMentId(id), and
     * MsgListMenuClickListener maps them back with getContextMenuId, so both sides must use these
     * same values.
     */
    private static final int MENU_VIEW_MESSAGE_DETAILS = 1;
    private static final int MENU_DELETE_MESSAGE = 2;
    private static final int MENU_CALL_BACK = 3;
    private static final int MENU_SEND_EMAIL = 4;
    private static final int MENU_COPY_MESSAGE_TEXT = 5;
    private static final int MENU_ADD_ADDRESS_TO_CONTACTS = 6;
    private static final int MENU_LOCK_MESSAGE = 7;
    private static final int MENU_UNLOCK_MESSAGE = 8;
    private static final int MENU_SAVE_MESSAGE_TO_SIM = 9;
    private static final int MENU_SEND_SMS = 10;
    private static final int MENU_SELECT_TEXT = 11;
    private static final int MENU_ADD_TO_BOOKMARK = 12;

    /**
     * updateSmsViewer reads SMS, WAP push and cell broadcast rows by position, so the three
     * projections share part of one layout: 0 address or channel, 1 date, 2 body or text, 3 type,
     * 4 thread id, 7 row id. Positions 5, 6, 8, 9 and 10 differ per table and are read case by
     * case, so reordering any of these arrays breaks those reads.
     */
    public static final String[] SMS_PROJECTION = new String[] {
            Sms.ADDRESS,
            Sms.DATE,
            Sms.BODY,
            Sms.TYPE,
            Sms.THREAD_ID,
            Sms.STATUS,
            Sms.LOCKED,
            Sms._ID,
            Sms.SERVICE_CENTER,
            IdeafriendMsgAdapter.SmsAp.SIM_ID
    };
    private static final String[] WAPPUSH_PROJECTION = new String[] {
            "address",
            "date",
            "text",
            "type",
            "thread_id",
            "error",
            "url",
            "_id",
            "service_center",
            IdeafriendMsgAdapter.WapAp.SIM_ID,
            "locked"
    };
    private static final String[] CB_PROJECTION = new String[] {
            "channel_id",
            "date",
            "body",
            "seen",
            "thread_id",
            "locked",
            "read",
            "_id",
            IdeafriendMsgAdapter.CBAp.SIM_ID
    };
    private static final String[] PDU_PROJECTION = new String[] {
            Mms._ID,
            Mms.MESSAGE_BOX,
            Mms.THREAD_ID,
            Mms.RETRIEVE_TEXT,
            Mms.SUBJECT,
            Mms.SUBJECT_CHARSET,
            Mms.DELIVERY_REPORT,
            Mms.READ_REPORT,
            Mms.DATE,
            IdeafriendMsgAdapter.MmsAp.SIM_ID,
            Mms.LOCKED
    };
    /**
     * Base URIs used to build per-row URIs in lockMessage and markMsgRead. The cell broadcast rows
     * are updated through the base URI with an _id selection rather than an appended id.
     */
    private static final Uri SMS_URI = Uri.parse("content://sms/");
    private static final Uri WAPPUSH_URI = Uri.parse("content://wappush/");
    private static final Uri CB_URI = Uri.parse("content://cb/messages/");

    private View mMsgHeader;
    private IdeaQuickContactBadge mAvatarView;
    private TextView mRecipent;
    private TextView mDate;
    private TextView mByCard;
    private TextView mMsgSubject;
    private View mMsgAttachmentView;
    private ImageView mHasFileAttachment;
    private TextView mAttachName;
    private View mEmptyView;
    private View mSmsTextView;
    private URLSpan[] mSpans;
    private TextView mTextContent;
    private View mOperatorBtn;
    private Uri mSearchUri;
    private Button mDeleteBtn;
    private Button mReply_ResendBtn;
    private Button mForwardBtn;
    private Button mExtraBtn;
    /**
     * Message kind as set by the caller: 1 SMS, 2 MMS, 3 WAP push, 4 cell broadcast.
     */
    private int mMsgType;
    private Activity mActivity;
    private ContentResolver mContentResolver;
    private ContactList mContactList;
    /**
     * Address of the other party, or several addresses joined by commas. Reply, forward, SIM copy
     * and the contact lookups all use it.
     */
    private String mNumber;
    private SmileyParser parser = SmileyParser.getInstance();
    private MmsPlayerActivityAdapter mMmsListAdapter;
    private SlideshowModel mSlideshow;
    /**
     * Box or type column of the loaded row. It is compared against Sms.MESSAGE_TYPE_INBOX (1) for
     * both SMS and MMS, so the value 1 means a received message on both paths.
     */
    private int mMsgBox;
    private long mThreadId;
    private String mSubject;
    private int mStatus;
    /**
     * Message time in milliseconds. The MMS path scales the stored seconds by 1000 when it loads
     * the row.
     */
    private Long mReciDateLong;
    /**
     * Row id that markMsgRead uses. mMsgid below is the one used for locking and SIM copy, and
     * only the non-MMS path sets it.
     */
    private long mMsgId;
    private boolean mIsLocked;
    /**
     * Despite its name, this holds a display label: contact names, later prefixed with a direction
     * string.
     */
    private String mReciNumber;
    private String mReciDate;
    /**
     * Text used by copy, select, forward and SIM copy. For MMS the context menu replaces it with
     * the text of the slide that was long-pressed.
     */
    private String mReciBody;
    private long mMsgid;
    private String mServiceCenter;
    /**
     * Handler and thread of the looper thread started for each save-to-SIM request. Both are
     * replaced every time a new request starts.
     */
    private Handler mSaveMsgHandler = null;
    private Thread mSaveMsgThread = null;
    private ForwardTask mForwardTask;
    private ProgressDialog mProDialog;
    private int mSimId;
    /**
     * Body text size passed to TextView.setTextSize, so it is in scaled pixels. ScaleListener
     * keeps it between MIN_TEXT_SIZE and MAX_TEXT_SIZE.
     */
    private float mTextSize;
    /**
     * Plain web links collected while the context menu is built; the add-to-bookmark item reads
     * them.
     */
    private ArrayList<String> mURLs = new ArrayList<String>();
    /**
     * Set or cleared by checkSendFail from the pending-messages error type.
     */
    private boolean mShowResend;
    private ListView mMmsListView;
    /**
     * Smallest size change a pinch step must produce before the text is resized.
     */
    private static final float MIN_ADJUST_TEXT_SIZE = 0.2f;
    private static final int MIN_TEXT_SIZE = 10;
    private static final int MAX_TEXT_SIZE = 32;
    private List<SIMInfo> mSimInfoList;
    /**
     * Lock state as an int (0 or 1), kept alongside mIsLocked.
     */
    private int mLocked;
    /**
     * Count of inserted SIM cards. It is refreshed in onActivityCreated, in onStart and on every
     * SIM info update.
     */
    private int mSimCount = 0;
    /**
     * Airplane mode state. While it is true, updateResendButton keeps resend disabled.
     */
    private boolean mAirplaneModeEnabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and sends the bottom buttons to this fragment's onClick. The message
        // text gets both the context menu and a tap handler that opens the link chooser. The root
        // container reports pinch gestures to ScaleListener, which resizes the text.
        View view = inflater.inflate(R.layout.foldermode_message_detail_fragment, container, false);
        mMsgHeader = view.findViewById(R.id.msg_header);
        mAvatarView = (IdeaQuickContactBadge) view.findViewById(R.id.avatar);
        mRecipent = (TextView) view.findViewById(R.id.msg_recipent);
        mDate = (TextView) view.findViewById(R.id.msg_date);
        mByCard = (TextView) view.findViewById(R.id.by_card);
        mMsgSubject = (TextView) view.findViewById(R.id.msg_subject);
        mMsgAttachmentView = view.findViewById(R.id.msg_attachment_indicator);
        mHasFileAttachment = (ImageView) view.findViewById(R.id.has_file_attachment);
        mAttachName = (TextView) view.findViewById(R.id.attach_Name);
        mSmsTextView = view.findViewById(R.id.sms_text_viewer);
        mTextContent = (TextView) view.findViewById(R.id.msg_text);
        mTextContent.setOnCreateContextMenuListener(mContextMenuCreateListener);
        mTextContent.setOnClickListener(mClickListener);
        mOperatorBtn = view.findViewById(R.id.operatorButton);
        mDeleteBtn = (Button) view.findViewById(R.id.delete_button);
        mDeleteBtn.setOnClickListener(this);
        mReply_ResendBtn = (Button) view.findViewById(R.id.reply_resent_button);
        mReply_ResendBtn.setOnClickListener(this);
        mForwardBtn = (Button) view.findViewById(R.id.forward_button);
        mForwardBtn.setOnClickListener(this);
        mExtraBtn = (Button) view.findViewById(R.id.extract_button);
        mExtraBtn.setOnClickListener(this);
        mEmptyView = view.findViewById(R.id.empty_view);
        ScaleDetectorLinearLayout viewRoot = (ScaleDetectorLinearLayout) view
                .findViewById(R.id.container);
        viewRoot.setOnScaleListener(new ScaleListener());
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach");
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the list view already exists. The content resolver and saved
        // text size read here are needed by the load that onStart performs next.
        Log.v(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        initMmsListView();
        mContentResolver = mActivity.getContentResolver();
        mTextSize = MessageUtils.getTextSize(mActivity);
        getSimInfoList();

    }

    /**
     * On dual-card builds this fills mSimInfoList and its count. Otherwise only the count is read
     * and mSimInfoList keeps its earlier value, which is why the context menu checks it for null.
     */
    private void getSimInfoList() {
        if (IdeafriendAdapter.DUALCARD_SUPPORT) {
            mSimInfoList = SIMInfoWrapper.getDefault().getInsertedSimInfoList();
            mSimCount = (mSimInfoList.isEmpty()) ? 0 : mSimInfoList.size();
        } else {
            mSimCount = SIMInfoWrapper.getDefault().getInsertedSimCount();
        }
    }

    private void initMmsListView() {
        // Long-pressing an MMS slide opens the same context menu as the SMS text. The menu takes
        // the slide position from the list's menu info.
        mMmsListView = getListView();
        mMmsListView.setOnCreateContextMenuListener(mContextMenuCreateListener);
    }

    @Override
    public void onStart() {
        // Loads the current message before the listeners are registered, then applies the stored
        // text size. Everything registered here is undone in onStop, so the two methods must stay
        // paired.
        super.onStart();
        updateViews();
        ContactsInfoCache.addListener(this);
        changeTextSize(mTextSize);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        mActivity.registerReceiver(mAirPlaneModeReceiver, intentFilter);
        getSimInfoList();
        SIMInfoWrapper.getDefault().registerForSimInfoUpdate(mUiHandler,
                MSG_SIM_INFO_UPDATE, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        ContactsInfoCache.removeListener(this);
        mActivity.unregisterReceiver(mAirPlaneModeReceiver);
        SIMInfoWrapper.getDefault().unregisterForSimInfoUpdate(mUiHandler);
    }

    @Override
    public void onClick(View v) {
        // Delete asks for confirmation first. The second button resends any message that is not in
        // the inbox and replies to inbox messages.
        if (v == mDeleteBtn) {
            deleteMsg();
        } else if (v == mReply_ResendBtn) {
            if (mMsgBox != Sms.MESSAGE_TYPE_INBOX) {
                resendMsg();
            } else {
                // When the SMS SIM setting is automatic, a reply uses the card the message arrived
                // on, but only if that card currently sits in a slot. A slot below zero, a
                // single-card build or a fixed setting all pass -1.
                long mMessageSimId = IdeafriendAdapter.getSmsSimSetting(mContentResolver);
                if (mMessageSimId == IdeafriendAdapter.SMS_SIM_AUTO) {
                    int simId = -1;
                    if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                        int slot = SIMInfoWrapper.getDefault().getSlotIdBySimId(mSimId);
                        Log.d(TAG, "slot is:" + slot + ",simId:" + mSimId);
                        if (slot >= 0) {
                            simId = mSimId;
                        }
                    }
                    MessageUtils.replyMessage(mActivity, mNumber, simId);
                } else {
                    MessageUtils.replyMessage(mActivity, mNumber, -1);
                }
            }
        } else if (v == mForwardBtn) {
            // MMS forwarding copies the slideshow off the main thread behind a progress dialog.
            // Any earlier task is cancelled first, and the dialog is created once and reused.
            // Other kinds forward the text body directly.
            if (mMsgType == 2) {
                if (mForwardTask != null) {
                    mForwardTask.cancel(true);
                    mForwardTask = null;
                }
                if (null == mProDialog) {
                    mProDialog = new ProgressDialog(mActivity);
                    mProDialog.setCancelable(false);
                }
                mForwardTask = new ForwardTask();
                mForwardTask.execute();
            } else {
                forwardMessage(mReciBody);
            }
        } else if (v == mExtraBtn) {
            extractURLsAndShowDialog();
        }
    }

    /**
     * Resends on the card recorded with the message.
     */
    private void resendMsg() {
        resendMsg(mSimId);
    }

    /**
     * For MMS, the PDU is moved into the draft box and that new URI is given to the sender.
     * Sending and trimming old messages in the thread run on the shared pool. Any exception from
     * the move or the sender setup is silently caught.
     */
    private void resendMsg(int simId) {
        if (mMsgType == 2) {
            try {
                PduPersister persister = PduPersister.getPduPersister(mActivity
                        .getApplicationContext());
                Uri uri = persister.move(mSearchUri, Mms.Draft.CONTENT_URI);
                final MessageSender sender = new MmsMessageSender(mActivity, uri,
                        mSlideshow.getCurrentSlideshowSize());
                final long threadId = mThreadId;
                IdeafriendThreadPool.M_POOL_EXECUTOR.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            sender.sendMessage(threadId);
                        } catch (MmsException e) {
                            Log.e(TAG, "Can't resend mms.");
                        }
                        // Runs after the send attempt whether or not it threw, so old messages in
                        // the thread are trimmed even after a failure.
                        Recycler.getMmsRecycler().deleteOldMessagesByThreadId(
                                mActivity.getApplicationContext(), threadId);
                    }
                });
            } catch (Exception e) {

            }
        } else {
            try {
                // SMS resend reuses the original row at mSearchUri. The boolean tells the sender
                // whether that row's status was pending.
                final MessageSender sender = new SmsSingleRecipientSender(mActivity, mNumber,
                        mReciBody, mThreadId, mStatus == Sms.STATUS_PENDING, mSearchUri,
                        simId);
                final Context ct = mActivity;
                final ContentResolver cr = mContentResolver;
                final Uri mUri = mSearchUri;
                final int simid = simId;
                IdeafriendThreadPool.M_POOL_EXECUTOR.submit(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // A failed row is reset to STATUS_NONE before the resend. mStatus is
                            // read when the task runs, not when it is submitted.
                            if (mStatus == Sms.STATUS_FAILED) {
                                ContentValues cv = new ContentValues();
                                cv.put(Sms.STATUS, Sms.STATUS_NONE);
                                SqliteWrapper.update(ct, cr, mUri, cv, null, null);
                            }
                            // Dual-card builds send on the chosen card id. Both branches pass -1
                            // as the thread id.
                            if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                                sender.sendMessageGemini(-1, simid);
                            } else {
                                sender.sendMessage(-1);
                            }

                        } catch (MmsException e) {
                            Log.e(TAG, "Can't resend mms.");
                        }
                        Recycler.getSmsRecycler().deleteOldMessagesByThreadId(
                                mActivity.getApplicationContext(), mThreadId);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Failed to send message: " + mSearchUri + ", threadId="
                        + mThreadId, e);
            }
        }
    }

    /**
     * Builds a new send request whose subject is the forward prefix plus the original subject, or
     * just the prefix when there is none. It copies the slideshow as the body and persists the
     * request as a draft, then opens the forward screen on that draft URI.
     * ForwardTask.doInBackground calls it.
     */
    private void forwardMms() {
        // get mms sendreq
        SendReq sendReq = new SendReq();
        // set subject
        String subject = getString(R.string.forward_prefix);
        if (mSubject != null) {
            subject += mSubject;
        }
        sendReq.setSubject(new EncodedStringValue(subject));
        // set content
        sendReq.setBody(mSlideshow.makeCopy(mActivity));
        // save message
        Uri uri = null;
        try {
            PduPersister persister = PduPersister.getPduPersister(mActivity
                    .getApplicationContext());
            uri = MmsMethodsCompat.persister_persist(persister, sendReq, Mms.Draft.CONTENT_URI);
        } catch (MmsException e) {
            Log.e(TAG, "Failed to copy message: " + mSearchUri, e);
            // The app toast handler reports the copy failure. The forward activity is not started.
            MmsApp.getToastHandler().sendEmptyMessage(MmsApp.MSG_MMS_CAN_NOT_FORWARD);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("forwarded_message", true);
        intent.putExtra("msg_uri", uri);
        intent.putExtra("subject", subject);

        intent.setClassName(mActivity, "com.lenovo.ideafriend.mms.android.ui.ForwardMessageActivity");
        StaticUtility1.setActivityIntentInternalComponent(mActivity, intent);
        startActivity(intent);
    }

    /**
     * Forwards non-MMS messages. When a body exists, the forward setting decides how the sender's
     * name and number are added; a null body opens the forward screen empty.
     */
    private void forwardMessage(String recibody) {
        Intent intent = new Intent();
        intent.setClassName(mActivity, "com.lenovo.ideafriend.mms.android.ui.ForwardMessageActivity");
        intent.putExtra("forwarded_message", true);
        if (recibody != null) {
            String body = recibody;
            int settingsForward = (int) ComposeMessageActivity.
                    getForwardValue(mActivity.getApplicationContext());
            // 3: ask the user which prefix to use
            if (settingsForward == 3) {
                Contact contact = Contact.get(mNumber, false);
                showAskDialog(contact.getName(), contact.getNumber(), body);
                return;
            }
            // For every other setting value, MessageUtils.getFormattedForwardMessage builds the
            // text from the contact's name and number.
            Contact contact = Contact.get(mNumber, false);
            body = MessageUtils.getFormattedForwardMessage(mActivity,
                    contact.getName(),
                    contact.getNumber(),
                    body);
            intent.putExtra("sms_body", body);
        }
        StaticUtility1.setActivityIntentInternalComponent(mActivity, intent);
        startActivity(intent);
    }
    /**
     * Offers forward-as-is plus prefixed variants, and the choice comes back in onActivityResult
     * with request code 1. When a name is known and differs from the number, three choices are
     * built: for example, name Office and number 123 give the prefix plus "Office:" and the prefix
     * plus "Office (123):". Otherwise only two entries are filled and the last array slot stays
     * null.
     */
    private void showAskDialog(String name, String number, String recibody) {
        String[] mChoices = new String[3];
        String prefixString = mActivity.getResources().getString(R.string.forward_forward_by);

        if (!TextUtils.isEmpty(name) && !name.equals(number)) {
            mChoices[0] = getString(R.string.forward_forward_directly);
            mChoices[1] = prefixString + name + ":\n";
            mChoices[2] = prefixString + name + " (" + number + "):\n";
        } else {
            mChoices[0] = getString(R.string.forward_forward_directly);
            mChoices[1] = prefixString + " (" + number + "):\n";
        }

        Intent intent = new Intent(mActivity, AskForwardDialogActivity.class);
        intent.putExtra("prefixStrings", mChoices);
        intent.putExtra("body", recibody);
        StaticUtility1.setActivityIntentInternalComponent(mActivity, intent);
        startActivityForResult(intent, 1);
    }

    /**
     * Handles the extract button using the links in mSpans. Every tel: link also gets an smsto:
     * twin, so one phone number yields two choices (tel:123 and smsto:123) and goes to the list
     * dialog. The loop reads a list that is growing, but the added smsto: entries never start with
     * tel:, so it ends.
     */
    private void extractURLsAndShowDialog() {
        boolean mIsTel = false;
        final ArrayList<String> urls = MessageUtils.extractUris(mSpans);

        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            if (url.startsWith("tel:")) {
                mIsTel = true;
                urls.add("smsto:" + url.substring("tel:".length()));
            }
        }
        // With no links the method returns. Exactly one non-phone link opens directly, except that
        // for one operator a confirmation is shown first unless it is a mail link. Every other
        // case shows the list dialog.
        if (0 == mSpans.length) {
            return;
        } else if (1 == mSpans.length && !mIsTel) {
            final String mUriTemp = mSpans[0].getURL();
            if (IdeafriendAdapter.Operaters.CMCC == IdeafriendAdapter.getOperator()
                    && !mUriTemp.startsWith("mailto:")) {
                AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
                b.setTitle(mUriTemp);
                b.setMessage(R.string.url_dialog_choice_message);
                b.setCancelable(true);
                b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse(mUriTemp);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, mActivity.getPackageName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        StaticUtility1.setActivityIntentInternalComponent(mActivity, intent);
                        mActivity.startActivity(intent);
                    }
                });
                b.show();
            } else {
                Uri uri = Uri.parse(mUriTemp);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, mActivity.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                StaticUtility1.setActivityIntentInternalComponent(mActivity, intent);
                mActivity.startActivity(intent);
            }
        } else {
            ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(mActivity, R.layout.select_dialog_item, urls) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Each row gets the icon found for its URI, if any. A phone entry's label is
                    // its number formatted for the current country, falling back to the raw digits
                    // when formatting returns null, and mail links lose their prefix. Only the
                    // label changes; the list keeps the full URIs for launching.
                    View v = super.getView(position, convertView, parent);
                    String url = getItem(position).toString();
                    TextView tv = (TextView) v;
                    Drawable d = StaticUtility1.getActivityUriInternalIcon(mActivity, url);
                    if (d != null) {
                        int iconSize = MessageUtils.getLauncherLargeIconSize(mActivity);
                        d.setBounds(0, 0, iconSize, iconSize);
                        tv.setCompoundDrawablePadding(10);
                        tv.setCompoundDrawables(d, null, null, null);
                    }
                    if (url.startsWith("tel:")) {
                        url = PhoneNumberUtils.formatNumber(
                                url.substring("tel:".length()),
                                MmsApp.getApplication().getCurrentCountryIso());
                        if (url == null) {
                            Log.w(TAG, "url turn to null after calling PhoneNumberUtils.formatNumber");
                            url = getItem(position).toString().substring("tel:".length());
                        }
                    } else if (url.startsWith("smsto:")) {
                        url = PhoneNumberUtils.formatNumber(
                                url.substring("smsto:".length()),
                                MmsApp.getApplication().getCurrentCountryIso());
                        if (url == null) {
                            Log.w(TAG, "url turn to null after calling PhoneNumberUtils.formatNumber");
                            url = getItem(position).toString().substring("smsto:".length());
                        }
                    }
                    if (url.startsWith("mailto")) {
                        // it is the mail uri;
                        url = url.substring("mailto:".length(), url.length());
                    }
                    tv.setText(url);
                    return v;
                }
            };

            AlertDialog.Builder b = new AlertDialog.Builder(mActivity);

            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    // Dialog button constants are negative, so only list rows launch anything.
                    // smsto: entries are sent to the app's own send screen.
                    if (which >= 0) {
                        Uri uri = Uri.parse(urls.get(which));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, mActivity.getPackageName());
                        if (urls.get(which).startsWith("smsto:")) {
                            intent.setClassName(mActivity,
                                    "com.lenovo.ideafriend.mms.android.ui.SendMessageToActivity");
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        StaticUtility1.setActivityIntentInternalComponent(mActivity, intent);
                        mActivity.startActivity(intent);
                    }
                    dialog.dismiss();
                }
            };

            b.setTitle(R.string.select_link_title);
            b.setCancelable(true);
            b.setAdapter(adapter, click);
            b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            b.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        Intent intent = new Intent();
                        intent.setClassName(mActivity, "com.lenovo.ideafriend.mms.android.ui.ForwardMessageActivity");
                        intent.putExtra("forwarded_message", true);
                        String fullString = data.getStringExtra("fullString");
                        intent.putExtra("sms_body", fullString);
                        StaticUtility1.setActivityIntentInternalComponent(mActivity, intent);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the menu each time it opens, so the items reflect the current message. For MMS it
     * first replaces mReciBody with the long-pressed slide's text, which the copy and select items
     * then use. The cast of menuInfo assumes the menu came from the slide list.
     */
    private View.OnCreateContextMenuListener mContextMenuCreateListener
            = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo) {
            menu.setHeaderTitle(R.string.message_options);
            MsgListMenuClickListener l = new MsgListMenuClickListener();
            if (mMsgType == 2) {
                int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
                MmsPlayerActivityItemData data = mMmsListAdapter.getItem(position);
                if (data != null) {
                    mReciBody = data.getText();
                    if (mReciBody != null && mReciBody.length() > 0) {
                        menu.add(0, getFragmentContextMentId(MENU_COPY_MESSAGE_TEXT), 0,
                                R.string.copy_message_text).setOnMenuItemClickListener(l);
                        menu.add(0, getFragmentContextMentId(MENU_SELECT_TEXT), 0,
                                R.string.select_text).setOnMenuItemClickListener(l);
                    }
                } else {
                    Log.i(TAG, "getItem null");
                }
            }
            // Link items (call, mail, send SMS, add contact, bookmark) are added for every type.
            // The fixed items that follow are only for non-MMS messages.
            addCallAndContactMenuItems(menu, l);
            if (mMsgType != 2) {
                if (mMsgType == 1) {
                    menu.add(0, getFragmentContextMentId(MENU_COPY_MESSAGE_TEXT), 0,
                            R.string.copy_message_text).setOnMenuItemClickListener(l);
                    if (IdeaFriendAppFeatrue.Mms.SMS_COPY_TO_SIM_ENABLED) {
                        // With exactly one SIM known, the label names its slot; otherwise a
                        // generic label built with slot -1 is used.
                        if (mSimCount == 1 && mSimInfoList != null) {
                            menu.add(0, getFragmentContextMentId(MENU_SAVE_MESSAGE_TO_SIM), 0,
                                    MessageUtils.getCardRelatedStr(mActivity,
                                            R.string.save_message_to_sim,
                                            mSimInfoList.get(0).mSlot)
                                    ).setOnMenuItemClickListener(l);
                        } else {
                            menu.add(0, getFragmentContextMentId(MENU_SAVE_MESSAGE_TO_SIM), 0,
                                    MessageUtils.getCardRelatedStr(mActivity,
                                            R.string.save_message_to_sim, -1)
                                    ).setOnMenuItemClickListener(l);
                        }
                    }
                }
                menu.add(0, getFragmentContextMentId(MENU_SELECT_TEXT), 0, R.string.select_text)
                        .setOnMenuItemClickListener(l);
                menu.add(0, getFragmentContextMentId(MENU_VIEW_MESSAGE_DETAILS), 0,
                        R.string.view_message_details).setOnMenuItemClickListener(l);
                menu.add(0, getFragmentContextMentId(MENU_DELETE_MESSAGE), 0, R.string.delete_message)
                        .setOnMenuItemClickListener(l);
                // mUiHandler updates mIsLocked after lockMessage succeeds, so the next menu shows
                // the opposite action.
                if (mIsLocked) {
                    menu.add(0, getFragmentContextMentId(MENU_UNLOCK_MESSAGE), 0,
                            R.string.menu_unlock).setOnMenuItemClickListener(l);
                } else {
                    menu.add(0, getFragmentContextMentId(MENU_LOCK_MESSAGE), 0, R.string.menu_lock)
                            .setOnMenuItemClickListener(l);
                }
            }
        }
    };

    /**
     * Items that carry an intent (call, mail, send SMS, add contact) fall to default and return
     * false, which lets the platform launch their intent.
     */
    private final class MsgListMenuClickListener implements MenuItem.OnMenuItemClickListener {
        public boolean onMenuItemClick(MenuItem item) {
            switch (getContextMenuId(item.getItemId())) {
                case MENU_VIEW_MESSAGE_DETAILS:
                    String messageDetails = getMessageDetails();
                    new AlertDialog.Builder(mActivity).setTitle(R.string.message_details_title)
                            .setMessage(messageDetails)
                            .setPositiveButton(android.R.string.ok, null)
                            .setCancelable(true)
                            .show();
                    return true;

                case MENU_DELETE_MESSAGE:
                    deleteMsg();
                    return true;

                case MENU_COPY_MESSAGE_TEXT:
                    copyToClipboard(mReciBody);
                    return true;

                case MENU_LOCK_MESSAGE:
                    lockMessage(mMsgid, true);
                    return true;
                case MENU_UNLOCK_MESSAGE:
                    lockMessage(mMsgid, false);
                    return true;
                case MENU_SAVE_MESSAGE_TO_SIM:
                    // Each request starts its own looper thread. The field is overwritten, so
                    // earlier threads can no longer be reached from here.
                    mSaveMsgThread = new SaveMsgThread(mMsgid);
                    mSaveMsgThread.start();
                    return true;
                case MENU_SELECT_TEXT:
                    // Shows the body in an editable field so part of it can be selected. The
                    // length filter equals the body length, so the text cannot grow: a
                    // 40-character body allows at most 40 characters.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity)
                            .setPositiveButton(R.string.yes, null);

                    View textEntryView = LayoutInflater.from(dialog.getContext())
                            .inflate(R.layout.alert_dialog_text_entry, null);
                    EditText contentSelector = (EditText) textEntryView
                            .findViewById(R.id.content_selector);
                    contentSelector.setText(mReciBody);
                    if (mReciBody != null) {
                        contentSelector
                                .setFilters(new InputFilter[] {
                                    new InputFilter.LengthFilter(mReciBody.length())
                                });
                    }
                    dialog.setTitle(R.string.select_text);
                    dialog.setView(textEntryView).show();
                    return true;
                case MENU_ADD_TO_BOOKMARK:
                    // A single link is bookmarked straight away; several links show a chooser.
                    if (mURLs.size() == 1) {
                        Browser.saveBookmark(mActivity, null, mURLs.get(0));
                    } else if (mURLs.size() > 1) {
                        CharSequence[] items = new CharSequence[mURLs.size()];
                        for (int i = 0; i < mURLs.size(); i++) {
                            items[i] = mURLs.get(i);
                        }
                        new AlertDialog.Builder(mActivity)
                                .setTitle(R.string.menu_add_to_bookmark)
                                .setIcon(R.drawable.ic_dialog_menu_generic)
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Browser.saveBookmark(
                                                mActivity, null, mURLs.get(which));
                                    }
                                })
                                .show();
                    }
                    return true;

                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Linkifies the received label (for non-MMS inbox messages) together with mReciBody, and turns
     * each distinct link into menu items. Duplicates are dropped, so a number repeated in the text
     * gives one entry. Mail and phone links lose their prefix and also get an add-to-contacts item
     * when no matching contact exists. Other links go into mURLs.
     */
    private final void addCallAndContactMenuItems(ContextMenu menu, MsgListMenuClickListener l) {
        // Add all possible links in the address & message
        StringBuilder textToSpannify = new StringBuilder();
        if (mMsgType != 2 && isInbox()) {
            textToSpannify.append(mReciNumber + ": ");
        }
        textToSpannify.append(mReciBody);

        SpannableString msg = new SpannableString(textToSpannify.toString());
        Linkify.addLinks(msg, Linkify.ALL);
        ArrayList<String> uris =
                MessageUtils.extractUris(msg.getSpans(0, msg.length(), URLSpan.class));
        mURLs.clear();
        while (uris.size() > 0) {
            String uriString = uris.remove(0);
            // Remove any dupes so they don't get added to the menu multiple times
            while (uris.contains(uriString)) {
                uris.remove(uriString);
            }

            int sep = uriString.indexOf(":");
            String prefix = null;
            if (sep >= 0) {
                prefix = uriString.substring(0, sep);
                if ("mailto".equalsIgnoreCase(prefix) || "tel".equalsIgnoreCase(prefix)) {
                    uriString = uriString.substring(sep + 1);
                }
            }
            boolean addToContacts = false;
            if ("mailto".equalsIgnoreCase(prefix)) {
                String sendEmailString =
                        mActivity.getResources().getString(R.string.menu_send_email)
                                .replace("%s", uriString);
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("mailto:" + uriString));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                menu.add(0, getFragmentContextMentId(MENU_SEND_EMAIL), 0, sendEmailString)
                        .setOnMenuItemClickListener(l)
                        .setIntent(intent);
                if (!haveEmailContact(uriString)) {
                    addToContacts = true;
                }
            } else if ("tel".equalsIgnoreCase(prefix)) {
                String callBackString =
                        mActivity.getResources().getString(R.string.menu_call_back)
                                .replace("%s", uriString);
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + uriString));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                menu.add(0, getFragmentContextMentId(MENU_CALL_BACK), 0, callBackString)
                        .setOnMenuItemClickListener(l)
                        .setIntent(intent);
                // Send SMS is offered only when the number appears in the body once hyphens are
                // removed; for example, a body with 555-0100 matches 5550100. A number found only
                // in the sender label therefore gets a call item but no SMS item.
                if (mReciBody != null && mReciBody.replaceAll("\\-", "").contains(uriString)) {
                    String sendSmsString =
                            mActivity.getResources().getString(R.string.menu_send_sms)
                                    .replace("%s", uriString);

                    Intent intentSms = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse("smsto:" + uriString));
                    intentSms.setClassName(mActivity,
                            "com.lenovo.ideafriend.mms.android.ui.SendMessageToActivity");
                    intentSms.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    menu.add(0, getFragmentContextMentId(MENU_SEND_SMS), 0, sendSmsString)
                            .setOnMenuItemClickListener(l)
                            .setIntent(intentSms);

                }
                if (!isNumberInContacts(uriString)) {
                    addToContacts = true;
                }
            } else {
                // The bookmark item is added only while mURLs is still empty, so several web links
                // produce a single item.
                if (mURLs.size() <= 0 && MessageUtils.showAddToBookmarkMenu(mActivity)) {
                    menu.add(0, getFragmentContextMentId(MENU_ADD_TO_BOOKMARK), 0,
                            R.string.menu_add_to_bookmark)
                            .setOnMenuItemClickListener(l);
                }
                mURLs.add(uriString);
            }

            if (addToContacts) {
                Intent intent = MessageUtils.createAddContactIntentWithAddress(uriString);
                String addContactString =
                        mActivity.getResources().getString(R.string.menu_add_address_to_contacts)
                                .replace("%s", uriString);
                menu.add(0, getFragmentContextMentId(MENU_ADD_ADDRESS_TO_CONTACTS), 0,
                        addContactString).setOnMenuItemClickListener(l)
                        .setIntent(intent);
            }
        }
    }

    /**
     * True when the email lookup returns a row with a non-empty display name. The cursor is closed
     * whether the method returns early or not.
     */
    private boolean haveEmailContact(String emailAddress) {
        Cursor cursor = SqliteWrapper.query(mActivity, mContentResolver,
                Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                        Uri.encode(emailAddress)),
                new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    if (!TextUtils.isEmpty(name)) {
                        return true;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    private boolean isNumberInContacts(String phoneNumber) {
        // True when the number resolves to a contact that is stored in the contacts database.
        return Contact.get(phoneNumber, false).existsInDatabase();
    }

    private boolean isInbox() {
        return mMsgBox == Sms.MESSAGE_TYPE_INBOX;
    }

    private boolean isSentbox() {
        return mMsgBox == Sms.MESSAGE_TYPE_SENT;
    }

    private boolean isFailedbox() {
        return mMsgBox == Sms.MESSAGE_TYPE_FAILED;
    }

    private boolean isSms() {
        return mMsgType == 1;
    }

    /**
     * Locking targets the table of the current message type.
     */
    private void lockMessage(long id, boolean lock) {
        // WAP push and SMS rows are addressed by appending the id to the URI; cell broadcast
        // updates the base URI with an _id selection. The write runs on the shared pool. Only when
        // exactly one row changes is the new state posted back, where it updates mIsLocked and
        // mLocked.
        final Uri lockUri = mMsgType == 3 ? ContentUris.withAppendedId(WAPPUSH_URI, id)
                : mMsgType == 4 ? CB_URI : ContentUris.withAppendedId(SMS_URI, id);
        final String lockWhere = mMsgType == 4 ? "_id=" + id : null;
        final ContentValues values = new ContentValues(1);
        values.put("locked", lock ? 1 : 0);
        IdeafriendThreadPool.M_POOL_EXECUTOR.submit(new Runnable() {

            @Override
            public void run() {
                if (mContentResolver.update(lockUri, values, lockWhere, null) == 1) {
                    Message msg = mUiHandler.obtainMessage();
                    msg.what = MSG_CHANGE_LOCK_STATUS;
                    // Sms.LOCKED names the same "locked" key put above, so arg1 is 1 or 0.
                    msg.arg1 = (Integer) values.get(Sms.LOCKED);
                    mUiHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Runs on SaveMsgThread. It splits the body into SMS-sized parts and picks the SIM status from
     * the box: read for inbox, sent for sent, unsent for failed. Only inbox messages carry their
     * timestamp and service center. The outcome is posted to mUiHandler, and the looper thread is
     * told to quit five seconds later.
     */
    private void getMessageAndSaveToSim(long msgId) {
        int result = -1;
        String scAddress = null;
        // Dual-card builds pass -1 as the slot. Single-card builds use slot 0, which also selects
        // the service center lookup below.
        int slotId = IdeafriendAdapter.DUALCARD_SUPPORT ? -1 : 0;

        if (mReciBody == null) {
            Toast.makeText(
                    mActivity,
                    MessageUtils.getCardRelatedStr(mActivity, R.string.save_to_sim_infos_fail,
                            slotId), Toast.LENGTH_SHORT).show();
        } else {
            SmsManager smsManager = SmsManager.getDefault();

            ArrayList<String> messages = smsManager.divideMessage(mReciBody);

            int smsStatus = 0;
            long timeStamp = 0;
            if (isInbox()) {
                smsStatus = SmsManager.STATUS_ON_ICC_READ;
                timeStamp = mReciDateLong;
                scAddress = getServiceCenter();
            } else if (isSentbox()) {
                smsStatus = SmsManager.STATUS_ON_ICC_SENT;
            } else if (isFailedbox()) {
                smsStatus = SmsManager.STATUS_ON_ICC_UNSENT;
            } else {
                Log.e(TAG, "Unknown sms status");
            }

            // When no service center is stored on a single-card build, the card's own address for
            // slot 0 is used.
            if (scAddress == null && !IdeafriendAdapter.DUALCARD_SUPPORT) {
                scAddress = IdeafriendMsgAdapter.SmsAp.getScAddress(0);
            }

            if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                result = IdeafriendMsgAdapter.SmsAp.copyTextMessageToIccCard(scAddress, mNumber,
                        messages, smsStatus, timeStamp, slotId);
            } else {
                result = IdeafriendMsgAdapter.SmsAp.copyTextMessageToIccCard(scAddress, mNumber,
                        messages, smsStatus, timeStamp);
            }
            if (result == IdeafriendMsgAdapter.SmsAp.RESULT_ERROR_SUCCESS) {
                mUiHandler.sendEmptyMessage(MSG_SAVE_MESSAGE_TO_SIM_SUCCEED);
            } else if (result == IdeafriendMsgAdapter.SmsAp.RESULT_ERROR_SIM_MEM_FULL) {
                mUiHandler.sendMessage(mUiHandler
                        .obtainMessage(MSG_SAVE_MESSAGE_TO_SIM_FAILED_SIM_FULL,
                                slotId, 0));
            } else {
                mUiHandler
                        .sendEmptyMessage(MSG_SAVE_MESSAGE_TO_SIM_FAILED_GENERIC);
            }
            // quit the thread after 5 seconds
            mSaveMsgHandler.sendEmptyMessageDelayed(MSG_QUIT_SAVE_MESSAGE_THREAD, 5000);

        }
    }

    private String getServiceCenter() {
        return mServiceCenter;
    }

    /**
     * Gives the save work its own looper. run prepares the looper, creates SaveMsgHandler on it,
     * queues one save request and loops until the handler quits it.
     */
    private final class SaveMsgThread extends Thread {
        private long msgId = 0;
        SaveMsgThread(long id) {
            msgId = id;
        }

        @Override
        public void run() {
            Looper.prepare();
            if (Looper.myLooper() != null) {
                mSaveMsgHandler = new SaveMsgHandler(Looper.myLooper());
            }
            // The request is queued before loop() starts, so it is the first message handled.
            Message msg = mSaveMsgHandler.obtainMessage(MSG_SAVE_MESSAGE_TO_SIM);
            msg.arg1 = (int) msgId;
            // The save request is posted to this thread's own handler, which schedules the quit
            // after saving.
            if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                mSaveMsgHandler.sendMessage(msg);
            } else {
                mSaveMsgHandler.sendMessage(msg);
            }
            Looper.loop();
        }
    }

    private final class SaveMsgHandler extends Handler {
        public SaveMsgHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_QUIT_SAVE_MESSAGE_THREAD:
                Log.d(TAG, "exit save message thread");
                getLooper().quit();
                break;
            case MSG_SAVE_MESSAGE_TO_SIM:
                // arg1 carried the id as an int; it is widened back to long here.
                long msgId = msg.arg1;
                getMessageAndSaveToSim(msgId);
                break;
            }
        }
    }

    /**
     * Deletes the row at mSearchUri only after confirmation. The view is not cleared here.
     */
    private void deleteMsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.confirm_dialog_title);
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setCancelable(true);
        builder.setMessage(R.string.confirm_delete_message);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SqliteWrapper.delete(mActivity.getApplicationContext(),
                        mContentResolver, mSearchUri, null, null);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    private void copyToClipboard(String str) {
        // copy text to clipboard

        ClipboardManager clip
                = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Uses the android.text ClipboardManager obtained from the clipboard system service.
        clip.setText(str);
    }

    /**
     * Builds the detail lines: type, direction label with the address (mNumber, or the label in
     * mReciNumber when mNumber is null), then the received or sent time. The service center is
     * added for inbox messages or WAP push when it is non-empty and not the text "null". MMS gets
     * no type text, because only types 1, 3 and 4 are named.
     */
    private String getMessageDetails() {
        StringBuilder details = new StringBuilder();
        Resources res = mActivity.getResources();

        // Message Type: Text message, WAP push, cell broadcast
        details.append(res.getString(R.string.message_type_label));
        if (mMsgType == 1) {
            details.append(res.getString(R.string.text_message));
        } else if (mMsgType == 3) {
            details.append(res.getString(R.string.wp_msg_type));
        } else if (mMsgType == 4) {
            details.append(res.getString(R.string.cb_message));
        }
        details.append('\n');

        // Address: ***
        if (mMsgType == 1) {
            if (mMsgBox == Sms.MESSAGE_TYPE_INBOX) {
                details.append(res.getString(R.string.from_label));
            } else {
                details.append(res.getString(R.string.to_address_label));
            }
        } else {
            details.append(res.getString(R.string.from_label));
        }
        if (mNumber != null) {
            details.append(mNumber);
        } else {
            details.append(mReciNumber);
        }
        details.append('\n');

        if (mMsgBox == Sms.MESSAGE_TYPE_INBOX) {
            details.append(res.getString(R.string.received_label));
        } else {
            details.append(res.getString(R.string.sent_label));
        }
        details.append(mReciDate);
        if ((mMsgBox == Sms.MESSAGE_TYPE_INBOX || mMsgType == 3)
                && (!TextUtils.isEmpty(mServiceCenter) && !mServiceCenter.equalsIgnoreCase("null"))) {
            details.append('\n');
            details.append(res.getString(R.string.service_center_label));
            details.append(mServiceCenter);
        }
        return details.toString();
    }

    /**
     * Main-thread handler for results from background work and for the SIM info updates registered
     * in onStart. The SIM-full toast appears only on single-card builds. SIM updates affect the
     * resend button only for messages outside the inbox.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SAVE_MESSAGE_TO_SIM_SUCCEED:
                Toast.makeText(mActivity,
                        R.string.save_message_to_sim_successful, Toast.LENGTH_SHORT).show();
                break;
            case MSG_SAVE_MESSAGE_TO_SIM_FAILED_GENERIC:
                Toast.makeText(mActivity,
                        R.string.save_message_to_sim_unsuccessful, Toast.LENGTH_SHORT).show();
                break;
            case MSG_SAVE_MESSAGE_TO_SIM_FAILED_SIM_FULL:
                int sloudId = msg.arg1;
                if (!IdeafriendAdapter.DUALCARD_SUPPORT) {
                    Toast.makeText(
                            mActivity,
                            mActivity.getResources().getString(
                                    R.string.save_message_to_sim_unsuccessful)
                                    + ". "
                                    + MessageUtils.getCardRelatedStr(mActivity,
                                            R.string.sim_full_title, sloudId),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case MSG_CHANGE_LOCK_STATUS:
                mIsLocked = (msg.arg1 == 1);
                mLocked = msg.arg1;
                break;
             case MSG_SIM_INFO_UPDATE:
                 if (mMsgBox != Sms.MESSAGE_TYPE_INBOX) {
                     getSimInfoList();
                     updateResendButton();
                 }
                 break;
            default:
                Log.d(TAG, "inUIHandler msg unhandled.");
                break;
            }
        }
    };

    /**
     * Tapping the message text opens the link chooser for the text's current links.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "linzj1 textcontext click");
            onMessageItemClick();
        }
    };
    /**
     * Shows the shared progress dialog, runs forwardMms off the main thread, then dismisses the
     * dialog. It returns no result.
     */
    private class ForwardTask extends AsyncTask<Integer, Integer, String> {

        boolean mIsNomoreData = false;
        @Override
        protected String doInBackground(Integer... params) {
            forwardMms();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProDialog.setMessage(getString(R.string.please_wait));
            mProDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProDialog.dismiss();

        }
    }

    /**
     * Follows the same flow as extractURLsAndShowDialog, but reads the links from the text view at
     * tap time. It asks before opening any single non-mail link regardless of operator. Phone
     * links again get smsto: twins, which forces the list dialog.
     */
    private void onMessageItemClick() {
        boolean mIsTel = false;
        URLSpan[] spans = mTextContent.getUrls();
        final ArrayList<String> urls = MessageUtils.extractUris(spans);
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i);
            if (url.startsWith("tel:")) {
                mIsTel = true;
                urls.add("smsto:" + url.substring("tel:".length()));
            }
        }
        if (0 == spans.length) {
            return;
        } else if (1 == spans.length && !mIsTel) {
            final String mUriTemp = spans[0].getURL();
            if (!mUriTemp.startsWith("mailto:")) {
                AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
                b.setTitle(R.string.url_dialog_choice_title);
                b.setMessage(R.string.url_dialog_choice_message);
                b.setCancelable(true);
                b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse(mUriTemp);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, mActivity.getPackageName());
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        StaticUtility1.setActivityIntentInternalComponent(mActivity, intent);
                        mActivity.startActivity(intent);
                    }
                });
                AlertDialog aDlg = b.create();
                aDlg.show();
            } else {
                Uri uri = Uri.parse(mUriTemp);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, mActivity.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                StaticUtility1.setActivityIntentInternalComponent(mActivity, intent);
                mActivity.startActivity(intent);
            }
        } else {
            ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(mActivity, R.layout.select_dialog_item, urls) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    String url = getItem(position).toString();
                    TextView tv = (TextView) v;
                    Drawable d = StaticUtility1.getActivityUriInternalIcon(mActivity, url);
                    if (d != null) {
                        int iconSize = MessageUtils.getLauncherLargeIconSize(mActivity);
                        d.setBounds(0, 0, iconSize, iconSize);
                        tv.setCompoundDrawablePadding(10);
                        tv.setCompoundDrawables(d, null, null, null);
                    }
                    if (url.startsWith("tel:")) {
                        url = PhoneNumberUtils.formatNumber(url.substring("tel:".length()),
                                MmsApp.getApplication().getCurrentCountryIso());
                        if (url == null) {
                            Log.w(TAG,
                                    "url turn to null after calling PhoneNumberUtils.formatNumber");
                            url = getItem(position).toString().substring("tel:".length());
                        }
                    }
                    // A tel: entry no longer starts with smsto: once its prefix is removed, so
                    // this check only applies to smsto: entries.
                    if (url.startsWith("smsto:")) {
                        url = PhoneNumberUtils.formatNumber(url.substring("smsto:".length()),
                                MmsApp.getApplication().getCurrentCountryIso());
                        if (url == null) {
                            Log.w(TAG,
                                    "url turn to null after calling PhoneNumberUtils.formatNumber");
                            url = getItem(position).toString().substring("smsto:".length());
                        }
                    }
                    if (url.startsWith("mailto")) {
                        url = url.substring("mailto:".length(), url.length());
                    }
                    tv.setText(url);
                    return v;
                }
            };

            AlertDialog.Builder b = new AlertDialog.Builder(mActivity);

            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    if (which >= 0) {
                        Uri uri = Uri.parse(urls.get(which));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, mActivity.getPackageName());
                        if (urls.get(which).startsWith("smsto:")) {
                            intent.setClassName(mActivity,
                                    "com.lenovo.ideafriend.mms.android.ui.SendMessageToActivity");
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        StaticUtility1.setActivityIntentInternalComponent(mActivity, intent);
                        startActivity(intent);
                    }
                    dialog.dismiss();
                }
            };
            b.setTitle(R.string.select_link_title);
            b.setCancelable(true);
            b.setAdapter(adapter, click);
            b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog aDlg = b.create();
            aDlg.show();
        }
    }
    /**
     * Pinch zoom for the body text. onScale multiplies the current size by the gesture factor; a
     * change under 0.2 returns false, and larger changes are clamped to 10..32. For example, size
     * 18 with factor 2 gives 36, which is clamped to 32 and applied; factor 1.005 gives 18.09, a
     * change of 0.09, so nothing changes. The final size is saved when the gesture ends.
     */
    private final class ScaleListener implements ViewScaleDetector.OnScaleListener {

        @Override
        public boolean onScaleStart(ViewScaleDetector detector) {
            Log.i(TAG, "onScaleStart -> mTextSize = " + mTextSize);
            return true;
        }

        @Override
        public void onScaleEnd(ViewScaleDetector detector) {
            Log.i(TAG, "onScaleEnd -> mTextSize = " + mTextSize);
            MessageUtils.setTextSize(mActivity, mTextSize);

        }

        @Override
        public boolean onScale(ViewScaleDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            boolean ret = true;
            float textSize = mTextSize * scaleFactor;
            // limit to min text size and max size
            if (Math.abs(textSize - mTextSize) < MIN_ADJUST_TEXT_SIZE) {
                ret = false;
            } else {
                if (textSize < MIN_TEXT_SIZE) {
                    textSize = MIN_TEXT_SIZE;
                }
                if (textSize > MAX_TEXT_SIZE) {
                    textSize = MAX_TEXT_SIZE;
                }
                if (Math.abs(textSize - mTextSize) > 0) {
                    mTextSize = textSize;
                    changeTextSize(textSize);
                }
            }
            return ret;
        }
    }

    public void setMessageUriAndMsgType(Uri uri, int msgtype) {
        // Only stores the target; the views are filled on the next onStart.
        mSearchUri = uri;
        mMsgType = msgtype;
    }

    public void updateFolderModeMessage(Uri uri, int msgtype) {
        // Stores the target and redraws at once, so it needs the views created in onCreateView.
        mSearchUri = uri;
        mMsgType = msgtype;
        updateViews();
    }

    private void updateViews() {
        // With no URI, the empty view replaces everything. Otherwise MMS shows the subject,
        // attachment row and slide list, while other types show the text viewer; the message is
        // then marked read. The subject is made visible here and hidden later by updateMmsHeader
        // when empty, and updateMmsListAdapter relies on that visibility.
        if (mSearchUri != null) {
            mEmptyView.setVisibility(View.GONE);
            mMsgHeader.setVisibility(View.VISIBLE);
            mOperatorBtn.setVisibility(View.VISIBLE);

            if (mMsgType == 2) {
                mSmsTextView.setVisibility(View.GONE);
                mMsgSubject.setVisibility(View.VISIBLE);
                mMsgAttachmentView.setVisibility(View.VISIBLE);
                mMmsListView.setVisibility(View.VISIBLE);
                updateMmsHeader();
            } else {
                mMsgSubject.setVisibility(View.GONE);
                mMsgAttachmentView.setVisibility(View.GONE);
                mMmsListView.setVisibility(View.GONE);
                mSmsTextView.setVisibility(View.VISIBLE);
                updateSmsViewer();
            }
            markMsgRead(mMsgType);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mMsgHeader.setVisibility(View.GONE);
            mSmsTextView.setVisibility(View.GONE);
            mMsgSubject.setVisibility(View.GONE);
            mMsgAttachmentView.setVisibility(View.GONE);
            mMmsListView.setVisibility(View.GONE);
            mOperatorBtn.setVisibility(View.GONE);
        }
    }

    private void updateMmsHeader() {
        // Reads the PDU row, expecting exactly one, and fills the shared fields. It then loads the
        // full PDU to get the sender or the recipients, and checks the pending table for box 4.
        // Date, recipient, avatar and slide list are set last, and they run even when the query or
        // the load failed.
        Cursor c = null;
        try {
            c = SqliteWrapper.query(mActivity, mContentResolver, mSearchUri,
                    PDU_PROJECTION, null, null, null);
            if (c == null || c.getCount() != 1) {
                Log.e(TAG, "count is not 1!!");
                return;
            }
            c.moveToFirst();
            mMsgId = c.getLong(PDU_COLUMN_ID);
            mMsgBox = c.getInt(PDU_COLUMN_MESSAGE_BOX);
            mThreadId = c.getLong(PDU_COLUMN_THREAD_ID);
            mSubject = c.getString(PDU_COLUMN_SUBJECT);
            // The MMS date column is in seconds; for example, 1000 becomes 1,000,000 ms.
            mReciDateLong = (long) c.getLong(COLUMN_MMS_DATE) * 1000;
            mSimId = c.getInt(COLUMN_MMS_SIM_ID);
            mIsLocked = c.getInt(COLUMN_MMS_LOCKED) > 0;
            if (!TextUtils.isEmpty(mSubject)) {
                mSubject = MessageUtils.getEncodedString(
                        c.getInt(PDU_COLUMN_SUBJECT_CHARSET), mSubject);
                String mSubjectText = mActivity.getResources().getString(
                        R.string.subject_label) + mSubject;
                mMsgSubject.setText(parser.addSmileySpans(mSubjectText, false));
                MessageUtils.setTextOnClickListener(mActivity, mMsgSubject, mSubjectText);
            } else {
                mMsgSubject.setVisibility(View.GONE);
            }
            PduPersister persister = PduPersister.getPduPersister(mActivity
                    .getApplicationContext());
            MultimediaMessagePdu msg = null;
            try {
                // A PDU of another kind fails the cast. A toast is shown and mNumber keeps its
                // earlier value.
                msg = (MultimediaMessagePdu) persister.load(mSearchUri);
            } catch (ClassCastException e) {
                Toast.makeText(mActivity, R.string.folder_download_cannot_open,
                        Toast.LENGTH_SHORT).show();
            }
            // Box 1 is the inbox value, so received messages show the sender, and all others show
            // the recipients joined into one string.
            if (mMsgBox == 1) {
                if (msg != null) {
                    mNumber = msg.getFrom().getString();
                }
                Log.d(TAG, "this mms is from:" + mNumber);
            } else {
                if (msg != null) {
                    EncodedStringValue[] numbers = msg.getTo();
                    mNumber = EncodedStringValue.concat(numbers);
                }
                Log.d(TAG, "this mms is to:" + mNumber);
            }

            if (mMsgBox == 4) {
                checkSendFail();
            }
        } catch (MmsException e) {
            Log.e(TAG, "MmsException:" + e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        String date = StaticUtility1.formatTimeStampStringUISpec(mActivity,
                mReciDateLong, true);
        // The date text uses received_on for box 1 and sent_on for every other box.
        if (mMsgBox == 1) {
            date = String.format(mActivity.getResources().getString(
                    R.string.received_on), date);
        } else {
            date = String.format(mActivity.getResources()
                    .getString(R.string.sent_on), date);
        }
        mDate.setText(date);

        if (!IdeafriendAdapter.DUALCARD_SUPPORT) {
            mByCard.setVisibility(View.GONE);
        }

        updateRecipient();
        updateMmsListAdapter();
    }

    /**
     * Builds one list item per slide from its image or video, audio and text, with their region
     * bounds. It also concatenates all slide texts into allTextBody for link detection. If the
     * slideshow cannot be created, the method returns early and leaves the previous adapter and
     * spans. A null slide stops the loop.
     */
    private void updateMmsListAdapter() {

        int slideNum = 0;
        try {
            SlideshowModel slideshow = SlideshowModel.createFromMessageUri(mActivity,
                    mSearchUri);
            mSlideshow = slideshow;
            slideNum = slideshow.size();
        } catch (Exception e) {
            return;
        }
        Log.i(TAG, "initListAdapter,getPartsNum:" + slideNum);
        String allTextBody = null;
        ArrayList<MmsPlayerActivityItemData> attachments = new ArrayList<MmsPlayerActivityItemData>(
                slideNum);

        for (int i = 0; i < slideNum; i++) {
            SlideModel slides = mSlideshow.get(i);
            if (slides == null) {
                break;
            }

            String mTextBody = null;
            Uri mImageUri = null;
            Uri mVideoUri = null;
            String mAudioName = null;
            Uri mAudioUri = null;
            String mImageName = null;
            String mVideoName = null;

            int mImageOrVideoLeft = 0;
            int mImageOrVideoTop = 0;
            int mImageOrVideoWidth = 0;
            int mImageOrVideoHeight = 0;
            int mTextLeft = 0;
            int mTextTop = 0;
            int mTextWidth = 0;
            int mTextHeight = 0;

            // Image and video share the same bounds variables, so when a slide has both, the later
            // item's region wins.
            for (MediaModel media : slides) {
                if (media.isImage()) {

                    mImageUri = media.getUri();
                    RegionModel rm = ((ImageModel) media).getRegion();
                    if (rm != null) {
                        mImageOrVideoLeft = rm.getLeft();
                        mImageOrVideoTop = rm.getTop();
                        mImageOrVideoWidth = rm.getWidth();
                        mImageOrVideoHeight = rm.getHeight();
                    }
                    mImageName = media.getSrc();
                    continue;
                } else if (media.isVideo()) {
                    mVideoUri = media.getUri();
                    RegionModel rm = ((VideoModel) media).getRegion();
                    if (rm != null) {
                        mImageOrVideoLeft = rm.getLeft();
                        mImageOrVideoTop = rm.getTop();
                        mImageOrVideoWidth = rm.getWidth();
                        mImageOrVideoHeight = rm.getHeight();
                    }
                    mVideoName = media.getSrc();
                    continue;
                } else if (media.isAudio()) {
                    mAudioName = media.getSrc();
                    Log.i(TAG, " add audio name: " + mAudioName);
                    mAudioUri = media.getUri();
                    continue;
                } else if (media.isText()) {
                    // The text is taken from slides.getText() rather than from the media item.
                    // Each slide's text is appended to allTextBody without a separator.
                    TextModel sm = slides.getText();
                    if (sm != null) {
                        mTextBody = sm.getText();
                        RegionModel rm = sm.getRegion();
                        if (rm != null) {
                            mTextLeft = rm.getLeft();
                            mTextTop = rm.getTop();
                            mTextWidth = rm.getWidth();
                            mTextHeight = rm.getHeight();
                        }
                        if (allTextBody == null) {
                            allTextBody = mTextBody;
                        } else {
                            allTextBody += mTextBody;
                        }
                    }
                }
            }
            Log.i(TAG, "Add slide: " + i + " imageUri is: " + mImageUri + " videoUri is: "
                    + mVideoUri + " audio name is: " + mAudioName);
            attachments.add(new MmsPlayerActivityItemData(mActivity,
                    mImageUri, mVideoUri, mAudioName, mTextBody,
                    mImageOrVideoLeft, mImageOrVideoTop, mImageOrVideoWidth, mImageOrVideoHeight,
                    mTextLeft, mTextTop, mTextWidth, mTextHeight,
                    mImageName, mVideoName, mAudioUri));
        }
        int filesAttach = mSlideshow.sizeOfFilesAttach();
        if (filesAttach > 0) {
            Log.i(TAG, "has file attachment");
            // For one operator, several files show a generic multi-files label; every other case
            // shows the first file's name.
            if (IdeafriendAdapter.Operaters.CMCC == IdeafriendAdapter.getOperator()) {
                if (filesAttach == 1) {
                    String fileAttachName = ((FileAttachmentModel) mSlideshow.getAttachFiles().get(0))
                            .getSrc();
                    mAttachName.setText(fileAttachName);
                } else {
                    mAttachName.setText(R.string.multi_files);
                }
            } else {
                String fileAttachName = ((FileAttachmentModel) mSlideshow.getAttachFiles().get(0))
                        .getSrc();
                mAttachName.setText(fileAttachName);
            }
            mHasFileAttachment.setVisibility(View.VISIBLE);
            mAttachName.setVisibility(View.VISIBLE);
        } else {
            mHasFileAttachment.setVisibility(View.GONE);
            mAttachName.setVisibility(View.GONE);
        }

        // Subject visibility stands for having a subject, and the subject is prefixed to the text:
        // subject Hi and text Go give "Hi,Go". Links found there set mSpans, which enables the
        // extract button. With neither subject nor text, mSpans becomes null.
        if (allTextBody != null || mMsgSubject.getVisibility() == View.VISIBLE) {
            if (mMsgSubject.getVisibility() == View.VISIBLE && allTextBody != null) {
                allTextBody = mSubject + "," + allTextBody;
            } else if (mMsgSubject.getVisibility() == View.VISIBLE && allTextBody == null) {
                allTextBody = mSubject;
            }
            Spannable sp = new SpannableString(allTextBody);
            Linkify.addLinks(sp, Linkify.ALL);
            mSpans = sp.getSpans(0, allTextBody.length(), URLSpan.class);
            Log.i(TAG, " add allTextBody spans.length : " + mSpans.length);
        } else {
            mSpans = null;
        }
        updateOperatorButton();
        attachments.trimToSize();
        mMmsListAdapter = new MmsPlayerActivityAdapter(mActivity, attachments, true);
        mMmsListView.setAdapter(mMmsListAdapter);
    }

    /**
     * Looks up the pending-messages entry for this MMS id. With exactly one row, error type 10
     * sets mShowResend and any other value clears it; zero or several rows leave the flag
     * unchanged.
     */
    private void checkSendFail() {
        long mmsId = ContentUris.parseId(mSearchUri);
        Log.d(TAG, "mms id:" + mmsId);
        Cursor c = null;

        Uri.Builder uriBuilder = PendingMessages.CONTENT_URI.buildUpon();
        uriBuilder.appendQueryParameter("protocol", "mms");
        uriBuilder.appendQueryParameter("message", String.valueOf(mmsId));

        Uri uri = uriBuilder.build();
        c = SqliteWrapper.query(mActivity, mContentResolver, uri, null, null, null, null);
        if (c != null) {
            try {
                if (c.getCount() == 1 && c.moveToFirst()) {
                    int type = c.getInt(c.getColumnIndexOrThrow(PendingMessages.ERROR_TYPE));
                    if (type == 10) {
                        // show resend
                        mShowResend = true;
                    } else {
                        mShowResend = false;
                    }
                } else {
                    Log.e(TAG, "query result not 1.!!");
                }

            } finally {
                c.close();
            }
        } else {
            Log.d(TAG, "query PendingMessages get null!");
        }

    }

    private void updateRecipient() {
        // Resolves mNumber to contacts: none gives an empty name, one gives its name, several give
        // the first name from the list. Box 1 uses the via_without_time_for_send prefix and all
        // other boxes use via_without_time_for_recieve; the avatar then follows mContactList.
        mContactList = ContactList.getByNumbers(mNumber, true, false);
        if (0 == mContactList.size()) {
            mReciNumber = "";
        } else if (1 == mContactList.size()) {
            mReciNumber = mContactList.get(0).getName();
        } else {
            mReciNumber = mContactList.getFirstName(null);
        }

        Log.d(TAG, "mName:" + mReciNumber);
        if (mMsgBox == 1) {
            mReciNumber = (mActivity.getResources()
                    .getString(R.string.via_without_time_for_send)) + ": " + mReciNumber;
        } else {
            mReciNumber = (mActivity.getResources()
                    .getString(R.string.via_without_time_for_recieve)) + ": " + mReciNumber;
        }
        mRecipent.setText(mReciNumber);

        updateAvatarView();
    }

    private void updateSmsViewer() {
        String[] projection = SMS_PROJECTION;
        Cursor cursor = null;
        if (mMsgType == 1) {
            projection = SMS_PROJECTION;
            cursor = mContentResolver.query(mSearchUri, projection, null, null, null);
        } else if (mMsgType == 3) {
            projection = WAPPUSH_PROJECTION;
            cursor = mContentResolver.query(mSearchUri, projection, null, null, null);
        } else if (mMsgType == 4) {
            projection = CB_PROJECTION;
            String selection = "_id=" + mSearchUri.getPathSegments().get(1);
            cursor = mContentResolver.query(CB_URI, projection, selection, null, null);
        }

        try {
            if (cursor == null || cursor.getCount() == 0) {
                Log.w(TAG, "cursor is null");
                return;
            }
            Log.d(TAG, "cursor count = " + cursor.getCount());
            cursor.moveToFirst();
            mReciBody = cursor.getString(2);
            mMsgBox = cursor.getInt(3);
            mMsgId = cursor.getLong(7);
            // Cell broadcast keeps its card id at position 8; the other two tables keep it at 9.
            if (mMsgType == 4) {
                mSimId = cursor.getInt(8);
            } else {
                mSimId = cursor.getInt(9);
            }
            // Drafts and cell broadcasts resolve the other party from the thread's recipient ids;
            // all others use the address column.
            if (mMsgBox == Sms.MESSAGE_TYPE_DRAFT || mMsgType == 4) {
                String recipientIds = getRecipientIds(cursor.getInt(4));
                mReciNumber = getContactNumber(recipientIds);
            } else {
                mReciNumber = getContactNumberByNumber(cursor.getString(0));
            }
            Log.d(TAG, "reciNumber = " + mReciNumber);
            mReciDateLong = cursor.getLong(1);
            mReciDate = StaticUtility1.formatTimeStampStringUISpec(mActivity,
                    cursor.getLong(1), true);
            String showNumber;
            String reDate;
            // Inbox messages, WAP push and cell broadcasts are all shown as received.
            if (mMsgBox == Sms.MESSAGE_TYPE_INBOX
                    || mMsgType == 3
                    || mMsgType == 4) {
                showNumber = (mActivity.getResources()
                        .getString(R.string.via_without_time_for_send)) + ": " + mReciNumber;
                reDate = String.format(mActivity.getResources().getString(
                        R.string.received_on), mReciDate);
            } else {
                showNumber = (mActivity.getResources()
                        .getString(R.string.via_without_time_for_recieve)) + ": " + mReciNumber;
                reDate = String.format(mActivity.getResources().getString(
                        R.string.sent_on), mReciDate);
            }
            mThreadId = cursor.getLong(4);
            mStatus = cursor.getInt(5);
            Log.d(TAG, "reciNumber = " + showNumber + "\n " + "reciDate = "
                    + mReciDate + "\n " + "reciBody = " + mReciBody);

            if (mMsgType == 1) {
                mIsLocked = cursor.getInt(6) > 0;
                mLocked = cursor.getInt(6);
                mServiceCenter = cursor.getString(8);
            } else if (mMsgType == 3) {
                // WAP push appends its URL to the body, so the URL is displayed and linkified with
                // the text.
                String url = cursor.getString(6);
                mReciBody = mReciBody + "\n" + url;
                mServiceCenter = cursor.getString(8);
                mIsLocked = cursor.getInt(10) > 0;
                mLocked = cursor.getInt(10);
            } else {
                mIsLocked = cursor.getInt(5) > 0;
                mLocked = cursor.getInt(5);
            }
            mMsgid = cursor.getLong(7);
            mRecipent.setText(showNumber);
            mDate.setText(reDate);

            SmileyParser parser = SmileyParser.getInstance();
            mTextContent.setText(parser.addSmileySpans(mReciBody, false));
            mSpans = mTextContent.getUrls();
            if (!IdeafriendAdapter.DUALCARD_SUPPORT) {
                mByCard.setVisibility(View.GONE);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            updateOperatorButton();
        }
    }

    /**
     * The label reads resend outside the inbox and reply inside it. WAP push and cell broadcast
     * disable the button. For SMS and MMS outside the inbox, updateResendButton then decides from
     * airplane mode and SIM presence, overriding the enable state set just above. The extract
     * button is enabled only when links exist.
     */
    private void updateOperatorButton() {
        if (mMsgBox != Sms.MESSAGE_TYPE_INBOX) {
            mReply_ResendBtn.setText(R.string.menu_resend);
        } else {
            mReply_ResendBtn.setText(R.string.menu_reply);
        }
        // reply button disable when type is wapPush/cb
        if (mMsgType == 3
                || mMsgType == 4) {
            mReply_ResendBtn.setEnabled(false);
        } else {
            mReply_ResendBtn.setEnabled(true);
        }
        if (mMsgBox != 1 && mMsgType != 3 && mMsgType != 4) {
            mAirplaneModeEnabled = isInAirplaneMode();
            updateResendButton();
        }
        if(mSpans == null || mSpans.length == 0) {
            mExtraBtn.setEnabled(false);
        }else {
            mExtraBtn.setEnabled(true);
        }
    }

    /**
     * Sets read and seen on the row. MMS uses mSearchUri, SMS and WAP push build the URI from
     * mMsgId, and cell broadcast uses an _id selection. The matching notification is then
     * refreshed in the background.
     */
    private void markMsgRead(int type) {
        if (type == 2) {
            ContentValues values = new ContentValues(2);
            values.put("read", 1);
            values.put("seen", 1);
            SqliteWrapper.update(mActivity.getApplicationContext(), mContentResolver, mSearchUri,
                    values, null, null);
        } else {
            final String prefName = "read";
            ContentValues values = new ContentValues(1);
            values.put(prefName, 1);
            values.put("seen", 1);
            Uri readUri = null;
            if (type == 1) {
                readUri = ContentUris.withAppendedId(SMS_URI, mMsgId);
                SqliteWrapper.update(mActivity.getApplicationContext(), mContentResolver, readUri,
                        values, null, null);
            } else if (type == 3) {
                readUri = ContentUris.withAppendedId(WAPPUSH_URI, mMsgId);
                SqliteWrapper.update(mActivity.getApplicationContext(), mContentResolver, readUri,
                        values, null, null);
            } else if (type == 4) {
                String selection = "_id=" + mSearchUri.getPathSegments().get(1);

                SqliteWrapper.update(mActivity.getApplicationContext(), mContentResolver, CB_URI,
                        values, selection, null);
            }
        }

        updateNotification(mActivity, type);
    }

    /**
     * Refreshes the new-message indicator for the given type on the shared pool. MMS uses the
     * non-blocking call; the others block that worker thread. Any other type value does nothing.
     */
    public static void updateNotification(final Context context, final int type) {
        IdeafriendThreadPool.M_POOL_EXECUTOR.submit(new Runnable() {

            @Override
            public void run() {
                if (type == 1) {
                    MessagingNotification.blockingUpdateNewMessageIndicator(context, false, false);
                } else if (type == 2) {
                    MessagingNotification
                            .nonBlockingUpdateNewMessageIndicator(context, false, false);
                } else if (type == 3) {
                    WapPushMessagingNotification.blockingUpdateNewMessageIndicator(context, false);
                } else if (type == 4) {
                    CBMessagingNotification.updateNewMessageIndicator(context);
                }
            }
        });
    }

    private String getRecipientIds(int threadId) {
        Cursor c = null;
        String res = null;
        Uri uri = Uri.parse("content://mms-sms/thread_id");
        Uri reUri = ContentUris.withAppendedId(uri, threadId);
        Log.d(TAG, "getRecipientIds uri = " + reUri.getPath());
        try {
            c = mContentResolver.query(reUri, null, null, null, null);
            if (c == null) {
                Log.e(TAG, "getRecipientIds cursor is null");
                return null;
            }
            Log.e(TAG, "count is " + c.getCount());
            c.moveToFirst();
            res = c.getString(0);
            Log.d(TAG, "getRecipientIds = " + res);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return res;
    }

    /**
     * Stores recNum as mNumber and returns the contact names joined by commas. It returns the
     * platform's unknown-name string when there is no address or no matching contact. When
     * contacts are found, the avatar refresh is posted 100 ms later instead of running at once.
     */
    private String getContactNumberByNumber(String recNum) {
        String res = null;
        if (recNum == null) {
            Log.d(TAG, "getContactNumber recNum is null");
            res = mActivity.getResources().getString(
                    android.R.string.unknownName);
        } else {
            mNumber = recNum;
            mContactList = ContactList.getByNumbers(recNum, true, false);
            if ((mContactList == null) || mContactList.isEmpty()) {
                res = mActivity.getResources().getString(
                        android.R.string.unknownName);
                updateAvatarView();
            } else {
                res = mContactList.formatNames(", ");
                mUiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        updateAvatarView();
                    }

                }, 100);
            }
            Log.d(TAG, "getContactNumber recNum res IS " + res);
        }
        return res;
    }

    /**
     * Works like getContactNumberByNumber but starts from recipient ids. On success it also sets
     * mNumber to the contacts' numbers joined by commas.
     */
    private String getContactNumber(String recipientIds) {
        String res = null;
        if (recipientIds == null) {
            Log.d(TAG, "getContactNumber recipientIds is null");
            res = mActivity.getResources().getString(
                    android.R.string.unknownName);
        } else {
            mContactList = ContactList.getByIds(recipientIds, true);
            if ((mContactList == null) || mContactList.isEmpty()) {
                res = mActivity.getResources().getString(
                        android.R.string.unknownName);
                updateAvatarView();
            } else {
                res = mContactList.formatNames(", ");
                mNumber = mContactList.formatNumbers(", ");
                updateAvatarView();
            }
            Log.d(TAG, "getContactNumber recipientIds res IS " + res);
        }
        return res;
    }
    /**
     * For one contact, sets the text avatar from the name (or the number when the name is empty)
     * and the quick-contact target. The target is checked in order: email address, then stored
     * contact URI, then phone number. The photo is the contact's own, else the one named by the
     * contacts cache entry's source and system ids, else a placeholder. Several contacts get the
     * group picture; none get the placeholder.
     */
    private void updateAvatarView() {
        mAvatarView.assignContactUri(null);
        int contactSize = mContactList.size();
        if (contactSize == 1) {
            mAvatarView.setIsGroup(false, -1);
            Contact contact = mContactList.get(0);
            if (contact == null) {
                mAvatarView.setImageResource(R.drawable.ic_contact_picture_holo_light);
            }
            else {
                boolean isPhotoUriExist = contact.isMmsPhotoUriExist();
                String name = contact.getOriginName();
                if (!TextUtils.isEmpty(name)) {
                    mAvatarView.setTextPhotoEnable(true);
                    mAvatarView.setConatctName(name);
                } else {
                    mAvatarView.setTextPhotoEnable(true);
                    mAvatarView.setConatctName(contact.getNumber());
                }
                String number = contact.getNumber();
                if (Mms.isEmailAddress(number)) {
                    mAvatarView.assignContactFromEmail(number, true);
                } else if (contact.existsInDatabase()){
                    mAvatarView.assignContactUri(contact.getUri());
                } else {
                    mAvatarView.assignContactFromPhone(number, true);
                }
                if (isPhotoUriExist) {
                     mAvatarView.isPhotoUriExist("true");
                     ContactPhotoManager.getInstance(mActivity).loadPhoto(mAvatarView, contact.getPhotoId(), false, false);
                } else {
                    ContactInfo contactInfo = ContactsInfoCache.getContactInfoViaNumberOrEmail(number);
                    if (contactInfo != null && contactInfo.mYPSystemId != null) {
                        mAvatarView.isPhotoUriExist("true");
                        ContactPhotoManager.getInstance(mActivity).loadYPPhoto(
                                mAvatarView,
                                contactInfo.mYPSourceId,
                                contactInfo.mYPSystemId,
                                false, false);
                    } else {
                        mAvatarView.isPhotoUriExist(null);
                        mAvatarView.setImageResource(R.drawable.ic_contact_picture_holo_light);
                    }
                }
            }
        } else if (contactSize > 1){
            mAvatarView.setConatctName(null);
            mAvatarView.setImageResource(R.drawable.ic_contact_picture_group);
            mAvatarView.setIsGroup(true, -1);
        } else {
            mAvatarView.setImageResource(R.drawable.ic_contact_picture_holo_light);
        }
    }

    @Override
    public void onContactsCacheUpdated() {
        if (!isDetached()) {
            Contact updated = Contact.get(mNumber);
            mReciNumber = updated.getName();
            if ((mMsgBox != Sms.MESSAGE_TYPE_INBOX
                    && mMsgType != 3 && mMsgType != 4)) {
                mReciNumber = getString(R.string.via_without_time_for_recieve) + ": " + mReciNumber;
            } else {
                mReciNumber = getString(R.string.via_without_time_for_send) + ": " + mReciNumber;
            }
            mRecipent.setText(mReciNumber);
        }
    }
    private void changeTextSize(float size) {
        if (mTextContent != null) {
            mTextContent.setTextSize(size);
        }
    }

    private boolean isInAirplaneMode() {
        // Reads the system setting; a missing value counts as off.
        return Settings.System.getInt(mActivity
                .getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    private boolean isSimInSolt(int solt) {
        boolean isInserted = false;
        // Asks the telephony service whether the slot holds a card. A missing service or a remote
        // failure counts as no card.
        ITelephony iTel = ITelephony.Stub.asInterface(
                ServiceManager.checkService(Context.TELEPHONY_SERVICE));
        if (iTel != null) {
            try {
                isInserted = MessageUtils.isSimInsert(iTel, solt);
            } catch (RemoteException e) {
                isInserted = false;
            }
        }
        return isInserted;
    }

    private void updateResendButton() {
        // Disabled in airplane mode. On dual-card builds any inserted card enables the button, and
        // when the message's own card is not among them the button is tagged 1. Single-card builds
        // need a card in slot 0. The tag is cleared first so an earlier 1 does not remain.
        boolean enable = false;
        mReply_ResendBtn.setTag(null);
        if (!mAirplaneModeEnabled) {
            if (IdeafriendAdapter.DUALCARD_SUPPORT) {
                if (mSimCount > 0) {
                    for (SIMInfo info : mSimInfoList) {
                        if (info.mSimId == mSimId) {
                            enable = true;
                            break;
                        }
                    }
                    // The message's own sim card is not inserted: tag the button,
                    // resend stays enabled.
                    if (!enable) {
                        mReply_ResendBtn.setTag(1);
                        enable = true;
                    }
                }
            } else {
                if (isSimInSolt(0)) {
                    enable = true;
                }
            }
        }
        mReply_ResendBtn.setEnabled(enable);
    }

    private DialogInterface.OnClickListener mResendAskDialogClickListener
        = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Maps the chosen list index to the card at that position in mSimInfoList and resends
            // on it.
            int simId = (int) mSimInfoList.get(which).mSimId;
            resendMsg(simId);
        }

    };

    private void showResendAskDialog() {
        // With one card, asks for confirmation and resends on it. With more, lists the cards by
        // display name, falling back to a slot label when a name is empty. The item order matches
        // mSimInfoList, so the click listener can index it directly.
        if (mSimCount == 1) {
            // Has only one sim card
            new AlertDialog.Builder(mActivity).setTitle(R.string.menu_resend)
                    .setMessage(R.string.use_new_sim_card_to_resend).
                    setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    int simId = (int) mSimInfoList.get(0).mSimId;
                                    resendMsg(simId);
                                }

                            }).setNegativeButton(R.string.no, null).show();
        } else {
            CharSequence[] items = new CharSequence[mSimCount];
            for (int i = 0; i < mSimCount; i++) {
                SIMInfo simInfo = mSimInfoList.get(i);
                items[i] = simInfo.getDisplayName(mActivity);
                if (TextUtils.isEmpty(items[i])) {
                    items[i] = MessageUtils.getCardString(mActivity, simInfo.mSlot);
                }
            }
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.use_new_sim_card_to_resend)
                    .setItems(items, mResendAskDialogClickListener)
                    .setCancelable(true).show();
        }
    }

    private final BroadcastReceiver mAirPlaneModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Records the new airplane state from the "state" extra. 500 ms later it refreshes the
            // resend button for messages outside the inbox.
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                mAirplaneModeEnabled = intent.getBooleanExtra("state", false);
                mUiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mMsgBox != 1) {
                            updateResendButton();
                        }
                    }
                }, 500);
            }
        }
    };
}
