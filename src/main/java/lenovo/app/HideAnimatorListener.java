/*
 * When a hide animation ends, sets the container view to GONE, clears the current show animation
 * and, if an overlay exists, asks it to reapply window insets; actionBarAnimator must be set
 * first.
 */
package lenovo.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideAnimatorListener extends AnimatorListenerAdapter {
		ActionBarAnimator actionBarAnimator;
		
	    @Override
	    public void onAnimationEnd(Animator animation) {
	    	actionBarAnimator.mContainerView.setVisibility(View.GONE);
	    	actionBarAnimator.mCurrentShowAnim = null;
	        if (actionBarAnimator.mOverlayLayout != null) {
	            actionBarAnimator.mOverlayLayout.requestApplyInsets();
	        }
	    }
	}
