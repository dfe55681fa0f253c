/*
 * Groups display data for one item, meaning text, an icon as a drawable or resource ids, a
 * callback and an update flag, all public and unset by default.
 */
package com.lenovo.ideafriend.ideaUI;

import android.graphics.drawable.Drawable;

public class ItemViewRes {
	public String   description = null;
	public String	title = null;
	public Drawable icon = null;
	public ItemCallback itemcallback = null;
	public int	    titleId = 0;
	public int		iconId	= 0;
	public boolean	update = false;
}
