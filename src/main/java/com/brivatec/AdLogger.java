package com.brivatec;

import android.util.Log;

/**
 * Writes the library's messages to the Android log.
 */
class AdLogger {
    private static final String TAG = "BrivaTec";

    static void log(String msg) {
        Log.i(TAG, msg);
    }

    static void logMessage(String msg) {
        Log.i(TAG, "server: " + msg);
    }

    static void logError(String msg) {
        Log.e(TAG, msg);
    }

    static void logInit() {
        Log.i(TAG, "init");
    }

    static void logDestroy() {
        Log.i(TAG, "destroyed");
    }

    static void logNoData() {
        Log.w(TAG, "no ad list");
    }

    static void logRetry() {
        Log.w(TAG, "offline, trying again");
    }
}
