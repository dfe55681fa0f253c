/*
 * Builds request machines around one lazily created Apache HttpClient and shuts that client down
 * on request. Only COMM_TYPE_HTTP yields a machine; any other type returns null. Every machine
 * gets the same client from getHttpInstance, so they all share one connection pool, and
 * releaseClient shuts down the connection manager of each client field that is set.
 */
package com.lenovo.feedback.network;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class AndroidCommFactory {
	public static final int COMM_TYPE_SOCK = 0;
	public static final int COMM_TYPE_HTTP = 1;
	public static final int COMM_TYPE_HTTPS = 2;
	private HttpClient httpsClient;
	private HttpClient httpClient;
	
	private ConnCommMachine CommMachine = null;

	public ConnCommMachine createCommMachine(int CommType) {

		switch (CommType) {
		case COMM_TYPE_HTTP:
			CommMachine = new ConnCommMachine(getHttpInstance());
			break;
		default:
			CommMachine = null;
			break;
		}

		return CommMachine;
	}

	/**
	 * Same as the one-argument form, but passes the flag on to the ConnCommMachine constructor.
	 */
	public ConnCommMachine createCommMachine(int CommType, boolean istrue) {

		switch (CommType) {
		case COMM_TYPE_HTTP:
			CommMachine = new ConnCommMachine(getHttpInstance(), istrue);
			break;
		default:
			CommMachine = null;
			break;
		}

		return CommMachine;
	}

	/**
	 * Reuses the existing client while it and its connection manager exist. Otherwise it registers
	 * plain http on port 80 behind a thread-safe connection manager, so concurrent requests can
	 * share one client, and sets a 10,000 ms connect timeout and a 60,000 ms socket timeout.
	 */
	private HttpClient getHttpInstance() {
		if (this.httpClient != null
				&& this.httpClient.getConnectionManager() != null) {
			return this.httpClient;
		} else {
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			HttpParams params = new BasicHttpParams();

			ClientConnectionManager manager = new ThreadSafeClientConnManager(
					params, schReg);
			this.httpClient = new DefaultHttpClient(manager, params);

			if (this.httpClient != null) {
				this.httpClient.getParams().setParameter("http.connection.timeout", 10000);
		    	this.httpClient.getParams().setParameter("http.socket.timeout", 60000);
			}

			return this.httpClient;

		}
	}

	/***
	 * 释放http链接
	 */
	public void releaseClient() {
		if (this.httpsClient != null && this.httpsClient.getConnectionManager() != null)
			this.httpsClient.getConnectionManager().shutdown();
		if (this.httpClient != null && this.httpClient.getConnectionManager() != null)
			this.httpClient.getConnectionManager().shutdown();
	}
}
