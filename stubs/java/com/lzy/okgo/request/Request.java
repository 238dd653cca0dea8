package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

/**
 * Stand-in for OkGo 3 (com.lzy.okgo): the part every request shares. Each setter returns the request
 * itself (R), so chains keep their GetRequest/PostRequest/PutRequest type. execute sends the request
 * over one shared okhttp client; every HTTP answer, whatever its status, reaches onSuccess, and only a
 * failed exchange (IOException) reaches onError. Both run on the main thread.
 */
public abstract class Request<T, R extends Request<T, R>> {

    private static final OkHttpClient client = new OkHttpClient();

    protected final String url;
    protected HttpParams params = new HttpParams();
    private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

    Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    public R tag(Object tag) {
        builder.tag(tag);
        return self();
    }

    public R headers(String key, String value) {
        builder.header(key, value);
        return self();
    }

    public R params(HttpParams params) {
        this.params = params;
        return self();
    }

    /**
     * Sets the URL and the method, with the params in the query string or in the body.
     */
    abstract void prepare(okhttp3.Request.Builder builder);

    FormBody formBody() {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.urlParamsMap.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        return body.build();
    }

    public void execute(final Callback<T> callback) {
        prepare(builder);
        client.newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, new Response<T>(-1, null, e), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response rawResponse) {
                try {
                    T body = callback.convertResponse(rawResponse);
                    deliver(callback, new Response<T>(rawResponse.code(), body, null), true);
                } catch (IOException e) {
                    deliver(callback, new Response<T>(rawResponse.code(), null, e), false);
                } finally {
                    rawResponse.close();
                }
            }
        });
    }

    private static <T> void deliver(final Callback<T> callback, final Response<T> response, final boolean success) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
