/*
 * Plain holder that pairs a name and a resource id with a show flag and an optional display
 * string; each constructor fills the fields it doesn't take with false or null.
 */
package com.lenovo.ideafriend.ideaUI.view;

public class Icon4FuncMap {

	public String name;
	public int resId;
	public boolean show;
	public String mDisplayString;
	
	public Icon4FuncMap (String name, int resId) {
		this.name = name;
		this.resId = resId;
		this.show = false;
		this.mDisplayString = null;
	}
	
	public Icon4FuncMap (String name, int resId, boolean show) {
		this.name = name;
		this.resId = resId;
		this.show = show;
		this.mDisplayString = null;
	}

	public Icon4FuncMap (String name, int resId, String disPlayString) {
		this.name = name;
		this.resId = resId;
		this.show = false;
		this.mDisplayString = disPlayString;
	}
	
	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	@Override
	public String toString() {
		// mDisplayString is left out of this text.
		return "name:" + name + "(" + resId + ") show?="+show;
	}
}
