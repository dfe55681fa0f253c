package com.lenovo.lps.reaper.sdk.b;

/**
 * The reaper SDK's application identity, as DeviceInfo.resetAppInfo takes it: c() the
 * application token, d() the channel.
 */
public class a {
	private final String mToken;
	private final String mChannel;

	public a(String token, String channel) {
		mToken = token;
		mChannel = channel;
	}

	public String c() {
		return mToken;
	}

	public String d() {
		return mChannel;
	}
}
