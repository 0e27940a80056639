package com.ixrilix.android.ads.views;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.ixrilix.android.ads.controllers.VideoAdController;

/**
 * Plays the video ad started by VideoAdController.playVideo (extra "ADUrl" holds its file): a tap on
 * the video opens its link, the close button closes it. It finishes when the video ends or fails,
 * on close and on Back, and then gives the caller's arg (extra "ArgName" names it) to the finish
 * listener.
 */
public class AdVideoPlayerActivity extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private VideoAdController controller;
	private String argName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken before any listener is set, since every callback below uses it.
		controller = VideoAdController.getVideoAdController();
		argName = getIntent().getStringExtra("ArgName");

		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		VideoView video = new VideoView(this);
		video.setOnPreparedListener(this);
		video.setOnCompletionListener(this);
		video.setOnErrorListener(this);
		video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.onClickVideoAd();
			}
		});
		layout.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		Button closeButton = new Button(this);
		closeButton.setText("Close");
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.onClosedVideo();
				finish();
			}
		});
		layout.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setContentView(layout);

		video.setVideoPath(getIntent().getStringExtra("ADUrl"));
		// VideoView plays once prepared; onPrepared then reports the display.
		video.start();
	}

	/**
	 * The video starts playing.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		controller.onDisplayAd();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		controller.onPlayEnded();
		finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		controller.onPlayError();
		finish();
		// Returning true marks the error handled, so MediaPlayer doesn't also call onCompletion
		// and report an ended play.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back reports no close to the controller, but finish still tells the finish listener.
		finish();
	}

	/**
	 * The first call tells the finish listener.
	 */
	@Override
	public void finish() {
		// isFinishing turns true at super.finish. Close followed by the video ending reaches the
		// listener only once.
		if (!isFinishing()) {
			controller.fireVideoFinishEvent(this, argName);
		}
		super.finish();
	}
}
