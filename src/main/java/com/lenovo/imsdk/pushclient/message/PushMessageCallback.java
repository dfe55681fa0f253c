package com.lenovo.imsdk.pushclient.message;

import android.text.TextUtils;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.ProtocolEnum;

/**
 * The package-private process methods filter input before calling the public hooks.
 */
public abstract class PushMessageCallback
{
	private ProtocolParser mParser;
	
	public PushMessageCallback(ProtocolParser parser)
	{
		mParser = parser;
	}

	/**
	 * 处理push来的消息
	 * 
	 * @param pkg 包名
	 * @param phone 手机号
	 * @param userid 用户id
	 * @param protoid 协议id
	 * @param data 消息内容
	 */
	final void processReceiveMessage(String pkg, String phone, String userid, int protoid, byte[] data)
	{
		// Messages are dropped when pkg or phone is empty.
		if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(phone))
		{
			ProtocolParser.ProtocolData serverData = mParser.onParse(protoid, data);
			//是该应用接收的信息，比较的是包名、userid
			if(serverData != null && serverData.data != null)
			{
				// Delivered when the message's pkg and userid are each either empty or equal to
				// this client's. Example: empty pkg with a matching userid is delivered, while
				// another app's pkg is not.
				if(TextUtils.isEmpty(serverData.data.pkg) && TextUtils.isEmpty(serverData.data.userid)
						|| TextUtils.isEmpty(serverData.data.pkg) && userid.equals(serverData.data.userid)
						|| TextUtils.isEmpty(serverData.data.userid) && pkg.equals(serverData.data.pkg)
						|| pkg.equals(serverData.data.pkg) && userid.equals(serverData.data.userid))
				{
					onReceive(phone, serverData.protocol, serverData.data);
				}
			}
		}
	}

	/**
	 * 处理push消息送出失败
	 * 
	 * @param phone 手机号
	 * @param protoid 协议id
	 * @param data 消息内容
	 * @param errorCode 错误码
	 * @param msg 错误信息
	 */
	final void processSendMessageFail(String phone, int protoid, byte[] data,int errorCode,String msg)
	{
		if (!TextUtils.isEmpty(phone))
		{
			ProtocolParser.ProtocolData serverData = mParser.onParse(protoid, data);
			// Unlike receiving, a failure is passed on even when serverData.data is null.
			if(serverData != null)
			{
				onSendFail(phone, serverData.protocol, serverData.data, errorCode, msg);
			}
		}
	}

	/**
	 * 处理push解绑通知
	 * 
	 * @param phone
	 * @param ret
	 * @param reason
	 */
	final void processUnbind(String phone, int ret, String reason)
	{
		// Passed straight through with no check on phone.
		onUnbind(phone, ret, reason);
	}
	
	/**
	 * 把push来的消息送到appliction
	 * 
	 * @param phone 用户手机号
	 * @param protocol 协议内容枚举类型
	 * @param data 是对应枚举类型的实体
	 */
	public abstract void onReceive(String phone,ProtocolEnum protocol,BaseProto data);

	/**
	 * 把push消息送出失败消息传递到appliction
	 * 
	 * @param phone 手机号
	 * @param errorCode 错误码
	 * @param msg 是对错误码的描述调试用
	 */
	public abstract void onSendFail(String phone,ProtocolEnum protocol,BaseProto data,int errorCode,String msg);
	
	/**
	 * 把push解绑通知传递到appliction
	 * 
	 * @param phone
	 * @param ret
	 * @param reason
	 */
	public abstract void onUnbind(String phone, int ret, String reason);
}
