package com.ixrilix.android.ads.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixrilix.android.ads.controllers.ShrinkFSAdController;

/**
 * The view the host places for the shrink ad: it shows the ad's image, and a tap on it opens the ad's
 * link.
 */
public class ShrinkFSAdView extends ImageView {

	public ShrinkFSAdView(Context context) {
		super(context);
	}

	public void setController(final ShrinkFSAdController controller) {
		// Until this is called a tap does nothing. A later call replaces the listener, so one
		// controller gets the clicks.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.onClickShrinkFSAd();
			}
		});
	}
}
