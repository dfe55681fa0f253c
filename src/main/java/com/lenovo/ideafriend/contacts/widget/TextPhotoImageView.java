package com.lenovo.ideafriend.contacts.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A contact's picture. When text photos are enabled and the contact has no photo, it shows the
 * first letter of the contact's name on a round tile instead of the default picture.
 */
public class TextPhotoImageView extends ImageView {
    private static final int[] COLORS = { 0xff5c6bc0, 0xff26a69a, 0xffef6c00, 0xff8d6e63,
            0xffec407a, 0xff7e57c2 };

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mTextPhotoEnable;
    private String mPhotoUri;
    private String mName;

    public TextPhotoImageView(Context context) {
        this(context, null);
    }

    public TextPhotoImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextPhotoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether the name's first letter stands in for a missing photo. */
    public void setTextPhotoEnable(boolean enable) {
        if (mTextPhotoEnable != enable) {
            mTextPhotoEnable = enable;
            invalidate();
        }
    }

    /** The contact's photo (any non-null value when it has one), null when it has none. */
    public void isPhotoUriExist(String photoUri) {
        mPhotoUri = photoUri;
        invalidate();
    }

    /** The name whose first letter is shown when there is no photo. */
    public void setConatctName(String name) {
        mName = name;
        invalidate();
    }

    /** Whether the letter tile is shown instead of the image. */
    protected boolean isShowingText() {
        // A name of only spaces falls back to the image; the trimmed name is what gets drawn.
        return mTextPhotoEnable && mPhotoUri == null && !TextUtils.isEmpty(mName)
                && !TextUtils.isEmpty(mName.trim());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isShowingText()) {
            super.onDraw(canvas);
            return;
        }
        final String name = mName.trim();
        final float cx = getWidth() / 2f;
        final float cy = getHeight() / 2f;
        // Size is the smaller side of the padded area, while the circle is centred on the whole
        // view. For example, a 48x48 view with 4 px padding gets radius 20 and 20 px text.
        final float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // The modulo is taken before abs, so a negative hashCode gives -5 to 5 and abs brings that
        // to 0 to 5. The same name always gets the same colour.
        mPaint.setColor(COLORS[Math.abs(name.hashCode() % COLORS.length)]);
        canvas.drawCircle(cx, cy, size / 2f, mPaint);
        // The paint is shared between the circle and the letter, so the colour is set again before
        // each draw.
        mPaint.setColor(0xffffffff);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(size / 2f);
        // Subtracting half of (descent + ascent) centres the letter vertically on cy.
        canvas.drawText(name.substring(0, 1).toUpperCase(), cx,
                cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}
