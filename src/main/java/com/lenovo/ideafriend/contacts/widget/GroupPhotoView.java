package com.lenovo.ideafriend.contacts.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lenovo.ideafriend.R;

/**
 * The picture of a group in the group list: the group picture, tinted with a colour that the
 * group's id picks so that neighbouring groups tell apart.
 */
public class GroupPhotoView extends ImageView {
    private static final int[] COLORS = { 0xff5c6bc0, 0xff26a69a, 0xffef6c00, 0xffec407a,
            0xff7e57c2, 0xff8d6e63 };

    public GroupPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.ic_contact_picture_group);
    }

    public void setGroupId(long groupId) {
        // abs is taken before the modulo, so negative ids still index the array; for example, id 7
        // gives 7 % 6 = 1, the second colour. SRC_ATOP tints only the picture's opaque pixels.
        setColorFilter(COLORS[(int) (Math.abs(groupId) % COLORS.length)],
                PorterDuff.Mode.SRC_ATOP);
    }
}
