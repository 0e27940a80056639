package com.l.adlib_android;

/**
 * The position in the server's ad list of the ad to deliver next. A used ad is passed over, so the
 * next delivery is another one.
 */
final class AdQueue {
    static volatile int position = 0;

    static void advance() {
        // Only counts up from 0; nothing here resets it.
        position++;
    }
}
