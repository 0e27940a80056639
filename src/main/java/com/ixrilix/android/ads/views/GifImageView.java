package com.ixrilix.android.ads.views;

import android.content.Context;
import android.widget.ImageView;

/**
 * The view of a full-screen ad's image; a GIF shows its first frame.
 */
public class GifImageView extends ImageView {

	/**
	 * Adds nothing to ImageView: a Bitmap set on it is shown still.
	 */
	public GifImageView(Context context) {
		super(context);
	}
}
