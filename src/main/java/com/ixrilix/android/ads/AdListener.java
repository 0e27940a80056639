package com.ixrilix.android.ads;

import android.view.View;

/**
 * Told by the ad controllers what their ads do; called on the UI thread.
 */
public interface AdListener {

	void onReceiveFullScreenAd();

	void onDisplayFullScreenAd();

	void onFailedToReceiveFullScreenAd();

	void onReceiveShrinkFSAd(View view);

	void onFailedToReceiveShrinkFSAd(View view);

	void onFailedToReceiveVideoAd();

	void onPlayVideoAd();

	void onFailedToPlayVideoAd();
}
