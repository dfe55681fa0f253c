package com.lenovo.ideafriend.adapter.manufacturer.lenovo.qualcomm;

import com.lenovo.ideafriend.adapter.manufacturer.lenovo.LenovoCallAdapterBase;

/**
 * Call adapter for Lenovo builds on the Qualcomm chipset: the Lenovo base as it stands.
 */
public class LenovoQualcommCallAdapterImpl extends LenovoCallAdapterBase {
}
