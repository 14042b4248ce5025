package com.web.base.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.web.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import app.entry.TokenCodec;

/**
 * The web-pay screen (WebActivity.startPayActivity, request 4): it loads the pay URL, and when the pay
 * page goes on to a page with a query, it finishes with result 100 carrying that query as a
 * Serializable map of each name to its values. The extras' keys are hidden strings.
 */
public class PayActivity extends BaseActivity {
    public static final int RESULT_PAID = 100;
    public static final String urlKey = TokenCodec.decrypt("");
    public static final String resultKey = TokenCodec.decrypt("");

    public WebView webView;
    public String payUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (url != null && !url.equals(payUrl) && Uri.parse(url).getQuery() != null) {
                    finishWithResult(Uri.parse(url));
                }
            }
        });
        payUrl = getIntent().getStringExtra(urlKey);
        if (!TextUtils.isEmpty(payUrl)) {
            webView.loadUrl(payUrl);
        }
    }

    public void finishWithResult(Uri uri) {
        HashMap<String, ArrayList<String>> result = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            result.put(name, new ArrayList<>(uri.getQueryParameters(name)));
        }
        setResult(RESULT_PAID, new Intent().putExtra(resultKey, result));
        finish();
    }
}
