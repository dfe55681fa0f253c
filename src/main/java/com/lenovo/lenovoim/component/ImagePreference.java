/*
 * A preference row that shows an image preview. setImage stores the bitmap and, once the row has
 * been bound, puts it straight into the preview. onBindView looks the preview up again on each
 * bind and shows the stored bitmap, or a default drawable when none is set.
 */
package com.lenovo.lenovoim.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.ideafriend.R;

public class ImagePreference extends Preference {

    private Bitmap mBitmap;

    private ImageView mPreviewImg;

    private PreferenceActivity mParent;

    public ImagePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePreference(Context context) {
        super(context);
    }

    void setActivity(PreferenceActivity parent) {
        mParent = parent;
    }

    @Override
    public boolean isPersistent() {
        // always return false so it is not saved as a shared preference
        return false;
    }

    public void setImage(Bitmap newImage) {
        mBitmap = newImage;

        if (mPreviewImg != null) {
            mPreviewImg.setImageBitmap(newImage);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The bound view must contain an ImageView with this id, since the result is cast and used
        // without a null check.
        mPreviewImg = (ImageView)view.findViewById(R.id.im_pref_current_img);
        if (mBitmap != null) {
            mPreviewImg.setImageBitmap(mBitmap);
        } else {
            mPreviewImg.setImageResource(R.drawable.ic_vcard_attach_menu_disable);
        }
    }

}
