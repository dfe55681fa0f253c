package com.lenovo.feedback.network;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * One HTTP exchange of NetworkModel: a GET or a form POST whose body comes back as text.
 * isCancel set before or during the exchange makes it end with ColseRequestException.
 */
public class ConnCommMachine {

	public boolean isCancel = false;

	private HttpClient mClient;

	public ConnCommMachine(HttpClient client) {
		this.mClient = client;
	}

	public ConnCommMachine(HttpClient client, boolean isCancel) {
		this.mClient = client;
		this.isCancel = isCancel;
	}

	public String requestGet(String url) throws Exception {
		return execute(new HttpGet(url));
	}

	public String requestPost(List<NameValuePair> params, String url) throws Exception {
		HttpPost post = new HttpPost(url);
		if (params != null) {
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		}
		return execute(post);
	}

	private String execute(HttpUriRequest request) throws Exception {
		if (isCancel) {
			throw new ColseRequestException();
		}
		HttpResponse response = mClient.execute(request);
		String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
		if (isCancel) {
			throw new ColseRequestException();
		}
		// Only a 200 answer counts; any other status reads as no answer.
		return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? body : null;
	}
}
