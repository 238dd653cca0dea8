package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

import java.io.IOException;

/**
 * Stand-in for OkGo 3 (com.lzy.okgo): turns the raw okhttp answer into T and hears the outcome.
 */
public interface Callback<T> {

    T convertResponse(okhttp3.Response response) throws IOException;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
