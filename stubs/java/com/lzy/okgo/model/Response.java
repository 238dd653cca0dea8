package com.lzy.okgo.model;

/**
 * Stand-in for OkGo 3 (com.lzy.okgo): what a callback gets, the HTTP status and the converted body,
 * or (in onError) the exception of the failed exchange.
 */
public class Response<T> {

    private final int code;
    private final T body;
    private final Throwable exception;

    public Response(int code, T body, Throwable exception) {
        this.code = code;
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    @Override
    public String toString() {
        return exception != null ? "Response{" + exception + "}" : "Response{code=" + code + "}";
    }
}
