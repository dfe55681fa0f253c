/*
 * Mutable holder describing one message attachment: its media kind, remote and local file and
 * thumbnail locations, owning message id and transfer status.
 */
package com.lenovo.lenovoim.model.bean;

public class AttachmentInfo{
	
		
	public  String mediaType;
	public  String url;
	public  String thumUrl;
	public  String path;
	public  String thumPath;
	public  String msgId;
	/**
	 * Starts as MediaStatus.NORMAL ("normal"), while every other field stays null until assigned.
	 */
	public  String mediaStatus= MediaStatus.NORMAL;

		
}
