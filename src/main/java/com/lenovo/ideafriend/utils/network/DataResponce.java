/*
 * Holds the status flag carried in UploadResponce's data field.
 */
package com.lenovo.ideafriend.utils.network;

public class DataResponce
{
    public boolean status;
}
