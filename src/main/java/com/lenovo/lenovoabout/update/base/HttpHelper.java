/*
 * Performs blocking HTTP GET requests with Apache HttpClient and returns the response body as a
 * string. One client, built in the constructor with fixed timeouts, serves every call.
 */
package com.lenovo.lenovoabout.update.base;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

	/**
	 * Both timeouts are in milliseconds: 6 seconds to connect and 6 seconds of socket inactivity
	 * while reading.
	 */
	public static final int TIME_OUT_HTTP_CONNECTION = 6000;
	public static final int TIME_OUT_SO = 6000;
	HttpClient mHttpClient;

	public HttpHelper() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams
				.setConnectionTimeout(httpParams, TIME_OUT_HTTP_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT_SO);
		mHttpClient = new DefaultHttpClient(httpParams);
	}

	/**
	 * Any status other than 200, including other 2xx codes, throws a RuntimeException, and the
	 * body of that response is not read. On success the entity is decoded by EntityUtils using its
	 * declared charset and logged in full.
	 */
	public String get(String url) throws Exception {
		Log.d("HttpHelper", "Get: " + url);
		HttpGet httpGet = new HttpGet(url);
		HttpResponse response = mHttpClient.execute(httpGet);
		int status_code = response.getStatusLine().getStatusCode();
		if (status_code != HttpStatus.SC_OK) {
			throw new RuntimeException("Fail to get url: " + url);
		}

		String result = EntityUtils.toString(response.getEntity());
		Log.d("HttpHelper", "Get.Result: " + result);
		return result;
	}

}
