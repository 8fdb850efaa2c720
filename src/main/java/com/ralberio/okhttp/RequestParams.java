/*
 * Collects a request's URL, its form fields in insertion order, and an optional raw body with its
 * content type. Setters return this so calls chain. HttpUtils sends formData as query or form
 * fields and ignores it whenever data is set.
 */
package com.ralberio.okhttp;

import java.util.LinkedHashMap;

/**
 * 请求参数: url, 表单数据或 body 数据
 */
public class RequestParams {
    String url;
    String data;
    String contentType;
    LinkedHashMap<String, String> formData = new LinkedHashMap<>();

    public RequestParams(String url) {
        this.url = url;
    }

    public RequestParams addFormData(String key, String value) {
        formData.put(key, value);
        return this;
    }

    public RequestParams setData(String data) {
        this.data = data;
        return this;
    }

    public RequestParams setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }
}
