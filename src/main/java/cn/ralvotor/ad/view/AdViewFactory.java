package cn.ralvotor.ad.view;

/**
 * A factory for creating different types of Ad view objects.
 *
 */
public final class AdViewFactory{
	
	/**
	 * The Constant TEXT.
	 */
	public static final int TEXT = 1;
	
	/**
	 * The Constant IMAGE.
	 */
	public static final int IMAGE = 2;
	
	/**
	 * Create ad view with the given ad type.
	 * 
	 * @param ad_type the ad type passed from ad server.
	 * @return the template derived from class AdTemplate.
	 */
	public static AdTemplate createView(int ad_type) {
		// Any type other than TEXT or IMAGE yields a BlankAdView, whose view is null, so callers
		// must handle a null view.
		switch (ad_type) {
			case TEXT:
				return  new TextAdTemplate();
			case IMAGE:
				return  new ImageAdTemplate();
			default:
				return  new BlankAdView();
		}	
	}
}
