package cn.ralvotor.ad.util;

import android.util.Log;

/**
 * Writes the messages of the ad views to the Android log.
 *
 */
public final class AdLogger{
	
	/** The tag of the log lines. */
	private static final String TAG = "AdView";
	
	/**
	 * Logs an error.
	 * 
	 * @param msg the message, may be null.
	 */
	public static void logError(String msg){
		Log.e(TAG, String.valueOf(msg));
	}
	
	/**
	 * Logs a warning.
	 * 
	 * @param msg the message, may be null.
	 */
	public static void logWarning(String msg){
		Log.w(TAG, String.valueOf(msg));
	}
}
