/*
 * An activity callback that adds one method to refresh update views.
 */
package com.lenovo.lenovoabout;

import com.lenovo.lenovoabout.ui.ActivityCallback;

public interface CheckUpdateUIHelper extends ActivityCallback {
	void refreshUpdateViews();
}
