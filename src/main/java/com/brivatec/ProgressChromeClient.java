/*
 * Mirrors WebView load progress on the MultiAD progress bar and hides the bar at 100. The default
 * WebChromeClient handling runs afterwards in every case.
 */
package com.brivatec;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {
	final MultiAD multiAd;

	ProgressChromeClient(MultiAD multiAd) {
		this.multiAd = multiAd;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {

		// Does nothing to the UI when MultiAD has no progress bar.
		if (MultiAD.getProgressBar(multiAd) != null) {

			// hideProgressBar runs only at 100 and only while a progress bar exists.
			if (newProgress == 100) {
				MultiAD.getProgressBar(multiAd).setProgress(newProgress);
				MultiAD.hideProgressBar(multiAd);

			} else {
				MultiAD.getProgressBar(multiAd).setProgress(newProgress);
			}
		}
		super.onProgressChanged(view, newProgress);
	}
}
