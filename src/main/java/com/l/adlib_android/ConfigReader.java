package com.l.adlib_android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads settings from the meta-data of the host app's manifest.
 */
final class ConfigReader {
    /**
     * Returns the meta-data's int value, or 0 when it is absent.
     */
    static int readXmlField(Context context, String name) {
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.getInt gives 0 for a missing key, and also for a value the manifest stores as
            // another type, such as a string.
            return data == null ? 0 : data.getInt(name);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
