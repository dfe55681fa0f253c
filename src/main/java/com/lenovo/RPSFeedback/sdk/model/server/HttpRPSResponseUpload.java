/*
 * Carries the server's JSON reply as plain text. It is null until setJsonData is called, and
 * nothing here parses it.
 */
package com.lenovo.RPSFeedback.sdk.model.server;

// 上传请求的响应结果（是否成功、错误码及返回的JSON数据）
public class HttpRPSResponseUpload extends HttpRPSResponse{

    private String jsonData;

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

}
