package com.ixrilix.android.ads.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;

import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdEngine.EClkTrack;
import com.ixrilix.android.ads.AdEngine.ERecvAdStatus;
import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdLogger;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.Common;
import com.ixrilix.android.ads.HttpEngine;
import com.ixrilix.android.ads.Utils;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * What the ad controllers share: the fields of the ad server's reply, a receive loop and a
 * click-track loop on two threads, and a handler on the main looper whose callback is the
 * controller's handleMessage.
 */
public abstract class BaseController implements Handler.Callback {

	/**
	 * The element names of the ad server's reply, in the order of adFields. The reply is one root
	 * element holding these, each with its text; "model" names the image's format (JPG, PNG, GIF).
	 */
	private static final String[] AD_TAGS = { "xmlver", "adtype", "clkurl", "reportbaseurl", "thdimptrack",
			"thdclktrack", "fc", "reftime", "smsaddr", "smscontent", "smstype", "imgaddr", "txtlnktext", "btntype",
			"btnx", "btny", "btnw", "btnh", "btnthdclktrack", "btndownloadurl", "btnsmsnumber", "btnsmscontent",
			"btncallnumber", "shrinkfsimgaddr", "shrinkfsclkurl", "shrinkfsthdimptrack", "shrinkfsthdclktrack",
			"videoaddr", "videostartedtrack", "videoendedtrack", "videoclosedtrack" };

	protected AdLogger logger = new AdLogger();
	protected HttpEngine mHttpEngine = new HttpEngine();
	protected Context mContext;
	protected AdListener mAdListener;
	protected Handler mMsgHandler;
	/**
	 * Volatile because both job threads read it while start and stop write it from the caller's
	 * thread.
	 */
	protected volatile boolean mStop = false;
	protected boolean mStart = false;
	protected boolean mHasAd = false;
	protected boolean mRefreshAd = false;
	/**
	 * Written from any thread through setRecvAdStatus and read by the receive loop on its own
	 * thread.
	 */
	protected volatile ERecvAdStatus mRunState = ERecvAdStatus.EReceiveAd;
	protected volatile EClkTrack mClickStatus = EClkTrack.EIdle;
	protected Common.EAdModel mAdModel = Common.EAdModel.EAdNONE;
	protected LinkedList mThdClkTrackList = new LinkedList();
	protected LinkedList mThdImpTrackList = new LinkedList();
	protected StringBuffer mAdspaceId = new StringBuffer();

	protected StringBuffer mXmlVer = new StringBuffer();
	protected StringBuffer mAdType = new StringBuffer();
	protected StringBuffer mAdClickUrl = new StringBuffer();
	protected StringBuffer mReportBaseUrl = new StringBuffer();
	protected StringBuffer mThdImpTrack = new StringBuffer();
	protected StringBuffer mThdClkTrack = new StringBuffer();
	protected StringBuffer mFC = new StringBuffer();
	protected StringBuffer mRefTime = new StringBuffer();
	protected StringBuffer mSmsAddr = new StringBuffer();
	protected StringBuffer mSmsContent = new StringBuffer();
	protected StringBuffer mSmsType = new StringBuffer();
	protected StringBuffer mImgAddr = new StringBuffer();
	protected StringBuffer mTxtLnkText = new StringBuffer();
	protected StringBuffer mBtnType = new StringBuffer();
	protected StringBuffer mBtnX = new StringBuffer();
	protected StringBuffer mBtnY = new StringBuffer();
	protected StringBuffer mBtnW = new StringBuffer();
	protected StringBuffer mBtnH = new StringBuffer();
	protected StringBuffer mBtnThdClkTrack = new StringBuffer();
	protected StringBuffer mBtnDownloadUrl = new StringBuffer();
	protected StringBuffer mBtnSmsNumber = new StringBuffer();
	protected StringBuffer mBtnSmsContent = new StringBuffer();
	protected StringBuffer mBtnCallNumber = new StringBuffer();
	protected StringBuffer mShrinkFSImgAddr = new StringBuffer();
	protected StringBuffer mShrinkFSClkUrl = new StringBuffer();
	protected StringBuffer mShrinkFSThdImpTrack = new StringBuffer();
	protected StringBuffer mShrinkFSThdClkTrack = new StringBuffer();
	protected StringBuffer mVideoAddr = new StringBuffer();
	protected StringBuffer mVideoStartedTrack = new StringBuffer();
	protected StringBuffer mVideoEndedTrack = new StringBuffer();
	protected StringBuffer mVideoClosedTrack = new StringBuffer();

	/**
	 * Same order as AD_TAGS, because readAdserverInfo picks a field by its tag's index. A new
	 * field needs its tag at the same index. Field initializers run in textual order, so this
	 * array must stay after the buffers it lists, or it would hold nulls.
	 */
	final StringBuffer[] adFields = { mXmlVer, mAdType, mAdClickUrl, mReportBaseUrl, mThdImpTrack,
			mThdClkTrack, mFC, mRefTime, mSmsAddr, mSmsContent, mSmsType, mImgAddr, mTxtLnkText, mBtnType,
			mBtnX, mBtnY, mBtnW, mBtnH, mBtnThdClkTrack, mBtnDownloadUrl, mBtnSmsNumber, mBtnSmsContent,
			mBtnCallNumber, mShrinkFSImgAddr, mShrinkFSClkUrl, mShrinkFSThdImpTrack, mShrinkFSThdClkTrack,
			mVideoAddr, mVideoStartedTrack, mVideoEndedTrack, mVideoClosedTrack };
	private RecvAdJob recvAdJob;
	private ClkTrackJob clkTrackJob;

	/**
	 * The thread of runRecvAdThreadJob, whose loop ends once stopped is set.
	 */
	protected class RecvAdJob extends Thread {
		volatile boolean stopped = false;

		@Override
		public void run() {
			runRecvAdThreadJob(this);
		}
	}

	/**
	 * The thread of runClkTrackJob, whose loop ends once stopped is set.
	 */
	protected class ClkTrackJob extends Thread {
		volatile boolean stopped = false;

		@Override
		public void run() {
			runClkTrackJob(this);
		}
	}

	protected BaseController(Context context) {
		mContext = context;
		// The main looper makes handleMessage run on the UI thread whichever thread sends, even
		// when the controller is built off it.
		mMsgHandler = new Handler(Looper.getMainLooper(), this);
		AdEngine.getAdEngine().setContext(context);
		// Runs inside the base constructor, before a subclass's own field initializers. An
		// override may use only fields of this class, as mAdspaceId is.
		setupAdspaceId();
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	/**
	 * Starts the two loops from the current state; a new controller is in EReceiveAd, so it asks for
	 * its ad at once. Does nothing while started.
	 */
	public void start() {
		if (mStart) {
			return;
		}
		mStart = true;
		mStop = false;
		// Ends the threads of an earlier start through their own flags. mStop is false again, so
		// without this an old thread would keep looping beside the new one.
		stopJobs();
		recvAdJob = new RecvAdJob();
		recvAdJob.start();
		clkTrackJob = new ClkTrackJob();
		clkTrackJob.start();
	}

	/**
	 * Ends the two loops at their next check.
	 */
	public void stop() {
		mStart = false;
		mStop = true;
		stopJobs();
	}

	private void stopJobs() {
		if (recvAdJob != null) {
			// start always makes both jobs together, so a set recvAdJob means clkTrackJob is set
			// too.
			recvAdJob.stopped = true;
			clkTrackJob.stopped = true;
		}
	}

	/**
	 * Hands obj to handleMessage on the UI thread; may be called from any thread.
	 */
	protected void sendMessage(int what, Object obj) {
		mMsgHandler.sendMessage(mMsgHandler.obtainMessage(what, obj));
	}

	public void setRecvAdStatus(ERecvAdStatus status) {
		mRunState = status;
	}

	public void setClkTrackStatus(EClkTrack status) {
		mClickStatus = status;
	}

	/**
	 * @return the ad request's URL: the ad server's address with the saved fc parameters.
	 */
	protected String setupAdserverUrl() {
		return buildAdserverUrl(AdManager.getAdserverUrl());
	}

	/**
	 * @return the ad request's URL at the debug ad server, null when none is set.
	 */
	protected String setupAdserverUrlFromConfig() {
		String url = AdManager.getDebugAdserverUrl();
		return url == null ? null : buildAdserverUrl(url);
	}

	private String buildAdserverUrl(String address) {
		// With "3" saved as fc, the result is the address + "?fc=3". With no file it ends in
		// "?fc=".
		return Utils.concatString(address, "?fc=", readFcParams(), setupMaParams());
	}

	/**
	 * @return the parameters added to each request's query; none are sent, the report base URL
	 *         names the ad.
	 */
	protected String setupMaParams() {
		return "";
	}

	/**
	 * Reads the ad server's reply into the fields and mAdModel, then saves its fc parameters.
	 */
	protected void readAdserverInfo(InputStream istream) throws Exception {
		resetAdserverInfo();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(istream, "UTF-8");
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			// Element names match case-sensitively; an unknown name other than "model" is skipped.
			int i = Arrays.asList(AD_TAGS).indexOf(parser.getName());
			if (i >= 0) {
				// nextText moves the parser to the end tag. A tag that appears twice appends its
				// text to the field's first value.
				adFields[i].append(parser.nextText().trim());
			} else if ("model".equals(parser.getName())) {
				// With "png" this gives "EAdpng", which matches a constant named EAdPNG ignoring
				// case. An unknown model leaves EAdNONE.
				String model = Utils.concatString("EAd", parser.nextText().trim());
				for (Common.EAdModel m : Common.EAdModel.values()) {
					if (m.name().equalsIgnoreCase(model)) {
						mAdModel = m;
					}
				}
			}
		}
		// Saved even when the reply had no fc element, which stores "". A parse exception skips
		// the save, so the old parameters stay.
		writeFcParams(mFC.toString());
	}

	/**
	 * Empties the fields of the last reply and both third-party lists.
	 */
	protected void resetAdserverInfo() {
		for (StringBuffer field : adFields) {
			field.setLength(0);
		}
		mAdModel = Common.EAdModel.EAdNONE;
		// Cleared with the fields so no third-party track of the last ad is kept for the next one.
		mThdClkTrackList.clear();
		mThdImpTrackList.clear();
	}

	/**
	 * @return the text of the app's private file, "" when there is none.
	 */
	protected String readFcParams(String fileName) {
		FileInputStream fis = null;
		try {
			fis = mContext.openFileInput(fileName);
			byte[] buff = new byte[fis.available()];
			fis.read(buff);
			return new String(buff, "UTF-8");
		} catch (Exception e) {
			// Any failure, a missing file included, gives "", so the request goes out with an
			// empty fc.
			return "";
		} finally {
			Utils.closeStream(fis);
		}
	}

	protected void writeFcParams(String params, String fileName) {
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces the file's content, so only the last reply's parameters are
			// kept. A failed write is only logged.
			fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(params.getBytes("UTF-8"));
		} catch (Exception e) {
			logger.writeLog(Utils.concatString("Exceptions in writeFcParams, err = ", e.toString()));
		} finally {
			Utils.closeStream(fos);
		}
	}

	/**
	 * @return the saved fc parameters, from this controller's own file.
	 */
	protected abstract String readFcParams();

	/**
	 * Saves params to the file the matching readFcParams reads.
	 */
	protected abstract void writeFcParams(String params);

	/**
	 * Copies this controller's ad space id from AdManager into mAdspaceId.
	 */
	protected abstract void setupAdspaceId();

	/**
	 * Runs on job's own thread and must return once job.stopped or mStop is set.
	 */
	public abstract void runRecvAdThreadJob(RecvAdJob job);

	/**
	 * Runs on job's own thread and must return once job.stopped or mStop is set.
	 */
	public abstract void runClkTrackJob(ClkTrackJob job);
}
