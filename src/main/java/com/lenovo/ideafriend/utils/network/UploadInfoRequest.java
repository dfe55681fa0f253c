/*
 * One-shot AsyncTask that uploads a MasterInfo record. doUpload builds form pairs, the base class
 * fetches in the background, and onPostExecute parses the reply into UploadResponce for the
 * registered listener. Set the listener before the task completes, because a null reply or a
 * missing listener drops the result.
 */
package com.lenovo.ideafriend.utils.network;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UploadInfoRequest extends BaseQueryWorker {
	public static final String URL_UPLOAD_INFO = ServiceConfig.SERVER_URL + "?action=syncAddVCard";
	private UploadMasertInfoListener mUploadMasertInfoListener = null;
	
    public interface UploadMasertInfoListener {
        public void notifyUploadMasterInoResultListener(UploadResponce responce);
    }
	
	public UploadInfoRequest(Context context){
		super(context);
		mContext = context;
	}
	
	public void doUpload(UploadInfo data){
		WebServiceParams param = new WebServiceParams();
		param.setUrl(URL_UPLOAD_INFO);
		List<BasicNameValuePair> paramsCount = new ArrayList();
		paramsCount.add(new BasicNameValuePair("uid", data.LenovoUID));
		paramsCount.add(new BasicNameValuePair("st", data.LenovoIdToken));
		paramsCount.add(new BasicNameValuePair("appid", ServiceConfig.APP_ID));
		// The profile travels as one JSON string under the data key; uid and st come from the
		// request, while appid comes from ServiceConfig.APP_ID rather than data.AppId.
		String dataString = JSONHelper.toJSON(data.MaserterInfos);
		paramsCount.add(new BasicNameValuePair("data", dataString));
		param.setParams(paramsCount);
		this.execute(new WebServiceParams[]{param});
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(result != null){
			UploadResponce responce = JSONHelper.parseObject(result, UploadResponce.class);
			if (mUploadMasertInfoListener != null) {
				mUploadMasertInfoListener.notifyUploadMasterInoResultListener(responce);
            }
		}
	}

	public void setOperationListner(UploadMasertInfoListener listner) {
        mUploadMasertInfoListener = listner;
    }
	
}
