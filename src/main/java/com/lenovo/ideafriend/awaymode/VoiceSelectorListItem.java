/*
 * Holds one voice file's path and whether it is the chosen reminder; the activity creates these
 * items and the adapter updates them.
 */
package com.lenovo.ideafriend.awaymode;

public class VoiceSelectorListItem {

	private String mVoiceFilePath = null;
	private boolean mIsSelected = false;

	public void setVoiceFilePath(String path){
		mVoiceFilePath = path;
	}
	
	public void setSelectedFlag(boolean isSelected){
		mIsSelected = isSelected;
	}
	
	public String getVoiceFilePath(){
		return mVoiceFilePath;
	}
	
	public boolean isSelected(){
		return mIsSelected;
	}
}
