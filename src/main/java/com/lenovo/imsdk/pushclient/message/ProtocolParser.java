/*
 * Interface that turns a protocol id and raw bytes into a ProtocolData pairing the protocol enum
 * with its parsed BaseProto entity.
 */
package com.lenovo.imsdk.pushclient.message;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.ProtocolEnum;

/**
 * 转换接口，把protobuffer数据转换为实体对象
 *
 */
public interface ProtocolParser
{
	public ProtocolData onParse(int pid, byte[] data);
	
	static class ProtocolData
	{
		public ProtocolEnum protocol;
		public BaseProto data;
	}
}
