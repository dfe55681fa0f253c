/*
 * Forwards a view click to the quick-contact listener of the owning ListItemMenu, passing the
 * Icon4FuncMap stored as the view's tag; when no listener is set the click is ignored.
 */
package com.lenovo.ideafriend.ideaUI;

import android.view.View;

class ItemClickListener implements View.OnClickListener{
	@Override
	public void onClick(View v) {
		if(listItemMenu.mOnQuickContactItemClickListener != null){
                 // The cast throws ClassCastException if the clicked view's tag is not an
                 // Icon4FuncMap, while a null tag is passed on as null.
                 Icon4FuncMap icon4FunMap = (Icon4FuncMap)v.getTag();
      			listItemMenu.mOnQuickContactItemClickListener.onQuickContactItemClick(icon4FunMap);
		}
	}

	public ListItemMenu listItemMenu;
	
	public ItemClickListener(ListItemMenu listMenu) {
		super();
		listItemMenu = listMenu;
	}
}
