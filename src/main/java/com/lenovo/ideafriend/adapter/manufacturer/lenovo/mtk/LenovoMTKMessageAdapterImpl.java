package com.lenovo.ideafriend.adapter.manufacturer.lenovo.mtk;

import com.lenovo.ideafriend.adapter.manufacturer.lenovo.LenovoMessageAdapterBase;

/**
 * Message adapter for Lenovo builds on the MTK chipset: the Lenovo base as it stands.
 */
public class LenovoMTKMessageAdapterImpl extends LenovoMessageAdapterBase {
}
