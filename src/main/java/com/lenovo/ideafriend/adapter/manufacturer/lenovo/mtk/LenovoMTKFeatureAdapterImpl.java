package com.lenovo.ideafriend.adapter.manufacturer.lenovo.mtk;

import com.lenovo.ideafriend.adapter.manufacturer.lenovo.LenovoFeatureAdapterBase;

/**
 * Feature adapter for Lenovo builds on the MTK chipset: the Lenovo base as it stands.
 */
public class LenovoMTKFeatureAdapterImpl extends LenovoFeatureAdapterBase {
}
