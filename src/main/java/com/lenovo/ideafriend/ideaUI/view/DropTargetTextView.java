/*
 * A TextView that works as a drag-and-drop target and holds one integer position, kept in default
 * SharedPreferences under the key "mainlayout_tab_tag". The position is cached in mPosition and
 * loaded on first read through MainLayoutTabMethod.getLayoutPostion. When a new Integer position
 * arrives, MainLayoutTabMethod.setLayoutPosition folds it into the stored value, which is then
 * written back. Both calls also take mPositionTag, so setmTabSharedpreTagString must be called
 * before any position is read or written. onDragEnter swaps this view's position with the one
 * carried by the drag object.
 */
package com.lenovo.ideafriend.ideaUI.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lenovo.ideafriend.base.activity.MainLayoutTabMethod;

public class DropTargetTextView extends TextView implements DropTarget{

    /**
     * Public flag returned by isDropEnabled; in the shown code only onDrop changes it, setting it
     * back to true.
     */
    public boolean isDropEnabled = true;
    private SharedPreferences prefs;
    private String mTabSharedpreTag = "";
    /**
     * Cached position; -1 means not loaded yet, which makes both getPositionTag methods derive it
     * from the stored value on their first call.
     */
    private int mPosition = -1;
    /**
     * Passed as the second key to MainLayoutTabMethod on every read and write of the stored value;
     * it stays -1 until setmTabSharedpreTagString sets it.
     */
    private int mPositionTag = -1;

    public DropTargetTextView(Context context) {
        super(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public DropTargetTextView(Context context, AttributeSet attrs) { // xml
        super(context, attrs);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public DropTargetTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getmTabSharedpreTagString() {
        return mTabSharedpreTag;
    }

    public void setmTabSharedpreTagString(int postion) {
        mPositionTag = postion;
    }

    @Override
    public boolean isDropEnabled() {
        return isDropEnabled;
    }

    @Override
    public void onDrop(DragObject dragObject) {
        isDropEnabled = true;
        setPositionTag(dragObject.dragInfo);

        setVisibility(View.VISIBLE);
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
        // Swap positions: take the dragged position and hand back our own
        Object tmp = null;
        // The current position must be read first because the next call overwrites mPosition; it
        // is boxed to Integer so it can travel back on dragInfo.
        tmp = getPositionTag();
        setPositionTag(dragObject.dragInfo);
        dragObject.dragInfo = tmp;
    }

    @Override
    public void onDragOver(DragObject dragObject) {

    }

    @Override
    public void onDragExit(DragObject dragObject) {

    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        return false;
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        // These are coordinates relative to the parent view; no conversion into another coordinate
        // space is done.
        loc[0] = getLeft();
        loc[1] = getTop();
    }

    @Override
    public void setPositionTag(Object tag) {
        if (tag instanceof Integer) {
            // Non-Integer tags are ignored, and preferences are written only when the position
            // really changes, so a repeated drop of the same value stores nothing.
            if (mPosition != (Integer)tag) {
                mPosition = (Integer)tag;
                // Reads the combined stored value (0 if absent), has MainLayoutTabMethod merge
                // this view's position into it, then writes it back asynchronously with apply.
                int mValue = prefs.getInt("mainlayout_tab_tag", 0);
                mValue = MainLayoutTabMethod.setLayoutPosition(mValue,
                        mPosition, mPositionTag);
                SharedPreferences.Editor ed = prefs.edit();
                ed.putInt("mainlayout_tab_tag", mValue);
                ed.apply();
            }
        }
    }

    @Override
    public void setPositionTag(int tag) {
        // Updates only the cache; unlike the Object overload, nothing is written to preferences.
        mPosition = tag;

    }

    @Override
    public int getPositionTag() {
        if (mPosition == -1) {
            int value = prefs.getInt("mainlayout_tab_tag", 0);
            mPosition = MainLayoutTabMethod
                    .getLayoutPostion(value, mPositionTag);
        }
        return mPosition;
    }
    
    @Override
    public int getPositionTag(int value) {
        // Same lazy load as above, but the caller supplies the stored value, so preferences are
        // not read here.
        if (mPosition == -1) {
            mPosition = MainLayoutTabMethod
                    .getLayoutPostion(value, mPositionTag);
        }
        return mPosition;
    }
    
    @Override
    public void getHitRect(Rect outRect) {
        super.getHitRect(outRect);
    }
}
