/*
 * One-shot AsyncTask that fetches the plugin list from ServiceConfig.PLUGINS_LIST_URL with no
 * query parameters. It logs the raw reply, parses it into QueryPluginsResponce and passes the
 * result to the listener on the UI thread.
 */
package com.lenovo.ideafriend.utils.network;

import android.content.Context;

import com.lenovo.pluginframework.LogUtil;

public class QueryPluginsRequest extends BaseQueryWorker {
	public static final String URL_QUERY_PLUGINS = ServiceConfig.PLUGINS_LIST_URL;
	
	private QueryPluginsListener mQueryPluginsListener = null;

	public interface QueryPluginsListener {
		public void notifyQueryPluginsListener(
				QueryPluginsResponce responce);
	}

	public QueryPluginsRequest(Context context) {
		super(context);
		mContext = context;
	}

	public void doGetInfo() {
		WebServiceParams param = new WebServiceParams();
		param.setUrl(URL_QUERY_PLUGINS);

		// An AsyncTask instance can be executed only once, so a repeat query needs a new object.
		this.execute(new WebServiceParams[] { param });
	}

	@Override
	protected void onPostExecute(String data) {
		// A null reply skips parsing, and the listener is not called.
		if (data != null) {
			LogUtil.log(getClass(), "server plugin list:" + data);
			QueryPluginsResponce responce = JSONHelper
					.parseObject(data, QueryPluginsResponce.class);
			if (mQueryPluginsListener != null) {
				mQueryPluginsListener.notifyQueryPluginsListener(responce);
			}
		}
	}

	public void setOperationListner(QueryPluginsListener listner) {
		mQueryPluginsListener = listner;
	}
}
