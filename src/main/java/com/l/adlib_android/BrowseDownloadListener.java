/*
 * Hands WebView downloads to whatever app handles a VIEW intent for the URL, and logs the error
 * when none does.
 */
package com.l.adlib_android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

final class BrowseDownloadListener implements DownloadListener {
    final AdBrowseActivity activity;

    BrowseDownloadListener(AdBrowseActivity activity) {
        this.activity = activity;
    }

    @Override // android.webkit.DownloadListener
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        AdUtils.log("download: " + url);
        Intent myIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        try {
            this.activity.startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            AdUtils.log(e.toString());
        }
    }
}
