package com.brivatec;

/**
 * Told on the UI thread what the banner ad view's ads do.
 */
public interface BrivaTecListener {
    /** An ad list arrived. */
    void onAdBannerReceive();

    /** The ad list was missing or empty. */
    void onAdBannerReceiveFailed();

    /** The banner was tapped. */
    void onAdBannerClicked();

    /** The full-screen ad was closed. */
    void onMultiAdDismiss();
}
