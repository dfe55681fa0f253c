/*
 * One-shot AsyncTask that asks the server for the stored MasterInfo. doGetInfo sends uid, st and
 * appid, the base class fetches off the UI thread, and onPostExecute parses the reply into
 * GetResponce for the listener.
 */
package com.lenovo.ideafriend.utils.network;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GetInfoRequest extends BaseQueryWorker {
	public static final String URL_GET_MASTER_INFO = ServiceConfig.SERVER_URL + "?action=syncGetVCard";
	private GetMasertInfoListener mGetMasertInfoListener = null;
	
    public interface GetMasertInfoListener {
        public void notifyGetMasterInoResultListener(GetResponce responce);
    }
	
	public GetInfoRequest(Context context){
		super(context);
		mContext = context;
	}
	
	public void doGetInfo(BaseRequest data){
		WebServiceParams param = new WebServiceParams();
		param.setUrl(URL_GET_MASTER_INFO);
		List<BasicNameValuePair> paramsCount = new ArrayList();
		paramsCount.add(new BasicNameValuePair("uid", data.LenovoUID));
		paramsCount.add(new BasicNameValuePair("st", data.LenovoIdToken));
		// appid always comes from ServiceConfig.APP_ID; the request's own AppId and PhoneNumber
		// are never sent.
		paramsCount.add(new BasicNameValuePair("appid", ServiceConfig.APP_ID));
		param.setParams(paramsCount);
		// An AsyncTask instance can be executed only once, so every query needs a fresh
		// GetInfoRequest.
		this.execute(new WebServiceParams[]{param});
	}
	
	@Override
	protected void onPostExecute(String result) {
		// A null reply is dropped, and so is the parsed reply when no listener has been set before
		// the task finishes.
		if(result != null){
			GetResponce responce = JSONHelper.parseObject(result, GetResponce.class);
			if (mGetMasertInfoListener != null) {
				mGetMasertInfoListener.notifyGetMasterInoResultListener(responce);
            }
		}
	}

	public void setOperationListner(GetMasertInfoListener listner) {
        mGetMasertInfoListener = listner;
    }
}
