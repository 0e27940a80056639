package com.ixrilix.android.ads.controllers;

import android.util.Log;

import com.ixrilix.android.ads.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Downloads an ad's video into /sdcard/ad/video, under a name that starts with its save time
 * (yyyyMMddHHmmss), then hands the controller its URL and absolute path (message 6). A failed
 * download deletes its partial file and fails the fetch (message 16), which is then tried again.
 */
class VideoDownloader extends Thread {

	private final VideoAdController controller;
	private final String url;

	VideoDownloader(VideoAdController controller, String url) {
		this.controller = controller;
		this.url = url;
	}

	@Override
	public void run() {
		InputStream istream = null;
		FileOutputStream fstream = null;
		File file = null;
		try {
			File filePath = new File("/sdcard/ad/video");
			// Returns false when the directory already exists; a real failure shows when the file
			// is opened.
			filePath.mkdirs();
			istream = controller.mHttpEngine.requestGet(url);
			// yyyyMMddHHmmss gives 14 digits, so names sort by save time. Two downloads in the
			// same second get the same name.
			file = new File(filePath, Utils.concatString(Utils.getNowTime("yyyyMMddHHmmss"), "video.tmp"));
			fstream = new FileOutputStream(file);
			byte[] buff = new byte[16 * 1024];
			int len = 0;
			while ((len = istream.read(buff)) > 0) {
				fstream.write(buff, 0, len);
			}
			// Closed before message 6 so the file is complete when the controller gets its path.
			// The second close in finally does nothing.
			fstream.close();
			controller.sendMessage(6, new String[] { url, file.getAbsolutePath() });
		} catch (Exception e) {
			String errMsg = Utils.concatString("Failed to download Video file, err = ", e.toString());
			controller.logger.writeLog(errMsg);
			Log.e("IxriLixError", errMsg);
			if (file != null) {
				file.delete();
			}
			controller.sendMessage(16, errMsg);
		} finally {
			controller.mHttpEngine.closeStream(istream);
			Utils.closeStream(fstream);
		}
	}
}
