package com.ixrilix.android.ads.controllers;

import android.graphics.Bitmap;

import com.ixrilix.android.ads.AdAsyncWorker;
import com.ixrilix.android.ads.views.FullScreenAdActivity;
import com.ixrilix.android.ads.views.GifImageView;

/**
 * Shows a loaded ad image in its view, starts the activity's timer and tells the controller the ad
 * is displayed (message 17).
 */
class JpgShowJob implements AdAsyncWorker.ShowJob {

	private final FullScreenAdController controller;
	private final GifImageView adImage;
	private final FullScreenAdActivity.TimerJob timer;

	JpgShowJob(FullScreenAdController controller, GifImageView adImage, FullScreenAdActivity.TimerJob timer) {
		this.controller = controller;
		this.adImage = adImage;
		this.timer = timer;
	}

	@Override
	public void doShow(Object result) {
		// A null result clears the view; the timer and message 17 still follow.
		adImage.setImageBitmap((Bitmap) result);
		// Started once the image is set, so the display time counts from when it shows.
		timer.start();
		controller.sendMessage(17, "Display FullScreen Ad");
	}
}
