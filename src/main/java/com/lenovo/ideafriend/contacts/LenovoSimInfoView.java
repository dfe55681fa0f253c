/*
 * Compound view that shows a SIM name next to a SIM icon. The constructor inflates its own layout,
 * adds it as a child and caches the two children. The text setters forward to the name view while
 * SHOW_LENOVO_TYPE is set. Background drawables set on this view go into the icon image. Text
 * size, padding and gravity calls are accepted but ignored.
 */
package com.lenovo.ideafriend.contacts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

public class LenovoSimInfoView extends RelativeLayout {

    /**
     * Fixed true, so every guarded text setter reaches the name view.
     */
    static final boolean SHOW_LENOVO_TYPE = true;
    private ImageView mSimIcon;
    private TextView mSimName;

    public LenovoSimInfoView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the SIM info layout into this view.
     * @param context The activity context.
     * @param attrs Attributes for the view.
     */
    public LenovoSimInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View root = layoutInflater.inflate(R.layout.lenovo_sim_info_view, null);
        addView(root);
        // Called directly because the layout is added in code, and the children can only be found
        // after addView.
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        mSimName = (TextView)findViewById(R.id.sim_name);
        mSimIcon = (ImageView)findViewById(R.id.sim_icon);
    }

    public void setText(CharSequence text) {
        if (SHOW_LENOVO_TYPE) {
            mSimName.setText(text);
        }
    }
    
    public final void setText(int resid) {
        if (SHOW_LENOVO_TYPE) {
            mSimName.setText(resid);
        }
    }
    
    /**
     * Puts the drawable into the icon instead of the layout's own background. Before the children
     * are cached there is no icon, so the drawable is dropped.
     */
    public void setBackgroundDrawable(Drawable background) {
        if (mSimIcon == null) {
            return;
        }
        mSimIcon.setImageDrawable(background);
    }
    
    public void setTextColor(ColorStateList colors) {
        if (SHOW_LENOVO_TYPE) {
            mSimName.setTextColor(colors);
        }
    }
    
    public void setTextSize(float size) {
    }
    
    /**
     * Ignores padding, so callers' setPadding calls leave the inner layout unchanged.
     */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    public void setGravity(int gravity) {
    }
    
    public void setSingleLine(boolean singleLine) {
        if (SHOW_LENOVO_TYPE) {
            mSimName.setSingleLine(singleLine);
        }
    }
    
    public void setEllipsize(TextUtils.TruncateAt where) {
        if (SHOW_LENOVO_TYPE) {
            mSimName.setEllipsize(where);
        }
    }
    
    public void setMaxWidth(int maxpixels) {
        if (SHOW_LENOVO_TYPE) {
            mSimName.setMaxWidth(maxpixels);
        }
    }
    
}
