package com.lenovo.ideafriend.adapter.manufacturer.lenovo.qualcomm;

import com.lenovo.ideafriend.adapter.manufacturer.lenovo.LenovoPlatformAdapterBase;
import com.lenovo.ideafriend.adapter.utils.AdapterConstants;

/**
 * Platform adapter for Lenovo builds on the Qualcomm chipset.
 */
public class LenovoQualcommPlatformAdapterImpl extends LenovoPlatformAdapterBase {

    @Override
    public AdapterConstants.Platform getPlatForm() {
        // Fixed answer: this class serves only Qualcomm builds, so it never varies at run time.
        return AdapterConstants.Platform.QUALCOMM;
    }
}
