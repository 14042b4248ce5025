// Stand-in for OkGo's base request: builds the OkHttp request with the common headers, runs it on
// OkHttp's threads (retrying an I/O failure up to OkGo's retry count) and hands the body to the
// callback on the main thread: a 2xx answer to onSuccess, anything else to onError.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final HttpHeaders headers = new HttpHeaders();

    public Request(String url) {
        this.url = url;
    }

    protected abstract RequestBody generateRequestBody();

    protected abstract String method();

    public okhttp3.Request generateRequest() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
        for (Map.Entry<String, String> e : OkGo.getInstance().getCommonHeaders().headersMap.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : headers.headersMap.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        return builder.method(method(), generateRequestBody()).build();
    }

    public void execute(final StringCallback callback) {
        enqueue(generateRequest(), callback, 0);
    }

    private void enqueue(final okhttp3.Request request, final StringCallback callback, final int attempt) {
        final OkGo okGo = OkGo.getInstance();
        okGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Retries on any IOException, unlike OkGo, which retries only a
                // SocketTimeoutException. With a retry count of 3, one request can make up to 4
                // calls: attempts 0 to 3.
                if (attempt < okGo.getRetryCount()) {
                    enqueue(request, callback, attempt + 1);
                } else {
                    deliver(callback, new Response<String>(null, -1, e), false);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    String body = response.body() == null ? null : response.body().string();
                    deliver(callback, new Response<>(body, response.code(), null), response.isSuccessful());
                } catch (IOException e) {
                    deliver(callback, new Response<String>(null, response.code(), e), false);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliver(final StringCallback callback, final Response<String> response, final boolean success) {
        OkGo.getInstance().getDelivery().post(() -> {
            if (success) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
        });
    }
}
