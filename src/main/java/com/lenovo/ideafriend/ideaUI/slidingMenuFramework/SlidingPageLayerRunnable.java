/*
 * Switches both sliding groups of slidingPage to hardware layers when run; slidingPage must be
 * assigned first.
 */
package com.lenovo.ideafriend.ideaUI.slidingMenuFramework;

import android.view.View;

class SlidingPageLayerRunnable implements Runnable{

	SlidingPage slidingPage;

	@Override
	public void run() {
		slidingPage.mRightViewGroup.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		slidingPage.mLeftViewGroup.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}
}
