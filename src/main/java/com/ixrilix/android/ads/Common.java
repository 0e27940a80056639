package com.ixrilix.android.ads;

public class Common {

	/**
	 * The format of an ad's image, as the ad server's reply names it (element "model").
	 */
	public static enum EAdModel {
		EAdNONE, EAdJPG, EAdPNG, EAdGIF
	}
}
