/*
 * Base reply shape holding the result string shared by GetResponce and UploadResponce.
 */
package com.lenovo.ideafriend.utils.network;

public class BaseReponce {
		public String result;
}
