package com.brivatec;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows MultiAD's progress bar while a page loads and its close button once one has loaded.
 * Links stay in the web view, as with any WebViewClient that does not override them.
 */
class MultiAdWebViewClient extends WebViewClient {
    final MultiAD activity;

    MultiAdWebViewClient(MultiAD activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        MultiAD.showProgressBar(activity);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        MultiAD.showCloseButton(activity);
    }
}
