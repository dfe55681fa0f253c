/*
 * Uploads one media file plus a type string, with the token kept in its own field.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

import java.io.File;

@RequestConfig(url = "https://account.example/login/media/upload",
		description = "上传多媒体",
		okEvent = HttpEventEnum.UPLOAD_MEDIA_OK,
		failEvent = HttpEventEnum.UPLOAD_MEDIA_FAIL)
public class ReqUploadMedia extends BaseReq{
	
	@TokenField
	public String token;
	@BodyField
	public String type;
	@BodyField
	public File media;

	public ReqUploadMedia(String msgid,String token, String type, File file) {
		super(msgid);
		this.token = token;
		this.type = type;
		// Only the File reference is kept, and the file is not opened or checked here.
		this.media = file;
	}
	
}
