package com.ixrilix.android.ads;

/**
 * The settings the host app gives before it starts a controller.
 */
public class AdManager {

	private static boolean debugMode = false;
	private static String adserverUrl;
	private static String debugAdserverUrl;
	private static String adspaceId;
	private static String fullScreenAdspaceId;
	private static String shrinkFSAdspaceId;
	private static String videoAdspaceId;

	public static boolean getDebugMode() {
		return debugMode;
	}

	/**
	 * In debug mode the controllers ask the debug ad server and, when none is set, ask nobody.
	 */
	public static void setDebugMode(boolean mode) {
		debugMode = mode;
	}

	public static String getAdserverUrl() {
		return adserverUrl;
	}

	/**
	 * Sets the address of the ad server; addresses in its replies may be relative to it.
	 */
	public static void setAdserverUrl(String url) {
		adserverUrl = url;
	}

	public static String getDebugAdserverUrl() {
		return debugAdserverUrl;
	}

	public static void setDebugAdserverUrl(String url) {
		debugAdserverUrl = url;
	}

	public static String getAdspaceId() {
		return adspaceId;
	}

	public static void setAdspaceId(String id) {
		adspaceId = id;
	}

	public static String getFullScreenAdspaceId() {
		return fullScreenAdspaceId;
	}

	public static void setFullScreenAdspaceId(String id) {
		fullScreenAdspaceId = id;
	}

	public static String getShrinkFSAdspaceId() {
		return shrinkFSAdspaceId;
	}

	public static void setShrinkFSAdspaceId(String id) {
		shrinkFSAdspaceId = id;
	}

	public static String getVideoAdspaceId() {
		return videoAdspaceId;
	}

	public static void setVideoAdspaceId(String id) {
		videoAdspaceId = id;
	}
}
