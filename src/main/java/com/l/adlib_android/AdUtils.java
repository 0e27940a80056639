package com.l.adlib_android;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;

/**
 * Helpers of the banner, and the host's listener, which is shared by every AdView.
 */
final class AdUtils {
    /**
     * Null until the host sets one. AdViewHandler checks it for null before each call.
     */
    static AdListenerEx listener = null;

    static void log(String msg) {
        Log.d("adlib", msg);
    }

    static RelativeLayout.LayoutParams layoutParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    /**
     * The key a click url carries after "key=". It ties the click to the ad, the app key and the
     * host app.
     */
    static String computeKey(int id, int appKey, String keyName) {
        // String.hashCode gives the same value on every run, so the same id, key and package
        // always give the same key. toHexString reads a negative hash as unsigned, which gives all
        // eight hex digits.
        return Integer.toHexString((id + ":" + appKey + ":" + keyName).hashCode());
    }

    /**
     * Returns 0 (PERMISSION_GRANTED) when the app holds the permission.
     */
    static int checkPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission);
    }

    /**
     * Makes an HTTP GET request and returns the reply's body. An error reply or a timeout throws.
     */
    static String get(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        // Each timeout covers one phase. A request can take up to 15 s to connect, then up to 15 s
        // for each stalled read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // With a non-empty buffer, read never returns 0, so the loop stops only at the end of
            // the stream (-1).
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8, whatever charset the reply declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
