package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Stand-in for OkGo 3 (com.lzy.okgo): a GET request; the params go into the query string.
 */
public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    void prepare(okhttp3.Request.Builder builder) {
        HttpUrl.Builder fullUrl = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.urlParamsMap.entrySet()) {
            fullUrl.addQueryParameter(param.getKey(), param.getValue());
        }
        builder.url(fullUrl.build()).get();
    }
}
