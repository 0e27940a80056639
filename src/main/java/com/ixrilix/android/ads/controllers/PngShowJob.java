package com.ixrilix.android.ads.controllers;

import com.ixrilix.android.ads.views.FullScreenAdActivity;
import com.ixrilix.android.ads.views.GifImageView;

/**
 * Shows a loaded PNG image, as JpgShowJob does.
 */
class PngShowJob extends JpgShowJob {

	/**
	 * Fills adImage as JpgShowJob does, starting the timer and sending message 17.
	 */
	PngShowJob(FullScreenAdController controller, GifImageView adImage, FullScreenAdActivity.TimerJob timer) {
		super(controller, adImage, timer);
	}
}
