/*
 * Casts one vote for a message by posting an empty multipart request to the host's /vote endpoint,
 * with the message ID in the query string. TaskManager sets the message ID and listener, then
 * queues the task on the vote pool. A 200 body is parsed as an HttpRPSResponse and reported with
 * the message ID; other statuses and exceptions go to onFail with the status or a fixed code.
 */
package com.lenovo.RPSFeedback.sdk.task;

import com.lenovo.RPSFeedback.sdk.callbacklistener.OnVoteListener;
import com.lenovo.RPSFeedback.sdk.model.server.HttpRPSResponse;
import com.lenovo.RPSFeedback.sdk.util.JsonUtil;
import com.lenovo.RPSFeedback.sdk.util.TLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class VoteTask extends AbstractHttpRequestTask {
	private static final String TAG = "VoteTask";
	/**
	 * Sent in the URL and echoed back in every listener call.
	 */
	private String messageID;
	/**
	 * May be null, in which case outcomes are dropped.
	 */
	private OnVoteListener voteListener;

	@Override
	protected void processHttpRequest() {
		StringBuilder voteURL = new StringBuilder(TaskManager
				.getLocalCfgMgr().getRpsFeedbackHost());
		voteURL.append("/vote?messageID=")
				.append(messageID);
		if (TLog.isTestMode()) {
			TLog.d(TAG, "processHttpRequest voteURL:" + voteURL);
		}

		// The body has no parts; everything the server needs is in the URL.
		MultipartEntity reqEntity = new MultipartEntity();
		// With no retries, each vote is attempted once; the client is created for this request and
		// shut down in finally.
		DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
				0, false);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.setHttpRequestRetryHandler(retryHandler);
		HttpPost request = new HttpPost(voteURL.toString());

		HttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter(
				org.apache.http.params.CoreConnectionPNames.CONNECTION_TIMEOUT,
				TaskManager.getServerConfig().getHttpTimeoutMillis());
		// The read timeout uses the configured value, like the connect timeout and the
		// query task.
		httpParams.setParameter(
				org.apache.http.params.CoreConnectionPNames.SO_TIMEOUT,
				TaskManager.getServerConfig().getHttpTimeoutMillis());
		request.setParams(httpParams);

		request.setEntity(reqEntity);
		try {
			// execute
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();

			// A non-200 status such as 500 is passed on as the error code.
			if (statusCode == HttpStatus.SC_OK) {

				HttpEntity resEntity = response.getEntity();
				String result = EntityUtils.toString(resEntity);

				if (TLog.isTestMode()) {
					TLog.d(TAG, "Entity:" + result);
				}

				parseResponseResult(result, messageID);

				resEntity.consumeContent();
			} else {
				this.onFail(statusCode);
			}
		} catch (ClientProtocolException e) {
			TLog.e(TAG, "ClientProtocolException: " + e.getMessage());
			this.onFail(1200);
		} catch (ParseException e) {
			TLog.e(TAG, "ParseException:" + e.getMessage());
			this.onFail(1230);
		} catch (Exception e) {
			TLog.e(TAG, "Exception:" + e.getMessage());
			this.onFail(1210);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	private void onFail(int errorCode) {
		if (voteListener != null) {
			voteListener.onFail(messageID, errorCode);
		}
	}

	/**
	 * The messageID parameter receives the field from processHttpRequest, so listener calls carry
	 * the same ID as the URL; a false success flag passes the server's error code.
	 */
	protected void parseResponseResult(String result, String messageID) {
		if (TLog.isTestMode()) {
			TLog.d(TAG, "parseResponseResult: messageID:" + messageID);
		}

		HttpRPSResponse rpsResponse = JsonUtil.fromJson(result,
				HttpRPSResponse.class);
		if (voteListener != null) {
			boolean isSuccess = rpsResponse.isSuccess();
			if (isSuccess) {
				voteListener.onSuccess(messageID);
			} else {
				voteListener.onFail(messageID, rpsResponse.getErrorCode());
			}
		}
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public OnVoteListener getVoteListener() {
		return voteListener;
	}

	/**
	 * Unlike the query task's setter, this one accepts null, which clears the listener.
	 */
	public void setVoteListener(OnVoteListener voteListener) {
		this.voteListener = voteListener;
	}
}
