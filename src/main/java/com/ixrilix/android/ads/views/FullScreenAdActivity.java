package com.ixrilix.android.ads.views;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixrilix.android.ads.controllers.FullScreenAdController;

/**
 * Shows the full-screen ad started by FullScreenAdController.showFullScreenAd: a tap on the image
 * opens its link, the close button closes it, and it ends by itself after the controller's
 * getSeconds() seconds. It finishes on each of these and on Back, and then gives the caller's arg
 * (extra "ArgName" names it) to the finish listener.
 */
public class FullScreenAdActivity extends Activity {

	/**
	 * Main looper, so run, and with it finish, happens on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private FullScreenAdController controller;
	private String argName;
	private TimerJob timer;

	/**
	 * Ends the ad after getSeconds() seconds; with 0 it doesn't end by itself.
	 */
	public class TimerJob implements Runnable {

		public void start() {
			int seconds = controller.getSeconds();
			if (seconds > 0) {
				// Multiplied as a long so a large value can't overflow int; 5 gives 5000 ms.
				handler.postDelayed(this, seconds * 1000L);
			}
		}

		public void cancel() {
			handler.removeCallbacks(this);
		}

		@Override
		public void run() {
			controller.onFullScreenAdEnded();
			// Only the timer path reports onFullScreenAdEnded.
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = FullScreenAdController.getFullScreenAdController();
		argName = getIntent().getStringExtra("ArgName");
		// Made before showFullScreenAdImg, which hands it to the show job that starts it.
		timer = new TimerJob();

		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		GifImageView adImage = new GifImageView(this);
		adImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		adImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.onClickBackground();
				finish();
			}
		});
		layout.addView(adImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		Button closeButton = new Button(this);
		closeButton.setText("Close");
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.onClickCloseButton();
				finish();
			}
		});
		layout.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setContentView(layout);

		// Comes last, after setContentView, since the show job fills adImage and starts the timer.
		controller.showFullScreenAdImg(adImage, timer);
	}

	@Override
	public void onBackPressed() {
		// Back reports neither a close nor a click.
		finish();
	}

	/**
	 * The first call stops the timer and tells the finish listener.
	 */
	@Override
	public void finish() {
		if (!isFinishing()) {
			// A pending run would otherwise report onFullScreenAdEnded after the ad was closed.
			timer.cancel();
			controller.fireFullScreenFinishEvent(this, argName);
		}
		super.finish();
	}
}
