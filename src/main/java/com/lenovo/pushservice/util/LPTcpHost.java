/*
 * Holds an ip and a port, built either directly or by parsing an "ip:port" string.
 */
package com.lenovo.pushservice.util;

import android.text.TextUtils;

/**
 * TCP主机的封装。
 * 
 */
public class LPTcpHost {

	private LPTcpHost(){
		
	}
	
	public String ip;
	public int port;
	
	/**
	 * 封装
	 */
	public static LPTcpHost from(String ip,int port){
		LPTcpHost tcpHost = new LPTcpHost();
		tcpHost.ip = ip;
		tcpHost.port = port;
		return tcpHost;
	}
	/**
	 * 解析"ip:port"格式的字符串
	 */
	public static LPTcpHost from(String tcp){
		if(TextUtils.isEmpty(tcp)){
			return null;
		}
		try{
			String[] tcpStrings = tcp.split(":");
			LPTcpHost tcpHost = new LPTcpHost();
			tcpHost.ip = tcpStrings[0];
			tcpHost.port = Integer.valueOf(tcpStrings[1]);
			return tcpHost;
		}catch(Exception e){
			LPLogUtil.error("TcpHost", "parse tcp host", e);
			return null;
		}
	}
}
