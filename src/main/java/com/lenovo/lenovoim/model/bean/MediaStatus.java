/*
 * String states for an attachment's transfer: normal, uploading or downloading in progress,
 * uploaded or downloaded, read, and failed upload or download.
 */
package com.lenovo.lenovoim.model.bean;

public class MediaStatus {
	public static final String NORMAL= "normal";
	public static final String UPLOADING= "uploading";
	public static final String UPLOADED= "uploaded";
	public static final String DOWNLOADING= "downloading";
	public static final String DOWNLOADED= "downloaded";
	public static final String READ= "read";
	public static final String UPLOAD_FAIL= "upload_fail";
	public static final String DOWNLOAD_FAIL= "download_fail";

}
