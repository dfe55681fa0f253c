/*
 * Upload request: the BaseRequest identity values plus the MasterInfo record that is sent as data.
 */
package com.lenovo.ideafriend.utils.network;

public class UploadInfo  extends BaseRequest{
	 public MasterInfo MaserterInfos;
	 
	 public UploadInfo(String UID,String token,String appID,String number,MasterInfo masterInfo) {
		super(UID, token, appID, number);
		this.MaserterInfos=masterInfo;
	}
}
