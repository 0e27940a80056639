package com.brivatec;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the library's strings in the app's SharedPreferences.
 */
class PrefsStore {
    private SharedPreferences prefs;

    private PrefsStore(Context context) {
        prefs = context.getSharedPreferences("brivatec", Context.MODE_PRIVATE);
    }

    /**
     * The preferences are shared by name, so each store made here sees the same strings.
     */
    static PrefsStore getInstance(Context context) {
        return new PrefsStore(context);
    }

    /**
     * An empty string for a key never stored.
     */
    String getString(String key) {
        return prefs.getString(key, "");
    }

    void put(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
