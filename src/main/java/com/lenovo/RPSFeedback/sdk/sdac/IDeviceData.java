/*
 * Contract for fetching an IMEI string given a Context and an int.
 */
package com.lenovo.RPSFeedback.sdk.sdac;

import android.content.Context;

public interface IDeviceData {
    public String getIMEI(Context context, int paramInt);
}
