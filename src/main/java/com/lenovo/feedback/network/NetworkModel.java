/*
 * Runs HTTP GET and POST requests off the UI thread and reports each outcome to a listener. A
 * lazily created singleton owns one AndroidCommFactory. Every send call starts a new AsyncTask,
 * which takes a fresh ConnCommMachine from that factory in onPreExecute, performs the request in
 * doInBackground, and hands a result code, the URL and the response text to the listener in
 * onPostExecute. Result codes are 0 for a non-empty response, -1 for an empty response or an
 * unclassified error, -2 for a connect or socket timeout, and -3 for a cancelled or closed
 * request.
 */
package com.lenovo.feedback.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lenovo.feedback.util.LogUtil;

import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;

public class  NetworkModel {

    /**
     * Volatile so that other threads reading it outside the lock see a fully constructed instance.
     */
    private static volatile NetworkModel mNetworkModel;
    private AndroidCommFactory mFactory = null;

    private NetworkModel() {
        mFactory = new AndroidCommFactory();
    }

    /**
     * Checks once without the lock and again inside it, so two threads racing here create only one
     * instance.
     */
    public static NetworkModel getNetworkModel() {
        if (mNetworkModel == null) {
            synchronized (NetworkModel.class) {
                if (mNetworkModel == null) {
                    mNetworkModel = new NetworkModel();
                }
            }
        }
        return mNetworkModel;
    }

    private ConnCommMachine getCommMachine() {
        return mFactory.createCommMachine(AndroidCommFactory.COMM_TYPE_HTTP);
    }

    /**
     * AsyncTask.execute must be called on the main thread, so callers must send from there; the
     * listener is later called on that thread too.
     */
    public synchronized void sendPostRequest(List<NameValuePair> paramList, String url, IRequestCallbackListener iRequestCallbackListener) {
        PostThread thread = new PostThread(paramList, url, iRequestCallbackListener);
        thread.execute();
    }
    
    public void sendGetRequest(String url, IRequestCallbackListener iRequestCallbackListener) {
        GetThread thread = new GetThread(url, iRequestCallbackListener);
        thread.execute();
    }

    private class GetThread extends AsyncTask<Integer, Integer, Integer> {
        
        private ConnCommMachine commMachine;
        String recvStr = null;
        IRequestCallbackListener iCallback;
        private String url;
        
        public GetThread(String url, IRequestCallbackListener iRequestCallbackListener) {
            iCallback = iRequestCallbackListener;
            this.url=url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Taken here rather than in the constructor, so each task holds its own machine while
            // all of them share the factory's single HttpClient.
            commMachine = mNetworkModel.getCommMachine();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {

                // A machine already flagged as cancelled skips the request and reports -3.
                if(commMachine.isCancel) {
                    return -3;
                }
                LogUtil.log(getClass(), "【 url】:"+url);
             // 获得服务器返回信息
                recvStr = commMachine.requestGet(url);

            } catch (Exception e1) {
                e1.printStackTrace();
                LogUtil.error(getClass(), "http request Exception!!!", e1);
                // 如果当前请求被取消
                if (commMachine.isCancel) {
                    // Cancellation is tested before the exception type, so a cancelled request
                    // reports -3 whatever exception ended it.
                    return -3;
                } else if (e1 instanceof ColseRequestException) {
                    return -3;
                } else if (e1 instanceof ConnectTimeoutException || e1 instanceof SocketTimeoutException) {
                    return -2;
                }
                return -1;
            }

            // TextUtils.isEmpty treats null and the empty string alike, so a request that returned
            // nothing counts as a failure.
            return TextUtils.isEmpty(recvStr) ? -1 : 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            
            if (recvStr != null) {
                LogUtil.log(getClass(), "【result】:" + result + "【response】:" + recvStr);
            } else {
                LogUtil.log(getClass(), "【result】:" + result);
            }
            
            // Runs on the main thread; the response is null whenever the request threw, and the
            // listener must not be null.
            iCallback.onRequestCallback(result, url, recvStr);
        }

        /**
         * When the task itself is cancelled, AsyncTask calls this instead of onPostExecute, so the
         * listener is never notified.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


    private class PostThread extends AsyncTask<Integer, Integer, Integer> {

        private ConnCommMachine commMachine;

        String recvStr = null;

        IRequestCallbackListener iCallback;

        List<NameValuePair> mParamList;

        private String url;

        public PostThread(List<NameValuePair> paramList, String url, IRequestCallbackListener iRequestCallbackListener) {
            iCallback = iRequestCallbackListener;
            mParamList = paramList;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            commMachine = mNetworkModel.getCommMachine();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            try {

                // Same cancellation check and result-code mapping as in GetThread; only the
                // logging and the request call differ.
                if (commMachine.isCancel) {
                    return -3;
                }
                LogUtil.log(getClass(), "==================================================================");
                LogUtil.log(getClass(), "【 url】:" + url);
                // Parameters are logged one per line only when the list is non-empty; a null list
                // is still passed on to requestPost.
                if (mParamList != null && mParamList.size() > 0) {
                    LogUtil.log(getClass(), "【 请求参数】:");
                    for (NameValuePair para : mParamList) {
                        LogUtil.log(getClass(), "          " + para.getName() + "：" + para.getValue());
                    }
                }
                LogUtil.log(getClass(), "==================================================================");
                // 获得服务器返回信息
                recvStr = commMachine.requestPost(mParamList, url);

            } catch (Exception e1) {
                e1.printStackTrace();
                LogUtil.error(getClass(), "http request Exception!!!", e1);
                // 如果当前请求被取消
                if (commMachine.isCancel) {
                    return -3;
                } else if (e1 instanceof ColseRequestException) {
                    return -3;
                } else if (e1 instanceof ConnectTimeoutException || e1 instanceof SocketTimeoutException) {
                    return -2;
                }
                return -1;
            }

            return TextUtils.isEmpty(recvStr) ? -1 : 0;

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            LogUtil.log(getClass(), "【 url】:" + url);
            if (recvStr != null) {
                LogUtil.log(getClass(), "【result】:" + result + "【response】:" + recvStr);
            } else {
                LogUtil.log(getClass(), "【result】:" + result);
            }
            // Called on the main thread with the code from doInBackground; the response stays null
            // when requestPost threw.
            iCallback.onRequestCallback(result, url, recvStr);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
