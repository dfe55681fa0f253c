package com.lenovo.RPSFeedback.sdk.task;

import com.lenovo.RPSFeedback.sdk.api.RPSFeedback;
import com.lenovo.RPSFeedback.sdk.util.PlusUtil;
import com.lenovo.RPSFeedback.sdk.util.TLog;

/*AbstractHttpRequestTask  This is a abstract class for the HTTP request task
 * @hide */ 

public abstract class AbstractHttpRequestTask implements Runnable {

    private static final String TAG = "AbstractHttpRequestTask";
    
    @Override
    public void run() {
    	/*If the SDK function is disabled */
        if (!RPSFeedback.isEnabled()) {
            TLog.i(TAG, "SDK is not permitted.");
        } 
        /*Network is offline */
        else if (!PlusUtil.NetworkStatus.isOnline()) {
            TLog.i(TAG, "network is offline.");
        }else{
        	processHttpRequest();
        }
    }

    protected abstract void processHttpRequest();

}
