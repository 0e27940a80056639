package cn.ralvotor.ad.view;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * Any kind of ad should derive from it.
 *
 */
public abstract class AdTemplate{
	
	/**
	 * The ad size.
	 */
	protected int[] sizes;
	
	/**
	 * Create ad view according the given context.
	 * 
	 * @param context The context of ad .
	 * @return the view of ad.
	 */
	public abstract View createView(Context context);
	
	/**
	 * Configures the template from the ad attributes; does nothing by default.
	 * 
	 * @param context ad's context.
	 * @param args attributes of ad.
	 */
	public void configure(Context context, Map args){
		
	}
	
	/**
	 * Sets the size ad.
	 * 
	 * @param sizes the new size
	 */
	public void setSizes(int[] sizes) {
		// The array is stored by reference, so later changes the caller makes to it show through
		// here.
		this.sizes = sizes;
	}
	
	/**
	 * Gets the sizes.
	 * 
	 * @return the sizes
	 */
	public int[] getSizes() {
		// Returns null until setSizes has been called.
		return sizes;
	}
	
}
