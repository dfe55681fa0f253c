package com.lenovo.lps.reaper.sdk.b;

/**
 * The reaper SDK's application identity, as DeviceInfo.resetAppInfo takes it: the
 * application token and the channel.
 */
public class AppIdentity {
	/**
	 * Both values are fixed at construction. Either may be null.
	 */
	private final String mToken;
	private final String mChannel;

	public AppIdentity(String token, String channel) {
		mToken = token;
		mChannel = channel;
	}

	public String getApplicationToken() {
		return mToken;
	}

	public String getChannel() {
		return mChannel;
	}
}
