/*
 * Callback that receives the Icon4FuncMap of the tapped ListItemMenu cell.
 */
package com.lenovo.ideafriend.ideaUI.view;

public interface OnQuickContactItemClickListener {
	void onQuickContactItemClick(Icon4FuncMap iconMap);
}
