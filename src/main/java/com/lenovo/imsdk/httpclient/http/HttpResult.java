/*
 * Outcome of one request: the HTTP status plus either a text body or raw bytes.
 */
package com.lenovo.imsdk.httpclient.http;

import android.text.TextUtils;

public class HttpResult {
    public int status;
    public String response;
    public byte[] stream;

    public HttpResult() {
    }

    public HttpResult(int status) {
        this.status = status;
    }

    public HttpResult(int status, String response) {
        this.status = status;
        this.response = response;
    }

    public HttpResult(int status, byte[] stream) {
        this.status = status;
        this.stream = stream;
    }

    @Override
    public String toString() {
        // Logs the status, then the text and the byte count, each after "----"; for example, a 200
        // with 2048 bytes prints "200----2048".
        StringBuilder sb = new StringBuilder();
        sb.append(status);
        if (!TextUtils.isEmpty(response)){
            sb.append("----").append(response);
        }
        if(stream != null){
            sb.append("----").append(stream.length);
        }
        return  sb.toString();
    }
}
