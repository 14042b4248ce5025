// Stand-in for Fetch2's com.tonyodev.fetch2.FetchConfiguration (tonyofrancis/Fetch, served by no
// registry here): the namespace (downloads are kept per namespace), how many run at once, and the
// downloader that does the transfers.
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2okhttp.OkHttpDownloader;

public class FetchConfiguration {

    final Context appContext;
    final String namespace;
    final int concurrentLimit;
    final OkHttpDownloader downloader;

    private FetchConfiguration(Builder builder) {
        appContext = builder.context;
        namespace = builder.namespace;
        concurrentLimit = builder.concurrentLimit;
        downloader = builder.downloader;
    }

    public static class Builder {
        private final Context context;
        private String namespace = "LibGlobalFetchLib";
        private int concurrentLimit = 1;
        /**
         * No downloader is set by default in this stub, unlike Fetch2, whose builder falls back to
         * its own HttpURLConnection-based downloader when none is given.
         */
        private OkHttpDownloader downloader = null;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            this.concurrentLimit = Math.max(1, limit);
            return this;
        }

        public Builder setHttpDownloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
