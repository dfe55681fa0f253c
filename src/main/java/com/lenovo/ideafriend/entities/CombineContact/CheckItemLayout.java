/*
 * List row for contact merging that shows one candidate contact's photo, name and formatted phone
 * numbers next to a checkbox. The constructor inflates the row and caches its child views.
 * initItemMessage then binds a CheckItem: it takes the photo from the shared MergeCache or falls
 * back to a text photo, syncs the checkbox, and attaches the item's click listener and holder tag.
 * getFormatPhoneNumber turns a newline-separated list of numbers into formatted lines, and the
 * remaining setters change single parts of the row after binding.
 */
package com.lenovo.ideafriend.entities.CombineContact;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.HyphonManager;
import com.lenovo.ideafriend.contacts.widget.TextPhotoImageView;
import com.lenovo.ideafriend.entities.CombineContact.model.CheckItem;
import com.lenovo.ideafriend.entities.CombineContact.service.MergeCache;

public class CheckItemLayout extends LinearLayout{
	private TextPhotoImageView accountPic;
	private TextView accountName;
	private TextView accountPhoneNumber;
	private ColorStateList selColord = null;
	private ColorStateList normalColord = null;
	private RelativeLayout itemContainer = null;
	private RelativeLayout mCombineItem;
	private CheckBox mCheckBox;
	private RelativeLayout mDivider;
	/**
	 * Item most recently bound by initItemMessage; null until the first bind.
	 */
	private CheckItem checkItem;
	private Context mContext;
	
	public CheckItemLayout(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflator.inflate(R.layout.combine_new_check_item_layout,this);
		accountPic = (TextPhotoImageView) findViewById(R.id.user_icon);
		accountName = (TextView) findViewById(R.id.user_name);
		accountPhoneNumber = (TextView) findViewById(R.id.user_phoneNumber);
		selColord = context.getResources().getColorStateList(R.color.combine_photo_select_bg_color);
		normalColord = context.getResources().getColorStateList(R.color.combine_manual_normal_text_color);
		mCheckBox = (CheckBox) findViewById(R.id.check);
		// Rows start checked; initItemMessage changes this only when the bound item's flag
		// differs.
		mCheckBox.setChecked(true);
		mDivider = (RelativeLayout) findViewById(R.id.divider);
		mCombineItem = (RelativeLayout) findViewById(R.id.combine_item);
		itemContainer = (RelativeLayout) findViewById(R.id.itemContainer);
	}
	
	public CheckBox getCheckboxHandle(){
		return mCheckBox;
	}
	
	public ImageView getContactPhotoView() {
		return accountPic;
	}
	
	public RelativeLayout getCombineItemView(){
		return mCombineItem;
	}
	
	public CheckItem getCheckItem(){
		return checkItem;
	}

	public void initItemMessage(CheckItem checkItem) {
		// Clearing first means a bitmap from an earlier bind is not left showing when this item
		// ends up with a text photo.
		accountPic.setImageBitmap(null);
		this.checkItem = checkItem;
		accountName.setText(checkItem.getUserName());
		String phoneNumber = getFormatPhoneNumber(checkItem.getPhoneNumber());
		accountPhoneNumber.setText(phoneNumber == null ? "" : phoneNumber);
		// A photo id of -1 means there is no stored photo, so the text photo is used straight
		// away.
		if (checkItem.getContactPhotoId() != -1) {
			boolean photoFound = false;
			// photos come from the shared merge cache
			MergeCache mergeCache = MergeCache.getMergeCache(mContext);
			if(mergeCache != null){
				Bitmap bitMap = mergeCache.getContactPhotoByFieldId(checkItem.getContactPhotoId());
				if (bitMap != null) {
					accountPic .setTextPhotoEnable(false);
					accountPic.setImageBitmap(bitMap);
					photoFound = true;
				}else {
					// An id that yields no bitmap is dropped from the cache, and the text photo
					// below is used instead.
					mergeCache.removeContactPhotoByFieldId(checkItem.getContactPhotoId());
				}
			}
			if (!photoFound) {
				accountPic.setTextPhotoEnable(true);
				// The text photo is drawn from the name, or from the raw phone number when the
				// name is empty.
				if (!TextUtils.isEmpty(checkItem.getUserName()))
				{
					accountPic.setConatctName(checkItem.getUserName());
				}else{
					accountPic.setConatctName(checkItem.getPhoneNumber());
				}
			} else {
				// A real photo was found, so no name is passed on to the text photo.
				accountPic.setConatctName(null);
			}
		} else {
			accountPic.setTextPhotoEnable(true);
			if (!TextUtils.isEmpty(checkItem.getUserName()))
			{
				accountPic.setConatctName(checkItem.getUserName());
			}else{
				accountPic.setConatctName(checkItem.getPhoneNumber());
			}
		}
		
		if(mCheckBox != null && mCheckBox.isChecked() != checkItem.getIsCheacked())
			mCheckBox.setChecked(checkItem.getIsCheacked());
		
		if(checkItem.mChecklistener != null)
		{
			// The same listener, and below the same holder tag, go on both the row and the
			// checkbox, so a tap on either reaches the listener with the same holder. When the
			// item has no listener or holder, whatever an earlier bind set is left in place.
			mCombineItem.setOnClickListener(checkItem.mChecklistener);
			if(mCheckBox != null)
				mCheckBox.setOnClickListener(checkItem.mChecklistener);
		}
		
		if(checkItem.mGroupChildInfoHolder != null)
		{
			mCombineItem.setTag(checkItem.mGroupChildInfoHolder);
			if(mCheckBox != null)
				mCheckBox.setTag(checkItem.mGroupChildInfoHolder);
		}

		// in auto merge, hide the divider after the last item of a group
		if(mDivider != null)
		{
			if(checkItem.mAutoMerge)
			{
				// For a group with mCount 3, the row with mCurIndex 2 hides its divider while rows
				// 0 and 1 keep theirs.
				mDivider.setVisibility(checkItem.mCount - 1 == checkItem.mCurIndex ? View.GONE : View.VISIBLE);
			}else
			{
				mDivider.setVisibility(View.VISIBLE);
			}
		}


	}
	
	/**
	 * Sets the same holder tag on the row and the checkbox that initItemMessage sets, without
	 * binding the rest of the item again.
	 */
	public void setGroupChildInfoHolder(CombineSelectListAdapter.GroupChildInfoHolder groupChildInfoHolder){
		if(mCombineItem != null)
			mCombineItem.setTag(groupChildInfoHolder);
		if(mCheckBox != null)
			mCheckBox.setTag(groupChildInfoHolder);
	}

	public void setImage(byte[] userImage) {
		// A null array throws here; bytes that do not decode give a null bitmap, which clears the
		// photo.
		Bitmap bitMap = BitmapFactory.decodeByteArray(userImage, 0, userImage.length);
		accountPic.setImageBitmap(bitMap);
	}

	public void setAccountName(String name) {
		accountName.setText(name);
	}

	public void setAccountPic(Drawable drawable) {
		// Sets the background, not the image, so any bitmap already set is drawn over this
		// drawable.
		accountPic.setBackgroundDrawable(drawable);
	}
	
	public void setAccountPic(Bitmap bitmap) {
		accountPic.setImageBitmap(bitmap);
	}

	// formats each line of a newline-separated number list
	private String getFormatPhoneNumber(String phoneNumber) {
		if(phoneNumber == null || phoneNumber.length() == 0)
		{
			return null;
		}
		String str = "";
		String[] phoneNumberArray = phoneNumber.split("\n");
		int len = -1;
		
		if (phoneNumberArray != null && phoneNumberArray.length != 0) {
			len = phoneNumberArray.length;
			for (int i = 0; i < len; i++) {
				String str1 = phoneNumberArray[i];
				if (str1!= null && str1.length() != 0) {
					String formatStr = HyphonManager.getInstance().formatNumber(str1);
					if (formatStr != null && formatStr.length() != 0) {
						str += formatStr;
						if (len - 1 != i) {
							str += "\n";
						}
					}
				}
			}
		}else {
			str = null;
		}
		return str;
	}
	
	public void setAccountPhoneNumber(String phoneNumber) {
		String phoneNum = getFormatPhoneNumber(phoneNumber);
		accountPhoneNumber.setText(phoneNum == null ? "" : phoneNum);
	}

	/**
	 * Despite its name, this replaces the shown numbers exactly as setAccountPhoneNumber does;
	 * nothing is appended.
	 */
	public void addPhoneNumView(String phoneNumber) {
		String phoneNum = getFormatPhoneNumber(phoneNumber);
		accountPhoneNumber.setText(phoneNum == null ? "" : phoneNum);
	}

}
