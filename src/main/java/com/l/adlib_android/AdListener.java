/*
 * Click callback; AdView reads the int as element index plus 256.
 */
package com.l.adlib_android;

public interface AdListener {
    void OnClickAd(int i);
}
