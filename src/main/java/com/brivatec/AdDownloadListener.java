package com.brivatec;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download from MultiAD's page to whatever app views its URL.
 */
class AdDownloadListener implements DownloadListener {
    final MultiAD activity;

    AdDownloadListener(MultiAD activity) {
        this.activity = activity;
    }

    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
