/*
 * On each animation frame, invalidates the parent of the shared container view so it redraws;
 * actionBarAnimator must be set before the animation runs.
 */
package lenovo.app;

import android.animation.ValueAnimator;
import android.view.View;

class ContainerInvalidateListener implements ValueAnimator.AnimatorUpdateListener {
		 
		ActionBarAnimator actionBarAnimator;
	    
	    @Override
	    public void onAnimationUpdate(ValueAnimator animation) {
	        ((View) actionBarAnimator.mContainerView.getParent()).invalidate();
	    }
	}
