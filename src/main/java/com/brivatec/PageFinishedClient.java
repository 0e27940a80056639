package com.brivatec;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands a banner page that has finished loading to the manager, to be shown next.
 */
class PageFinishedClient extends WebViewClient {
    final AdManager3 owner;
    final WebView webView;

    PageFinishedClient(AdManager3 owner, WebView webView) {
        this.owner = owner;
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AdManager3.setPendingView(owner, webView);
        AdManager3.resumeCallback(owner);
    }
}
