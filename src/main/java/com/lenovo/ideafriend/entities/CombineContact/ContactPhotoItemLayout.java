/*
 * One selectable contact photo in the manual merge screen. It shows a 60x60 thumbnail taken from a
 * CheckItem, from raw bytes or from MergeCache, and marks itself checked when its background is
 * tapped. A tap on an unchecked item first calls ManualMergeActivity.selectPhotoChanged with the
 * tapped view, so the hosting context must be that activity. A checked item ignores taps and is
 * unchecked only through setContactPhotoSelect. The raw contact id and the icon tag are plain
 * values that the caller stores and reads back.
 */
package com.lenovo.ideafriend.entities.CombineContact;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.widget.TextPhotoImageView;
import com.lenovo.ideafriend.entities.CombineContact.model.CheckItem;
import com.lenovo.ideafriend.entities.CombineContact.service.MergeCache;
import com.lenovo.ideafriend.entities.CombineContact.util.ScalingUtilities;

public class ContactPhotoItemLayout extends LinearLayout implements
		OnClickListener {

	/**
	 * Kept in step with the visibility of the check mark.
	 */
	private boolean mChecked = false;
	private TextPhotoImageView mPic;
	private ImageView mCheckedView;
	private View mLayout = null;
	private Context mContext = null;
	
	/**
	 * Stays -1 until setRawContactId is called.
	 */
	private long mRawContactId = -1;
	private CheckItem mCheckItem;

	public ContactPhotoItemLayout(Context context) {
		super(context);
		mContext = context;
		
		((LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.combine_contact_photo_item, this);
		mPic = (TextPhotoImageView) findViewById(R.id.icon);
		mLayout = findViewById(R.id.combine_image_select_bg);
		// The click listener sits on the background view, so that view is what reaches
		// selectPhotoChanged.
		mLayout.setOnClickListener(this);
		mCheckedView=(ImageView)findViewById(R.id.check);
	}

	public boolean getChecked() {
		return mChecked;
	}

	@Override
	public void onClick(View v) {
		// a selected photo stays selected until another one is chosen
		if (mChecked == false) {
			if (mContext != null) {
				((ManualMergeActivity) mContext).selectPhotoChanged(v);
			}
			mChecked = true;
			if(mCheckedView!=null){
				mCheckedView.setVisibility(mChecked?VISIBLE:GONE);
			}
		}
	}

	public void setIconTag(long id) {
		mPic.setTag(Long.valueOf(id));
	}

	public long getIconTag() {
		// Unboxes the tag stored by setIconTag, which must have been called first; a missing tag
		// throws NullPointerException.
		return (Long) mPic.getTag();
	}

	public void setContactPhotoSelect(boolean b) {
		// The check mark is touched only when the state actually changes.
		if (this.mChecked != b) {
			this.mChecked = b;
			if (mCheckedView != null) {
				mCheckedView.setVisibility(mChecked ? VISIBLE : GONE);
			}
		}
	}
	
	public CheckItem getCheckItem() {
	    return mCheckItem;
	}

	public void initItemMessage(CheckItem checkItem) {
		// The previous bitmap is cleared first so an earlier picture does not stay on screen.
		mPic.setImageBitmap(null);
		mCheckItem = checkItem;
		if (checkItem.getImage() != null) {
			try {
				byte[] imageByte = checkItem.getImage();
				// The bytes are scaled with FIT into a 60x60 square. Any failure while decoding
				// falls back to the default contact picture, the same one used when no image is
				// present.
				Bitmap bitMap = ScalingUtilities.createSquareScaledThumbnail(imageByte,
						ScalingUtilities.ScalingLogic.FIT, 60, 60);
				mPic.setImageBitmap(bitMap);
			} catch (Exception e) {
				mPic.setImageResource(R.drawable.ic_contact_picture_holo_light);
			}

		} else {
			mPic.setImageResource(R.drawable.ic_contact_picture_holo_light);
		}
	}

	public void setImage(byte[] imageStream) {
		// Null bytes show the default picture, and decoding errors fall back to it as well.
		if (imageStream == null) {
			mPic.setImageResource(R.drawable.ic_contact_picture_holo_light);
		} else {
			try {
				Bitmap bitMap = ScalingUtilities.createSquareScaledThumbnail(imageStream,
						ScalingUtilities.ScalingLogic.FIT, 60, 60);
				mPic.setImageBitmap(bitMap);
			} catch (Exception e) {
				mPic.setImageResource(R.drawable.ic_contact_picture_holo_light);
			}
		}
	}

	public void setImage(long photoid, byte[] imageStream) {
		// a cached photo is shown if present; otherwise the supplied bytes are used
		MergeCache mergeCache = MergeCache.getMergeCache(mContext);
		if (mergeCache != null) {
			Bitmap bitMap = mergeCache.getContactPhotoByFieldId(photoid);
			if (bitMap != null) {
				mPic.setImageBitmap(bitMap);
				return;
			}
			// A missing cached bitmap is removed from the cache before the supplied bytes are
			// used.
			mergeCache.removeContactPhotoByFieldId(photoid);
		}

		setImage(imageStream);
	}
	
	public void setDefaultContactImage()
	{
	    if (mPic != null) {
	        mPic.setImageResource(R.drawable.ic_contact_picture_holo_light);
	    }
	}
	
	public void setRawContactId(long rawContactId) {
	    mRawContactId = rawContactId;
	}
	
	public long getRawContactId() {
	    return mRawContactId;
	}
}
