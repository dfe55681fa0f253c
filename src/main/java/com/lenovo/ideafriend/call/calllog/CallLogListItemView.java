/*
 * Builds the row's views in code, without a layout file: a photo frame on the left, a text column
 * in the middle and two icons on the right. The constructor creates and places every view once.
 * The adapter then fills them and shows or hides them through the getters, so the row itself holds
 * no call data.
 */
package com.lenovo.ideafriend.call.calllog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.contacts.list.UI.IdeaQuickContactBadge;

/**
 * One row of the call log and of the dialer search results: the contact's photo (with a mask when
 * the row is selected), the name or number, the number (with the count of calls), the call type,
 * date and place, the blocked-number icon and the call details button.
 */
public class CallLogListItemView extends LinearLayout {
    private final IdeaQuickContactBadge mQuickContact;
    private final ImageView mMaskPhotoView;
    private final TextView mNameView;
    private final TextView mNumberView;
    private final ImageView mCallTypeView;
    private final TextView mDateView;
    private final TextView mLocationView;
    private final ImageView mBlackNumberIcon;
    private final ImageView mCallButton;

    public CallLogListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Sizes are in dp, turned into pixels by the screen density: at density 2.0 the padding is
        // 16 px and the photo 96 px, and the cast drops any fraction.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        int photoSize = (int) (48 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        FrameLayout photo = new FrameLayout(context);
        mQuickContact = new IdeaQuickContactBadge(context);
        // The badge and the mask share one frame of the same size; the mask is added second, so it
        // draws over the photo when shown.
        photo.addView(mQuickContact, new FrameLayout.LayoutParams(photoSize, photoSize));
        mMaskPhotoView = new ImageView(context);
        // The mask is hidden by default and shown or hidden by the adapter through
        // getMaskPhotoView.
        mMaskPhotoView.setVisibility(View.GONE);
        photo.addView(mMaskPhotoView, new FrameLayout.LayoutParams(photoSize, photoSize));
        addView(photo, new LayoutParams(photoSize, photoSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        mNameView = newTextView(context, 18);
        texts.addView(mNameView);
        mNumberView = newTextView(context, 14);
        texts.addView(mNumberView);
        // The call type icon, date and place sit on one line under the number.
        LinearLayout details = new LinearLayout(context);
        details.setOrientation(HORIZONTAL);
        details.setGravity(Gravity.CENTER_VERTICAL);
        mCallTypeView = new ImageView(context);
        details.addView(mCallTypeView);
        mDateView = newTextView(context, 12);
        details.addView(mDateView);
        mLocationView = newTextView(context, 12);
        mLocationView.setPadding(padding, 0, 0, 0);
        details.addView(mLocationView);
        texts.addView(details);
        // A width of 0 with weight 1 gives the text column all the width the photo and icons
        // leave, so long names are cut short instead of pushing the icons off the row.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mBlackNumberIcon = new ImageView(context);
        mBlackNumberIcon.setImageResource(android.R.drawable.ic_lock_lock);
        // The icon is hidden by default and shown by the adapter through getBlackNumberIcon.
        mBlackNumberIcon.setVisibility(View.GONE);
        addView(mBlackNumberIcon);
        mCallButton = new ImageView(context);
        mCallButton.setImageResource(android.R.drawable.ic_menu_info_details);
        mCallButton.setPadding(padding, 0, 0, 0);
        addView(mCallButton);
    }

    private static TextView newTextView(Context context, int sizeSp) {
        TextView view = new TextView(context);
        // A plain number passed to setTextSize is read as sp, so the text follows the user's font
        // scale; text too long for one line ends in an ellipsis.
        view.setTextSize(sizeSp);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    public IdeaQuickContactBadge getQuickContact() {
        return mQuickContact;
    }

    public ImageView getMaskPhotoView() {
        return mMaskPhotoView;
    }

    public View getBlackNumberIcon() {
        return mBlackNumberIcon;
    }

    public TextView getNameView() {
        return mNameView;
    }

    public TextView getNumberView() {
        return mNumberView;
    }

    public ImageView getCallTypeView() {
        return mCallTypeView;
    }

    public TextView getDateView() {
        return mDateView;
    }

    public TextView getLocationView() {
        return mLocationView;
    }

    public View getCallButton() {
        return mCallButton;
    }

    /** The button that opens the call details (the row's ContactInfo is its tag). */
    public void setOnCallButtonClickListener(View.OnClickListener listener) {
        mCallButton.setOnClickListener(listener);
    }

    /** The height of the row's menu; rows have no menu under them in this list style. */
    public int getCallLogMenuViewHeight() {
        return 0;
    }
}
