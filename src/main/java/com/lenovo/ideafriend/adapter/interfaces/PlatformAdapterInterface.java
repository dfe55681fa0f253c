/*
 * Reports device-wide facts about the current build: platform, operator, tablet or not, a minimum
 * match number and WAP push support. Reached through IdeafriendAdapterManager.getPlatformAdapter.
 */
package com.lenovo.ideafriend.adapter.interfaces;

import android.content.Context;

import com.lenovo.ideafriend.adapter.utils.AdapterConstants;

public abstract class PlatformAdapterInterface {

    public abstract String checkCapability(Context context);

    public abstract AdapterConstants.Platform getPlatForm();

    public abstract AdapterConstants.Operaters getOperator();

    public abstract boolean isTablet();

    public abstract int getMinMatch();

    public abstract boolean get_LENOVO_WAPPUSH_SUPPORT();
}
