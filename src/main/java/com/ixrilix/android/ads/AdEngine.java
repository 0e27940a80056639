package com.ixrilix.android.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the ads' links and names the steps of the controllers' job loops.
 */
public class AdEngine {

	private static final AdEngine instance = new AdEngine();
	private Context mContext;

	/**
	 * The steps of a controller's receive loop; each controller handles its own.
	 */
	public static enum ERecvAdStatus {
		EIdle, EReceiveAd, ERefreshAd, EGetImgMaterial, EGetShrinkFSImgMaterial,
		ESendFullScreenStartedTrack, ESendFullScreenImpTrack, ESendFullScreenThdImpTrack, ESendFullScreenEndedTrack,
		ESendShrinkFSImpTrack, ESendShrinkFSThdImpTrack,
		ESendVideoStartedImpTrack, ESendVideoStartedThdImpTrack, ESendVideoEndedImpTrack, ESendVideoEndedThdImpTrack
	}

	/**
	 * The steps of a controller's click-track loop.
	 */
	public static enum EClkTrack {
		EIdle, ESendFullScreenClkTrack, ESendFullScreenClkThdTrack, ESendFullScreenCloseTrack, ESendBtnThdClkTrack,
		ESendShrinkFSClkTrack, ESendShrinkFSThdClkTrack,
		ESendVideoClkTrack, ESendVideoThdClkTrack, ESendVideoCloseClkTrack, ESendVideoCloseThdClkTrack
	}

	public static AdEngine getAdEngine() {
		return instance;
	}

	/**
	 * Keeps the context the browser is opened from; each controller gives its own as it is made.
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	public void openBrowser(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HttpEngine.absoluteUrl(url)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
