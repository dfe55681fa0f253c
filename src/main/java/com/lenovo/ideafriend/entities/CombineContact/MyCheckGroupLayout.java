/*
 * A view for one group of contact rows, each row a CheckItemLayout stacked in groupLayout, with
 * ignore and combine buttons that are hidden in auto mode. It keeps three parallel sequences:
 * checkItemList for the data, checkLayoutList for the row views, and groupLayout's children.
 * setItems appends to all three and removeView drops the same index from all three, so one
 * childPos addresses the same row everywhere. updateGroupItem rewrites a stored item in place and
 * redraws its existing row.
 */
package com.lenovo.ideafriend.entities.CombineContact;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.entities.CombineContact.model.CheckItem;
import com.lenovo.ideafriend.entities.CombineContact.service.MergeContactDao;

import java.util.ArrayList;

public class MyCheckGroupLayout extends RelativeLayout {
    private LinearLayout groupLayout;
    private LinearLayout button_layout;
    private Context context;
    private int groupId;
    private boolean bChecked = true;
    private ArrayList<CheckItem> checkItemList = new ArrayList<CheckItem>();
    private ArrayList<CheckItemLayout> checkLayoutList = new ArrayList<CheckItemLayout>();
    public static int COMBINE_RETURN = 456;
    public Button ignoreButton;
    public Button combineButton;
    private MergeContactDao mergeContactDao;

    public MyCheckGroupLayout(Context context, boolean isAuto) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as the root, the inflated layout is attached as children of this view, so the
        // lookups below search this layout.
        View view = inflater.inflate(R.layout.combine_check_group_layout, this);
        groupLayout = (LinearLayout) view.findViewById(R.id.gourp_layout);
        button_layout = (LinearLayout) view.findViewById(R.id.button_layout);
        if (null != button_layout) {
            // In auto mode only the button bar is hidden; the two buttons are still looked up and
            // can still receive listeners.
            button_layout.setVisibility(isAuto ? View.GONE : View.VISIBLE);
        }
        ignoreButton = (Button) view.findViewById(R.id.first_button);
        combineButton = (Button) view.findViewById(R.id.second_button);
        this.context = context;
        // Fetching the DAO also rebinds the shared factory instance to this view's context.
        mergeContactDao = MergerContactDaoFactory.getMergeContactDao(context);

    }

    /**
     * Adds the item, its new row view and that view to the three sequences in the same order,
     * keeping their indexes aligned. The row is returned so the caller can adjust it further.
     */
    public CheckItemLayout setItems(CheckItem checkItem) {
        CheckItemLayout checkItemLayout = new CheckItemLayout(context);
        checkItemLayout.initItemMessage(checkItem);
        checkItemList.add(checkItem);
        groupLayout.addView(checkItemLayout);
        checkLayoutList.add(checkItemLayout);
        return checkItemLayout;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Detaches each tracked row from groupLayout, then empties both lists so the group can be
     * refilled through setItems.
     */
    public void clearItem() {
        for (CheckItemLayout checkItemLayout : checkLayoutList) {
            if (checkItemLayout != null) {
                groupLayout.removeView(checkItemLayout);
            }
        }
        checkItemList.clear();
        checkLayoutList.clear();
    }

    /**
     * Both buttons get the same listener and the same holder as their tag, so the listener reads
     * the tag to learn which group was clicked and must tell the two buttons apart by the view it
     * receives.
     */
    public void setOnButtonClickListener(View.OnClickListener onClickListener,
            CombineSelectListAdapter.GroupChildInfoHolder groupChildInfoHolder) {
        if (combineButton != null) {
            combineButton.setOnClickListener(onClickListener);
            combineButton.setTag(groupChildInfoHolder);
        }
        if (ignoreButton != null) {
            ignoreButton.setOnClickListener(onClickListener);
            ignoreButton.setTag(groupChildInfoHolder);
        }
    }

    public int getGroupCount() {
        return checkItemList != null ? checkItemList.size() : 0;
    }

    public CheckItem getCheckItem(int childPos) {
        // Returns null for a position at or past the item count, for example childPos 3 when the
        // group holds 3 items.
        return checkItemList != null && childPos < getGroupCount() ? checkItemList.get(childPos) : null;
    }

    public void setCheckItemGroupChildInfoHolder(int childPos,
            CombineSelectListAdapter.GroupChildInfoHolder groupChildInfoHolder) {
        CheckItem checkItem = getCheckItem(childPos);
        if (checkItem != null) {
            checkItem.mGroupChildInfoHolder = groupChildInfoHolder;
        }
    }

    /**
     * Each of the three removals is bounds-checked on its own. As a result, an index that is valid
     * in one sequence and not in another still removes from the ones it fits.
     */
    public void removeView(int childPos) {
        if (checkItemList != null && childPos < checkItemList.size()) {
            checkItemList.remove(childPos);
        }

        if (checkLayoutList != null && childPos < checkLayoutList.size()) {
            CheckItemLayout checkItemLayout = checkLayoutList.get(childPos);
            checkItemLayout.setVisibility(View.GONE);
            checkLayoutList.remove(childPos);
        }

        // removeViewAt hits the matching row only while groupLayout holds just the rows added by
        // setItems, in that order.
        if (groupLayout != null && childPos < groupLayout.getChildCount()) {
            groupLayout.removeViewAt(childPos);
        }
    }

    /**
     * Positions at or past the item count are ignored. Otherwise the stored item is updated in
     * place and its existing row is redrawn, without building a new view.
     */
    public void updateGroupItem(int childPos, long itemId, String userName,
            String phoneNumber, long contactPhotoId, boolean isSelPhoto,
            boolean isSelName, boolean isHaveDelPhoneNum,
            SpannableString strPhone, boolean bisCheced,
            CombineSelectListAdapter.GroupChildInfoHolder groupChildInfoHolder, boolean isUnShowDivider,
            MergeContactDao mergeDao, int curItemIndex, int totalCount, boolean isAutoMerge) {
        if (checkItemList == null || checkLayoutList == null || childPos >= getGroupCount()) {
            return;
        }

        CheckItem checkItem = getCheckItem(childPos);
        if (checkItem != null) {
            checkItem.setCheckItemId(itemId);
            checkItem.setUserName(userName);
            checkItem.setPhoneNumber(phoneNumber);
            checkItem.setIsSelPhoto(isSelPhoto);
            checkItem.setIsSelName(isSelName);
            checkItem.setIsCheacked(bisCheced);
            checkItem.mIsUnShowDivider = isUnShowDivider;
            checkItem.mGroupChildInfoHolder = groupChildInfoHolder;
            checkItem.mCurIndex = curItemIndex;
            checkItem.mCount = totalCount;
            checkItem.mAutoMerge = isAutoMerge;
            checkItem.setContactPhotoId(contactPhotoId);

            CheckItemLayout checkItemLayout = checkLayoutList.get(childPos);
            if (checkItemLayout != null) {
                // initItemMessage reads the item, so every setter above must run before this call
                // for the row to show the new values.
                checkItemLayout.initItemMessage(checkItem);
            }
        }
    }

    /**
     * Returns null for a position at or past the number of rows.
     */
    public CheckItemLayout getCheckItemLayout(int childPos) {
        return checkLayoutList != null && childPos < checkLayoutList.size() ? checkLayoutList.get(childPos) : null;
    }

    /**
     * Returns null when the position is out of range or when no row is stored there.
     */
    public ImageView getContactPhotoView(int childPos) {
        ImageView contactPhtoView = null;
        if (checkLayoutList != null && childPos < checkLayoutList.size()) {
            CheckItemLayout checkItemLayout = checkLayoutList.get(childPos);
            if (checkItemLayout != null) {
                contactPhtoView = checkItemLayout.getContactPhotoView();
            }
        }
        return contactPhtoView;
    }
}
