/*
 * Carries identity values and a phone number for a request; GetInfoRequest and UploadInfoRequest
 * read only the UID and token fields.
 */
package com.lenovo.ideafriend.utils.network;

public class BaseRequest {
	 public String LenovoUID;
     public String LenovoIdToken;
     public String AppId;
     public String PhoneNumber;
     
     public BaseRequest(String UID,String token,String appID,String number) {
    	 LenovoUID=UID;
    	 LenovoIdToken=token;
    	 AppId=appID;
    	 PhoneNumber=number;
     }
}
