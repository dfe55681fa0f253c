package com.lenovo.lenovoim.model.bean;

/** 聊天类型 */
public class ChatType {
	/** 单聊 */
	public static final int P2P = 0;
	/** 群聊 */
	public static final int MASS = 1;
}
