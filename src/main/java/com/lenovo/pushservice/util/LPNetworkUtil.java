package com.lenovo.pushservice.util;

import com.lenovo.imsdk.util.NetworkUtil;

/**
 * State of the active network: imsdk's NetworkUtil (isNetConnected, isNetConnecting).
 */
public class LPNetworkUtil extends NetworkUtil {
}
