/*
 * On first lookup, builds two indexes of LPProtocolConfig covering every LPProtocolEnum constant,
 * one keyed by the constant and one by the numeric protocol id. All three static lookups are
 * served from these maps.
 */
package com.lenovo.pushservice.message.protocol;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 协议管理器
 */
public class LPProtocolManager {

	private static LPProtocolManager sInstance;

	private ConcurrentHashMap<LPProtocolEnum, LPProtocolConfig> mProtoMap = new ConcurrentHashMap<LPProtocolEnum, LPProtocolConfig>();
	private ConcurrentHashMap<Integer, LPProtocolConfig> mIdMap = new ConcurrentHashMap<Integer, LPProtocolConfig>();

	private LPProtocolManager() {
	}

	/**
	 * 根据协议实体获取协议配置
	 * 
	 * @param protocolEnum
	 *            协议实体
	 * @return 协议配置
	 */
	public static LPProtocolConfig getProtocolConfig(LPProtocolEnum protocolEnum) {
		return getInstance().mProtoMap.get(protocolEnum);
	}

	/**
	 * 根据协议 id获取协议配置
	 * 
	 * @param protocolId
	 *            protocol id
	 * @return 协议配置
	 */
	public static LPProtocolConfig getProtocolConfig(int protocolId) {
		// Returns null for an id that no constant's config reports.
		return getInstance().mIdMap.get(protocolId);
	}

	/**
	 * 根据"0x"开头的十六进制协议 id获取协议配置
	 */
	public static LPProtocolConfig getProtocolConfig(String protocolId) {
		// The first two characters are dropped without being checked, and the rest is read as hex,
		// so "0x1A" gives 26. A string shorter than two characters, or one with non-hex digits,
		// throws.
		return getInstance().mIdMap.get(Integer.parseInt(protocolId.substring(2), 16));
	}

	private static LPProtocolManager getInstance() {
		if (sInstance == null) {
			sInstance = new LPProtocolManager();
			sInstance.init();
		}
		return sInstance;
	}

	private void init() {
		LPProtocolEnum[] protocols = LPProtocolEnum.values();
		for (int i = 0; i < protocols.length; i++) {
			LPProtocolEnum protocol = protocols[i];
			LPProtocolConfig config = new LPProtocolConfig(protocol);
			mProtoMap.put(protocol, config);
			mIdMap.put(config.getProtoId(), config);
		}
	}

}
