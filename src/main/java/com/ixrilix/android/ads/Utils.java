package com.ixrilix.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.Closeable;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class Utils {

	/** How long a cached ad file is kept, in milliseconds. */
	private static final long CACHE_TIMEOUT = 24 * 60 * 60 * 1000L;

	public static String concatString(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}

	public static String getNowTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * Closes an input or output stream; null and failures are ignored.
	 */
	public static void closeStream(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A cached file's name starts with its save time, yyyyMMddHHmmss. A file older than a day, or
	 * one whose name doesn't start so, has timed out.
	 */
	public static boolean isCachedFileTimeout(String fileName) {
		try {
			Date saved = new SimpleDateFormat("yyyyMMddHHmmss").parse(fileName.substring(0, 14));
			return System.currentTimeMillis() - saved.getTime() > CACHE_TIMEOUT;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Appends each URL of urls, which are parted by white space, to list.
	 */
	public static void splitTrackUrl(String urls, LinkedList list) {
		for (String url : urls.trim().split("\\s+")) {
			if (url.length() > 0) {
				list.add(url);
			}
		}
	}

	/**
	 * @return the decoded image, null when the stream is null or holds no image.
	 */
	public static Bitmap convertStreamToBitmap(InputStream istream) {
		return BitmapFactory.decodeStream(istream);
	}

	/**
	 * Tells whether large files may be fetched: the active network is Wi-Fi, or mobile and not
	 * roaming.
	 */
	public static boolean isWifiOrNotRoaming3G(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && (info.getType() == ConnectivityManager.TYPE_WIFI
				|| info.getType() == ConnectivityManager.TYPE_MOBILE && !info.isRoaming());
	}
}
