// Stand-in for Fetch2's com.tonyodev.fetch2okhttp.OkHttpDownloader (tonyofrancis/Fetch, served by
// no registry here): hands Fetch's transfers to the given OkHttpClient.
package com.tonyodev.fetch2okhttp;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpDownloader {

    private final OkHttpClient client;

    public OkHttpDownloader(OkHttpClient client) {
        this.client = client != null ? client : new OkHttpClient();
    }

    public OkHttpDownloader() {
        this(null);
    }

    /** A blocking GET of the url; the caller reads and closes the response. */
    public Response execute(String url) throws IOException {
        return client.newCall(new Request.Builder().url(url).get().build()).execute();
    }
}
