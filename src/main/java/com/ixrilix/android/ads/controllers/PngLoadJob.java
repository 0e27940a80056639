package com.ixrilix.android.ads.controllers;

/**
 * Decodes a cached PNG image, as JpgLoadJob does.
 */
class PngLoadJob extends JpgLoadJob {

	/**
	 * Decoding is JpgLoadJob.doLoad's, reading only imgPath.
	 */
	PngLoadJob(BaseController controller, String imgPath) {
		super(controller, imgPath);
	}
}
