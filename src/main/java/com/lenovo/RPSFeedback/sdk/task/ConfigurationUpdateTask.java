/*
 * Fetches the SDK's server-side configuration with an HTTP POST and replaces the stored server
 * preferences with the JSON array it returns. processHttpRequest first checks that a config URL is
 * set. It marks the server config as updating for the length of the request and clears that flag
 * in a finally block. On a 200 reply, processResponseResult parses and stores the array, and only
 * then is the update timestamp saved. Any failure is logged, and the previous configuration is
 * kept wherever the failure comes before the preferences are cleared.
 */
package com.lenovo.RPSFeedback.sdk.task;

import android.annotation.SuppressLint;

import com.lenovo.RPSFeedback.sdk.config.local.LocalConfigManager;
import com.lenovo.RPSFeedback.sdk.util.Constants;
import com.lenovo.RPSFeedback.sdk.util.TLog;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**ConfigurationUpdateTask  This is a configuration update task,which is derived from AbstractHttpRequestTask
 * @hide */ 

public final class ConfigurationUpdateTask extends AbstractHttpRequestTask {

    private static final String TAG = "ConfigurationUpdateTask";
    private static final String CONFIG_URL = "";

    /*for retry in various network condition*/
    private DefaultHttpRequestRetryHandler retryHandler;

    /**
     * The retry handler is built once per task and allows zero retries, so a failed request is not
     * resent.
     */
    public ConfigurationUpdateTask() {
        retryHandler = new DefaultHttpRequestRetryHandler(0, false);
    }

    /*
     * Check whether the configuration URL is set
     */
    private boolean check() {
        boolean result = true;
        /*The url of the configuration service,this url should be set correctly*/
        if (TaskManager.getLocalCfgMgr().getConfigUrl() == null) {
            TLog.w(TAG, "server url is null.");
            result = false;
        }

        return result;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void processHttpRequest() {
        if (!check()) {
            return;
        }

        LocalConfigManager cfg = TaskManager.getLocalCfgMgr();
        // The updating flag is set only after check passes, so a task that returns early never
        // marks the config as updating.
        TaskManager.getServerConfig().setUpdating(true);
        TLog.i(TAG, "add configuration update task.");
        TLog.i(TAG, cfg.getConfigUrl());
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
        	/*set parameters for the network request*/
            httpclient.setHttpRequestRetryHandler(retryHandler);
            HttpParams httpParams = new BasicHttpParams();
            httpParams.setParameter("http.connection.timeout",
                    TaskManager.getServerConfig().getHttpTimeoutMillis());
            httpParams.setParameter("http.socket.timeout",
                    TaskManager.getServerConfig().getHttpTimeoutMillis());
            HttpPost httpPost = new HttpPost();
            /*Constructed the entity for the network request*/
            final String data = String
                    .format("",
                            Constants.Task.HeaderType.ConfigType.CONFIG.name(),
                            cfg.getSdkVersion(),
                            cfg.getDeviceIdType(),
                            cfg.getDeviceId(),
                            cfg.getApplicationToken(),
                            cfg.getVersionName(),
                            cfg.getVersionCode(),
                            cfg.getChannel(),
                            cfg.getOsVersion(),
                            cfg.getLanguage(),
                            cfg.getCountry(),
                            cfg.getDeviceModel(),
                            cfg.getManufacture(),
                            cfg.getResolution());

            httpPost.setEntity(new StringEntity(data));
            /*Get the url from the configuration manager*/
            httpPost.setURI(URI.create(cfg.getConfigUrl()));
            /*Set the Host header of the request*/
            httpPost.addHeader("Host",
                    cfg.getReaperServerhost());
            httpPost.setParams(httpParams);
            HttpResponse response = httpclient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            /*connect successfully,and parse the data*/
            if (statusCode == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(response.getEntity());
                processResponseResult(result);
                // The timestamp is saved only after processResponseResult returns normally. A
                // response that cannot be parsed throws first, so it does not count as a completed
                // update.
                TaskManager.getServerConfig().saveUpdateTimestamp();
				TLog.d(TAG, "ConfigUpdate Success: " + result);
            }
            /*response error status code*/
            else {
                TLog.w(TAG, new StringBuilder(64)
                        .append("Get configuration fail, status code: ")
                        .append(statusCode).toString());
            }
        } catch (Exception e) {
            // Every failure in the request or in parsing ends here and is only logged. No listener
            // is told.
            TLog.e(TAG, "Get configuration error. " + e.getMessage(), e);
        } finally {
            httpclient.getConnectionManager().shutdown();
            // The flag is cleared in finally, so an exception cannot leave the config marked as
            // updating.
            TaskManager.getServerConfig().setUpdating(false);
        }
    }

    /*
     * Parse the server result and store it as the new configuration
     */
    private void processResponseResult(String result) throws Exception {
        try {
            // The array is parsed before anything is cleared, so a body that is not a JSON array
            // leaves the existing preferences untouched.
            final JSONArray jsonResult = new JSONArray(result);
            TaskManager.getServerConfig().clearExistPreference();
            TaskManager.getServerConfig().updatePreference(jsonResult);
        } catch (Exception e) {
            TLog.e(TAG, "process response fail. " + e.getMessage());
            // The exception is wrapped and rethrown so that processHttpRequest skips saving the
            // update timestamp.
            throw new Exception(e);
        }
    }

}
