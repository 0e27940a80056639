package com.ixrilix.android.ads;

import android.content.Context;

/**
 * Told by FullScreenAdController.showFullScreenAd when its ad is over or there is none to show.
 */
public interface AdFullScreenFinishListener {

	/**
	 * @param arg the arg given to showFullScreenAd, null when it was null.
	 */
	void finished(Context context, Object arg);
}
