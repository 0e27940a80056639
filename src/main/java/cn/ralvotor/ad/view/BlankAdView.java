package cn.ralvotor.ad.view;

import android.content.Context;
import android.view.View;

/**
 * The final Class BlankAdView.
 *
 */
public final class BlankAdView extends AdTemplate{
	/**
	 * Always returns no view; callers of createView must accept null.
	 */
	@Override
	public View createView(Context context){
		return null;
	}
}
