package com.lenovo.ideafriend.ideaUI.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Launcher-style layer whose children can be reordered by dragging (the main layout's bottom
 * tabs). A long press (onLongClick) lifts the view: it is hidden, a copy of it (getDragView)
 * follows the finger, each drop target the finger enters swaps its slot with the dragged one
 * (onDragEnter), and on release the dragged view takes the slot it ended with (onDrop). The
 * subclass measures and lays out the children and the drag view.
 */
public abstract class DragLayer extends ViewGroup {

    private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
    private final DragObject mDragObject = new DragObject();
    private final Rect mHitRect = new Rect();

    private DropTarget mDragSource;
    private DropTarget mLastTarget;
    private ImageView mDragView;
    private float mLastMotionX;

    public DragLayer(Context context) {
        super(context);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addDropTarget(DropTarget target) {
        // A target added twice is still kept, and hit-tested, only once.
        if (!mDropTargets.contains(target)) {
            mDropTargets.add(target);
        }
    }

    public void removeDropTarget(DropTarget target) {
        mDropTargets.remove(target);
    }

    /** The copy of the dragged view while a drag runs, else null. */
    public View getDragView() {
        return mDragView;
    }

    public boolean isDragging() {
        return mDragSource != null;
    }

    /** Starts dragging v if it is one of this layer's drop targets; true when a drag started. */
    public boolean onLongClick(View v) {
        // Only one drag runs at a time, and only registered targets whose drop is enabled can be
        // lifted.
        if (mDragSource != null || !(v instanceof DropTarget) || !mDropTargets.contains(v)
                || !((DropTarget) v).isDropEnabled()) {
            return false;
        }
        mDragSource = (DropTarget) v;
        mLastTarget = null;
        // The dragged view's slot goes into dragInfo; each target entered swaps its own slot with
        // it.
        mDragObject.dragInfo = mDragSource.getPositionTag();

        mDragView = new ImageView(getContext());
        // A view not yet laid out has size 0, which createBitmap rejects, so its drag view stays
        // empty.
        if (v.getWidth() > 0 && v.getHeight() > 0) {
            Bitmap copy = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(copy));
            mDragView.setImageBitmap(copy);
        }
        mDragView.setAlpha(0.8f);
        // Only x is followed; the copy moves horizontally, over the row of tabs.
        mDragView.setTranslationX(v.getLeft());
        addView(mDragView);
        // INVISIBLE rather than GONE, so the view keeps its slot in the layout while its copy
        // moves.
        v.setVisibility(View.INVISIBLE);
        // Movement is measured from the view's centre. With left 100 and width 80 this is 140, so
        // a first move at x = 150 shifts the copy by 10 px.
        mLastMotionX = v.getLeft() + v.getWidth() / 2f;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a drag runs, the layer takes every touch away from its children.
        return mDragSource != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragSource == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            onDragMove(ev.getX(), ev.getY());
            break;
        case MotionEvent.ACTION_UP:
            // The last position is handled before the drop, so a release over a new target still
            // enters it.
            onDragMove(ev.getX(), ev.getY());
            endDrag();
            break;
        case MotionEvent.ACTION_CANCEL:
            endDrag();
            break;
        default:
            break;
        }
        return true;
    }

    private void onDragMove(float x, float y) {
        if (mDragView != null) {
            mDragView.setTranslationX(mDragView.getTranslationX() + x - mLastMotionX);
        }
        mLastMotionX = x;
        DropTarget target = findDropTarget((int) x, (int) y);
        // Exit and enter happen only when the target changes; staying over the same target only
        // calls onDragOver.
        if (target != mLastTarget) {
            if (mLastTarget != null) {
                mLastTarget.onDragExit(mDragObject);
            }
            if (target != null) {
                target.onDragEnter(mDragObject);
                // After a target swaps slots, the subclass lays the children out again in their
                // new order.
                requestLayout();
            }
            mLastTarget = target;
        } else if (target != null) {
            target.onDragOver(mDragObject);
        }
    }

    private void endDrag() {
        DropTarget source = mDragSource;
        // Cleared first, so isDragging is already false during the exit and drop callbacks below.
        mDragSource = null;
        if (mLastTarget != null) {
            mLastTarget.onDragExit(mDragObject);
            mLastTarget = null;
        }
        if (mDragView != null) {
            removeView(mDragView);
            mDragView = null;
        }
        // The drop always goes to the source, whose dragInfo now holds the slot it ended with.
        source.onDrop(mDragObject);
        requestLayout();
    }

    /** The enabled drop target under (x, y), the dragged one left out. */
    private DropTarget findDropTarget(int x, int y) {
        for (DropTarget target : mDropTargets) {
            // Targets are tried in the order they were added; where hit rects overlap, the first
            // one wins.
            if (target == mDragSource || !target.isDropEnabled()) {
                continue;
            }
            // The rect has to be in this layer's coordinates, since x and y come from this layer's
            // touch events.
            target.getHitRect(mHitRect);
            if (mHitRect.contains(x, y)) {
                return target;
            }
        }
        return null;
    }
}
