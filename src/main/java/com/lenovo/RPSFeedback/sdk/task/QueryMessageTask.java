/*
 * Sends one message query to the feedback server and hands the outcome to an
 * OnQueryMessageListener. After init creates the Header and QueryParam, TaskManager fills them
 * through the getters and queues the task on the query pool. processHttpRequest then posts those
 * two objects plus the shared hardware and software environments as four UTF-8 JSON parts of a
 * multipart body. A 200 response body is parsed as an HttpRPSResponseQuery by parseResponseResult,
 * and every other status or exception becomes an onFail error code. Without a listener the request
 * still runs, but its result is dropped.
 */
package com.lenovo.RPSFeedback.sdk.task;

import com.lenovo.RPSFeedback.sdk.callbacklistener.OnQueryMessageListener;
import com.lenovo.RPSFeedback.sdk.model.local.Message;
import com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult;
import com.lenovo.RPSFeedback.sdk.model.server.Header;
import com.lenovo.RPSFeedback.sdk.model.server.HttpRPSResponseQuery;
import com.lenovo.RPSFeedback.sdk.model.server.QueryParam;
import com.lenovo.RPSFeedback.sdk.util.JsonUtil;
import com.lenovo.RPSFeedback.sdk.util.TLog;
import com.lenovo.feedback.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class QueryMessageTask extends AbstractHttpRequestTask {

	private static final String TAG = "QueryMessageTask";
	/**
	 * Receives onSuccess or onFail; it stays null after init until setQueryMessageListener is
	 * given a non-null listener.
	 */
	private OnQueryMessageListener queryMessageListener;
	private Header headerJson;
	private QueryParam queryParamJson;
	/**
	 * Wall-clock times taken around execute, used only to log how many milliseconds the request
	 * took.
	 */
	long mBeginTime = 0;
	long mEndTime = 0;

	/**
	 * Must run before the getters are used. It clears the listener, creates a fresh Header from
	 * the shared local config and creates an empty QueryParam, so calling it again discards any
	 * filter already set.
	 */
	public void init() {
		TLog.d(TAG, "init()");
		queryMessageListener = null;
		this.headerJson = new Header(TaskManager.getLocalCfgMgr());
		this.queryParamJson = new QueryParam();
	}

	/**
	 * Reports the JSON success flag to the listener. On success it passes the QueryMessageResult,
	 * which may itself be null; on failure it passes the server's error code, not an HTTP status.
	 */
	protected void parseResponseResult(String result) {
		HttpRPSResponseQuery queryResult = JsonUtil.fromJson(result,
				HttpRPSResponseQuery.class);
		if (queryMessageListener != null) {
			if (queryResult.isSuccess()) {

				QueryMessageResult msgResult = queryResult
						.getQueryMessageResult();
				// A result with no messages gets an empty array, so a listener can iterate
				// getMessages without a null check.
				if (msgResult != null && msgResult.getMessages() == null) {
					// return an empty array if no server infos found
					msgResult.setMessages(new Message[0]);
				}

				if (msgResult != null) {
					LogUtil.log(getClass(),
							"======>LeftCount:" + msgResult.getLeftCount()
									+ ",TotalCount:"
									+ msgResult.getTotalCount());
					LogUtil.log(getClass(), "======>parseResponseResult:"
							+ msgResult.toString());
				}

				queryMessageListener.onSuccess(msgResult);

			} else {
				queryMessageListener.onFail(queryResult.getErrorCode());
			}
		}

	}

	@Override
	protected void processHttpRequest() {
		StringBuilder queryURL = new StringBuilder(TaskManager.getLocalCfgMgr()
				.getRpsFeedbackHost());
		// The mode goes into the URL through its string form, and the same Header is also sent as
		// the Header part below.
		queryURL.append("/query?mode=")
				.append(getHeaderJson().getMode());
		if (TLog.isTestMode()) {
			TLog.d(TAG, "processHttpRequest: queryURL:" + queryURL);
		}

		if (TLog.isTestMode()) {
			TLog.d(TAG, "header: " + JsonUtil.toJson(getHeaderJson())
					+ " hardEnvironmentJson: "
					+ JsonUtil.toJson(TaskManager.getHardEnvironment())
					+ " softEnvironmentJson: "
					+ JsonUtil.toJson(TaskManager.getSoftEnvironment())
					+ " queryParamJson: " + getQueryParamJson().toJsonString());
		}

		MultipartEntity reqEntity = new MultipartEntity();

		try {
			reqEntity.addPart("Header", new StringBody(
					JsonUtil.toJson(getHeaderJson()), Charset.forName("UTF-8")));
			reqEntity
					.addPart("HardEnvironment",
							new StringBody(JsonUtil
									.toJson(TaskManager.getHardEnvironment()),
									Charset.forName("UTF-8")));
			reqEntity
					.addPart("SoftEnvironment",
							new StringBody(JsonUtil
									.toJson(TaskManager.getSoftEnvironment()),
									Charset.forName("UTF-8")));
			reqEntity.addPart("QueryParam", new StringBody(
					getQueryParamJson().toJsonString(), Charset
							.forName("UTF-8")));

		} catch (UnsupportedEncodingException e1) {
			TLog.e(TAG, "processHttpRequest:UnsupportedEncodingException body"
					+ e1.getMessage());
			this.onFail(1231);
		}

		// Zero retries and false for retrying already-sent requests, so each call makes exactly
		// one attempt; a new client is built for every request and shut down in finally.
		DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
				0, false);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.setHttpRequestRetryHandler(retryHandler);
		HttpParams httpParams = new BasicHttpParams();
		HttpPost request = new HttpPost(queryURL.toString());

		// The same configured milliseconds bound both connecting and waiting for data; a timeout
		// surfaces as an exception and reaches the generic catch.
		httpParams.setParameter(
				org.apache.http.params.CoreConnectionPNames.CONNECTION_TIMEOUT,
				TaskManager.getServerConfig().getHttpTimeoutMillis());
		httpParams
				.setParameter(
						org.apache.http.params.CoreConnectionPNames.SO_TIMEOUT,
						TaskManager.getServerConfig().getHttpTimeoutMillis());
		request.setParams(httpParams);

		request.setEntity(reqEntity);

		try {
			// execute
			mBeginTime = System.currentTimeMillis();
			HttpResponse response = httpClient.execute(request);
			mEndTime = System.currentTimeMillis();
			LogUtil.log(QueryMessageTask.class,
					"visit the Avatar \uff0ctakes time\uff1a" + (mEndTime - mBeginTime) + "ms");
			int statusCode = response.getStatusLine().getStatusCode();

			// Any status other than 200, such as 404, is passed to the listener as the error code
			// itself.
			if (statusCode == HttpStatus.SC_OK) {

				HttpEntity resEntity = response.getEntity();
				String result = EntityUtils.toString(resEntity);

				if (TLog.isTestMode()) {
					TLog.d(TAG, "Entity:" + result);
				}
				parseResponseResult(result);

				// Releases the entity once its body has been read into result and parsed.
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
			this.onFail(1220);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Shared failure path for HTTP status codes and fixed exception codes; it does nothing when
	 * there is no listener.
	 */
	private void onFail(int errorCode) {
		if (queryMessageListener != null) {
			queryMessageListener.onFail(errorCode);
		}
	}

	public OnQueryMessageListener getQueryMessageListener() {
		return queryMessageListener;
	}

	/**
	 * A null argument is ignored and keeps the current listener.
	 */
	public void setQueryMessageListener(
			OnQueryMessageListener queryMessageListener) {
		if (null != queryMessageListener) {
			this.queryMessageListener = queryMessageListener;
		}
	}

	public Header getHeaderJson() {
		return headerJson;
	}

	public QueryParam getQueryParamJson() {
		return queryParamJson;
	}
}
