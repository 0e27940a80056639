/*
 * Acceptance and connection-failure callbacks; AdView stores one in static AdUtils.listener.
 */
package com.l.adlib_android;

public interface AdListenerEx {
    void OnAcceptAd(int i);

    void OnConnectFailed(String str);
}
