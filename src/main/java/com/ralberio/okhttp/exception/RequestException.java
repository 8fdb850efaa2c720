/*
 * An IOException carrying a failed request's status code and response text, with the text also
 * kept in a public field.
 */
package com.ralberio.okhttp.exception;

import java.io.IOException;

/**
 * 请求失败: HTTP 状态码(网络错误为 -1)和返回的内容
 */
public class RequestException extends IOException {
    public int code;
    public String message;

    public RequestException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
