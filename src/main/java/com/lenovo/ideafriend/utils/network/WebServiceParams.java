package com.lenovo.ideafriend.utils.network;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * One request to a web service: its url and, for a form post, its parameters.
 */
public class WebServiceParams {
	private String mUrl;
	private List<? extends NameValuePair> mParams;

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public List<? extends NameValuePair> getParams() {
		return mParams;
	}

	/**
	 * Null makes NetConnection send a get; an empty list still makes a form post.
	 */
	public void setParams(List<? extends NameValuePair> params) {
		mParams = params;
	}
}
