package com.lenovo.ideafriend.adapter.utils;

/**
 * Values the adapter interfaces hand out, kept in this package so callers never depend on the
 * framework's own nested types.
 */
public class AdapterConstants {

    public enum Platform {
        MTK, QUALCOMM, INTEL
    }

    /**
     * OPEN is also the answer forced by the CMCC open-market build marker, whatever the device
     * reports.
     */
    public enum Operaters {
        CMCC, CU, CT, OPEN, OVERSEA
    }

    public enum CardType {
        SIM, USIM, UIM, UNKNOWN
    }

    /**
     * Message slots of a SIM card: total, used and free.
     */
    public static class lenovoSmsMemoryStatus {
        public int mTotal;
        public int mUsed;
        public int mUnUsed;
    }
}
