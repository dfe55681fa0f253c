/*
 * Reply to the info query: the inherited result plus a MasterInfo payload.
 */
package com.lenovo.ideafriend.utils.network;

public class GetResponce extends BaseReponce
{
    public MasterInfo data;
}
