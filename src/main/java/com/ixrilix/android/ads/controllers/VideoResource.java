package com.ixrilix.android.ads.controllers;

/**
 * The video ad waiting to be played: its video's address, and whether it has been played, closed
 * or failed.
 */
public class VideoResource {

	private final StringBuffer videoUrl = new StringBuffer();
	/**
	 * Volatile so a change made on one thread is seen on the others without a lock.
	 */
	private volatile boolean used = false;

	public VideoResource(VideoAdController controller) {
	}

	public StringBuffer getVideoUrl() {
		return videoUrl;
	}

	/**
	 * Copies url, which the next reply overwrites.
	 */
	public void setVideoUrl(StringBuffer url) {
		// Cleared before the append, so a shorter URL keeps no tail of the last one.
		videoUrl.setLength(0);
		videoUrl.append(url);
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}
}
