package com.lenovo.ideafriend.adapter.manufacturer.lenovo.intel;

import com.lenovo.ideafriend.adapter.manufacturer.lenovo.LenovoPlatformAdapterBase;
import com.lenovo.ideafriend.adapter.utils.AdapterConstants;

/**
 * Platform adapter for Lenovo builds on the Intel chipset.
 */
public class LenovoIntelPlatformAdapterImpl extends LenovoPlatformAdapterBase {

    @Override
    public AdapterConstants.Platform getPlatForm() {
        // Fixed answer: this class serves only Intel builds, so it never varies at run time.
        return AdapterConstants.Platform.INTEL;
    }
}
