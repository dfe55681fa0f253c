package com.lenovo.ideafriend.adapter.manufacturer.lenovo.intel;

import com.lenovo.ideafriend.adapter.manufacturer.lenovo.LenovoFeatureAdapterBase;

/**
 * Feature adapter for Lenovo builds on the Intel chipset: the Lenovo base as it stands.
 */
public class LenovoIntelFeatureAdapterImpl extends LenovoFeatureAdapterBase {
}
