/*
 * Builds a contact list row entirely in code as a vertical stack: a hidden count line, a hidden
 * section header, a one-pixel divider, a horizontal row holding the photo and two text lines, and
 * a hidden three-button action bar. Callers fill the row through setters, and these hide a part
 * when given empty input. A recycled row therefore needs each part set again. getPhotoView also
 * makes the photo visible, and removePhotoView hides it again.
 */
package com.lenovo.ideafriend.contacts.list;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.widget.TextPhotoImageView;

/**
 * One row of a contact list: an optional section header (with the contacts count above the
 * first one), the contact's photo, name and a line of data (e.g. a phone number), and an
 * optional action panel (dial, SMS, open the contact) under the row.
 */
public class ContactListItemView extends LinearLayout {
    private final TextView mCountView;
    private final TextView mHeaderView;
    private final View mDivider;
    private final TextPhotoImageView mPhotoView;
    private final TextView mNameView;
    private final TextView mDataView;
    private final LinearLayout mMenuView;

    public ContactListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 8 dp in pixels; halves and quarters of it pad the count line and the header.
        final int pad = dip(8);

        mCountView = new TextView(context);
        mCountView.setPadding(pad, pad / 2, pad, pad / 2);
        mCountView.setVisibility(GONE);
        addView(mCountView);

        mHeaderView = new TextView(context);
        mHeaderView.setPadding(pad, pad / 4, pad, pad / 4);
        mHeaderView.setTextColor(0xff33b5e5);
        mHeaderView.setVisibility(GONE);
        addView(mHeaderView);

        mDivider = new View(context);
        mDivider.setBackgroundColor(Color.LTGRAY);
        // The height 1 is in pixels, not dp, so the divider stays one pixel thick at every
        // density.
        addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        final LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        mPhotoView = new TextPhotoImageView(context);
        // The ids let callers find the photo and name views with findViewById.
        mPhotoView.setId(R.id.contact_photo);
        mPhotoView.setVisibility(GONE);
        row.addView(mPhotoView, new LayoutParams(dip(40), dip(40)));
        final LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        mNameView = new TextView(context);
        mNameView.setId(R.id.contact_name);
        mNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mNameView.setSingleLine(true);
        mNameView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(mNameView);
        mDataView = new TextView(context);
        mDataView.setSingleLine(true);
        mDataView.setVisibility(GONE);
        texts.addView(mDataView);
        // Width 0 with weight 1 gives the text column all the width left after the photo, so a
        // long name is ellipsized rather than widening the row.
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row);

        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(HORIZONTAL);
        mMenuView.setVisibility(GONE);
        // Dial, SMS and contact buttons are added in that order and split the width equally;
        // setContactMenu walks them as the panel's only children.
        addMenuButton(R.id.contact_menu_dial, R.drawable.call_menu_dial);
        addMenuButton(R.id.contact_menu_sms, R.drawable.call_menu_sms);
        addMenuButton(R.id.contact_menu_contact, R.drawable.call_menu_contact);
        addView(mMenuView);
    }

    private void addMenuButton(int id, int drawable) {
        final ImageButton button = new ImageButton(getContext());
        button.setId(id);
        button.setImageResource(drawable);
        mMenuView.addView(button, new LayoutParams(0, dip(48), 1));
    }

    /**
     * Converts dp to pixels for this display, truncating the fraction, e.g. 8 dp at density 1.5
     * gives 12.
     */
    private int dip(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** The section title above the row; null for none. */
    public void setSectionHeader(String title) {
        // Null or empty hides the header; the old text stays set but cannot be seen.
        if (TextUtils.isEmpty(title)) {
            mHeaderView.setVisibility(GONE);
        } else {
            mHeaderView.setText(title);
            mHeaderView.setVisibility(VISIBLE);
        }
    }

    /** The contacts count above the row (the first row); null for none. */
    public void setCountView(CharSequence count) {
        // Also hides a count that is only whitespace, e.g. "  ", which trims to empty.
        if (TextUtils.isEmpty(count) || TextUtils.isEmpty(count.toString().trim())) {
            mCountView.setVisibility(GONE);
        } else {
            mCountView.setText(count);
            mCountView.setVisibility(VISIBLE);
        }
    }

    public void setDividerVisible(boolean visible) {
        mDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    public TextPhotoImageView getPhotoView() {
        // Any caller that takes the view to load a photo into it also reveals it here.
        mPhotoView.setVisibility(VISIBLE);
        return mPhotoView;
    }

    public void removePhotoView() {
        mPhotoView.setVisibility(GONE);
    }

    public TextView getNameTextView() {
        return mNameView;
    }

    public void setDisplayName(CharSequence name) {
        mNameView.setText(name);
    }

    /** The line under the name (a phone number, say); null hides it. */
    public void setData(CharSequence data) {
        if (TextUtils.isEmpty(data)) {
            mDataView.setVisibility(GONE);
        } else {
            mDataView.setText(data);
            mDataView.setVisibility(VISIBLE);
        }
    }

    /** Shows the action panel under the row, its buttons telling the listener. */
    public void setContactMenu(boolean visible, View.OnClickListener listener) {
        mMenuView.setVisibility(visible ? VISIBLE : GONE);
        for (int i = 0; i < mMenuView.getChildCount(); i++) {
            // Listeners are removed when the panel is hidden, so its buttons cannot act on a row's
            // earlier binding.
            mMenuView.getChildAt(i).setOnClickListener(visible ? listener : null);
        }
    }

    /** The height the action panel takes when shown. */
    public int getContactMenuViewHeight() {
        // Uses the measured height only once the panel is shown and laid out; otherwise returns 48
        // dp, the height each button is given.
        if (mMenuView.getVisibility() == VISIBLE && mMenuView.getHeight() > 0) {
            return mMenuView.getHeight();
        }
        return dip(48);
    }
}
