/*
 * Handler that takes WebViews posted by AdManager3.requestLoop and passes each one, possibly null,
 * to the manager's banner display on this handler's thread.
 */
package com.brivatec;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

class WebViewHandler extends Handler {
	final AdManager3 owner;

	WebViewHandler(AdManager3 _owner) {
		owner = _owner;
	}

	@Override
	public void handleMessage(Message msg) {
		AdManager3.showBannerCallback(owner, (WebView) msg.obj);
	}
}
