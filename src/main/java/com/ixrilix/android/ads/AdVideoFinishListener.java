package com.ixrilix.android.ads;

import android.content.Context;

/**
 * Told by VideoAdController.playVideo when its video is over or there is none to play.
 */
public interface AdVideoFinishListener {

	/**
	 * @param arg the arg given to playVideo, null when it was null.
	 */
	void finished(Context context, Object arg);
}
