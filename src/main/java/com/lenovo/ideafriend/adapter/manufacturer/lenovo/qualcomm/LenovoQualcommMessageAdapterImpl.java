package com.lenovo.ideafriend.adapter.manufacturer.lenovo.qualcomm;

import com.lenovo.ideafriend.adapter.manufacturer.lenovo.LenovoMessageAdapterBase;

/**
 * Message adapter for Lenovo builds on the Qualcomm chipset: the Lenovo base as it stands.
 */
public class LenovoQualcommMessageAdapterImpl extends LenovoMessageAdapterBase {
}
