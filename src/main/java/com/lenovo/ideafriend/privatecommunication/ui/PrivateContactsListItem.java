/*
 * Looks up its three child views once, when inflation finishes; each later bind fills them from a
 * PrivateData, so a recycled row is fully reset.
 */
package com.lenovo.ideafriend.privatecommunication.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.privatecommunication.data.PrivateData;

/**
 * One row of the private contacts list, bound by PrivateContactsListAdapter. A row without a name
 * shows its number in the name line; the check box shows only in action mode.
 */
public class PrivateContactsListItem extends RelativeLayout {
    private TextView mNameView;
    private TextView mNumberView;
    private CheckBox mDeleteCheckbox;

    public PrivateContactsListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The lookups run once here, not on every bind, so bind must not be called before
        // inflation has finished.
        super.onFinishInflate();
        mNameView = (TextView) findViewById(R.id.name);
        mNumberView = (TextView) findViewById(R.id.number);
        mDeleteCheckbox = (CheckBox) findViewById(R.id.delete_checkbox);
    }

    public void bind(PrivateData data, boolean isSelected, boolean isActionMode) {
        // Reset to visible first, because rows are reused and an earlier bind without a name may
        // have hidden the number line.
        mNumberView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(data.itemName)) {
            mNameView.setText(data.itemName);
            mNumberView.setText(data.itemNumber);
        } else {
            mNameView.setText(data.itemNumber);
            mNumberView.setVisibility(View.GONE);
        }
        mDeleteCheckbox.setVisibility(isActionMode ? View.VISIBLE : View.GONE);
        // The checked state is set whether or not the box shows.
        mDeleteCheckbox.setChecked(isSelected);
    }
}
