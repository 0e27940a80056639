package com.ixrilix.android.ads.controllers;

/**
 * Decodes a cached GIF image, as JpgLoadJob does: a GIF gives its first frame.
 */
class GifLoadJob extends JpgLoadJob {

	/**
	 * Decoding is JpgLoadJob.doLoad's, reading only imgPath.
	 */
	GifLoadJob(BaseController controller, String imgPath) {
		super(controller, imgPath);
	}
}
