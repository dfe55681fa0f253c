/*
 * Reply to an upload: the inherited result plus status data, a code and error strings.
 */
package com.lenovo.ideafriend.utils.network;

public class UploadResponce extends BaseReponce {
	public DataResponce data;
	public String code;
	public String error;
}
