/*
 * Mutable record of one message: its ids, peer phone and account, type, content, time, attachment,
 * chat type, status and an SMS URI string.
 */
package com.lenovo.lenovoim.model.bean;

public class IMInfo {
	public String msgId;
	public String phone;
	public long account;
	public String type;
	public String content;
	public long time;
	public AttachmentInfo attachment;
   /**
    * An int, matching the type of the ChatType constants P2P (0) and MASS (1).
    */
   public int chatType;
   public int status;
   public String smsUri;

}
