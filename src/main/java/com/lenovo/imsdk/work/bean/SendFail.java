package com.lenovo.imsdk.work.bean;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;

/**
 * The Class SendFail.
 */
public class SendFail {
	
	/** The ret. */
	public int ret;
	
	/** The msg. */
	public String msg;
	
	/** The send data. */
	public BaseProto sendData;

}
