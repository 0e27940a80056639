package com.l.adlib_android;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's loading progress in the progress bar.
 */
final class BrowseChromeClient extends WebChromeClient {
    private final AdBrowseActivity activity;

    BrowseChromeClient(AdBrowseActivity activity) {
        this.activity = activity;
    }

    @Override // android.webkit.WebChromeClient
    public void onProgressChanged(WebView view, int newProgress) {
        // newProgress runs from 0 to 100, which matches a ProgressBar's default maximum of 100.
        this.activity.progressBar.setProgress(newProgress);
    }
}
