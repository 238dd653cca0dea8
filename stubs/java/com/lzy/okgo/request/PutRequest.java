package com.lzy.okgo.request;

/**
 * Stand-in for OkGo 3 (com.lzy.okgo): a PUT request; the params go in a form-urlencoded body.
 */
public class PutRequest<T> extends Request<T, PutRequest<T>> {

    public PutRequest(String url) {
        super(url);
    }

    @Override
    void prepare(okhttp3.Request.Builder builder) {
        builder.url(url).put(formBody());
    }
}
