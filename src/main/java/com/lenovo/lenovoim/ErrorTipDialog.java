/*
 * Shows an error as a two-button dialog built from intent extras: a title, a message, an optional
 * file path and optional extra text. The left button closes the dialog and, if a file path was
 * given, asks the system to view that file as plain text; the right button only closes it.
 */
package com.lenovo.lenovoim;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lenovoim.component.BaseTipDialog;

import java.io.File;

public class ErrorTipDialog extends BaseTipDialog {
    
    private final String KEY_TITLE = "title";
    private final String KEY_MSG = "msg";
    private final String KEY_FILE = "file";
    private final String KEY_EXTRA= "extra";
    private final String mNewline = "\r\n";
    private String mFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(KEY_TITLE);
        String msg = getIntent().getStringExtra(KEY_MSG);
        mFilePath = getIntent().getStringExtra(KEY_FILE);
        String extra = getIntent().getStringExtra(KEY_EXTRA);
        setTitle(title);
        // The msg extra must be present: StringBuilder(String) throws NullPointerException on
        // null.
        StringBuilder sb = new StringBuilder(msg);
        // Parts are joined with CRLF: the message, then a label line and the file path if one was
        // given, then the extra text if given.
        if(!TextUtils.isEmpty(mFilePath)){
            sb.append(mNewline);
            sb.append("Details please see the file\uff1a").append(mNewline);
            sb.append(mFilePath);
        }
        if (!TextUtils.isEmpty(extra)) {
            sb.append(mNewline);
            sb.append(extra);
        }
        setInfo(sb.toString());
        setButtonLeftText("Sure");
        setButtonRightText("Cancel");
    }

    @Override
    public void onClickBtnLeft() {
        // finish comes first, so the viewer starts from a closing activity; startActivity throws
        // ActivityNotFoundException if no app handles the intent.
        finish();
        if (!TextUtils.isEmpty(mFilePath)) {
            openFile(mFilePath);
        }
    }

    @Override
    public void onClickBtnRight() {
        finish();
    }
    
    private void openFile(String filePath){

		 Intent intent = new Intent(Intent.ACTION_VIEW);
		 intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		 Uri uri = Uri.fromFile(new File(filePath));
		 intent.setDataAndType(uri, "text/plain");
		
		 startActivity(intent);

    }

}
