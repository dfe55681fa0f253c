/*
 * A list row for choosing items to save, with a name, size, thumbnail and a checkbox whose state
 * always changes together with the row background. onFinishInflate looks up the child views, so
 * the marking methods depend on inflation having finished. clickListItem toggles the current
 * state, while selectItem sets it explicitly, and both go through markItem and unMarkItem to keep
 * the checkbox and background in step.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

public class MultiSaveListItem extends LinearLayout {
    private static final String TAG = "Mms/MultiSaveListItem";

    private TextView mNameView;
    private TextView mSizeView;
    private ImageView mThumbnailView;
    private CheckBox mCheckbox;

    public MultiSaveListItem(Context mContext) {
        super(mContext);
    }

    public MultiSaveListItem(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mNameView = (TextView) findViewById(R.id.name);
        mSizeView = (TextView) findViewById(R.id.size);
        mThumbnailView = (ImageView) findViewById(R.id.thumbnail);
        mCheckbox = (CheckBox) findViewById(R.id.checkbox);
    }

    public void clickListItem() {
        // The current checkbox state decides the direction, so each click flips it.
        if (mCheckbox.isChecked()) {
            unMarkItem();
        } else {
            markItem();
        }
    }

    public void selectItem(boolean isSelected) {
        if (isSelected) {
            markItem();
        } else {
            unMarkItem();
        }
    }

    private void markItem() {
        mCheckbox.setChecked(true);
        // The highlighted background is set alongside the check, so the row's look always matches
        // the checkbox.
        setBackgroundResource(R.drawable.list_selected_holo_light);
    }

    private void unMarkItem() {
        mCheckbox.setChecked(false);
        // Restores the normal row background that goes with an unchecked box.
        setBackgroundResource(R.drawable.listitem_background);
    }

}
