/*
 * String names for the attachment kinds video, thumb, audio and image.
 */
package com.lenovo.lenovoim.model.bean;

public class MediaType {

  	public  static final String VIDEO = "video";
	public  static final String THUMB = "thumb";
	public  static final String AUDIO= "audio";
	public  static final String IMAGE= "image";

}
