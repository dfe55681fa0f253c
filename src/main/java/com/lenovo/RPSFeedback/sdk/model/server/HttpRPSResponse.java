/*
 * Base result of a server call, carrying a success flag and an error code, and extended by the
 * query and upload response types.
 */
package com.lenovo.RPSFeedback.sdk.model.server;

//成功与否的输出，包含成功与否，错误码
public class HttpRPSResponse {
	private boolean isSuccess;  //是否成功
	private int errorCode;   //错误码

    public int getErrorCode() {
		return errorCode;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

}
