/*
 * Builds a horizontally scrolling popup menu of text items separated by divider images, shown at
 * window coordinates next to an anchor view. Items are added with addMenu, each tagged with its
 * integer id; setMenuEnabled changes an item's text state and records disabled ids in a set.
 * showAsAttach measures the content, picks a position and background from the alignment and the
 * optional display rect, and installs the touch interceptor. On a press, the interceptor finds the
 * item under the finger by its tag, skips disabled ids, notifies the listener and dismisses the
 * popup. clearMenu resets both the views and the disabled set.
 */
package com.lenovo.ideafriend.mms.lenovo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.ideafriend.IdeafriendAdapterEx;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.theme.Theme_Utils;

import java.util.HashSet;

public class HorizontalPopupMenu {
    private static final int HORIZONTAL_PADDING = 50;
    private static final String TAG = "HorizontalPopupMenu";
    private Context mContext;
    /**
     * Holds menu items and dividers alternately; items carry an Integer tag with their id, while
     * dividers have no tag.
     */
    private LinearLayout mContextView;
    /**
     * Ids whose presses the interceptor ignores; setMenuEnabled keeps this set in step, and
     * clearMenu empties it.
     */
    private HashSet<Integer> mDisabledItem = new HashSet<>();
    /**
     * Stays null until setDisplayRect is called; while null, showAsAttach places the popup at the
     * anchor's top edge.
     */
    private Rect mDisplayRect;
    private LayoutInflater mInflater;
    private MenuItemClickListener mMenuItemClickListener;
    private PopupTouchInterceptor mPopupTouchInterceptor;
    private PopupWindow mPopupWindow;
    private HorizontalScrollView mScrollView;

    public interface MenuItemClickListener {
        void onMenuItemClick(int menuId);
    }

    public HorizontalPopupMenu(Context context) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mPopupWindow = new PopupWindow(this.mContext);
        this.mScrollView = new HorizontalScrollView(this.mContext);
        // Initial background only; showAsAttach replaces it on every show to match the chosen
        // placement.
        this.mScrollView.setBackgroundResource(R.drawable.popup_left_top);
        this.mContextView = new LinearLayout(this.mContext);
        this.mContextView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.mScrollView.addView(this.mContextView, layoutParams);
        this.mPopupWindow.setContentView(this.mScrollView);
        this.mPopupWindow.setBackgroundDrawable(null);
        this.mPopupTouchInterceptor = new PopupTouchInterceptor();
    }

    public void addMenu(int id, String name) {
        // A null or empty name adds nothing, not even a divider, so the child layout stays
        // unchanged.
        if (name == null || name.length() == 0) {
            return;
        }
        int childCount = this.mContextView.getChildCount();
        // A divider goes before every item except the first, giving item, divider, item and so on.
        if (childCount > 0) {
            ImageView imageView = new ImageView(this.mContext);
            imageView.setImageResource(R.drawable.common_contacts_divider);
            this.mContextView.addView(imageView);
        }
        LinearLayout menuItem = (LinearLayout) this.mInflater.inflate(R.layout.popup_menu_item, this.mContextView, false);
        // This tag is the only link between a view and its id; setMenuEnabled and getTouchedMenuId
        // both read it back.
        menuItem.setTag(Integer.valueOf(id));
        TextView textView = (TextView) menuItem.findViewById(R.id.menu_text);
        textView.setText(name);
        // Weight 1 on every item shares any extra width equally among them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        this.mContextView.addView(menuItem, layoutParams);
    }

    /**
     * Same layout as the string overload, but with no empty check, and the themed text color is
     * applied when theming is on.
     */
    public void addMenu(int id, int resId) {
        int childCount = this.mContextView.getChildCount();
        if (childCount > 0) {
            ImageView imageView = new ImageView(this.mContext);
            imageView.setImageResource(R.drawable.common_contacts_divider);
            this.mContextView.addView(imageView);
        }
        LinearLayout menuItem = (LinearLayout) this.mInflater.inflate(R.layout.popup_menu_item, this.mContextView, false);
        menuItem.setTag(Integer.valueOf(id));
        TextView textView = (TextView) menuItem.findViewById(R.id.menu_text);
        textView.setText(resId);
        if (IdeafriendAdapterEx.THEME_SUPPORT) {
            Theme_Utils.setTextColorStateList(textView, R.color.pop_up_menu_color, "ideafriend_color");
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        this.mContextView.addView(menuItem, layoutParams);
    }

    /**
     * Scans the children for the first view whose tag equals menuId; dividers are skipped because
     * their tag is null, and an unknown id changes nothing. With duplicate ids, only the first
     * match is updated.
     */
    public void setMenuEnabled(int menuId, boolean enabled) {
        int childCount = this.mContextView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = this.mContextView.getChildAt(i);
            Object tag = view.getTag();
            if (tag != null && (tag instanceof Integer) && ((Integer) tag).intValue() == menuId) {
                View textView = ((LinearLayout) view).findViewById(R.id.menu_text);
                textView.setEnabled(enabled);
                // The text view state only affects appearance; the disabled set is what actually
                // blocks presses in the interceptor.
                if (enabled) {
                    this.mDisabledItem.remove(Integer.valueOf(menuId));
                    return;
                } else {
                    this.mDisabledItem.add(Integer.valueOf(menuId));
                    return;
                }
            }
        }
    }

    public void clearMenu() {
        this.mDisabledItem.clear();
        this.mContextView.removeAllViews();
    }

    /**
     * Expected in window coordinates, the same space as the anchor position that showAsAttach
     * reads with getLocationInWindow.
     */
    public void setDisplayRect(int left, int top, int right, int bottom) {
        this.mDisplayRect = new Rect(left, top, right, bottom);
    }

    public void showAsAttach(View anchor, boolean alignLeft) {
        int x;
        int y;
        int drawable;
        // If the popup is already showing, it returns without moving it, even when the anchor or
        // alignment differ.
        if (this.mPopupWindow.isShowing()) {
            return;
        }
        // Both specs are UNSPECIFIED, so the -2 size is ignored and the content is measured at its
        // natural size; the width and height drive the placement below.
        this.mScrollView.measure(View.MeasureSpec.makeMeasureSpec(-2, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(-2, View.MeasureSpec.UNSPECIFIED));
        int width = this.mScrollView.getMeasuredWidth();
        int height = this.mScrollView.getMeasuredHeight();
        int[] pos = new int[2];
        anchor.getLocationInWindow(pos);
        int left = pos[0];
        int top = pos[1];
        int right = left + anchor.getWidth();
        int bottom = top + anchor.getHeight();
        // Left-aligned starts HORIZONTAL_PADDING px in from the anchor's left edge; right-aligned
        // ends HORIZONTAL_PADDING px in from its right edge.
        if (!alignLeft) {
            drawable = R.drawable.popup_right_top;
            x = right - width - HORIZONTAL_PADDING;
        } else {
            drawable = R.drawable.popup_left_top;
            x = left + HORIZONTAL_PADDING;
        }
        // Show above the anchor when there is room, otherwise below it, clamped to the display rect
        if (this.mDisplayRect != null) {
            // Example: with anchor top 400, bottom 460, height 120 and display top 0, the popup
            // goes above at y 280 with a down background. With anchor top 50, bottom 100 and
            // display bottom 800, it goes below at y 100. If neither fits, it is pinned so its
            // bottom edge meets the display bottom.
            if (top - height >= this.mDisplayRect.top) {
                y = top - height;
                drawable = alignLeft ? R.drawable.popup_left_down : R.drawable.popup_right_down;
            } else if (bottom + height <= this.mDisplayRect.bottom) {
                y = bottom;
            } else {
                y = this.mDisplayRect.bottom - height;
            }
        } else {
            // Without a display rect, the popup's top lines up with the anchor's top, so it
            // overlaps the anchor.
            y = top;
        }
        if (IdeafriendAdapterEx.THEME_SUPPORT) {
            Drawable themedBackground = null;
            switch (drawable) {
                case R.drawable.popup_left_down:
                    themedBackground = Theme_Utils.getDrawableByName("popup_left_down", R.drawable.popup_left_down);
                    break;
                case R.drawable.popup_left_top:
                    themedBackground = Theme_Utils.getDrawableByName("popup_left_top", R.drawable.popup_left_top);
                    break;
                case R.drawable.popup_right_down:
                    themedBackground = Theme_Utils.getDrawableByName("popup_right_down", R.drawable.popup_right_down);
                    break;
                case R.drawable.popup_right_top:
                    themedBackground = Theme_Utils.getDrawableByName("popup_right_top", R.drawable.popup_right_top);
                    break;
            }
            // A themed drawable found by name wins; otherwise the plain resource for the same
            // placement is used.
            if (themedBackground != null) {
                this.mScrollView.setBackgroundDrawable(themedBackground);
            } else {
                this.mScrollView.setBackgroundResource(drawable);
            }
        } else {
            this.mScrollView.setBackgroundResource(drawable);
        }
        // The listener is set on the inner layout, so event coordinates are in that layout's
        // space, the same space as the child hit rects that getTouchedMenuId tests.
        this.mContextView.setOnTouchListener(this.mPopupTouchInterceptor);
        this.mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // NO_GRAVITY places the popup at absolute window coordinates, matching the
        // getLocationInWindow values.
        this.mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void dissmiss() {
        // Clears any window-level interceptor first; the item listener on the content view stays
        // in place for the next show.
        this.mPopupWindow.setTouchInterceptor(null);
        this.mPopupWindow.dismiss();
    }

    public void setMenuItemClickListener(MenuItemClickListener listener) {
        this.mMenuItemClickListener = listener;
    }

    private void notifyMenuItemClick(int menuId) {
        // With no listener set, the click is silently dropped.
        if (this.mMenuItemClickListener != null) {
            this.mMenuItemClickListener.onMenuItemClick(menuId);
        }
    }

    /**
     * Returns -1 when the point lies outside every child, or on a divider, whose tag is null. Only
     * the first child containing the point is considered.
     */
    private int getTouchedMenuId(int x, int y) {
        int result = -1;
        int menuCount = this.mContextView.getChildCount();
        Rect menuRect = new Rect();
        for (int i = 0; i < menuCount; i++) {
            View menuItem = this.mContextView.getChildAt(i);
            menuItem.getHitRect(menuRect);
            if (menuRect.contains(x, y)) {
                Object tag = menuItem.getTag();
                if (tag != null) {
                    result = ((Integer) tag).intValue();
                    return result;
                }
                return result;
            }
        }
        return result;
    }

    /**
     * Always returns false, so the touch still reaches the views underneath after any click is
     * handled.
     */
    private class PopupTouchInterceptor implements View.OnTouchListener {
        @Override // android.view.View.OnTouchListener
        public boolean onTouch(View v, MotionEvent event) {
            // Items fire on press, not release. With no listener set, touches are ignored
            // entirely.
            if (event.getAction() == MotionEvent.ACTION_DOWN && HorizontalPopupMenu.this.mPopupWindow.isShowing() && HorizontalPopupMenu.this.mMenuItemClickListener != null) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                int touchMenuId = HorizontalPopupMenu.this.getTouchedMenuId(x, y);
                // Because -1 marks no hit, an item added with id -1 can never be clicked.
                if (touchMenuId != -1 && !HorizontalPopupMenu.this.mDisabledItem.contains(Integer.valueOf(touchMenuId))) {
                    HorizontalPopupMenu.this.notifyMenuItemClick(touchMenuId);
                    // The popup closes only after a valid, enabled item fires; presses on
                    // dividers, empty space or disabled items leave it open.
                    HorizontalPopupMenu.this.mPopupWindow.dismiss();
                }
            }
            return false;
        }
    }
}
