/*
 * Backs a list of newly arrived messages given as content URIs. It builds one row per URI showing
 * either an SMS body or an MMS summary, the receive time and, on dual-card builds with two cards
 * inserted, the card name and slot icon. For each row, getView first queries the URI into the
 * shared mCursor, then inflates a fresh row layout and fills it through helpers that re-read the
 * cursor's first row by fixed column positions. MMS rows also load the stored PDU, compose subject
 * and first-slide text, hand media to a thumbnail presenter and show the first file attachment,
 * whose click opens a viewer for vCards or vCalendars. Row views and the cursor are instance
 * fields, so each getView call overwrites the references to the previous row.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPersister;
import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.model.FileAttachmentModel;
import com.lenovo.ideafriend.mms.android.model.SlideModel;
import com.lenovo.ideafriend.mms.android.model.SlideshowModel;
import com.lenovo.ideafriend.mms.android.model.TextModel;
import com.lenovo.ideafriend.mms.android.util.SmileyParser;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;
import com.lenovo.lenovoim.LenovoimController;
import com.lenovo.lenovoim.NewMessageModule;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MsgNewSmsAdapter extends BaseAdapter {
    private View mView;
    private TextView mSmsContentText;
    private TextView mRecvTime;
    private ImageView mSimImage;
    private TextView mSimName;
    private static final String TAG_SMS = "sms";
    private NewMessageModule mNewMessageModule;
    private static final String TAG_MMS = "mms";
    private Cursor mCursor;
    /**
     * Column positions into the projections built by loadCurMsg; one index reads the SMS or MMS
     * column at that slot, e.g. SMS_BODY reads "body" for SMS and "sub" for MMS, and SMS_DATE2
     * reads "date" for both.
     */
    private static final int SMS_ID = 0;
    private static final int SMS_TID = 1;
    private static final int SMS_ADDR = 2;
    private static final int SMS_DATE = 3;
    private static final int SMS_READ = 4;
    private static final int SMS_BODY = 5;
    private static final int SMS_DATE2 = 6;
    /**
     * SMS_SIM is valid only for dual-card projections; SMS_TYPE (8) addresses m_type in the
     * dual-card MMS projection, and SMS_TYPE - 1 (7) addresses it in the single-card one.
     */
    private static final int SMS_SIM = 7;
    private static final int SMS_TYPE = 8;
    /**
     * Slot icons indexed by slot 0 or 1; getSimImageResId falls back to index 0 for any other
     * slot.
     */
    public static final int[] mSIMSlotRes;
    static {
        mSIMSlotRes = new int[] { R.drawable.msg_dlg_sim1, R.drawable.msg_dlg_sim2 };
    }
    private ImageView mMmsImageView;
    private ImageButton mMmsPlayButton;
    private View mMmsView;
    View mFileAttachmentStub;
    View mFileAttachmentView;
    private ImageView thumb;
    private TextView name;
    private TextView size;
    private LayoutInflater mInflater;//获取LayoutInflater对象
    /**
     * Callback told to mark the message read after its MMS viewer opens; playButtonListener calls
     * it inside a try that logs any exception.
     */
    private msgNewSmsAdapterInterface msgNewInt = null;
    /**
     * URI of the row most recently loaded by loadCurMsg; the MMS helpers read it rather than a
     * position.
     */
    private Uri mCurUri;
    private ListView mListview;
    private String TAG = "MsgNewSmsAdapter";
    /**
     * Message URIs, one per row; getCount, getItem and getView index it directly.
     */
    private ArrayList<Uri> mUri = new ArrayList<Uri>();
    private Context mContext;


     public MsgNewSmsAdapter(Context context){
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
    }
     
     /**
      * Replaces the list reference without copying it; the list view shows the new rows only after
      * notifyDataSetChanged. A null list throws at the size log.
      */
     public void setAdapterUri(ArrayList<Uri> uri) {
     	Log.d(TAG, "setAdapterUri uri.size = " + uri.size());
    	 mUri = uri;
     }

     public void setMsgNewSmsAdapterInterface(msgNewSmsAdapterInterface l) {
 		msgNewInt = l;
 	}
	@Override
	public int getCount() {
		
		return mUri.size();
	}


	@Override
	public Object getItem(int position) {
		Log.d(TAG,"uri = "+String.valueOf(mUri.get(position)));
		return mUri.get(position);
	}


	@Override
	public long getItemId(int position) {
		
		return 0;
	}


	 /**
	  * Inflates a new row and caches its child views in the fields, so the helpers called
	  * afterwards in getView write into this row. It must run after loadCurMsg, since its last
	  * call reads the service center from mCursor.
	  */
	 private void initView() {
		mView = mInflater.inflate(R.layout.msg_dialog_smslist_item,null); 
		mSmsContentText = (TextView) mView.findViewById(R.id.msg_content);
        mRecvTime = (TextView) mView.findViewById(R.id.msg_recv_timer);
		mSimName = (TextView) mView.findViewById(R.id.sim_name);
        mSimImage = (ImageView) mView.findViewById(R.id.sim_image);
        
        // mms view
        mMmsImageView = (ImageView) mView.findViewById(R.id.msg_dlg_image_view);
        mMmsPlayButton = (ImageButton) mView.findViewById(R.id.msg_dlg_play_slideshow_button); 
        mMmsView = mView.findViewById(R.id.msg_dlg_mms_view);
        
        // The stub is made visible before the lookup so file_attachment_view and its children can
        // be found and cached; both are hidden again below until showFileAttachmentView reveals
        // them for an MMS with attachments.
        mFileAttachmentStub = mView.findViewById(R.id.mms_file_attachment_view_stub);
        mFileAttachmentStub.setVisibility(View.VISIBLE);
        mFileAttachmentView = mView.findViewById(R.id.file_attachment_view);
        mFileAttachmentView.setVisibility(View.VISIBLE);
        thumb = (ImageView) mFileAttachmentView.findViewById(R.id.file_attachment_thumbnail);
        name = (TextView) mFileAttachmentView.findViewById(R.id.file_attachment_name_info);
        size = (TextView) mFileAttachmentView.findViewById(R.id.file_attachment_size_info);
        mFileAttachmentStub.setVisibility(View.GONE);
        mFileAttachmentView.setVisibility(View.GONE);
        // The module is created once and reused for every row, each time bound to the new row with
        // that message's service center, which is null when the column is absent.
        getNewMessageModule().initView(mView, getServiceCenter());
    }


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView position = "+ position);
		loadCurMsg(mUri.get(position));
		initView();
		mSmsContentText.setText(getSmsContent());
		// The listener keeps the position, not mCurUri, because mCurUri is overwritten when the
		// next row is built.
		mMmsPlayButton.setOnClickListener(new playButtonListener(position));
		mRecvTime.setText(getReceivedTime());
        if(IdeafriendAdapter.DUALCARD_SUPPORT) {
        	int insertedSim = SIMInfoWrapper.getDefault().getInsertedSimCount();
            Log.d(TAG, "insertedSim=" + insertedSim);
            // With fewer than two cards inserted, the card name and icon are hidden; otherwise
            // both come from this message's SIM id column.
            if(insertedSim < 2) {
            	mSimImage.setVisibility(View.GONE);
            	mSimName.setVisibility(View.GONE);
            } else {
            	mSimName.setText(getSIMName());
            	mSimImage.setImageResource(getSimImageResId());
            }
        }
     
        // Any URI whose authority is not "sms" is handled as MMS; an SMS row hides the MMS area.
        if(!isCurSMS()) {
            loadMmsView();
        } else {
            if (mMmsView != null) {
            	mMmsView.setVisibility(View.GONE);
            }
           
        }
        return mView;
	}


	private void loadMmsView() {
    	Log.d(TAG, "DialogModeActivity.loadMmsView ");
    	mMmsImageView.setVisibility(View.VISIBLE);
    	mMmsPlayButton.setVisibility(View.VISIBLE);
    	loadMmsContents();
    }
    
	/**
	 * Fills the MMS area of the current row. A notification-only message shows size and expiry; a
	 * downloaded one shows subject and first-slide text, a thumbnail when any slide has media or
	 * there are several slides, and its first file attachment. Each failure inside ends the method
	 * with a log and leaves whatever was already set.
	 */
	private void loadMmsContents() {
        Log.d(TAG, "DialogModeActivity.loadMmsContents");
        
        if(mCursor == null) {
            Log.d(TAG, "mCursor null");
            return;
        }
        if(!mCursor.moveToFirst()) {
            Log.d(TAG, "moveToFirst fail");
            return;
        }
        Log.d(TAG, "cursor ok");
        
        boolean isDlgShowContentEnabled = MmsSettingsPreferenceActivity
            .isDlgShowContentEnabled(mContext.getApplicationContext());
        // This is the same content-hiding setting that getSmsContent checks; when it is off, the
        // MMS row shows only the generic new-message text.
        if(!isDlgShowContentEnabled) {
            if (mMmsView != null) {
            	mMmsView.setVisibility(View.GONE);
            }
            mSmsContentText.setText(R.string.pref_new_sms);
            return;
        }
        mMmsView.setVisibility(View.VISIBLE);
        
        try {
            int type;
            // m_type follows the SIM id column only in dual-card projections, so its index drops
            // by one otherwise.
            if(IdeafriendAdapter.DUALCARD_SUPPORT) {
                type = mCursor.getInt(SMS_TYPE);
            } else {
                type = mCursor.getInt(SMS_TYPE - 1);
            }
            Log.d(TAG, "type=" + type);
            // A notification has no stored body, so there is nothing to play; the text shows size
            // and expiry instead.
            if( (PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND == type) ) {
                Log.d(TAG, "mms nofity");
                String content = 
                	getNotificationContentString(mCurUri); 
                mMmsPlayButton.setVisibility(View.GONE);
                mSmsContentText.setText(content);
                return;
            } 
            
            PduPersister p = PduPersister.getPduPersister(mContext.getApplicationContext());
            MultimediaMessagePdu msg = null;
            try {
                // The cast holds for downloaded messages; a load failure leaves msg null and the
                // method ends below.
                msg = (MultimediaMessagePdu)p.load(mCurUri);
            } catch (MmsException e) {
                Log.d(TAG, e.toString());
            }
            if(msg == null) {
                Log.d(TAG, "msg null");
                return ;
            }
            SlideshowModel slideshow = SlideshowModel.createFromPduBody(mContext, 
                msg.getBody());
            if(slideshow == null) {
                Log.d(TAG, "slideshow null");
            } else {
                Log.d(TAG, "slideshow ok");
            }
            EncodedStringValue subObj = msg.getSubject();
            String subject = null;
            if(subObj != null) {
                subject = subObj.getString();
                Log.d(TAG, "sub=" + subject);
            }
            
            SpannableStringBuilder buf = new SpannableStringBuilder();
            boolean hasSubject = false;

            SmileyParser parser = SmileyParser.getInstance();
            // Appending an empty string leaves buf empty, so its length still tells below whether
            // a subject was added.
            buf.append("");
            if (subject != null && subject.length() > 0) {
                hasSubject = true;
                CharSequence smilizedSubject = parser
                        .addSmileySpans(subject, false);
                // The %s in inline_subject is replaced by the smiley-spanned subject, and then the
                // whole result is passed through the smiley parser again.
                buf.append(TextUtils.replace(mContext.getResources().getString(
                        R.string.inline_subject), new String[] { "%s" },
                        new CharSequence[] { smilizedSubject }));
                buf.replace(0, buf.length(), parser.addSmileySpans(buf, false));
            }
            Log.d(TAG, "with sub=" + buf.toString());
            if(slideshow == null) {
                Log.d(TAG, "slideshow null");
                mMmsView.setVisibility(View.GONE);
                // Eight spaces keep the text view from being empty when there is neither a subject
                // nor a slideshow.
                if(buf.length() == 0) {
                    mSmsContentText.setText("        ");
                }
                return;
            }
            SlideModel slide = slideshow.get(0);
            if (slide != null && slide.hasText()) {
                TextModel tm = slide.getText();
                String body;
                // DRM-protected text is not shown; a fixed string stands in for the body.
                if (tm.isDrmProtected()) {
                    body = mContext.getString(R.string.drm_protected_text);
                } else {
                    body = tm.getText();
                }
                Log.d(TAG, "body=" + body);
                // Subject and body are joined as "subject - body"; with no subject and no
                // first-slide text, eight spaces are shown.
                if (hasSubject) {
                    buf.append(" - ");
                }
                buf.append(parser.addSmileySpans(body, false));
            } else {
                if (!hasSubject) {
                    buf.append("        ");
                }
            }
            Log.d(TAG, "with cont=" + buf.toString());
            mSmsContentText.setText(buf);
            boolean needPresent = false;
            
            // A thumbnail is shown when any slide carries image, video or audio, and also for a
            // text-only slideshow of more than one slide, e.g. two text slides give needPresent
            // true, while one text slide gives false and hides the MMS area.
            for(int i = 0; i < slideshow.size(); ++i) {
                Log.d(TAG, "check slide" + i);
                slide = slideshow.get(i);
                if(slide.hasImage() || slide.hasVideo() || slide.hasAudio()) {
                    Log.d(TAG, "found");
                    needPresent = true;
                    break;
                }
            }
            if(!needPresent && slideshow.size() > 1) {
                needPresent = true;
            }
            if(needPresent) {
                try {
                    Log.d(TAG, "present slidehsow");
                    // mContext must implement ViewInterface; if the cast or present fails, the
                    // method returns before the attachment view is set up.
                    Presenter presenter = PresenterFactory.getPresenter(
                            "MmsThumbnailPresenter", mContext, 
                            (ViewInterface) mContext, slideshow);
                    presenter.present();
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                    return;
                }
            } else {
                Log.d(TAG, "no media");
                mMmsView.setVisibility(View.GONE);
            }
            // Errors from showFileAttachmentView are swallowed, so the rest of the row stays as
            // already built.
            if(slideshow.sizeOfFilesAttach() <= 0) {
                return;
            }
            try {
                showFileAttachmentView(slideshow.getAttachFiles());
            } catch (Exception e) {
                
            }
        } catch(Exception e) {
            Log.d(TAG, e.toString());
            return;
        }
    }
    
    /**
     * Copies the attachment into app-private storage under its own file name, after deleting each
     * .vcf file already stored there, and launches the viewer only if that copy exists and is
     * non-empty. So the copy's presence and size decide the launch, while the viewer receives the
     * original part URI.
     */
    private void importVCard(final FileAttachmentModel attach) { 
        String fileName = attach.getSrc() == null ? "" : new File(attach.getSrc()).getName();
        // getName strips any directory part of the source; an empty, "." or ".." name is rejected
        // because none of them names a private file.
        if (fileName.length() == 0 || ".".equals(fileName) || "..".equals(fileName)) {
            Log.e(TAG, "importVCard, invalid file name " + attach);
            return;
        }
        //first clear the app internal files
        String[] filenames = mContext.fileList();
        for (String file : filenames) {
            if (file.endsWith(".vcf")) {
                mContext.deleteFile(file);
            }
        }
        InputStream in = null;
        OutputStream out = null;
        // The inner finally closes both streams whether copying succeeds or fails; an IOException
        // from a close is reported by the outer catches.
        try {
            try {
                //copy the file from uri to private dir
                in = mContext.getContentResolver().openInputStream(attach.getUri());
                out = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                byte[] buffer = new byte[8096];
                int seg;
                // read returns -1 at end of stream; each write covers only the seg bytes actually
                // read into the buffer.
                while ((seg = in.read(buffer)) != -1) {
                    out.write(buffer, 0, seg);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "importVCard, file not found " + attach + ", exception ", e);
        } catch (IOException e) {
            Log.e(TAG, "importVCard, ioexception " + attach + ", exception ", e);
        } catch (Exception e) {
            Log.e(TAG, "importVCard, unknown errror ", e);
        }
        
        //call activity to import the vcard
        File tempVCard = mContext.getFileStreamPath(fileName);
        // A failed copy was only logged, so this check decides whether the viewer starts; an empty
        // part also stops here.
        if (tempVCard.exists() && tempVCard.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The importer cannot read the private copy; it gets the part itself with the read
            // grant, as for a vCalendar.
            intent.setDataAndType(attach.getUri(), attach.getContentType().toLowerCase());
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            StaticUtility1.setActivityIntentInternalComponent(mContext, intent);
            mContext.startActivity(intent);
        } else {
            Log.e(TAG, "importVCard, file is not exists or empty " + tempVCard);
        }
    }


    /**
     * Shows the attachment area of the current row from files.get(0), so the list needs at least
     * one entry; a null list leaves the area hidden.
     */
    private void showFileAttachmentView(ArrayList<FileAttachmentModel> files) {
        Log.d(TAG, "showFileAttachmentView");
        
        if (files == null) {
            return;
        }
        Log.d(TAG, "mFileAttachmentView visible");
        mFileAttachmentStub.setVisibility(View.VISIBLE);
        mFileAttachmentView.setVisibility(View.VISIBLE);
        final FileAttachmentModel attach = files.get(0);
        mFileAttachmentView.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                // vCards go through the private-copy import; vCalendars open directly with a read
                // grant; a click on any other type does nothing.
                if (attach.isVCard()) {
                    //invoke to import vcard.
                    importVCard(attach);
                } else if (attach.isVCalendar()) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(attach.getUri(), attach.getContentType().toLowerCase());
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        StaticUtility1.setActivityIntentInternalComponent(mContext.getApplicationContext(), intent);
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "no activity handle ", e);
                    }
                    
                }
            }
        });
       
        String nameText = null;
        int thumbResId = -1;
        // Label and icon: a single vCard or vCalendar shows its type label with the source name, a
        // single other file shows its raw source name with the unsupported icon, and several files
        // show a count, e.g. three files give the contains text, "3" and the files text. The size
        // shown is that of the first attachment.
        if (attach.isVCard()) {
            nameText = mContext.getString(R.string.file_attachment_vcard_name, attach.getSrc());
            thumbResId = R.drawable.ic_vcard_attach;
        } else if (attach.isVCalendar()) {
            nameText = mContext.getString(R.string.file_attachment_vcalendar_name, attach.getSrc());
            thumbResId = R.drawable.ic_vcalendar_attach;
        } 
        
        if (files.size() == 1 && !attach.isVCard() && !attach.isVCalendar()) {
            nameText = attach.getSrc();
            thumbResId = R.drawable.unsupported_file;
        } else if (files.size() > 1) {
            nameText = mContext.getString(R.string.file_attachment_common_name, 
                    mContext.getString(R.string.file_attachment_contains) + String.valueOf(files.size()) + mContext.getString(R.string.file_attachment_files));
            thumbResId = R.drawable.multi_files;
        }
        Log.d(TAG, "thumbResId = " + thumbResId);
        name.setText(nameText);
        thumb.setImageResource(thumbResId);
        size.setText(MessageUtils.getHumanReadableSize(attach.getAttachSize()));
    }
    
	/**
	 * Builds two lines, the size rounded up to whole kilobytes and then the expiry time, from the
	 * PDU at mCurUri, which getView has just set to the URI the caller passes. A load failure or a
	 * missing PDU gives an empty string.
	 */
	private String getNotificationContentString(Uri uri) {
        Log.d(TAG, "DialogModeActivity.getNotificationContentString");
        PduPersister p = PduPersister.getPduPersister(mContext.getApplicationContext());
        NotificationInd msg;
        try {
            msg = (NotificationInd)p.load(mCurUri);
            
        } catch (MmsException e) {
            Log.d(TAG, e.toString());
            return "";
        }
        if(msg == null) {
            Log.d(TAG, "msg null");
            return "";
        }

        String ret = 
                (mContext.getString(R.string.message_size_label)
                        + String.valueOf((msg.getMessageSize() + 1023) / 1024)
                        + mContext.getString(R.string.kilobyte));
        ret = ret + 
            "\r\n" + 
            mContext.getString(
                    R.string.expire_on, 
                        StaticUtility1.formatTimeStampStringUISpec(mContext, 
                            msg.getExpiry() * 1000L, true));
        Log.d(TAG, "ret=" + ret);
        
        return ret;
    }
    
    /**
     * Only the authority "sms" counts as SMS. With no URI it reports SMS and drops the cursor
     * reference without closing it, so later helpers see a null cursor.
     */
    private boolean isCurSMS() {
        boolean ret;
        if(mCurUri == null) {
            Log.d(TAG, "no uri available");
            mCursor = null;
            return true;
        }
        String type = mCurUri.getAuthority();
        Log.d(TAG, "type=" + type);
        ret = (type.equals(TAG_SMS));
        return ret;
    }
    
    /**
     * Queries one message URI into mCursor, closing the previous cursor first. Each projection
     * lists columns in the order the index constants expect; MMS uses "null as address" and "sub"
     * so that address, subject or body, and date sit at the same positions as for SMS.
     */
    private Cursor loadCurMsg(Uri uri) {
        mCurUri = uri;
        
        if(uri == null) {
            Log.d(TAG, "no uri available");
            if(mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
            return null;
        }
        Log.d(TAG, "uri=" + uri.toString());
        
        String[] projection;
        // mCurUri already holds the non-null uri here, so isCurSMS only classifies it.
        if(isCurSMS()) {
            if(IdeafriendAdapter.DUALCARD_SUPPORT) {
                projection = new String[] { 
                        "_id",
                        "thread_id",
                        "address",
                        "date_sent",
                        "read",         
                        "body",
                        "date",
                        IdeafriendMsgAdapter.SmsAp.SIM_ID,
                        "service_center" 
                    };
            } else {
                projection = new String[] { 
                    "_id",
                    "thread_id",
                    "address",
                    "date_sent",
                    "read",         
                    "body",
                    "date",
                    "service_center" 
                };
            }
        } else {
            if(IdeafriendAdapter.DUALCARD_SUPPORT) {
                projection = new String[] {
                        "_id",
                        "thread_id",
                        "null as address", 
                        "date_sent",
                        "read",               
                        "sub",
                        "date",
                        IdeafriendMsgAdapter.MmsAp.SIM_ID,//sim
                        "m_type",
                        "service_center" };
            } else {
                projection = new String[] {
                        "_id",
                        "thread_id",
                        "null as address", 
                        "date_sent",
                        "read",               
                        "sub",
                        "date",
                        "m_type",
                        "service_center" };
                
            }
        }
        if(mCursor != null) {
            mCursor.close();
        }
        Cursor tmp;
        // If the provider rejects the query with SQLiteException, it is retried without
        // service_center, which is last in every projection, so the other columns keep their
        // positions; getServiceCenter then finds no such column and returns null.
        try {
            tmp = mContext.getContentResolver().query(uri, projection, null, null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            String[] tmpProjection = MessageUtils.removeStringFromArray(projection, "service_center");
            tmp = mContext.getContentResolver().query(uri, tmpProjection, null, null, null);
        }
        // A null result clears mCursor, and each helper then falls back to empty text or a
        // default.
        if(tmp == null) {
            Log.d(TAG, "no msg found");
            mCursor = null;
            return null;
        } else {
            mCursor = tmp;
            return tmp;
        }
    }
	
	
	/**
	 * Returns the card's display name cut to its first five characters, e.g. an eight-character
	 * name keeps five. Gives an empty string on single-card builds, with no cursor row, or for an
	 * unknown SIM id.
	 */
	private String getSIMName() {
        Log.d(TAG, "DialogModeActivity.getSIMName");
        StringBuilder builder = new StringBuilder("");    
        if((mCursor == null) || (!IdeafriendAdapter.DUALCARD_SUPPORT)) {
            Log.d(TAG, "mCursor null");
            return builder.toString();
        }
        if(!mCursor.moveToFirst()) {
            Log.d(TAG, "moveToFirst fail");
            return builder.toString();
        }
        long sim = mCursor.getLong(SMS_SIM);
        Log.d(TAG, "sim=" + sim);
        SIMInfo si = SIMInfoWrapper.getDefault().getSimInfoById((int)sim);
        if(si == null) {
            return builder.toString();
        } else {
            String name = si.getDisplayName(mContext);
            if(name.length() > 5) {
                builder.append(name.substring(0, 5));
            } else {
                builder.append(name);
            }
            return builder.toString();
        }
    }
   
	/**
	 * Maps the message's SIM id to its slot and picks that slot's icon; a slot outside 0 to 1,
	 * such as -1, falls back to the icon at index 0.
	 */
	private int getSimImageResId() {
        if((mCursor == null) || (!IdeafriendAdapter.DUALCARD_SUPPORT)) {
            return mSIMSlotRes[0];
        }
        if(!mCursor.moveToFirst()) {
            return mSIMSlotRes[0];
        }
        long sim = mCursor.getLong(SMS_SIM);
        int slotIndex = SIMInfoWrapper.getDefault().getSlotIdBySimId((int)sim);
        if((slotIndex > 1) || (slotIndex < 0)) {
            slotIndex = 0;
        }
        return mSIMSlotRes[slotIndex];
    }
    
    /**
     * Gives the generic new-message string when the content setting is off and an empty string for
     * MMS, whose text loadMmsContents fills in later. Otherwise it gives the SMS body with smiley
     * spans; no cursor or no row also gives an empty string.
     */
    private CharSequence getSmsContent() {
        Log.d(TAG, "DialogModeActivity.getSmsContent");
        boolean isDlgShowContentEnabled = MmsSettingsPreferenceActivity
            .isDlgShowContentEnabled(mContext.getApplicationContext());
        if(!isDlgShowContentEnabled) {
        	CharSequence smsNo = mContext.getString(R.string.pref_new_sms);
        	return smsNo;
        }
        if(!isCurSMS()) {
        	CharSequence smsisNull = new String();
        	return smsisNull;
        }
        
        if(mCursor == null) {
            Log.d(TAG, "mCursor null");
        	CharSequence mCursorFail = new String();
            return mCursorFail;
        }
        if(!mCursor.moveToFirst()) {
            Log.d(TAG, "moveToFirst fail");
        	CharSequence curNull = new String();
        	return curNull;
        }
        String content = mCursor.getString(SMS_BODY);
        Log.d(TAG, "content=" + content);
        SmileyParser parser = SmileyParser.getInstance();
        
        return parser.addSmileySpans(content, false);
    }
    
    /**
     * For SMS the time is date_sent in milliseconds, or date when date_sent is 0. For MMS it is
     * the date column, held in seconds, e.g. 1500 becomes 1,500,000 ms before formatting.
     */
    private String getReceivedTime() {
        Log.d(TAG, "DialogModeActivity.getReceivedTime");
        StringBuilder builder = new StringBuilder("");
        
        if(mCursor == null) {
            Log.d(TAG, "mCursor null");
            return builder.toString();
        }
        if(!mCursor.moveToFirst()) {
            Log.d(TAG, "moveToFirst fail");
            return builder.toString();
        }
        long rvc = mCursor.getLong(SMS_DATE);
        if(rvc == 0) {
            rvc = mCursor.getLong(SMS_DATE2);
        }
        String rvctime;
        if(isCurSMS()) {
           
            rvctime = StaticUtility1.formatTimeStampStringUISpec(
            		mContext.getApplicationContext(), rvc, false);           
        } else {
            rvc = mCursor.getLong(SMS_DATE2);
            rvctime = StaticUtility1.formatTimeStampStringUISpec(
            		mContext.getApplicationContext(), rvc * 1000L, false);            
        }
        builder.append(rvctime);
        return builder.toString();
    }
    
    /**
     * Reads the column by name rather than index because the retry in loadCurMsg may have dropped
     * it; when it is absent the result is null.
     */
    private String getServiceCenter() {
        String serviceCenter = null;
        if (mCursor != null && mCursor.moveToFirst()) {
            try {
                serviceCenter = mCursor.getString(mCursor.getColumnIndexOrThrow("service_center"));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return serviceCenter;
    }
    
    /**
     * Created on first use and kept for the adapter's lifetime, shared by every row.
     */
    private NewMessageModule getNewMessageModule() {
        if(mNewMessageModule == null) {
            mNewMessageModule = LenovoimController.getInstance().newNewMessageModule();
        }
        return mNewMessageModule;
    }
    
    /**
     * Opens the stored MMS for the position captured when the row was built, then asks the
     * callback to mark it read; an exception from either step is only logged.
     */
    class playButtonListener implements View.OnClickListener {
    	private int mPos;
    	playButtonListener(int pos) {
    		mPos = pos;
    	}

        public void onClick(View v) {
            int vid = v.getId();
            // Each row's play button comes from the same layout id, so the id check matches any
            // row's button.
            if (vid == mMmsPlayButton.getId()) {
            	Log.d(TAG,"View this MMS mCurUri = "+ (Uri)getItem(mPos) );
            	try {
            		MessageUtils.viewMmsMessageAttachment(mContext, (Uri)getItem(mPos), null);
            		msgNewInt.markRead();
            	} catch (Exception e) {
            		Log.d(TAG, e.toString());
            	}
            }
        }
    }
    
    /**
     * Callbacks to the host; markRead is called after the MMS viewer opens.
     */
    public interface msgNewSmsAdapterInterface {
		void markRead();
		void openThead();
		
	}
    public  interface setListViewHeightBased {
		void setListViewHeightBasedOnChildren(ListView listView);
	}
    

    /** The picture view of the MMS row being built (where the first slide's thumbnail goes). */
    ImageView getMmsImageView() {
        return mMmsImageView;
    }
}
