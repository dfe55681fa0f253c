package com.lenovo.imsdk.util;

import com.lenovo.pushservice.util.LPMessageWhat;

/**
 * Message's what attribute allocator of the IM client: the push service's LPMessageWhat
 * (1 to 65535, then from 1 again).
 */
public class MessageWhat extends LPMessageWhat {
}
