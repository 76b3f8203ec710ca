/*
 * Carries the settings for one HTTP request: the URL, an optional parameter string, a mutable
 * header map, and connect and read timeouts in milliseconds. It also holds a Class token that
 * getClazz returns. Both constructors set each timeout to -1 and start with an empty header map.
 * The setters accept only zero or more, so a value of -1 can come only from construction.
 */
package com.rennonix.reactnative.baselib.httputils;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest<T> {
    /**
     * 连接地址
     */
    private String url;
    /**
     * 请求的各属性列表
     */
    private Map<String, String> requestProperties;

    /**
     * 连接超时，单位：毫秒
     */
    private int connectTimeout = -1;
    /**
     * 读取数据超时，单位：毫秒
     */
    private int readTimeout = -1;
    /**
     * Raw parameter string, set by the second constructor or by setParasStr; it is null when
     * neither is used.
     */
    private String parasStr;
    /**
     * Class token returned by getClazz; it is private, and no method in this class assigns it.
     */
    private Class<T> mClazz;

    @Override
    public String toString() {
        return "HttpRequest{" +
                "url='" + url + '\'' +
                ", connectTimeout=" + connectTimeout +
                ", readTimeout=" + readTimeout +
                ", parasStr='" + parasStr + '\'' +
                ", requestProperties=" + requestProperties +
                ", mClazz=" + mClazz +
                '}';
    }

    /**
     * The timeouts start at -1, a value the setters can never produce because they reject
     * negatives.
     */
    public HttpRequest(String url) {
        this.url = url;
        connectTimeout = -1;
        readTimeout = -1;
        requestProperties = new HashMap<String, String>();
    }

    public HttpRequest(String url, String parasStr) {
        this.url = url;
        this.parasStr = parasStr;
        connectTimeout = -1;
        readTimeout = -1;
        requestProperties = new HashMap<String, String>();
    }

    public String getUrl() {
        return url;
    }

    public Class<T> getClazz() {
        return mClazz;
    }

    /**
     * 获取超时时间，毫秒为单位
     *
     * @return
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * 设置连接的超时时间,单位：毫秒
     *
     * @param timeoutMillis
     */
    public void setConnectTimeout(int timeoutMillis) {
        // Zero is accepted and only negatives throw, so a caller cannot reset the timeout to the
        // -1 constructor default.
        if (timeoutMillis < 0) {
            throw new IllegalArgumentException("timeout can not be negative");
        }
        connectTimeout = timeoutMillis;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * 设置读取数据的超时时间,单位：毫秒
     *
     * @param timeoutMillis
     */
    public void setReadTimeout(int timeoutMillis) {
        if (timeoutMillis < 0) {
            throw new IllegalArgumentException("timeout can not be negative");
        }
        readTimeout = timeoutMillis;
    }

    public void setParasStr(String parasJson) {
        parasStr = parasJson;
    }

    public String getParasStr() {
        return parasStr;
    }

    /**
     * put replaces any earlier value for the same field. HashMap keys are case-sensitive, so
     * "User-Agent" and "user-agent" are stored as two separate entries.
     */
    public void setRequestProperty(String field, String newValue) {
        requestProperties.put(field, newValue);
    }

    public String getRequestProperty(String field) {
        return requestProperties.get(field);
    }

    public void setUserAgent(String value) {
        requestProperties.put("User-Agent", value);
    }

    /**
     * Returns the field itself rather than a copy, so changes the caller makes land in this
     * request's headers.
     */
    public Map<String, String> getRequestProperties() {
        return requestProperties;
    }

    /**
     * The map is stored as given, so later setRequestProperty and setUserAgent calls write into
     * the caller's map.
     */
    public void setRequestProperties(Map<String, String> requestProperties) {
        this.requestProperties = requestProperties;
    }
}
