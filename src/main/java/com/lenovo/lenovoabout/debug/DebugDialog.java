/*
 * Shows a dialog whose body is an expandable list of debug groups that a subclass supplies. The
 * dialog and list view are built on the first show and reused afterwards. Each time a hidden
 * dialog is shown, createItems is called again and its result replaces the adapter's content, so
 * the list reflects state at that moment.
 */
package com.lenovo.lenovoabout.debug;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ExpandableListView;

import com.lenovo.lenovoabout.R;
import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

import java.util.ArrayList;

public abstract class DebugDialog {
    protected Context mContext;
    
    ExpandableListView mExpandableListView;
    DebugDialogListAdapter mListAdapter;
    LayoutInflater mLayoutInflater;
    Dialog mDialog;
    
    String mTitle;
    
    public DebugDialog(Context lContext, String lTitle) {
        mContext = lContext;
        mTitle = lTitle;
        mLayoutInflater = LayoutInflater.from(mContext);
        mListAdapter = new DebugDialogListAdapter(mContext);
    }
    
    public void show() {
        if (mDialog == null) {
            // Built once; later calls skip this block and reuse the same dialog.
            mExpandableListView = (ExpandableListView) mLayoutInflater.inflate(R.layout.dd_content, null);
            
            mExpandableListView.setAdapter(mListAdapter);
            // The adapter handles both child and group clicks for this list.
            mExpandableListView.setOnChildClickListener(mListAdapter);
            mExpandableListView.setOnGroupClickListener(mListAdapter);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle(mTitle);
            builder.setView(mExpandableListView);
            // A null listener means OK simply closes the dialog.
            builder.setPositiveButton(android.R.string.ok, null);
            
            mDialog = builder.create();
        }
        
        // Items are rebuilt only when the dialog is hidden, so calling show while it is visible
        // does nothing.
        if (!mDialog.isShowing()) {
            mListAdapter.refresh(createItems(mContext));
            mDialog.show();
        }
    }
    
    public void dismiss() {
        // Does nothing if show was never called or the dialog is already hidden.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
 
    protected abstract ArrayList<DebugGroupItem> createItems(Context lContext);
}
