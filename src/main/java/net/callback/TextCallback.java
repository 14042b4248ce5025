package net.callback;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import net.model.HttpResult;

/**
 * A StringCallback for ApiClient's requests that hands the body on as an HttpResult.
 */
public abstract class TextCallback extends StringCallback {

    public abstract void onSuccess(HttpResult<String> response);

    public void onError(HttpResult<String> response) {
    }

    @Override
    public void onSuccess(Response<String> response) {
        onSuccess(new HttpResult<>(response.body()));
    }

    @Override
    public void onError(Response<String> response) {
        super.onError(response);
        onError(new HttpResult<>(response.body()));
    }
}
