package app.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp callback that reads the body as text and hands the result to the main thread, where the
 * callers touch views and start activities.
 */
public abstract class HttpCallback implements Callback {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(int statusCode, Headers headers, String body);

    public abstract void onFailure(IOException e);

    @Override
    public void onFailure(Call call, IOException e) {
        MAIN.post(() -> onFailure(e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        final String body;
        try (ResponseBody responseBody = response.body()) {
            body = responseBody == null ? "" : responseBody.string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }
        final int code = response.code();
        final Headers headers = response.headers();
        MAIN.post(() -> onSuccess(code, headers, body));
    }
}
