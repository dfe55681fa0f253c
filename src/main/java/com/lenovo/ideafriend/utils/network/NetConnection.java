/*
 * Performs one blocking HTTP request per getData call with a fresh Apache client and returns the
 * body text or null. The shared instance holds no state. Each call builds its own client, sets its
 * timeouts and shuts it down.
 */
package com.lenovo.ideafriend.utils.network;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends web service requests: a form post when the request has parameters, otherwise a get.
 */
public class NetConnection {
	private static final String TAG = "NetConnection";
	/**
	 * Twenty seconds, applied both to connecting and to waiting for data.
	 */
	private static final int TIMEOUT = 20 * 1000;
	private static NetConnection sInstance;

	public static synchronized NetConnection Instance() {
		if (sInstance == null) {
			sInstance = new NetConnection();
		}
		return sInstance;
	}

	/**
	 * Returns the response body (UTF-8), or null when the request fails or the server does not
	 * answer 200.
	 */
	public String getData(WebServiceParams params) {
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		try {
			HttpUriRequest request;
			// A non-null list, even an empty one, makes the request a form post.
			if (params.getParams() != null) {
				HttpPost post = new HttpPost(params.getUrl());
				post.setEntity(new UrlEncodedFormEntity(params.getParams(), "UTF-8"));
				request = post;
			} else {
				request = new HttpGet(params.getUrl());
			}
			HttpResponse response = client.execute(request);
			// Any status other than 200 counts as a failure, e.g. a 404 is logged and gives null.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.e(TAG, "getData status:" + response.getStatusLine().getStatusCode());
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "getData error:" + e);
			return null;
		} finally {
			// Runs on every path and closes the client's connections after the body has been read
			// into a string.
			client.getConnectionManager().shutdown();
		}
	}
}
