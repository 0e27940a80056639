package com.ixrilix.android.ads.controllers;

import com.ixrilix.android.ads.views.FullScreenAdActivity;
import com.ixrilix.android.ads.views.GifImageView;

/**
 * Shows a loaded GIF image, as JpgShowJob does.
 */
class GifShowJob extends JpgShowJob {

	/**
	 * Fills adImage with a still Bitmap, then starts the timer and sends message 17.
	 */
	GifShowJob(FullScreenAdController controller, GifImageView adImage, FullScreenAdActivity.TimerJob timer) {
		super(controller, adImage, timer);
	}
}
