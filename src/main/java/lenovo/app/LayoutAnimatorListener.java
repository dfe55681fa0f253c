/*
 * When the animation ends, clears the current show animation and asks the container view for a new
 * layout pass; actionBarAnimator must be set first.
 */
package lenovo.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class LayoutAnimatorListener extends AnimatorListenerAdapter {
	    ActionBarAnimator actionBarAnimator;

	    @Override
	    public void onAnimationEnd(Animator animation) {
	    	actionBarAnimator.mCurrentShowAnim = null;
	    	actionBarAnimator.mContainerView.requestLayout();
	    }
	}
