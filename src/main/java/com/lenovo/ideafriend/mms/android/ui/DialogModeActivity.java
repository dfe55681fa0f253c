package com.lenovo.ideafriend.mms.android.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.data.Conversation;

import java.util.ArrayList;

/**
 * The pop-up of newly received messages, started by IncomingMessageHandler with the message's uri
 * in NEW_MSG_URI. Messages that arrive while it is shown are added to the list. Reading them
 * (markRead) or opening the newest one's thread (openThead) marks them all read and closes it.
 */
public class DialogModeActivity extends Activity implements
        MsgNewSmsAdapter.msgNewSmsAdapterInterface {
    private static final String TAG = "Mms/DialogModeActivity";
    public static final String NEW_MSG_URI = "com.lenovo.ideafriend.mms.android.transaction.new_msg_uri";

    private final ArrayList<Uri> mUris = new ArrayList<Uri>();
    private MsgNewSmsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_dialog_mode_activity);
        mAdapter = new MsgNewSmsAdapter(this);
        mAdapter.setMsgNewSmsAdapterInterface(this);
        ((ListView) findViewById(R.id.msg_dialog_list)).setAdapter(mAdapter);
        addUri(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        addUri(intent);
    }

    private void addUri(Intent intent) {
        String uri = intent == null ? null : intent.getStringExtra(NEW_MSG_URI);
        if (uri == null) {
            Log.w(TAG, "no message uri");
            if (mUris.isEmpty()) {
                finish();
            }
            return;
        }
        Uri newUri = Uri.parse(uri);
        if (!mUris.contains(newUri)) {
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
            try {
                getContentResolver().update(uri, values, null, null);
            } catch (RuntimeException e) {
                Log.e(TAG, "markRead " + uri + ": " + e);
            }
        }
        finish();
    }

    public void openThead() {
        if (!mUris.isEmpty()) {
            long threadId = Conversation.getMessageThreadId(this, mUris.get(0));
            if (threadId > 0) {
                startActivity(ComposeMessageActivity.createIntent(this, threadId));
            }
        }
        markRead();
    }
}
