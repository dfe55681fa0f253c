/*
 * Defines the callback that ItemClickListener calls with the Icon4FuncMap tag of a clicked menu
 * view.
 */
package com.lenovo.ideafriend.ideaUI;

public interface OnQuickContactItemClickListener{
     public void onQuickContactItemClick(Icon4FuncMap temp);
}
