/*
 * Uploads one feedback message and its attachment files to the feedback server as a multipart HTTP
 * POST, then reports the outcome to the send-message listener held by TaskManager. Callers call
 * init() and the setters before the task runs. The inherited run() calls processHttpRequest only
 * when the SDK is enabled and the network is online. processHttpRequest builds the upload URL and
 * the multipart parts, sends the request, and passes a 200 response to parseResponseResult. Every
 * other outcome goes to onFail with an error code, keyed by the message ID of the first upload
 * parameter.
 */
package com.lenovo.RPSFeedback.sdk.task;

import com.lenovo.RPSFeedback.sdk.model.local.FileAttachment;
import com.lenovo.RPSFeedback.sdk.model.server.Header;
import com.lenovo.RPSFeedback.sdk.model.server.HttpRPSResponseUpload;
import com.lenovo.RPSFeedback.sdk.model.server.UploadParam;
import com.lenovo.RPSFeedback.sdk.util.Constants;
import com.lenovo.RPSFeedback.sdk.util.JsonUtil;
import com.lenovo.RPSFeedback.sdk.util.TLog;
import com.lenovo.feedback.util.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/*CommitMessageTask  This is a task that uploads a feedback message,which is derived from AbstractHttpRequestTask
 * @hide */ 

public final class CommitMessageTask extends AbstractHttpRequestTask {
    private static final String TAG = "CommitMessageTask";

    /**
     * Title, body and label are read only by processHttpRequest, which places them in the JSON
     * text sent for each MSG-type content part.
     */
    private String msgTitle; // feedback title
    public String getMsgTitle() {
		return msgTitle;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public String getMsgLabel() {
		return msgLabel;
	}

	public List<FileAttachment> getAttachment() {
		return attachment;
	}
	
	/**
	 * Only element 0 is returned; init creates the array with exactly one entry.
	 */
	public UploadParam getUploadParamJson(){
		return uploadParamJson[0];
	}
	
	public Header getHeaderJson(){
		return headerJson;
	}

	private String msgBody; // feedback body
    private String msgLabel; // feedback label
    private List<FileAttachment> attachment; // feedback FileAttachment
    private Header headerJson; // HeaderJson
    private UploadParam[] uploadParamJson; // UploadParamJson
    
    /* request timing */
    long mBeginTime = 0;
    long mEndTime = 0;

    /*
     * Initialize feedback data
     */
    public void init() {
    	// init must run before the task executes, because processHttpRequest dereferences
    	// headerJson and uploadParamJson[0] on its first lines and both stay null until here.
    	TLog.d(TAG, "init()");
        headerJson = new Header(TaskManager.getLocalCfgMgr());
        uploadParamJson = new UploadParam[1];
        uploadParamJson[0] = new UploadParam(TaskManager.getLocalCfgMgr());
    }

    /*
     * Parse the response result and deal with each state
     */
    protected void parseResponseResult(String result,String messageID) {

        if (TLog.isTestMode()) {
            TLog.d(TAG, "parseResponseResult:" + result
                        + " messageID:" + messageID);
        }
        /*response object*/
        HttpRPSResponseUpload rpsResponse = JsonUtil.fromJson(result,
                HttpRPSResponseUpload.class);
        // parseResponseResult is reached only for an HTTP 200 reply, so success or failure here
        // comes from the server's JSON body rather than the status line.
        boolean isSuccess = rpsResponse.isSuccess();
        // Without a registered listener the response is parsed and then dropped, and nothing is
        // reported.
        if (TaskManager.getSendMessageListener() != null) {
			if (isSuccess) {
				/*If current request is successful,call the API by implementing onSucess*/
				LogUtil.log(this.getClass(), "onSuccess");
				TaskManager.getSendMessageListener().onSuccess(messageID);
			} else {
				/*If current request is fail,call the API by implementing onFail*/
				LogUtil.log(this.getClass(), "onFail,  ErrorCode:"
						+ rpsResponse.getErrorCode());
				// The error code passed on is the one from the server's response, not one of the
				// local codes used by onFail.
				TaskManager.getSendMessageListener().onFail(messageID, rpsResponse.getErrorCode());
			}
        }
    }
    
    @Override
    protected void processHttpRequest() {
    	/*URI for http*/
        StringBuilder uploadURL = new StringBuilder();
        // One builder is reused for every part name and is cleared at the start of each inner-loop
        // pass.
        StringBuilder sbContentName = new StringBuilder();

        /*upload URL*/
        uploadURL.append(TaskManager.getLocalCfgMgr().getRpsFeedbackHost())
                .append("/upload?mode=")
                .append(headerJson.getMode())
                .append("&appKey=")
                .append(TaskManager.getLocalCfgMgr().getApplicationToken())
                .append("&messageID=")
                .append(uploadParamJson[0].getMsgInfo().getMessageID());

        if (TLog.isTestMode()) {
            TLog.d(TAG, "processHttpRequest uploadURL:" + uploadURL);
        }
        /*Construct a json object with data of the feedback*/
        JSONObject msgJson = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so an unset title, body or
            // label is left out of the JSON instead of appearing as null.
            msgJson.put("title", msgTitle);
            msgJson.put("body", msgBody);
            msgJson.put("label", msgLabel);
        } catch (JSONException e2) {
            TLog.e(TAG, "JSONException: " + e2.getMessage());
            // After reporting local code 1250 the method does not return, so it goes on and builds
            // the request with whatever fields were added.
            onFail(1250);
        }

        /*Construct a string from the upload Json*/
        StringBuilder sbUpload = new StringBuilder();
        // The single upload parameter is wrapped in brackets so the part holds a JSON array of one
        // element, for example "[{...}]".
        sbUpload.append("[")
                .append(uploadParamJson[0].toJsonString()).append("]");
        if (TLog.isTestMode()) {
        	StringBuilder sbLog = new StringBuilder();
        	sbLog.append("header: ").append(JsonUtil.toJson(headerJson))
             .append(" hardEnvironmentJson: ").append(JsonUtil.toJson(TaskManager.getHardEnvironment()))
             .append(" softEnvironmentJson: ").append(JsonUtil.toJson(TaskManager.getSoftEnvironment()))
             .append(" uploadParamsJson: ").append(sbUpload.toString()).append(
                             " msg: ").append(msgJson.toString());
            TLog.d(TAG, sbLog.toString());
        }

        /*MIME encoding*/
        MultipartEntity reqEntity = new MultipartEntity();
        try {
            // These four UTF-8 text parts always come before the per-content parts added in the
            // loop below.
            reqEntity.addPart("Header", new StringBody(JsonUtil.toJson(headerJson), Charset.forName("UTF-8")));
            reqEntity.addPart("HardEnvironment",
                    new StringBody(JsonUtil.toJson(TaskManager.getHardEnvironment()), Charset.forName("UTF-8")));
            reqEntity.addPart("SoftEnvironment",
                    new StringBody(JsonUtil.toJson(TaskManager.getSoftEnvironment()), Charset.forName("UTF-8")));
            reqEntity.addPart("UploadParam", new StringBody(sbUpload.toString(), Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e1) {
            TLog.e(TAG,
                    "processHttpRequest:UnsupportedEncodingException body"
                            + e1.getMessage());
            onFail(1231);
        }

        // The header's count sets how many entries of uploadParamJson are visited, and each one is
        // read by index i.
        int count = headerJson.getCount();
        String[] dataType = null;
        String[] localFileName = null;
        /*Add attachments included in the feedback message*/
        for (int i = 0; i < count; i++) {
            /*Support multi-attachments */
            dataType = uploadParamJson[i].getMsgInfo().getDataType()
                    .split(",");
            // Data types and local file names are comma lists paired by position. For example,
            // types "MSG,X" and names "a,b" give two parts, and the second one streams a file
            // named "b".
            localFileName = uploadParamJson[i].getMsgInfo()
                    .getLocalFileName().split(",");
            for (int j = 0, len = dataType.length; j < len; j++) {
                // Each part name is built from 1-based indices, so i=0, j=1 with type MSG yields
                // "Content:1-2:MSG".
                sbContentName.delete(0, sbContentName.length());
                sbContentName.append("Content:");
                sbContentName.append(i + 1);
                sbContentName.append("-");
                sbContentName.append(j + 1);
                sbContentName.append(":");
                sbContentName.append(dataType[j]);

                if (TLog.isTestMode()) {
                    TLog.d(TAG, sbContentName.toString());
                }

                /*Put the strings in json format,anddon't read file in this step*/
                if (dataType[j].equals(Constants.MsgConstants.DataType.MSG.name())) {
                    try {
                        reqEntity.addPart(sbContentName.toString(),
                                new StringBody(msgJson.toString(),
                                        Charset.forName("UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        TLog.e(TAG,
                                "processHttpRequest:UnsupportedEncodingException contentbody"
                                        + e.getMessage());
                        onFail(1231);
                    }
                } 
                /*Read the files from the file path*/
                else {
                    try {
                        // For a non-MSG type, the file path comes from attachment.get(j) and the
                        // part's file name comes from localFileName[j], so both lists must line up
                        // by position.
                        final String fileName = localFileName[j];
                        InputStreamBody isb = new InputStreamBody(
                                new FileInputStream(
                                        attachment.get(j)
                                                .getFilePath())
                                , fileName);
                        reqEntity.addPart(sbContentName.toString(), isb);
                    } catch (FileNotFoundException e) {
                        TLog.e(TAG, "Attachment file not found:"
                                + e.getMessage());
                        // A missing attachment aborts the upload with code 1240 before any request
                        // is sent. No connection has been opened yet, so there is nothing to shut
                        // down.
                        onFail(1240);
                        return;
                    }
                }
            }
        }
        /*Parameters for http request*/
        DefaultHttpRequestRetryHandler mHttpRequestRetryHandler = new DefaultHttpRequestRetryHandler(
                0, false);
        // A retry handler built with (0, false) allows no retries, so each run sends the request
        // at most once.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        httpclient.setHttpRequestRetryHandler(mHttpRequestRetryHandler);
        HttpPost request = new HttpPost(uploadURL.toString());
        HttpParams httpParams = new BasicHttpParams();
        /*If timeout, close the connection*/
        httpParams.setParameter("http.connection.timeout",  
                TaskManager.getServerConfig().getHttpTimeoutMillis());  
        // The connection timeout is the configured value itself. The socket timeout is that value
        // multiplied by 500.
        httpParams.setParameter("http.socket.timeout", TaskManager.getServerConfig().getHttpTimeoutMillis() * 500);  
        request.setParams(httpParams);
        request.setEntity(reqEntity);
        try {
        	
        	/*measure the request time*/
        	mBeginTime = System.currentTimeMillis();
            /*execute the request*/
            HttpResponse response = httpclient.execute(request);
            
        	mEndTime = System.currentTimeMillis();
        	LogUtil.log(CommitMessageTask.class, "visit the Avatar \uff0ctakes time\uff1a"+(mEndTime - mBeginTime) + "");
        	
            int statusCode = response.getStatusLine().getStatusCode();

            // Only a 200 reply is parsed. Any other status is passed to the listener as the error
            // code unchanged, for example 404.
            if (statusCode == HttpStatus.SC_OK) {
            	/*Get the response message*/
                HttpEntity resEntity = response.getEntity();
                String result = EntityUtils.toString(resEntity);
                if (TLog.isTestMode()) {
                    LogUtil.log(TAG, "Entity:" + result);
                }

                parseResponseResult(result, uploadParamJson[0].getMsgInfo().getMessageID());
                // The entity is consumed after parsing so its content stream is released before
                // the connection manager shuts down.
                resEntity.consumeContent();
            }
            /*if response code is not 200*/
            else {
                onFail(statusCode);
            }

        } catch (ClientProtocolException e) {
            LogUtil.error(TAG, "ClientProtocolException: " + e.getMessage());
            // ClientProtocolException and ParseException are caught before the general Exception
            // so each gets its own code. Any other error, including I/O failures during execute,
            // is reported as 1210.
            onFail(1200);
        } catch (ParseException e) {
            LogUtil.error(TAG, "ParseException:" + e.getMessage());
            onFail(1230);
        } catch (Exception e) {
            LogUtil.error(TAG, "Exception:" + e.getMessage());
            onFail(1210);
        } finally {
        	/*Close the connection in in finally*/
        	if (httpclient != null) {
				// Shutting down the connection manager in finally releases the connection on every
				// path after the client is created.
				httpclient.getConnectionManager().shutdown();
			}
        }
    }

    /**
     * Does nothing when no listener is registered. Otherwise it reports the given code with the
     * message ID of the first upload parameter, which is the same ID used in the upload URL.
     */
    private void onFail(int errorCode) {
        if (TaskManager.getSendMessageListener() != null) {
        	/*ID of the message being sent*/
            String messageID = uploadParamJson[0].getMsgInfo().getMessageID();
            TaskManager.getSendMessageListener().onFail(messageID,
                    errorCode);
        }
    }

    /************************** setter *****************************/
	public void setAttachment(List<FileAttachment> attachment) {
		// The list is indexed by each content part's position j, so its order must match the comma
		// lists in the upload parameter.
		this.attachment = attachment;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}
	public void setMsgLabel(String msgLabel) {
		this.msgLabel = msgLabel;
	}
	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

}
