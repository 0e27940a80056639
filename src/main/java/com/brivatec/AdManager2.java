package com.brivatec;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The state the banner library shares across the UI, timer and scheduler threads: the host's
 * settings, the images, the stack of live ad views and the queue of ads still to show.
 */
public final class AdManager2 {
    /** The ad server's address, ending in "/"; each request's key is appended to it. */
    public static String server;
    /** The APPID. */
    public static String currentCity;
    /** Must be true for the library to run. */
    public static boolean debugMode;
    /** Whether the SIM can dial and text. */
    static boolean simReady;
    /** In milliseconds. */
    static int connectTimeout = 20000;
    static Bitmap bannerFgIcon;
    static Bitmap bannerBgIcon;
    static Bitmap adCornerIcon;
    static Bitmap closeIcon;

    private static final AdManager2 instance = new AdManager2();

    boolean autoRefresh;
    /** Milliseconds between banner changes. */
    int bannerInterval = 30000;
    /** Milliseconds before the online request is tried again. */
    long retryDelay = 30000;
    /** LO, LA, P, C and A of the device, or null. */
    HashMap<String, String> locationInfo;
    /** The newest ad view first. */
    private LinkedList<BrivaTec> ads = new LinkedList<BrivaTec>();
    private LinkedList<HashMap<String, String>> configs = new LinkedList<HashMap<String, String>>();

    static AdManager2 getInstance() {
        return instance;
    }

    synchronized void pushAd(BrivaTec ad) {
        ads.push(ad);
    }

    synchronized BrivaTec peekAd() {
        return ads.peek();
    }

    synchronized void popAd() {
        ads.pop();
    }

    synchronized void clearAds() {
        ads.clear();
        configs.clear();
    }

    /**
     * Queues the ads of an ad list, replacing those left.
     */
    synchronized void setConfigs(List<HashMap<String, String>> list) {
        configs = new LinkedList<HashMap<String, String>>(list);
    }

    /**
     * The next ad to show, or null when none is queued.
     */
    synchronized HashMap<String, String> pollConfig() {
        return configs.poll();
    }
}
