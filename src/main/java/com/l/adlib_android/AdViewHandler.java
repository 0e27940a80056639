package com.l.adlib_android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the main looper. It shows each ad AdThread fetched, buffering it with the time it is
 * shown, and tells the host's listener of each ad and each failed request.
 */
final class AdViewHandler extends Handler {
    private final AdView adView;

    AdViewHandler(AdView adView) {
        // Bound to the main looper, so showAd and the listener run on the UI thread, whichever
        // thread sent the message.
        super(Looper.getMainLooper());
        this.adView = adView;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            QueueItem item = (QueueItem) msg.obj;
            // Stamped when the ad is shown, not when it was fetched.
            item.timestamp = System.currentTimeMillis();
            AdView.bufferedAd = item;
            this.adView.showAd(item);
            if (AdUtils.listener != null) {
                AdUtils.listener.OnAcceptAd(item.getAdItem().getId());
            }
        } else if (AdUtils.listener != null) {
            AdUtils.listener.OnConnectFailed((String) msg.obj);
        }
    }
}
