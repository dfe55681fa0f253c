/*
 * Keeps a list of message uris for the pop-up, feeds it to MsgNewSmsAdapter and acts on it in
 * bulk. Each intent goes through addUri: the first in onCreate, later ones in onNewIntent. addUri
 * puts the intent's uri at the front and refreshes the list. markRead writes read and seen to
 * every uri, refreshes the new-message notification and finishes; openThead first opens the
 * compose screen for the front uri's thread. The SlideViewInterface methods route slide pictures
 * into the image view the adapter returns.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.data.Conversation;
import com.lenovo.ideafriend.mms.android.transaction.MessagingNotification;

import java.util.ArrayList;
import java.util.Map;

/**
 * The pop-up of newly received messages, started by IncomingMessageHandler with the message's uri
 * in NEW_MSG_URI. Messages that arrive while it is shown are added to the list. Reading them
 * (markRead, its mark-read button) or opening the newest one's thread to reply (openThead, its
 * reply button) marks them all read, updates the new-message notification and closes it. It closes too when the messaging home comes
 * to the front (MmsMainActivity broadcasts VIEWED).
 */
public class DialogModeActivity extends Activity implements
        MsgNewSmsAdapter.msgNewSmsAdapterInterface, SlideViewInterface {
    private static final String TAG = "Mms/DialogModeActivity";
    public static final String NEW_MSG_URI = "com.lenovo.ideafriend.mms.android.transaction.new_msg_uri";
    private static final String ACTION_VIEWED = "com.lenovo.ideafriend.mms.android.dialogmode.VIEWED";

    /**
     * Newest first, without duplicates. Index 0 is the message whose thread the reply button
     * opens.
     */
    private final ArrayList<Uri> mUris = new ArrayList<Uri>();
    private MsgNewSmsAdapter mAdapter;
    private final BroadcastReceiver mViewedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_dialog_mode_activity);
        mAdapter = new MsgNewSmsAdapter(this);
        mAdapter.setMsgNewSmsAdapterInterface(this);
        ((ListView) findViewById(R.id.msg_dialog_list)).setAdapter(mAdapter);
        findViewById(R.id.msg_dialog_mark_read).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                markRead();
            }
        });
        findViewById(R.id.msg_dialog_open_thread).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openThead();
            }
        });
        // Registered for the activity's whole life and unregistered in onDestroy, so the broadcast
        // closes the pop-up even while it is in the background.
        registerReceiver(mViewedReceiver, new IntentFilter(ACTION_VIEWED));
        addUri(getIntent());
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mViewedReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        addUri(intent);
    }

    private void addUri(Intent intent) {
        String uri = intent == null ? null : intent.getStringExtra(NEW_MSG_URI);
        // An intent without a uri closes the pop-up only when nothing is listed yet; otherwise the
        // messages already shown stay.
        if (uri == null) {
            Log.w(TAG, "no message uri");
            if (mUris.isEmpty()) {
                finish();
            }
            return;
        }
        Uri newUri = Uri.parse(uri);
        // A repeated uri keeps its place, but the list is still refreshed below.
        if (!mUris.contains(newUri)) {
            // Inserting at index 0 keeps the list newest first.
            mUris.add(0, newUri);
        }
        mAdapter.setAdapterUri(mUris);
        mAdapter.notifyDataSetChanged();
    }

    public void markRead() {
        ContentValues values = new ContentValues(2);
        values.put("read", 1);
        values.put("seen", 1);
        for (Uri uri : mUris) {
            // Each uri is updated on its own, so one that fails is logged and the rest are still
            // marked.
            try {
                getContentResolver().update(uri, values, null, null);
            } catch (RuntimeException e) {
                Log.e(TAG, "markRead " + uri + ": " + e);
            }
        }
        // Called once, after every update has been tried.
        MessagingNotification.nonBlockingUpdateNewMessageIndicator(getApplicationContext(),
                false, false);
        finish();
    }

    public void openThead() {
        if (!mUris.isEmpty()) {
            // The front uri is the newest message, and its thread is looked up from that message.
            long threadId = Conversation.getMessageThreadId(this, mUris.get(0));
            // When no thread is found (the id is not above zero), nothing opens, but the messages
            // are still marked read and the pop-up closes.
            if (threadId > 0) {
                startActivity(ComposeMessageActivity.createIntent(this, threadId));
            }
        }
        markRead();
    }

    // SlideViewInterface: MsgNewSmsAdapter presents an MMS's first slide here (MmsThumbnailPresenter)
    // while it builds the message's row; the picture goes into that row's MMS picture view. The
    // pop-up shows a still picture only: sound and video play in the slideshow its play button opens.

    private ImageView getThumbnailView() {
        // Null until the adapter exists, or while it holds no MMS image view; every slide method
        // below then does nothing.
        return mAdapter == null ? null : mAdapter.getMmsImageView();
    }

    /**
     * Zero when there is no view to measure; getHeight does the same.
     */
    public int getWidth() {
        ImageView view = getThumbnailView();
        return view == null ? 0 : view.getWidth();
    }

    public int getHeight() {
        ImageView view = getThumbnailView();
        return view == null ? 0 : view.getHeight();
    }

    public void setVisibility(int visibility) {
        ImageView view = getThumbnailView();
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void reset() {
        ImageView view = getThumbnailView();
        if (view != null) {
            view.setImageDrawable(null);
        }
    }

    public void setImage(String name, Bitmap bitmap) {
        ImageView view = getThumbnailView();
        if (view != null && bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    public void setImageRegionFit(String imageRegion) {
    }

    /**
     * The result tells whether a view took the uri, not whether the image loaded. Width and height
     * are not used.
     */
    public boolean setImageUri(String name, Uri uri, int width, int height) {
        setImage(uri);
        return getThumbnailView() != null;
    }

    public void setImage(Uri uri) {
        ImageView view = getThumbnailView();
        if (view != null && uri != null) {
            view.setImageURI(uri);
        }
    }

    public void setImageVisibility(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Slide text is not shown in the pop-up.
     */
    public void setText(String name, String filename) {
    }

    public void setTextVisibility(boolean visible) {
    }

    public void setAudio(Uri audio, String name, Map<String, ?> extras) {
    }

    public void startAudio() {
    }

    public void stopAudio() {
    }

    public void pauseAudio() {
    }

    public void seekAudio(int seekTo) {
    }

    /** A video shows its first frame. */
    public void setVideo(String name, Uri uri) {
        if (uri == null) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any failure to open the source or pull a frame is logged and leaves the picture as
            // it was.
            retriever.setDataSource(this, uri);
            setImage(name, retriever.getFrameAtTime());
        } catch (RuntimeException e) {
            Log.w(TAG, "No frame of " + uri + ": " + e);
        } finally {
            try {
                // Released in finally, so the retriever is freed whether or not a frame came out.
                retriever.release();
            } catch (java.io.IOException e) {
                // nothing to free
            }
        }
    }

    public void startVideo() {
    }

    public void stopVideo() {
    }

    /**
     * Video visibility follows the picture, since a video is shown as a frame.
     */
    public void setVideoVisibility(boolean visible) {
        setImageVisibility(visible);
    }

    public void pauseVideo() {
    }

    public void seekVideo(int seekTo) {
    }
}
