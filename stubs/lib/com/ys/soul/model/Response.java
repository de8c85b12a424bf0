// Stand-in for the SDK's HTTP client library (an outside library no registry serves under this name):
// the outcome a callback receives.
package com.ys.soul.model;

public class Response<T> {
    private final T body;
    private final okhttp3.Response rawResponse;
    private final Throwable exception;

    public Response(T body, okhttp3.Response rawResponse, Throwable exception) {
        this.body = body;
        this.rawResponse = rawResponse;
        this.exception = exception;
    }

    /** 解析后的内容，出错时为 null */
    public T body() {
        return body;
    }

    /** 服务器的原始应答，连接失败时为 null */
    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }

    public Throwable getException() {
        return exception;
    }
}
