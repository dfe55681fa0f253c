/*
 * Captures the network status and subtype once, at construction, as integer codes from PlusUtil
 * stored as decimal strings. There are no setters, so a new instance is needed to get current
 * values.
 */
package com.lenovo.RPSFeedback.sdk.model.server;

import com.lenovo.RPSFeedback.sdk.util.PlusUtil;

public class NetInfo {
	private String network; // 当前网络状态
	private String networkSubType; // 当前网络的子状态（比如EDGE，TD-SCDMA等）

	public NetInfo() {
		int networkStatus = PlusUtil.NetworkStatus.getNetworkStatus();
		int netSubType = PlusUtil.NetworkStatus.getNetSubtype();
		network = String.valueOf(networkStatus);
		networkSubType = String.valueOf(netSubType);
	}

	public String getNetwork() {
		return network;
	}

	public String getNetworkSubType() {
		return networkSubType;
	}

}
