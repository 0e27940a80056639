package cn.ralvotor.ad.core;

import android.content.res.Resources;

/**
 * The state the ad views share.
 *
 */
public final class AdManager2{
	
	/** Color of text on an ad chosen by the host; 0 means unset. */
	public static int textColor;
	
	/** The only manager. */
	private static final AdManager2 instance = new AdManager2();
	
	public static AdManager2 getInstance(){
		return instance;
	}
	
	/**
	 * Gets the height of the display.
	 * 
	 * @return the height in pixels.
	 */
	public static int getScreenHeight(){
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * Called when the user hides an expanded ad; nothing else in these views waits for it.
	 */
	public void onAdHidden(){
	}
}
