package com.l.adlib_android;

/**
 * Settings shared by every AdView. The host sets the ad server's address; AdView writes the rest.
 */
public final class AppKeys {
    /** Address of the ad server's ad list, given by the host app; AdThread adds the request fields. */
    public static String adServer = null;
    static int appKey = 0;
    /** Transparency of the ad background, 0 (opaque) to 255 (clear). */
    static int bgTransparent = 0;
    static boolean autoFit = true;
    /**
     * The colours are ARGB ints, where a leading 0xff is fully opaque.
     */
    static int textColor = 0xffffffff;
    static int startBgColor = 0xff1565c0;
    static int endBgColor = 0xff0d2c54;
    static String cachePath;
    /**
     * Sent as ver= with every ad request.
     */
    static final String version = "1.0";
}
