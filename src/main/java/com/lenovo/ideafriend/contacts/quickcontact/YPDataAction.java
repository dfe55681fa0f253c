/*
 * Builds a quick-contact action from a MIME type, a label and a raw value, choosing intents only
 * for phone and website values. A phone value gets a call intent plus an SMS alternate with its
 * icon and description; a website value gets a view intent. Any other MIME type leaves both
 * intents null. The remaining getters return fixed answers: no data URI, a data id of -1, always
 * primary, and never collapsed with another action.
 */
package com.lenovo.ideafriend.contacts.quickcontact;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.WebAddress;

import com.lenovo.ideafriend.R;

public class YPDataAction implements Action {
	private Context mContext;
	private String mMimeType;
	private CharSequence mSubtitle;
	private String mValue;
    private Intent mIntent;
    private Intent mAlternateIntent;
    /**
     * Both resource ids stay 0 unless the phone branch sets them; the getters below treat 0 as no
     * alternate icon or description.
     */
    private int mAlternateIconDescriptionRes;
    private int mAlternateIconRes;

	public YPDataAction( Context context, String mimeType, String desc, String value) {
		mContext = context;
		mMimeType = mimeType;
		mSubtitle = desc;
		mValue = value;
		// The call and SMS intents use the same raw value, as a tel: URI and an smsto: URI.
		if ("vnd.android.cursor.item/phone_v2".equals(mimeType)) {
            mIntent = new Intent(Intent.ACTION_CALL_PRIVILEGED, Uri.fromParts(
                    "tel", mValue, null));
            mAlternateIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "smsto", mValue, null));

            mAlternateIconDescriptionRes = R.string.sms;
            mAlternateIconRes = R.drawable.ic_text_holo_light;
		} else if ("vnd.android.cursor.item/website".equals(mimeType)) {  
			// The value is parsed through WebAddress, and its string form is turned into a Uri. No
			// alternate intent or icon is set for websites.
			final WebAddress webAddress = new WebAddress(mValue);
			mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webAddress.toString()));
		}
	}

	public CharSequence getBody() {
		return mValue;
	}

	public CharSequence getSubtitle() {
		return mSubtitle;
	}

	public String getMimeType() {
		return mMimeType;
	}

	public Uri getDataUri() {
		return null;
	}

	public Drawable getAlternateIcon() {
		// The resource is looked up only when an id was set, so non-phone actions return null here
		// instead of failing a lookup for id 0.
		return mAlternateIconRes == 0 ? null
                : mContext.getResources().getDrawable(mAlternateIconRes);
	}

	public String getAlternateIconDescription() {
        return mAlternateIconDescriptionRes == 0 ? null
                : mContext.getResources().getString(mAlternateIconDescriptionRes);
	}
	
	public Intent getIntent() {
		return mIntent;
	}

	public Intent getAlternateIntent() {
		return mAlternateIntent;
	}

	/**
	 * This delegates to shouldCollapseWith, which always returns false, so this action is never
	 * merged with another.
	 */
	public boolean collapseWith(Action c) {
		return shouldCollapseWith(c);
	}

	public boolean shouldCollapseWith(Action c) {
		return false;
	}

	public Boolean isPrimary() {
		return true;
	}

	/**
	 * Together with the null data URI, -1 means this action carries no stored row id.
	 */
	public long getDataId() {
		return -1;
	}
}
