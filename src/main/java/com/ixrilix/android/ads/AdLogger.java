package com.ixrilix.android.ads;

import android.util.Log;

/**
 * Writes the controllers' trace to the Android log.
 */
public class AdLogger {

	public void writeLog(String msg) {
		Log.d("IxriLix", msg);
	}
}
