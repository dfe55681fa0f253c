package com.lenovo.ideafriend.adapter.manufacturer.lenovo.qualcomm;

import com.lenovo.ideafriend.adapter.manufacturer.lenovo.LenovoFeatureAdapterBase;

/**
 * Feature adapter for Lenovo builds on the Qualcomm chipset: the Lenovo base as it stands.
 */
public class LenovoQualcommFeatureAdapterImpl extends LenovoFeatureAdapterBase {
}
