package com.lenovo.ideafriend.ideaUI;

public class Icon4FuncMap {
	public String name;
	public int resId;
	public boolean show;
	
	/**
	 * @function	toString
	 * @desc		override object toString()
	 * @param		none
	 * @return		String
	 */
	public String toString() {
		// Example output: "name:call(42) show?=true".
		return "name:" + name + "(" + resId + ") show?=" + show;
	};
	
}
