/*
 * Renders one black-list or white-list entry as a row with a name, a number, a block-type label
 * and a delete checkbox. onFinishInflate caches the child views, so bind must only run after
 * inflation. Because rows are recycled by the adapter, bind resets every view's visibility before
 * applying the new entry's data.
 */
package com.lenovo.ideafriend.spamblocker.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.util.PhoneCapabilityTester;
import com.lenovo.ideafriend.spamblocker.data.BlackWhiteData;

public class BlackListItem extends RelativeLayout {
    private TextView mNameView;
    private TextView mNumberView;
    private TextView mBlockView;
    private BlackWhiteData mData;
    private CheckBox mDeleteCheckbox;
    Context mContext;

    public BlackListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNameView = (TextView) findViewById(R.id.name);
        mNumberView = (TextView) findViewById(R.id.number);
        mBlockView = (TextView) findViewById(R.id.block_text_name);
        mDeleteCheckbox = (CheckBox) findViewById(R.id.delete_checkbox);
    }

    /**
     * Maps the stored block type to a label; an unknown type yields null, and bind then leaves the
     * label's previous text. On a device without phone capability the SMS label is always
     * returned, even for call or unknown types.
     */
    private String getBlockText(final int blockType) {
        String text = null;
        // block types: 0 = SMS, 1 = call, 2 = call and SMS
        switch (blockType) {
            case 0:
                text = mContext.getString(R.string.sms_block_module_name);
                break;
            case 1:
                text = mContext.getString(R.string.call_block_module_name);
                break;
            case 2:
                text = mContext.getString(R.string.call_sms_block_module_name);
                break;
            default:
                break;
        }
        if (!PhoneCapabilityTester.isPhone(mContext)) {
            text = mContext.getString(R.string.sms_block_module_name);
        }
        return text;
    }

    public void bind(BlackWhiteData data, boolean bIsChecked, int mode, boolean isActionMode) {
        mData = data;
        // A previous bind may have hidden these views, so all three are shown again before the new
        // entry decides what to hide.
        mNameView.setVisibility(View.VISIBLE);
        mNumberView.setVisibility(View.VISIBLE);
        mBlockView.setVisibility(View.VISIBLE);
        if (isActionMode) {
            mDeleteCheckbox.setVisibility(View.VISIBLE);
        } else {
            mDeleteCheckbox.setVisibility(View.GONE);
        }
        if(mode == BlackWhiteManageActivity.BLACK_LIST_MODE) {
            // With no name, the number moves into the name slot and the second line is hidden; for
            // example, an entry with only a number shows as one line.
            if (!TextUtils.isEmpty(data.itemName)) {
                mNameView.setText(data.itemName);
                mNumberView.setText(data.itemNumber);
            } else {
                mNameView.setText(data.itemNumber);
                mNumberView.setVisibility(View.GONE);
            }
            String blockTitle = getBlockText(data.blockType);
            if (!TextUtils.isEmpty(blockTitle)) {
                mBlockView.setText(blockTitle);
            }
        } else {
            if(!TextUtils.isEmpty(data.itemName)) {
                mNameView.setText(data.itemName);
                mNumberView.setText(data.itemNumber);
            } else {
                mNameView.setText(data.itemNumber);
                mNumberView.setVisibility(View.GONE);
            }
            mBlockView.setVisibility(View.GONE);
        }

        // The checkbox state is set even when the checkbox is hidden, so it is already correct
        // when action mode shows it.
        updateBackground(bIsChecked);
    }

    private void updateBackground(boolean bIsChecked) {
        if (bIsChecked) {
            mDeleteCheckbox.setChecked(true);
        } else {
            mDeleteCheckbox.setChecked(false);
        }
    }
}
