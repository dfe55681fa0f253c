package com.lenovo.ideafriend.adapter.manufacturer.lenovo.intel;

import com.lenovo.ideafriend.adapter.manufacturer.lenovo.LenovoMessageAdapterBase;

/**
 * Message adapter for Lenovo builds on the Intel chipset: the Lenovo base as it stands.
 */
public class LenovoIntelMessageAdapterImpl extends LenovoMessageAdapterBase {
}
