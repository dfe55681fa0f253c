/*
 * Shared AsyncTask base that fetches the first WebServiceParams through NetConnection off the UI
 * thread and hands the response string to the subclass's onPostExecute.
 */
package com.lenovo.ideafriend.utils.network;

import android.content.Context;
import android.os.AsyncTask;

public class BaseQueryWorker extends AsyncTask<WebServiceParams,Void,String> {
	
	protected Context mContext = null;

	public BaseQueryWorker(Context context) {
		mContext = context;
	}
	
	@Override
	protected String doInBackground(WebServiceParams... params) {
		String data = null;
		// Expects at least one element; a null first argument skips the fetch and yields null.
		if(params[0] != null)
		data = NetConnection.Instance().getData(params[0]);
		return data;
	}

}
