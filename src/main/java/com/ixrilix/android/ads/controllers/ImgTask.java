package com.ixrilix.android.ads.controllers;

/**
 * The full-screen ad waiting to be shown: its image's address, and whether it has been shown to its
 * end or closed.
 */
public class ImgTask {

	private final StringBuffer imgAddr = new StringBuffer();
	/**
	 * Volatile so a change made on one thread is seen on the others without a lock.
	 */
	private volatile boolean finished = false;

	public ImgTask(BaseController controller) {
	}

	public StringBuffer getImgAddr() {
		return imgAddr;
	}

	/**
	 * Copies addr, which the next reply overwrites.
	 */
	public void setImgAddr(StringBuffer addr) {
		// Cleared before the append, so a shorter address keeps no tail of the last one.
		imgAddr.setLength(0);
		imgAddr.append(addr);
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}
}
