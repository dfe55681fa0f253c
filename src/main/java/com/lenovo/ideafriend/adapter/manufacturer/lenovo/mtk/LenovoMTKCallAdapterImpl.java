package com.lenovo.ideafriend.adapter.manufacturer.lenovo.mtk;

import com.lenovo.ideafriend.adapter.manufacturer.lenovo.LenovoCallAdapterBase;

/**
 * Call adapter for Lenovo builds on the MTK chipset: the Lenovo base as it stands.
 */
public class LenovoMTKCallAdapterImpl extends LenovoCallAdapterBase {
}
