/*
 * Uploads a user icon as a File, with its file name and content type given as separate strings,
 * plus the token.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

import java.io.File;

@RequestConfig(url = "https://account.example/login/user/uploadIcon",
		description = "上传用户头像",
		okEvent = HttpEventEnum.UPLOAD_USER_ICON_OK,
		failEvent = HttpEventEnum.UPLOAD_USER_ICON_FAIL)
public class ReqUploadUserIcon extends BaseReq{
	
	@TokenField
	public String token;
	@BodyField
	public File icon;
	@BodyField
	public String iconFileName;
	@BodyField
	public String iconContentType;

	/**
	 * The name and type aren't derived from icon or checked against it, so the caller must keep
	 * them consistent.
	 */
	public ReqUploadUserIcon(String msgid,String token, File icon, String iconFileName, String iconContentType) {
		super(msgid);
		this.token = token;
		this.icon = icon;
		this.iconFileName = iconFileName;
		this.iconContentType = iconContentType;
	}

}
