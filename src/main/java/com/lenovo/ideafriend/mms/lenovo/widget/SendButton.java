/*
 * Builds a compound send button from an image view and a single-line text view added in code; the
 * image and text can optionally come from XML attributes. The text setters switch the horizontal
 * padding between the values captured at construction and a fixed 6 dp, so the button widens only
 * when a name shows. Enabled state and theme color updates are forwarded to the child views.
 */
package com.lenovo.ideafriend.mms.lenovo.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.theme.Theme_Utils;

/**
 * Send button with an image and a name; the name shows at most 4 characters of the given text.
 */
public class SendButton extends LinearLayout {
    /**
     * Text size in dp, applied in init.
     */
    private static final int TEXT_SIZE = 14;
    private static final int PADDING_WHEN_SHOW_TEXT = 6;    

    private ImageView mIndicatorView;
    private TextView mNameView;

    /**
     * Padding present when init runs, restored whenever the text is emptied. With XML attributes,
     * this is the padding the base constructor already applied.
     */
    private int mOriPaddingLeft = 0;
    private int mOriPaddingRight = 0;

    public SendButton(Context context) {
        super(context);
        init();
    }

    public SendButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SendButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The children must exist before the attributes below are applied to them.
        init();

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.SendButton, defStyle, 0);

        Drawable indicator = a.getDrawable(R.styleable.SendButton_android_src);
        if (indicator != null) {
            mIndicatorView.setImageDrawable(indicator);
        }

        String text = a.getString(R.styleable.SendButton_android_text);
        if (!TextUtils.isEmpty(text)) {
            mNameView.setText(text);
        }

        a.recycle();
    }

    private void init() {
        LinearLayout.LayoutParams parames = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        mIndicatorView = new ImageView(getContext());
        mIndicatorView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mIndicatorView.setContentDescription(getContext().getString(R.string.send));
        addView(mIndicatorView, parames);
        mNameView = new TextView(getContext());
        mNameView.setSingleLine();
        mNameView.setTextColor(getResources().getColorStateList(R.color.compose_send_button_text_color));
        mNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
        addView(mNameView, parames);

        mOriPaddingLeft = getPaddingLeft();
        mOriPaddingRight = getPaddingRight();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Forwarding the state lets the image and the text's color state list show their disabled
        // look.
        mIndicatorView.setEnabled(enabled);
        mNameView.setEnabled(enabled);
    }
    
    public void setImageDrawable(Drawable drawable) {
        mIndicatorView.setImageDrawable(drawable);
    }
    
    public void setImageBitmap(Bitmap bitmap) {
        mIndicatorView.setImageBitmap(bitmap);
    }

    public void setImageResource(int resId) {
        mIndicatorView.setImageResource(resId);
    }

    public void setText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            mNameView.setMinEms(0);
            // Zero ems collapses the text view's width, so only the image takes space.
            mNameView.setMaxEms(0); // clean name
            setPadding(mOriPaddingLeft, getPaddingTop(), mOriPaddingRight, getPaddingBottom());
        } else {
            // Example: "Send now" is cut to "Send". The 4 ems width matches this 4 character cap.
            if (text.length() > 4) {
                text = text.subSequence(0, 4);
            }
            mNameView.setMinEms(4);
            mNameView.setMaxEms(4); // show max 4 ems
            // 6 dp is converted to pixels and truncated, so at density 1.5 this gives 9 px on each
            // side.
            int paddingLeft = (int) (PADDING_WHEN_SHOW_TEXT * getResources().getDisplayMetrics().density);
            int paddingRight = (int) (PADDING_WHEN_SHOW_TEXT * getResources().getDisplayMetrics().density);
            setPadding(paddingLeft, getPaddingTop(), paddingRight, getPaddingBottom());
        }
        mNameView.setText(text);
    }

    public void setText(int resId) {
        // Unlike the CharSequence overload, this one neither truncates nor changes the ems limits,
        // so the width follows whatever the last setText(CharSequence) set. The padding is chosen
        // from the resolved string.
        mNameView.setText(resId);

        CharSequence text = mNameView.getText();
        if (TextUtils.isEmpty(text)) {
            setPadding(mOriPaddingLeft, getPaddingTop(), mOriPaddingRight, getPaddingBottom());
        } else {
            int paddingLeft = (int) (PADDING_WHEN_SHOW_TEXT * getResources().getDisplayMetrics().density);
            int paddingRight = (int) (PADDING_WHEN_SHOW_TEXT * getResources().getDisplayMetrics().density);
            setPadding(paddingLeft, getPaddingTop(), paddingRight, getPaddingBottom());
        }
    }
    
    public void updateTextColor() {
        if (null != mNameView) {
            // The list is looked up by name through Theme_Utils, with the app's resource id passed
            // alongside. A null result leaves the current color in place.
            ColorStateList colorStateList = Theme_Utils.getColorStateListByName("compose_send_button_text_color", 
                    R.color.compose_send_button_text_color);
            if (null != colorStateList) {
                mNameView.setTextColor(colorStateList);
            }
        }
    }
}
