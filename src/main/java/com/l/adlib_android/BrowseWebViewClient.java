package com.l.adlib_android;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows each page's address in the address box and enables back and forward by the page history.
 * The ad's click-tracking url (feeuri) is requested once, when the first page has loaded.
 */
final class BrowseWebViewClient extends WebViewClient {
    private final AdBrowseActivity activity;

    BrowseWebViewClient(AdBrowseActivity activity) {
        this.activity = activity;
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView view, String url) {
        AdBrowseActivity a = this.activity;
        a.urlEditText.setText(url);
        showState(a.backButton, view.canGoBack(), a.backBitmap, a.backSelectBitmap, a.backPressedBitmap);
        showState(a.forwardButton, view.canGoForward(), a.forwardNormalBitmap, a.forwardSelectBitmap, a.forwardPressedBitmap);
        // feeUri is cleared after its one request, so later page loads and redirects never repeat
        // it. Null and empty both mean there is no tracking url.
        if (a.feeUri != null && !"".equals(a.feeUri)) {
            new ClickTrackThread(a.feeUri).start();
            a.feeUri = null;
        }
    }

    /**
     * Enables the button and gives it images for each state, or disables it and shows only the
     * normal image.
     */
    private static void showState(ToolbarButton button, boolean enabled, Bitmap normal, Bitmap selected, Bitmap pressed) {
        button.setEnabled(enabled);
        if (enabled) {
            button.setImageDrawable(ToolbarButton.createStateDrawable(normal, selected, pressed));
        } else {
            // A disabled button shows the plain image, so nothing changes when it is pressed.
            button.setImageBitmap(normal);
        }
    }
}
