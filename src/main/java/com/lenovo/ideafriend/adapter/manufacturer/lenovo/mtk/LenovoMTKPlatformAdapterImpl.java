package com.lenovo.ideafriend.adapter.manufacturer.lenovo.mtk;

import com.lenovo.ideafriend.adapter.manufacturer.lenovo.LenovoPlatformAdapterBase;
import com.lenovo.ideafriend.adapter.utils.AdapterConstants;

/**
 * Platform adapter for Lenovo builds on the MTK chipset.
 */
public class LenovoMTKPlatformAdapterImpl extends LenovoPlatformAdapterBase {

    @Override
    public AdapterConstants.Platform getPlatForm() {
        // Fixed answer: this class serves only MTK builds, so it never varies at run time.
        return AdapterConstants.Platform.MTK;
    }
}
