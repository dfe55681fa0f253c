/*
 * Draws one merge group as a panel: the constructor inflates group_layout into itself and finds
 * the inner LinearLayout, and each contact becomes a CheckItemLayout row inside it. checkItemList,
 * checkLayoutList and the LinearLayout's children are kept parallel by index, so row k means the
 * same contact in all three. The list adapter builds rows with setItems, rebinds them with
 * updateGroupItem, trims them with removeView and reads photo views back with getContactPhotoView.
 * setChecked switches the group's selected look.
 */
package com.lenovo.ideafriend.contacts.CombineContact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.CombineContact.model.CheckItem;
import com.lenovo.ideafriend.contacts.CombineContact.service.MergeContactDao;

import java.util.ArrayList;

public class MyCheckGroupLayout extends RelativeLayout {
    public static int COMBINE_RETURN = 456;
    private LinearLayout groupLayout;
    private boolean bChecked = true;
    private ArrayList<CheckItem> checkItemList = new ArrayList<CheckItem>();;
    private ArrayList<CheckItemLayout> checkLayoutList = new ArrayList<CheckItemLayout>();;
    private int groupId;
    private Context context;
    private MergeContactDao mergeContactDao;

    public MyCheckGroupLayout(Context context, boolean isAuto) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout rl = (RelativeLayout) inflater.inflate(
                R.layout.group_layout, this);
        groupLayout = (LinearLayout) rl.findViewById(R.id.layout_group);
        this.context = context;
        // Fetching the DAO also rebinds the shared instance to this context.
        mergeContactDao = MergerContactDaoFactory.getMergeContactDao(context);
    }

    /**
     * The item, its new layout and the view are appended to all three structures together, keeping
     * indices aligned; the layout is returned so the caller can load its photo.
     */
    public CheckItemLayout setItems(CheckItem checkItem) {
    	   CheckItemLayout checkItemLayout= new CheckItemLayout(context);		
       
    	checkItemLayout.initItemMessage(checkItem);

        checkItemList.add(checkItem);
        
        groupLayout.addView(checkItemLayout);
        checkLayoutList.add(checkItemLayout);
        return checkItemLayout;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }



    /**
     * Selected: a colored background and the checked mask over each row's photo. Cleared: masks
     * hidden and the background removed.
     */
    public void setChecked(boolean check) {
        if (check) {
            groupLayout.setBackgroundResource(R.color.combine_select_checked_backgroud);
            for (CheckItemLayout checkItemLayout : checkLayoutList) {
                if (checkItemLayout != null) {
                    ImageView mMaskPhotoView = checkItemLayout.getPhotoMaskView();
                    mMaskPhotoView.setVisibility(View.VISIBLE);
                    mMaskPhotoView.setImageResource(R.drawable.combine_select_checked_photo_mask_bg);
                }
            }
        } else {

            for (CheckItemLayout checkItemLayout : checkLayoutList) {
                if (checkItemLayout != null) {
                    ImageView mMaskPhotoView = checkItemLayout.getPhotoMaskView();
                    mMaskPhotoView.setVisibility(View.GONE);
                }
            }
            groupLayout.setBackground(null);

        }
    };

   

    /**
     * The row count comes from checkItemList, which the other two structures track.
     */
    public int getGroupCount() {
        int count = 0;
        if (checkItemList != null) {
            count = checkItemList.size();
        }
        return count;
    }

    /**
     * Takes an index, unlike ViewGroup.removeView(View), and removes row k from all three
     * structures, hiding its layout first. Each removal is bounds-checked on its own, so an
     * out-of-range k changes nothing.
     */
    public void removeView(int k) {
        if (checkItemList != null) {
            if (k < checkItemList.size()) {
            	checkItemList.remove(k);
            }
        }
        if (checkLayoutList != null) {
            if (k < checkLayoutList.size()) {
                CheckItemLayout checkItemLayout = checkLayoutList.get(k);
                checkItemLayout.setVisibility(View.GONE);
                checkLayoutList.remove(k);
            }

        }
        if (groupLayout != null) {
            if (k < groupLayout.getChildCount()) {
                groupLayout.removeViewAt(k);

            }
        }

    }

    /**
     * Rewrites the CheckItem at position in place and reinitializes its existing layout, adding no
     * views; a position at or past the row count is ignored. csi goes to setCheckItemId, csi2 to
     * setUserName, csi3 to setPhoneNumber, showDiver to mIsUnShowDivider, len2 to mCurIndex and
     * count to mCount.
     */
    public void updateGroupItem(int position, long csi, String csi2,
            String csi3, long photoid, boolean checked,
            CombineSelectListAdapter.GroupChildInfoHolder ll,
            boolean showDiver, MergeContactDao mergeDao, int len2, int count,
            boolean isAutoMerge) {
        if (checkItemList != null && checkLayoutList != null) {
            if (position < getGroupCount()) {
            	CheckItem mItem = checkItemList.get(position);
                if (mItem != null) {
                	mItem.setCheckItemId(csi);
                	mItem.setUserName(csi2);
                	mItem.setPhoneNumber(csi3);
                	mItem.setIsCheacked(checked);
                	mItem.mIsUnShowDivider = showDiver;
                	mItem.mGroupChildInfoHolder = ll;
                	mItem.mCurIndex = len2;
                	mItem.mCount = count;
                	mItem.mAutoMerge = isAutoMerge;
                	mItem.setContactPhotoId(photoid);
                    CheckItemLayout checkItemLayout = checkLayoutList
                            .get(position);
                    if (checkItemLayout != null) {
                    	checkItemLayout.initItemMessage(mItem);
                    }
                }
            }

        }
    };

    /**
     * Returns null when position is out of range or the row layout is null; the adapter passes
     * that result straight on to the photo loader.
     */
    public ImageView getContactPhotoView(int position) {
        ImageView contactPhotoView = null;
        if (checkLayoutList != null) {
            if (position < checkLayoutList.size()) {
                CheckItemLayout checkItemLayout = checkLayoutList.get(position);
                if (checkItemLayout != null) {
                    contactPhotoView = checkItemLayout.getContactPhotoView();
                }
            }

        }
        return contactPhotoView;

    }
}
