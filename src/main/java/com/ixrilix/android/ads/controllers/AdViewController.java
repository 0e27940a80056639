package com.ixrilix.android.ads.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import com.ixrilix.android.ads.AdEngine.ERecvAdStatus;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.Utils;

import java.io.InputStream;

/**
 * The banner ad's controller, of the ad space AdManager.getAdspaceId(). With auto request on it
 * asks for its own ad when started; a ShrinkFSAdController turns it off and passes it the ads it
 * receives. In EGetImgMaterial it fetches the banner's image, mImgAddr.
 */
public class AdViewController extends BaseController {

	/**
	 * When false, EReceiveAd only drops to EIdle on each pass, so the loop idles until a
	 * ShrinkFSAdController sets a state.
	 */
	private boolean autoRequest = true;
	private String[] adParams = new String[0];

	public AdViewController(Context context) {
		super(context);
	}

	public void setAutoRequest(boolean autoRequest) {
		this.autoRequest = autoRequest;
	}

	/**
	 * Copies an ad server's reply, given in the order of the fields from mXmlVer to
	 * mVideoEndedTrack; the caller's buffers are reset by its next request.
	 */
	public void setAdParams(StringBuffer... params) {
		// A fresh array each call keeps no reference to the caller's buffers. With fewer params
		// than fields, the rest stay empty after applyAdParams.
		adParams = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			adParams[i] = params[i].toString();
		}
	}

	/**
	 * Makes the copied reply this controller's ad.
	 */
	public void applyAdParams() {
		// Empties every field first; append alone would join the new ad onto the last one.
		resetAdserverInfo();
		for (int i = 0; i < adParams.length; i++) {
			adFields[i].append(adParams[i]);
		}
	}

	@Override
	protected void setupAdspaceId() {
		mAdspaceId.setLength(0);
		mAdspaceId.append(AdManager.getAdspaceId());
	}

	@Override
	protected String readFcParams() {
		return readFcParams("ixrilixFC.fc");
	}

	@Override
	protected void writeFcParams(String params) {
		writeFcParams(params, "ixrilixFC.fc");
	}

	/**
	 * The banner posts no messages and tracks no clicks: nothing shows it to be clicked.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return true;
	}

	@Override
	public void runClkTrackJob(ClkTrackJob job) {
	}

	@Override
	public void runRecvAdThreadJob(RecvAdJob job) {
		while (!mStop && !job.stopped) {
			InputStream istream = null;
			try {
				switch (mRunState) {
				case EReceiveAd:
					// Each state falls to EIdle before its request, so a failed request leaves the
					// loop idle rather than retrying every 50 ms.
					setRecvAdStatus(ERecvAdStatus.EIdle);
					if (autoRequest) {
						istream = mHttpEngine.requestGet(setupAdserverUrl(), mAdspaceId.toString());
						readAdserverInfo(istream);
						// Reached only when the reply was read without throwing.
						setRecvAdStatus(ERecvAdStatus.EGetImgMaterial);
					}
					break;
				case EGetImgMaterial:
					setRecvAdStatus(ERecvAdStatus.EIdle);
					istream = mHttpEngine.requestGet(mImgAddr.toString());
					Bitmap bitmap = Utils.convertStreamToBitmap(istream);
					logger.writeLog(Utils.concatString("banner img ", mImgAddr, bitmap == null ? " is no image" : " got"));
					break;
				default:
					break;
				}
			} catch (Exception e) {
				String errMsg = Utils.concatString("Exceptions in AdViewController, err = ", e.toString());
				logger.writeLog(errMsg);
				Log.e("IxriLixError", errMsg);
			} finally {
				// Runs on success and failure alike. istream is null when no request was made this
				// pass.
				mHttpEngine.closeStream(istream);
			}
			try {
				// Paces the loop. An interrupt only cuts one pause short; the loop ends through
				// mStop or job.stopped.
				Thread.sleep(50L);
			} catch (InterruptedException ie) {
			}
		}
	}
}
