package com.brivatec;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import java.util.HashMap;

/**
 * Loads the ad map in msg.obj, posted by updateBanner, into a pooled web view on the handler's
 * thread. The ad's ID as the view's tag tells requestLoop that it holds an ad.
 */
class AdLoadHandler extends Handler {
    final AdManager3 owner;

    AdLoadHandler(AdManager3 owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        HashMap<String, String> ad = (HashMap<String, String>) msg.obj;
        WebView webView = AdManager3.createWebViewCallback(owner);
        webView.setTag(ad.get("ID"));
        webView.loadUrl(ad.get("HN") + ad.get("BU"));
    }
}
