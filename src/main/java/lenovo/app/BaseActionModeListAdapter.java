/*
 * Binds action mode list rows from ActionModeListItemEntry state and switches each row between a
 * selection look and a plain look. The item mode picks how selection is shown: a check mask over a
 * normal icon, a mask plus a sideways shift for small icons, or ic_select/ic_deselected images
 * plus shifted text for rows without icons. When mAinm is set, entries flagged animable play one
 * animation through the helper and then lose the flag, so rebinding a recycled row only applies
 * the resting state. When mAinm is clear, every bound row is unchecked and reset.
 */
package lenovo.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

public class BaseActionModeListAdapter extends ArrayAdapter<ActionModeListItemEntry> {
    /**
     * View ids looked up in each row; 0 means no icon view or no mask, and a missing mask makes
     * getView throw.
     */
    int mIconViewId;
    int mIconMaskViewId;
    /**
     * Resting translation that getView gives moved views in NoIcon mode and the icon in SmallIcon
     * mode; the helper animates to its own offsets, which getMoveDistance reports.
     */
    int mMoveOffset;
    /**
     * Ids of the views shifted by mMoveOffset in NoIcon mode; the array must be non-null before a
     * NoIcon row is bound.
     */
    int[] mNeedMoveViewId;
    /**
     * Selection mode switch: true shows the selection look, and false resets rows and unchecks
     * their entries.
     */
    boolean mAinm;
    ItemMode mItemMode;
    /**
     * Must be set before an animable entry is bound while mAinm is true.
     */
    ActionModeListItemAnimationHelper mAnimationHelper;
    /**
     * Calls super with resource 0; views must come from the passed-in view.
     */
    protected BaseActionModeListAdapter(Context context) {
		super(context, 0);
	}

    /**
     * Shared with ActionModeListItemAnimationHelper; a factor of 1.5 makes the slowdown stronger
     * than the default factor of 1.
     */
    static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator(1.5f);
    
    /**
     * Expects a non-null recycled row in view, since no row is inflated here; the same view is
     * returned after updating.
     */
    @Override
    public View getView(int pos, View view, ViewGroup parent) {
    	ActionModeListItemEntry entry = getItem(pos);
        View iconView = mIconViewId == 0 ? null : view.findViewById(mIconViewId);
        View iconMaskView = mIconMaskViewId == 0 ? null : view.findViewById(mIconMaskViewId);
        if(iconMaskView==null){
    		throw new NullPointerException("need add a mask view in you item layout");
    	}
        boolean isChecked = entry.isChecked();
        switch(mItemMode){
        	case NormalIcon:
        	case IrregularIcon:
        		// For normal and irregular icons, a pending change is animated once and then the
        		// mask is forced to match isChecked, so a deselection still hides the mask even
        		// though these modes have no deselect animation.
        		if(mAinm){
        			
                	// The selector background is added only in selection mode and removed when
                	// leaving it.
                	if(view.getBackground()==null){
                    	view.setBackgroundResource(R.drawable.list_selector_background);
                    }
                    if(entry.isAnimable()){
                    	 if (isChecked) {
 	                    	mAnimationHelper.itemSelectedAnimation(mItemMode, iconMaskView, iconView);
 	                    } else {
 	                    	mAnimationHelper.itemDeselectedAnimation(mItemMode, iconMaskView, iconView);
 	                    } 
                    	// Clearing the flag keeps a later rebind of this row from replaying the
                    	// animation.
                    	entry.setAnimable(false);
                    }
                    if(isChecked){
	                    iconMaskView.setVisibility(View.VISIBLE);
                    }else{
                    	iconMaskView.setVisibility(View.GONE);
                    }
        		}else{
        			if(view.getBackground()!=null){
        				view.setBackground(null);
                    }
        			// Leaving selection mode clears the check on the entry itself, so the old
        			// check does not come back when selection mode resumes.
        			entry.setChecked(false);
        			iconMaskView.setVisibility(View.GONE);
        		}
        		break;
        	case NoIcon:
        		// In NoIcon mode only a pending check animates; a pending uncheck just clears the
        		// flag and shows ic_deselected.
        		if(mAinm){
        			if(entry.isAnimable()){
	        			 if (isChecked) {
		                    	mAnimationHelper.itemSelectedAnimation(mItemMode, iconMaskView, null);
		                    } 
	                    	entry.setAnimable(false);
        			}
        			for (int i = 0; i < mNeedMoveViewId.length; i++) {
        				View needMoveView = view.findViewById(mNeedMoveViewId[i]);
        				if(needMoveView==null)
        					continue;
        				// Only views still at 0 are shifted, so views already moved, for example
        				// by startActionModeAnimation, keep their place.
        				if(needMoveView.getTranslationX()==0){
        					needMoveView.setTranslationX(mMoveOffset);
        				}
					}
                	if(view.getBackground()==null){
                		view.setBackgroundResource(R.drawable.list_selector_background);
                    }
                    // In NoIcon selection mode the mask stays visible on every row, and its image
                    // shows the checked state.
                    iconMaskView.setVisibility(View.VISIBLE);
                    if(entry.isChecked()){
                    	if(iconMaskView instanceof ImageView){
                    		((ImageView)iconMaskView).setImageResource(R.drawable.ic_select);
                    	}else{
                    		iconMaskView.setBackgroundResource(R.drawable.ic_select);
                    	}
                    }else{
                    	if(iconMaskView instanceof ImageView){
                    		((ImageView)iconMaskView).setImageResource(R.drawable.ic_deselected);
                    	}else{
                    		iconMaskView.setBackgroundResource(R.drawable.ic_deselected);
                    	}
                    }
        		}else {
        			for (int i = 0; i < mNeedMoveViewId.length; i++) {
        				View needMoveView = view.findViewById(mNeedMoveViewId[i]);
        				if(needMoveView==null)
        					continue;
        				if(needMoveView.getTranslationX()!=0){
        					needMoveView.setTranslationX(0);
        				}
					}
        			if(view.getBackground()!=null){
        				view.setBackground(null);
                    }
        			entry.setChecked(false);
        			iconMaskView.setVisibility(View.GONE);
				}
        		break;
        	case SmallIcon:
        		// For SmallIcon, a non-animable row snaps the icon to mMoveOffset when checked or
        		// to 0 when not, while an animable row plays the slide instead; iconView must
        		// exist because it is used directly.
        		if(mAinm){
        			if(!entry.isAnimable()){
        				if(isChecked){
        					if(iconView.getTranslationX()==0){
        						iconView.setTranslationX(mMoveOffset);
        					}
        				}else{
        					if(iconView.getTranslationX()!=0){
        						iconView.setTranslationX(0);
        					}
        				}
        			}else{
        				if(isChecked){
		                	mAnimationHelper.itemSelectedAnimation(mItemMode, iconMaskView, iconView);
		                } else{
		                	mAnimationHelper.itemDeselectedAnimation(mItemMode, iconMaskView, iconView);
		                }
	                	entry.setAnimable(false);
        			}
        			if(view.getBackground()==null){
	                	view.setBackgroundResource(R.drawable.list_selector_background);
	                }
	                if(isChecked){
	                    	iconMaskView.setVisibility(View.VISIBLE);
	                }else{
	                	iconMaskView.setVisibility(View.GONE);
	                }
        		}else{
        			// Only an icon sitting exactly at mMoveOffset is reset; any other value, such
        			// as one reached mid-animation, is left as it is.
        			if(iconView.getTranslationX()==mMoveOffset){
        				iconView.setTranslationX(0);
        			}
        			if(view.getBackground()!=null){
        				view.setBackground(null);
                    }
	        		entry.setChecked(false);
	        		iconMaskView.setVisibility(View.GONE);
        		}
                break;
        	default:
        		break;
        }
        return view;    	
    	
    }
    
    /**
     * Chooses how getView and the helper show selection; IrregularIcon is handled exactly like
     * NormalIcon in both.
     */
    public enum ItemMode {
        NoIcon,
        SmallIcon,
        NormalIcon,
        IrregularIcon,
    }
}
