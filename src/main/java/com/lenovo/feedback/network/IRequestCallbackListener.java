/*
 * Callback that receives a request's result code, its URL and the response text.
 */
package com.lenovo.feedback.network;

public interface IRequestCallbackListener {
	public void onRequestCallback(Integer result, String url, String response);
}
