/*
 * Shared state that the action bar animator listeners read and reset.
 */
package lenovo.app;

import android.animation.Animator;
import android.view.View;

public class ActionBarAnimator {

    Animator mCurrentShowAnim;
    View mContainerView;
    View mOverlayLayout;
}
