/*
 * Reports platform facts for Lenovo framework builds: a fixed OVERSEA operator, tablet detection
 * delegated to LenovoAdapter.isTablet, messaging flags read straight from static fields of
 * LenovoSystemAdapter, and a fixed minimum match length of 7. None of the getters catch errors, so
 * an error from a missing field reaches the caller. Only checkCapability guards each read, turning
 * a failure into a NOT SUPPORTED line of its diagnostic report.
 */
package com.lenovo.ideafriend.adapter.manufacturer.lenovo;

import android.content.Context;

import com.LenovoFramework.adapter.LenovoAdapter;
import com.LenovoFramework.adapter.mms.LenovoSystemAdapter;
import com.lenovo.ideafriend.adapter.interfaces.PlatformAdapterInterface;
import com.lenovo.ideafriend.adapter.utils.AdapterConstants;

public abstract class LenovoPlatformAdapterBase extends PlatformAdapterInterface{

    @Override
    public AdapterConstants.Operaters getOperator() {
        // Fixed answer; no SIM or network lookup is made.
        return AdapterConstants.Operaters.OVERSEA;
    }

    public boolean get_LENOVO_MSG_FOLDERVIEW_SUPPORT() {
        // Direct static reads like this one are resolved at run time; if the field is absent, the
        // VM throws NoSuchFieldError when the getter first runs.
        return LenovoSystemAdapter.LENOVO_MSG_FOLDERVIEW_SUPPORT;
    }

    @Override
    public boolean get_LENOVO_WAPPUSH_SUPPORT() {
        return LenovoSystemAdapter.LENOVO_WAPPUSH_SUPPORT;
    }

    public boolean get_LENOVO_DRM_SUPPORT() {
        return LenovoSystemAdapter.LENOVO_DRM_SUPPORT;
    }

    public boolean get_LENOVO_SEND_RR_SUPPORT() {
        return LenovoSystemAdapter.LENOVO_SEND_RR_SUPPORT;
    }

    public boolean get_LENOVO_NEWMSG_TURNON_BACKLIGHT_SUPPORT() {
        return LenovoSystemAdapter.LENOVO_NEWMSG_TURNON_BACKLIGHT_SUPPORT;
    }

    @Override
    public boolean isTablet() {
        // The feature adapter's voice and SMS checks call isTablet on the platform adapter, so
        // when this class is the adapter in use, this result selects their tablet branch.
        return LenovoAdapter.isTablet();
    }

    @Override
    public int getMinMatch() {
        // A constant, not read from the platform, so every subclass gets 7 unless it overrides
        // this method.
        return 7;
    }

    @Override
    public String checkCapability(Context context) {
        // Each probe has its own try block. A failing getter, such as one whose flag is missing
        // from LenovoSystemAdapter, adds a NOT SUPPORTED line and a stack trace while the
        // remaining lines are still written; every line ends with CRLF.
        StringBuffer sb = new StringBuffer(100);
        sb.append(" >>> ======= START: checkCapability for PlatformAdapter =======")
                .append("\r\n");

        try {
            sb.append(" >>> getMinMatch(): ").append(getMinMatch()).append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> getMinMatch(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        try {
            sb.append(" >>> isTablet(): ").append(isTablet()).append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> isTablet(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        try {
            sb.append(" >>> isTablet(): ").append(getPlatForm()).append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> isTablet(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        try {
            sb.append(" >>> getOperator(): ").append(getOperator()).append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> getOperator(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        try {
            sb.append(" >>> get_LENOVO_MSG_FOLDERVIEW_SUPPORT(): ").append(
                    get_LENOVO_MSG_FOLDERVIEW_SUPPORT()).append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> get_LENOVO_MSG_FOLDERVIEW_SUPPORT(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        try {
            sb.append(" >>> get_LENOVO_WAPPUSH_SUPPORT(): ").append(
                    get_LENOVO_WAPPUSH_SUPPORT()).append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> get_LENOVO_WAPPUSH_SUPPORT(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        try {
            sb.append(" >>> get_LENOVO_DRM_SUPPORT(): ").append(
                    get_LENOVO_DRM_SUPPORT()).append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> get_LENOVO_DRM_SUPPORT(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        try {
            sb.append(" >>> get_LENOVO_SEND_RR_SUPPORT(): ").append(
                    get_LENOVO_SEND_RR_SUPPORT()).append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> get_LENOVO_SEND_RR_SUPPORT(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        try {
            sb.append(" >>> get_LENOVO_NEWMSG_TURNON_BACKLIGHT_SUPPORT(): ").append(
                    get_LENOVO_NEWMSG_TURNON_BACKLIGHT_SUPPORT()).append("\r\n");
        } catch (Throwable t) {
            sb.append(" >>> get_LENOVO_NEWMSG_TURNON_BACKLIGHT_SUPPORT(): ").append("NOT SUPPORTED").append("\r\n");
            t.printStackTrace();
        }

        sb.append(" >>> ======= END: checkCapability for PlatformAdapter =======")
                .append("\r\n");

        return sb.toString();
    }
}
