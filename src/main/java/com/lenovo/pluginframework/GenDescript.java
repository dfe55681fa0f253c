/*
 * Holds three integer ids for an icon, a subtitle and a description, all starting at zero; only
 * this class, its subclasses and its package can set them, while anyone can read them.
 */
package com.lenovo.pluginframework;

public class GenDescript {
    private int iconResId;
	private int subTitleId;
	private int descriptionId;
	public GenDescript(){
		iconResId = 0;
		subTitleId = 0;
		descriptionId = 0;
	}
	
	protected void setIconResId(int resId){
		iconResId = resId;
	}

	protected void setSubTitleId(int resId){
		subTitleId = resId;
	}
	protected void setDescriptionId(int resId){
		descriptionId = resId;
	}

	public int getIconResId(){
		return iconResId;
	}

	public int getSubTitleId(){
		return subTitleId;
	}
	public int getDescriptionId(){
		return descriptionId;
	}
}
