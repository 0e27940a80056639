package com.brivatec;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

/**
 * Runs showBannerCallback on the handler's thread with the web view carried in msg.obj, which may
 * be null.
 */
class WebViewHandler extends Handler {
	final AdManager3 outer;

	WebViewHandler(AdManager3 _outer) {
		outer = _outer;
	}

	@Override
	public void handleMessage(Message msg) {
		AdManager3.showBannerCallback(outer, (WebView) msg.obj);
	}
}
