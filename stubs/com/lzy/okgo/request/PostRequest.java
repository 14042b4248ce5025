// Stand-in for OkGo's PostRequest: returned by OkGo.post(url); upJson sets
// a JSON body.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
    private RequestBody requestBody;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(String json) {
        requestBody = RequestBody.create(MEDIA_TYPE_JSON, json);
        return this;
    }

    @Override
    protected RequestBody generateRequestBody() {
        return requestBody != null ? requestBody : RequestBody.create(null, new byte[0]);
    }

    @Override
    protected String method() {
        return "POST";
    }
}
