package com.lenovo.ideafriend.base.activity;

/**
 * Build marker for the CMCC build made for the open market: when CMCC_TO_OPEN_MARKET is 114,
 * IdeafriendAdapter.getOperator answers OPEN whatever the device says. This build is a plain one.
 */
public class CMCCToOpenMarket {
    /**
     * Any value other than 114 leaves the operator as the device reports it.
     */
    public static final int CMCC_TO_OPEN_MARKET = 0;
}
