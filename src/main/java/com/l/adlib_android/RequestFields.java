package com.l.adlib_android;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * The app and device fields sent with each ad request.
 */
final class RequestFields {
    /** The host app's package name. It is part of the click key too. */
    static String keyName = "";
    static String query = "";

    static void setContext(Context context) {
        keyName = context.getPackageName();
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        // Values that may hold spaces or symbols are encoded, and the numbers need no encoding.
        // For example, screen=1080x1920. The values are read once here, so later changes to the
        // screen or locale show up only after another call.
        query = "pkg=" + Uri.encode(keyName) + "&model=" + Uri.encode(Build.MODEL) + "&os=" + Build.VERSION.SDK_INT
                + "&screen=" + screen.widthPixels + "x" + screen.heightPixels + "&lang=" + Uri.encode(Locale.getDefault().toString());
    }
}
