/*
 * Holder with no setters that HttpUtil builds once per call; callers read the status and the
 * decoded body text only through the two getters.
 */
package com.rennonix.reactnative.baselib.httputils;

/**
 * 一次请求的结果。连接失败时 responseCode 为 -1，responseBody 为异常信息
 */
public class HttpResponse {
    private int responseCode;
    private String responseBody;

    public HttpResponse(int responseCode, String responseBody) {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
