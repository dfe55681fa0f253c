/*
 * Builds the property animations for action mode list rows: a check mask that fades and scales in,
 * an icon that slides sideways for SmallIcon rows, and text views that slide when action mode
 * starts or ends. BaseActionModeListAdapter.getView calls the per-row methods, and the item mode
 * picks the branch. Per-row animations last 100 ms and whole-list ones 150 ms, and all use the
 * adapter's shared decelerate interpolator. The only state is the two pixel offsets read from
 * resources at construction, and getMoveDistance exposes them per mode.
 */
package lenovo.app;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import lenovo.app.BaseActionModeListAdapter.ItemMode;

public class ActionModeListItemAnimationHelper {
	/**
	 * Lets a row view or its tag opt out of the whole-list animations by returning false; rows
	 * implementing neither are animated.
	 */
	public static interface ActionModeListItemInterface{
		public boolean isSupportAnimation();
	}
	/**
	 * Icon shift for SmallIcon rows and text shift for NoIcon rows, in pixels, read once from
	 * dimension resources.
	 */
	int mIconMoveOffset;
	int mTextMoveOffset;
	
	public ActionModeListItemAnimationHelper(Context context) {
		mIconMoveOffset = context.getResources().getDimensionPixelOffset(R.dimen.als_list_item_modeA_selected_offset);
        mTextMoveOffset = context.getResources().getDimensionPixelOffset(R.dimen.als_list_item_modeB_text_xoffset);
	}
	
	/**
	 * Fades and scales the mask from nothing to full size over 100 ms; the mask is made visible
	 * before starting so the animation can be seen.
	 */
	void noIconItemSelectedAnimation(View iconMaskView){
		AnimatorSet set = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(iconMaskView, View.ALPHA, new float[] {0.0f,1.0f});
        AnimatorSet.Builder builder = set.play(alpha);
        iconMaskView.setVisibility(View.VISIBLE);
        builder.with(ObjectAnimator.ofFloat(iconMaskView, View.SCALE_X, new float[]{0.0f,1.0f}));
        builder.with(ObjectAnimator.ofFloat(iconMaskView, View.SCALE_Y, new float[]{0.0f,1.0f}));
        
        set.setInterpolator(BaseActionModeListAdapter.DECELERATE_INTERPOLATOR);
		set.setDuration(100);
		set.start();
	}
	
    /**
     * Same mask entrance as noIconItemSelectedAnimation; for SmallIcon with a non-null icon view
     * it also slides the icon from 0 to mIconMoveOffset in the same set, while NormalIcon leaves
     * the icon still.
     */
    void startCheckAnimation(View iconMaskView, View iconView, ItemMode mode){
    	AnimatorSet set = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(iconMaskView, View.ALPHA, new float[] {0.0f,1.0f});
        AnimatorSet.Builder builder = set.play(alpha);
        iconMaskView.setVisibility(View.VISIBLE);
        builder.with(ObjectAnimator.ofFloat(iconMaskView, View.SCALE_X, new float[]{0.0f,1.0f}));
        builder.with(ObjectAnimator.ofFloat(iconMaskView, View.SCALE_Y, new float[]{0.0f,1.0f}));

        if(mode == ItemMode.SmallIcon){
        	if(iconView!=null){
        		iconView.setTranslationX(mIconMoveOffset);
        		builder.with(ObjectAnimator.ofFloat(iconView, View.TRANSLATION_X, new float[]{0.0f,mIconMoveOffset}));
        	}
        }
        set.setInterpolator(BaseActionModeListAdapter.DECELERATE_INTERPOLATOR);
		set.setDuration(100);
		set.start();
    }
    
    /**
     * Reverse of the SmallIcon selection: hides the mask at once and slides the icon back from
     * mIconMoveOffset to 0 over 100 ms.
     */
    void smallIconItemDeselectedAnimation(View iconMaskView, View iconView){
    	AnimatorSet set = new AnimatorSet();
        ObjectAnimator translation = ObjectAnimator.ofFloat(iconView, View.TRANSLATION_X, new float[] {mIconMoveOffset,0.0f});
        set.play(translation);
        iconMaskView.setVisibility(View.GONE);

        set.setInterpolator(BaseActionModeListAdapter.DECELERATE_INTERPOLATOR);
		set.setDuration(100);
		set.start();
    }

    /**
     * Throws NullPointerException for a null mask; IrregularIcon is animated like NormalIcon, so
     * only SmallIcon moves the icon.
     */
    public void itemSelectedAnimation(ItemMode mode, View iconMaskView,View iconView){
    	if(iconMaskView==null){
    		throw new NullPointerException("need add a mask view in you item layout");
    	}
    	
        switch(mode){
			case NoIcon:
				noIconItemSelectedAnimation(iconMaskView);
				break;
			case IrregularIcon:
			case NormalIcon:
				startCheckAnimation(iconMaskView, iconView, ItemMode.NormalIcon);
				break;
			case SmallIcon:
				startCheckAnimation(iconMaskView, iconView, ItemMode.SmallIcon);
				break;
        }
    }
    
    /**
     * Only SmallIcon rows animate on deselection; other modes return without animating after the
     * null check.
     */
    public void itemDeselectedAnimation(ItemMode mode, View iconMaskView,View iconView){
    	if(iconMaskView==null){
    		throw new NullPointerException("need add a mask view in you item layout");
    	}
    	switch(mode){
			case SmallIcon:
				smallIconItemDeselectedAnimation(iconMaskView,iconView);
				break;
        }
    }

	/**
	 * Only NoIcon lists with a non-null ListView animate; one AnimatorSet holds every attached
	 * child's mask entrance and text shifts, so all rows move together for 150 ms. Rows bound
	 * later get their offset from getView instead.
	 */
	public void startActionModeAnimation(ItemMode mode, ListView selectedView, final int maskViewId,
			final int... needMoveViewIds) {
		if (mode != ItemMode.NoIcon || selectedView == null) {
			return;
		}
		AnimatorSet set = new AnimatorSet();
		for (int i = 0; i < selectedView.getChildCount(); i++) {
			View itemView = selectedView.getChildAt(i);
			// A row is skipped if either its view or its tag opts out, so either one may carry the
			// interface.
			if (itemView instanceof ActionModeListItemInterface && !((ActionModeListItemInterface) itemView).isSupportAnimation())
				continue;
			Object tag = itemView.getTag();
			if (tag instanceof ActionModeListItemInterface && !((ActionModeListItemInterface) tag).isSupportAnimation())
				continue;
			// Rows lacking the mask id are left alone entirely, including their text views.
			View iconMaskView = itemView.findViewById(maskViewId);
			if (iconMaskView == null)
				continue;
			iconMaskView.setVisibility(View.VISIBLE);
			ObjectAnimator alpha = ObjectAnimator.ofFloat(iconMaskView, View.ALPHA, new float[] { 0.0f, 1.0f });
			AnimatorSet.Builder builder = set.play(alpha);
			builder.with(ObjectAnimator.ofFloat(iconMaskView, View.SCALE_X, new float[] { 0.0f, 1.0f }));
			builder.with(ObjectAnimator.ofFloat(iconMaskView, View.SCALE_Y, new float[] { 0.0f, 1.0f }));
			
			{
				for (int j = 0; j < needMoveViewIds.length; j++) {
					View textView = itemView.findViewById(needMoveViewIds[j]);
					if (textView == null || textView.getVisibility() != View.VISIBLE)
						continue;
					// Each text shift joins the row's alpha node, so it starts together with the
					// mask fade.
					builder.with(ObjectAnimator.ofFloat(textView, View.TRANSLATION_X, new float[] { 0.0f, mTextMoveOffset }));
				}
			}
		}
		set.setInterpolator(BaseActionModeListAdapter.DECELERATE_INTERPOLATOR);
		set.setDuration(150);
		set.start();
	}

    /**
     * Applies the same NoIcon and opt-out filters as startActionModeAnimation. Each shifted text
     * view jumps to translation 0, and a view TranslateAnimation then draws it sliding in from
     * mTextMoveOffset, so the result looks like a 150 ms slide back.
     */
    public void endActionModeAnimation(ItemMode mode, ListView selectedView,final int maskViewId,final int...needMoveViewIds){
    	if(mode!=ItemMode.NoIcon || selectedView == null){
    		return ;
    	}
    	
        // A single animation instance is shared by every moved view in the list.
        TranslateAnimation endAnimation = new TranslateAnimation(mTextMoveOffset, 0, 0, 0);
        endAnimation.setDuration(150);
        for(int i = 0; i< selectedView.getChildCount();i++){
			View itemView = selectedView.getChildAt(i);
			if(itemView instanceof ActionModeListItemInterface ){
				if(!((ActionModeListItemInterface)itemView).isSupportAnimation())
					continue;	
			}
			Object tag = itemView.getTag();
			if(tag instanceof ActionModeListItemInterface ){
				if(!((ActionModeListItemInterface)tag).isSupportAnimation())
					continue;	
			}
			
			View iconMaskView = itemView.findViewById(maskViewId);
			if(iconMaskView==null)
				continue;

			{
				for (int j = 0; j < needMoveViewIds.length; j++) {
					View textView = itemView.findViewById(needMoveViewIds[j]);
					if (textView == null || textView.getVisibility() != View.VISIBLE)
						continue;
		            // Resetting the property first means the view rests at 0 once the view
		            // animation, which only changes drawing, finishes.
		            textView.setTranslationX(0);
					textView.startAnimation(endAnimation);
				}
			}

        }
        
    }
    
    /**
     * For example, NoIcon returns mTextMoveOffset and SmallIcon returns mIconMoveOffset, while
     * NormalIcon and IrregularIcon fall through to 0.
     */
    public int getMoveDistance(ItemMode mode){
    	int moveDistance = 0;
    	switch(mode){
		case NoIcon:
			moveDistance = mTextMoveOffset;
			break;
		case SmallIcon:
			moveDistance = mIconMoveOffset;
			break;
        }
    	return moveDistance;
    }

}
