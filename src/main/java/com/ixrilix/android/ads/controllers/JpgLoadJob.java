package com.ixrilix.android.ads.controllers;

import com.ixrilix.android.ads.AdAsyncWorker;
import com.ixrilix.android.ads.Utils;

import java.io.FileInputStream;

/**
 * Decodes a cached ad image into a Bitmap, null when it holds none.
 */
class JpgLoadJob implements AdAsyncWorker.LoadJob {

	private final String imgPath;

	JpgLoadJob(BaseController controller, String imgPath) {
		this.imgPath = imgPath;
	}

	@Override
	public Object doLoad() {
		FileInputStream fis = null;
		try {
			// A missing file or a failed decode returns null, and the show job then sets that as
			// the image.
			fis = new FileInputStream(imgPath);
			return Utils.convertStreamToBitmap(fis);
		} catch (Exception e) {
			return null;
		} finally {
			Utils.closeStream(fis);
		}
	}
}
