package com.l.adlib_android;

import java.net.URL;

/**
 * Requests a click-tracking url in the background; a url without a host is on the ad server. The
 * reply is ignored, and a failure is only logged.
 */
final class ClickTrackThread extends Thread {
    private final String url;

    ClickTrackThread(String url) {
        this.url = url;
    }

    @Override // java.lang.Thread
    public void run() {
        try {
            // Resolving against adServer keeps an absolute url as it is and places a relative one,
            // such as "/c?key=1", on the ad server.
            AdUtils.get(new URL(new URL(AppKeys.adServer), this.url).toString());
        } catch (Exception e) {
            AdUtils.log("click tracking failed: " + e);
        }
    }
}
