package com.lzy.okgo.request;

/**
 * Stand-in for OkGo 3 (com.lzy.okgo): a POST request; the params go in a form-urlencoded body.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    void prepare(okhttp3.Request.Builder builder) {
        builder.url(url).post(formBody());
    }
}
