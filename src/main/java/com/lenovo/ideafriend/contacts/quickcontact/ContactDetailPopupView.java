package com.lenovo.ideafriend.contacts.quickcontact;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lenovo.ideafriend.ideaUI.view.Icon4FuncMap;
import com.lenovo.ideafriend.ideaUI.view.OnQuickContactItemClickListener;

import java.util.List;

/**
 * The quick-contact popup of a badge: one row with an icon for each shown item (call, sms,
 * email, ...). A tap on an icon closes the popup and hands the item to the click callback.
 */
public class ContactDetailPopupView extends PopupWindow {

    private final Context mContext;
    private final LinearLayout mItemsView;
    private OnQuickContactItemClickListener mItemClickCallBack;

    /**
     * @param items the items; only those with show set get an icon
     * @param itemPadding padding around each icon in pixels
     * @param backgroundResId the popup's background (up or down arrow), 0 for none
     * @param width the popup's width, 0 for wrap content
     * @param height the popup's height, 0 for wrap content
     * @param animationStyle the window animation, 0 for the default one
     */
    public ContactDetailPopupView(Context context, List<Icon4FuncMap> items, int itemPadding,
            int backgroundResId, int width, int height, int animationStyle) {
        super(context);
        mContext = context;
        mItemsView = new LinearLayout(context);
        mItemsView.setOrientation(LinearLayout.HORIZONTAL);
        mItemsView.setGravity(Gravity.CENTER_VERTICAL);
        if (backgroundResId != 0) {
            mItemsView.setBackgroundResource(backgroundResId);
        }
        for (Icon4FuncMap item : items) {
            // Null items and items not to be shown are skipped, so the row may end up empty.
            if (item != null && item.isShow()) {
                mItemsView.addView(createItemView(item, itemPadding));
            }
        }
        setContentView(mItemsView);
        // A width or height of 0 means wrap content; any other value is used as given.
        setWidth(width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : width);
        setHeight(height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height);
        if (animationStyle != 0) {
            setAnimationStyle(animationStyle);
        }
        // Touching outside closes the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        // The window needs a background for outside touches to dismiss it. A fully transparent one
        // leaves the look unchanged.
        setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));
    }

    private View createItemView(Icon4FuncMap item, int padding) {
        ImageView icon = new ImageView(mContext);
        icon.setImageResource(item.resId);
        icon.setPadding(padding, padding, padding, padding);
        // The tag carries the item to the click handler, which reads it back from the tapped view.
        icon.setTag(item);
        if (item.mDisplayString != null) {
            icon.setContentDescription(item.mDisplayString);
        }
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the callback runs, and it closes even when no callback
                // is set.
                dismiss();
                if (mItemClickCallBack != null) {
                    mItemClickCallBack.onQuickContactItemClick((Icon4FuncMap) v.getTag());
                }
            }
        });
        return icon;
    }

    public void setItemClickCallBack(OnQuickContactItemClickListener callBack) {
        mItemClickCallBack = callBack;
    }
}
