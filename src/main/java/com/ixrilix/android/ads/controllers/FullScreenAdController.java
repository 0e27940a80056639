/*
 * Runs a single shared full-screen image ad on Android. A receive loop (runRecvAdThreadJob)
 * fetches ad info, caches the image under the external-storage cache directory and then posts
 * tracking requests. A separate click loop (runClkTrackJob) sends click and close reports. Both
 * loops are state machines: setRecvAdStatus/setClkTrackStatus step them, they are polled every 50
 * ms, and handleMessage turns posted message codes into listener callbacks and state changes.
 * imgPathMap links image URLs to cached files and is saved as "url|||path" lines, and
 * showFullScreenAd either starts FullScreenAdActivity or reports finish at once.
 */
package com.ixrilix.android.ads.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.ixrilix.android.ads.AdAsyncWorker;
import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdEngine.EClkTrack;
import com.ixrilix.android.ads.AdEngine.ERecvAdStatus;
import com.ixrilix.android.ads.AdFullScreenFinishListener;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.Common;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.views.FullScreenAdActivity;
import com.ixrilix.android.ads.views.GifImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class FullScreenAdController extends BaseController {

	/**
	 * The one shared controller; getFullScreenAdController returns null until
	 * initFullScreenAdController has run.
	 */
	private static FullScreenAdController instance = null;
	private AdFullScreenFinishListener finishListener;
	/**
	 * Image URL to absolute cached file path; downLoadAndSaveImg adds entries, loadLocalImgList
	 * rebuilds it, and showFullScreenAd requires the current image to be in it and on disk.
	 */
	private HashMap imgPathMap = new HashMap();
	/**
	 * Seconds the ERefreshAd state sleeps; message 18 sets it to 15 and a successful receive
	 * resets it to 1, so failures retry after 15 s instead of 1 s.
	 */
	private int refreshDelay = 1;
	/**
	 * UUID key to caller argument, held until fireFullScreenFinishEvent removes it; null arguments
	 * are never stored.
	 */
	private HashMap pendingArgs = new HashMap();
	/**
	 * Keeps the started track to one send per ad; EReceiveAd clears it when a new ad arrives.
	 */
	private boolean startedTrackSent = false;
	/**
	 * Ad in hand; while it is unfinished with a non-empty image address, EReceiveAd waits and
	 * showFullScreenAd may display it.
	 */
	private ImgTask imgTask;

	private FullScreenAdController(Context context) {
		super(context);
	}

	public static FullScreenAdController getFullScreenAdController() {
		return instance;
	}

	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * the argument.
	 */
	public static FullScreenAdController initFullScreenAdController(Context context) {
		if (instance == null) {
			instance = new FullScreenAdController(context);
		}
		return instance;
	}

	/**
	 * Deletes every file in the cache directory whose absolute path is not a value of imgPathMap,
	 * so entries dropped by loadLocalImgList also lose their files.
	 */
	public void deleteUnavailImgsFile() {
		File filePath = new File("/sdcard/ad/fsImg");
		if (filePath.exists()) {
			File[] files = filePath.listFiles();
			if (files != null) {
				for (File f : files) {
					String path = f.getAbsolutePath();
					if (!imgPathMap.containsValue(path)) {
						f.delete();
					}
				}
			}
		}
	}

	/**
	 * Streams the image into a new timestamped ".tmp" file and records url to path, then persists
	 * the list, only after the whole copy succeeds; any failure is logged and leaves the map
	 * unchanged.
	 */
	public void downLoadAndSaveImg(String url) {
		InputStream istream = null;
		FileOutputStream fstream = null;
		File tmpFile = null;

		try {
			logger.writeLog(Utils.concatString("++ start to download FullScreen Img file", url));
			File filePath = new File("/sdcard/ad/fsImg");
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			istream = mHttpEngine.requestGet(url);
			// File name is the current time formatted yyyyMMddHHmmss followed by "fsImg.tmp";
			// loadLocalImgList later passes this name to Utils.isCachedFileTimeout.
			tmpFile = new File(filePath, Utils.concatString(Utils.getNowTime("yyyyMMddHHmmss"), "fsImg.tmp"));
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
		} catch (Exception e) {
			String errMsg = Utils.concatString("Failed to download FullScreen Img file, err = ", e.toString());
			logger.writeLog(errMsg);
			Log.e("IxriLixError", errMsg);
			return;
		}

		try {
			try {
				fstream = new FileOutputStream(tmpFile);
				byte[] buff = new byte[16 * 1024];
				int len = 0;
				// Copies in 16 KB chunks until read returns a non-positive count, which is -1 at
				// end of stream.
				while ((len = istream.read(buff)) > 0) {
					fstream.write(buff, 0, len);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// drop the partially written file
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
				// Rethrown so the outer catch logs it and the map entry below is never added for a
				// deleted file.
				throw e;
			} finally {
				// Both streams are closed whether the copy finished or failed.
				mHttpEngine.closeStream(istream);
				Utils.closeStream(fstream);
			}
			imgPathMap.put(url, tmpFile.getAbsolutePath());
			saveLocalImgList();
		} catch (Exception e) {
			String errMsg = Utils.concatString("Failed to download FullScreen Img file, err = ", e.toString());
			logger.writeLog(errMsg);
			Log.e("IxriLixError", errMsg);
		}
	}

	/**
	 * Hands the stored argument back once: the entry is removed, so a second call with the same
	 * key, or a key never stored, gives the listener null.
	 */
	public void fireFullScreenFinishEvent(Context context, String argName) {
		Object obj = null;
		if (pendingArgs.containsKey(argName)) {
			obj = pendingArgs.get(argName);
			pendingArgs.remove(argName);
		}
		if (finishListener != null) {
			finishListener.finished(context, obj);
		}
	}

	/**
	 * Parses mRefTime as an integer; empty or non-numeric text yields 0.
	 */
	public int getSeconds() {
		int result = 0;
		try {
			result = Integer.valueOf(mRefTime.toString()).intValue();
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}

	/**
	 * Message codes: 3 starts a refresh, 19 reports a received ad, 17 reports display and queues
	 * the started track, 18 reports failure, clears mHasAd and sets the 15 s back-off before
	 * refreshing.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 3:
			setRecvAdStatus(ERecvAdStatus.ERefreshAd);
			break;
		case 19:
			if (mAdListener != null) {
				mAdListener.onReceiveFullScreenAd();
			}
			break;
		case 17:
			if (mAdListener != null) {
				mAdListener.onDisplayFullScreenAd();
			}
			if (!startedTrackSent) {
				setRecvAdStatus(ERecvAdStatus.ESendFullScreenStartedTrack);
			}
			startedTrackSent = true;
			break;
		case 18:
			if (mAdListener != null) {
				mAdListener.onFailedToReceiveFullScreenAd();
			}
			mHasAd = false;
			refreshDelay = 15;
			setRecvAdStatus(ERecvAdStatus.ERefreshAd);
			break;
		default:
			break;
		}
		if (msg != null) {
			// Drops any further queued messages with the same code, so a burst of identical
			// messages is handled once.
			mMsgHandler.removeMessages(msg.what);
		}
		return true;
	}

	/**
	 * Reads the whole list file into a char array sized by its length, then rebuilds imgPathMap
	 * keeping only entries whose file exists and has not timed out.
	 */
	public void loadLocalImgList() {
		logger.writeLog("loadLocalFullScreenImgList");

		FileInputStream fis = null;
		InputStreamReader isr = null;
		try {
			File imgListFile = mContext.getFileStreamPath("ixrilixFSImgs.fc");
			char[] input = new char[(int) imgListFile.length()];
			fis = mContext.openFileInput("ixrilixFSImgs.fc");
			isr = new InputStreamReader(fis);
			isr.read(input);
			String str = new String(input);
			// Cleared only after the file opened, so a missing list file leaves the current map as
			// it was.
			imgPathMap.clear();
			String[] lines = str.split("\n");
			for (String line : lines) {
				// Each line is "url|||path"; the path starts three characters after the separator.
				int index = line.indexOf("|||");
				String url = line.substring(0, index);
				String path = line.substring(index + 3);
				File f = new File(path);
				if (f.exists()) {
					if (!Utils.isCachedFileTimeout(f.getName())) {
						imgPathMap.put(url, path);
					}
				}
			}
		} catch (Exception e) {
			logger.writeLog(Utils.concatString("Exceptions in loadLocalFullScreenImgList , err = ", e.toString()));
		} finally {
			try {
				if (isr != null) {
					isr.close();
				}
				if (fis != null) {
					fis.close();
				}
				// Runs in finally, so even when reading fails any cache file not referenced by the
				// current map is removed.
				deleteUnavailImgsFile();
			} catch (IOException ie) {
				logger.writeLog(Utils.concatString("Exceptions in loadLocalBannerImgList , err = ", ie.toString()));
			}
		}
	}

	/**
	 * Opens mAdClickUrl in the browser, then queues the click track that runClkTrackJob sends.
	 */
	public void onClickBackground() {
		logger.writeLog("++ onClickFullScreenAd");

		String clickUrl = mAdClickUrl.toString();
		logger.writeLog(Utils.concatString("++ open ", clickUrl, " with browser"));
		AdEngine.getAdEngine().openBrowser(clickUrl);
		logger.writeLog("-- open browser");
		setClkTrackStatus(EClkTrack.ESendFullScreenClkTrack);

		logger.writeLog("-- onClickFullScreenAd");
	}

	/**
	 * Only queues the close track; runClkTrackJob sends it, marks the ImgTask finished and
	 * requests a refresh.
	 */
	public void onClickCloseButton() {
		logger.writeLog("++ onClickCloseButton");
		setClkTrackStatus(EClkTrack.ESendFullScreenCloseTrack);
		logger.writeLog("-- onClickCloseButton");
	}

	/**
	 * Queues the ended track for the receive loop, which then finishes the ad and refreshes.
	 */
	public void onFullScreenAdEnded() {
		logger.writeLog("++ onFullScreenAdEnded");
		setRecvAdStatus(ERecvAdStatus.ESendFullScreenEndedTrack);
		logger.writeLog("-- onFullScreenAdEnded");
	}

	@Override
	protected String readFcParams() {
		return readFcParams("ixrilixFSFC.fc");
	}

	/**
	 * Loops until mStop or job.stopped; each state first resets to EIdle so its work runs once per
	 * request. A click goes on to third-party click tracks, and a close sets ESendBtnThdClkTrack.
	 */
	@Override
	public void runClkTrackJob(ClkTrackJob job) {
		while (!mStop && !job.stopped) {
			switch (mClickStatus) {
			case ESendFullScreenClkTrack:
				logger.writeLog("++ onSendFullScreenClkTrack");
				setClkTrackStatus(EClkTrack.EIdle);
				try {
					// Report URL is mReportBaseUrl, then the event code "1", then ",0,0,0", then
					// setupMaParams(); the other tracks differ only in their code.
					String clkTrackUrl = Utils.concatString(mReportBaseUrl.toString(), "1", ",0,0,0",
							setupMaParams());
					mHttpEngine.requestSend(clkTrackUrl);
					logger.writeLog(Utils.concatString("send ClkTrack to ", clkTrackUrl));
				} catch (Exception e) {
					String errMsg = Utils.concatString("Exceptions in onSendFullScreenClkTrack, err = ",
							e.toString());
					logger.writeLog(errMsg);
					Log.e("IxriLixError", errMsg);
				} finally {
					// Moves on to third-party tracks even when the primary send failed.
					setClkTrackStatus(EClkTrack.ESendFullScreenClkThdTrack);
					logger.writeLog("-- onSendFullScreenClkTrack");
				}
				break;
			case ESendFullScreenClkThdTrack:
				setClkTrackStatus(EClkTrack.EIdle);
				int size = mThdClkTrackList.size();
				logger.writeLog(Utils.concatString("++ onSendFullScreenThdClkTrack, Size of list is ", size));
				if (size > 0) {
					String clkTrackUrl = null;
					try {
						// Takes and removes the last entry, so the list is sent back to front, one
						// URL per 50 ms pass; three URLs take three passes, then an empty list
						// leaves the state idle.
						clkTrackUrl = (String) mThdClkTrackList.get(size - 1);
						mThdClkTrackList.removeLast();
						mHttpEngine.requestSend(clkTrackUrl);
						logger.writeLog(Utils.concatString("send FullScreenThdClkTrack to ", clkTrackUrl));
					} catch (Exception e) {
						String errMsg = Utils.concatString("Failed to onSendFullScreenThdClkTrack, err = ", e.toString());
						logger.writeLog(errMsg);
						Log.e("IxriLixError", errMsg);
					} finally {
						setClkTrackStatus(EClkTrack.ESendFullScreenClkThdTrack);
						logger.writeLog("-- onSendFullScreenThdClkTrack");
					}
				}
				break;
			case ESendFullScreenCloseTrack:
				logger.writeLog("++ onSendFullScreenCloseTrack");
				setClkTrackStatus(EClkTrack.EIdle);
				try {
					String closeTrackUrl = Utils.concatString(mReportBaseUrl.toString(), "211", ",0,0,0",
							setupMaParams());
					mHttpEngine.requestSend(closeTrackUrl);
					logger.writeLog(Utils.concatString("send BtnClkTrack to ", closeTrackUrl));
				} catch (Exception e) {
					String errMsg = Utils.concatString("Exceptions in onSendFullScreenCloseTrack, err = ",
							e.toString());
					logger.writeLog(errMsg);
					Log.e("IxriLixError", errMsg);
				} finally {
					setClkTrackStatus(EClkTrack.ESendBtnThdClkTrack);
					logger.writeLog("-- onSendFullScreenCloseTrack");
				}
				// Marking the task finished stops showFullScreenAd from showing it again and
				// releases the EReceiveAd wait; message 3 then starts a refresh.
				if (imgTask != null) {
					imgTask.setFinished(true);
				}
				sendMessage(3, "RefreshAd");
				break;
			}
			try {
				// Interrupts are ignored here; only mStop or job.stopped end the loop.
				Thread.sleep(50L);
			} catch (InterruptedException ie) {
			}
		}
	}

	/**
	 * Normal cycle: EReceiveAd, EGetImgMaterial and message 19; after display (17), the started
	 * track, impression track and third-party impressions, then message 3, ERefreshAd, and back to
	 * EReceiveAd.
	 */
	@Override
	public void runRecvAdThreadJob(RecvAdJob job) {
		while (!mStop && !job.stopped) {
			switch (this.mRunState) {
			case EGetImgMaterial:
				logger.writeLog("++ onGetImgMaterial");
				setRecvAdStatus(ERecvAdStatus.EIdle);
				try {
					String imgSrc = mImgAddr.toString();
					// Downloads only for a real ad model and an uncached URL; message 19 follows
					// even if the download failed, because downLoadAndSaveImg catches its own
					// errors.
					if (Common.EAdModel.EAdNONE != mAdModel) {
						if (!imgPathMap.containsKey(imgSrc)) {
							downLoadAndSaveImg(imgSrc);
							logger.writeLog("++ load remote fullscreen img");
						}
					}
					sendMessage(19,
							"Received FullScreen Ad");
				} catch (Exception e) {
					String errMsg = Utils.concatString("Failed to get fullscreen ad material, err = ", e.toString());
					sendMessage(18, errMsg);
					logger.writeLog(errMsg);
					Log.e("IxriLixError", errMsg);
				} finally {
					logger.writeLog(Utils.concatString("-- onGetImgMaterial, AdModel = ", mAdModel));
				}
				break;
			case ERefreshAd:
				logger.writeLog("++ onRefreshAd");
				try {
					// With refreshDelay 15 this sleeps 15000 ms; the finally moves to EReceiveAd
					// even if the sleep is interrupted.
					Thread.sleep(refreshDelay * 1000);
				} catch (InterruptedException ie) {
				} finally {
					setRecvAdStatus(ERecvAdStatus.EReceiveAd);
				}
				logger.writeLog("-- onRefreshAd");
				break;
			case ESendFullScreenStartedTrack:
				logger.writeLog("++ onSendFullScreenStartedTrack");
				try {
					// This state never sets EIdle itself; the finally always advances to the
					// impression track.
					String startedTrackUrl = Utils.concatString(mReportBaseUrl.toString(), "210", ",0,0,0", setupMaParams());
					mHttpEngine.requestSend(startedTrackUrl);
					logger.writeLog(Utils.concatString("send FullScreenStartedTrack to ", startedTrackUrl));
				} catch (Exception e) {
					String errMsg = Utils.concatString("Exceptions in onSendFullScreenStartedTrack, err = ", e.toString());
					logger.writeLog(errMsg);
					Log.e("IxriLixError", errMsg);
				} finally {
					setRecvAdStatus(ERecvAdStatus.ESendFullScreenImpTrack);
					logger.writeLog("-- onSendFullScreenStartedTrack");
				}
				break;
			case ESendFullScreenImpTrack:
				logger.writeLog("++ onSendFullScreenImpTrack");
				try {
					String impTrackUrl = Utils.concatString(mReportBaseUrl.toString(), "2", ",0,0,0", setupMaParams());
					mHttpEngine.requestSend(impTrackUrl);
					logger.writeLog(Utils.concatString("send FullScreenImpTrack to ", impTrackUrl));
				} catch (Exception e) {
					String errMsg = Utils.concatString("Exceptions in onSendFullScreenImpTrack, err = ", e.toString());
					logger.writeLog(errMsg);
					Log.e("IxriLixError", errMsg);
				} finally {
					setRecvAdStatus(ERecvAdStatus.ESendFullScreenThdImpTrack);
					logger.writeLog("-- onSendFullScreenImpTrack");
				}
				break;
			case EReceiveAd:
				// keep the current ad while it is still pending to be shown
				if (imgTask != null) { 
					// The state stays EReceiveAd here, so this check repeats every 50 ms until the
					// pending ad is finished.
					if (!imgTask.isFinished() && imgTask.getImgAddr().length() > 0) {
						break;
					}
				}
				logger.writeLog("++ onReceiveFullScreenAd");
				setRecvAdStatus(ERecvAdStatus.EIdle);
				InputStream istream = null;

				try {
					String adserverUrl = null;
					// In debug mode the URL comes from config; when it is null no request is made
					// and readAdserverInfo receives a null stream.
					if (AdManager.getDebugMode()) {
						adserverUrl = setupAdserverUrlFromConfig();
						if (adserverUrl != null) {
							logger.writeLog(Utils.concatString("AdserverUrl:", adserverUrl));
							istream = mHttpEngine.requestGet(adserverUrl, mAdspaceId.toString());
						}
					} else {
						adserverUrl = setupAdserverUrl();
						logger.writeLog(Utils.concatString("AdserverUrl:", adserverUrl));
						istream = mHttpEngine.requestGet(adserverUrl, mAdspaceId.toString());
					}
					readAdserverInfo(istream);
					// A new ImgTask is made only when the server gave an image address; otherwise
					// the previous one stays.
					if (mImgAddr.length() > 0) {
						imgTask = new ImgTask(this);
						this.imgTask.setImgAddr(mImgAddr);
					}
					// Only JPG, PNG and GIF pass; any other model throws, ending in message 18 and
					// the 15 s back-off.
					if (Common.EAdModel.EAdJPG == mAdModel
							|| Common.EAdModel.EAdPNG == mAdModel
							|| Common.EAdModel.EAdGIF == mAdModel) {
					} else {
						throw new org.xmlpull.v1.XmlPullParserException("Invalidate mAdModel");
					}
					// Reloads the cache list before EGetImgMaterial so its cache check sees images
					// saved on disk.
					loadLocalImgList();
					setRecvAdStatus(ERecvAdStatus.EGetImgMaterial);

					Utils.splitTrackUrl(mThdClkTrack.toString(), mThdClkTrackList);
					Utils.splitTrackUrl(mThdImpTrack.toString(), mThdImpTrackList);
					// A successful receive clears the back-off and allows one started track for
					// the new ad.
					refreshDelay = 1;
					startedTrackSent = false;
				} catch (Exception e) {
					String errMsg = Utils.concatString("Exceptions in onReceiveFullScreenAd, err = ", e.toString());
					sendMessage(18, errMsg);
					logger.writeLog(errMsg);
					Log.e("IxriLixError", errMsg);
				} finally {
					mHttpEngine.closeStream(istream);
					logger.writeLog("-- onReceiveFullScreenAd");
				}
				break;
			case ESendFullScreenEndedTrack:
				logger.writeLog("++ onSendFullScreenEndedTrack");
				setRecvAdStatus(ERecvAdStatus.EIdle);
				String endedTrackUrl = null;
				try {
					endedTrackUrl = Utils.concatString(mReportBaseUrl.toString(), "212", ",0,0,0",
							setupMaParams());
					mHttpEngine.requestSend(endedTrackUrl);
					logger.writeLog(Utils.concatString("send FullScreenEndedTrack to ", endedTrackUrl));
				} catch (Exception e) {
					String errMsg = Utils.concatString("Exceptions in onSendFullScreenEndedTrack, err = ",
							e.toString());
					logger.writeLog(errMsg);
					Log.e("IxriLixError", errMsg);
				} finally {
					logger.writeLog("-- onSendFullScreenEndedTrack");
				}
				if (imgTask != null) {
					imgTask.setFinished(true);
				}
				sendMessage(3, "RefreshAd");
				break;
			// Sends one third-party impression per pass from the end of the list; once the list is
			// empty, message 3 starts the refresh that ends the cycle.
			case ESendFullScreenThdImpTrack:
				setRecvAdStatus(ERecvAdStatus.EIdle);
				int size = mThdImpTrackList.size();
				logger.writeLog(Utils.concatString("++ onSendFullScreenThdImpTrack, Size of list is ", size));
				if (size > 0) {
					String impTrackUrl = null;
					try {
						impTrackUrl = (String) mThdImpTrackList.get(size - 1);
						mThdImpTrackList.removeLast();
						mHttpEngine.requestSend(impTrackUrl);
						logger.writeLog(Utils.concatString("send FullScreenThdImpTrack to ", impTrackUrl));
					} catch (Exception e) {
						String errMsg = Utils.concatString("Failed to onSendFullScreenThdImpTrack, err = ", e.toString());
						logger.writeLog(errMsg);
						Log.e("IxriLixError", errMsg);
					} finally {
						setRecvAdStatus(ERecvAdStatus.ESendFullScreenThdImpTrack);
					}
				} else {
					sendMessage(3, "RefreshAd");
				}
				logger.writeLog("-- onSendFullScreenThdImpTrack");
				break;
			}
			try {
				Thread.sleep(50L);
			} catch (InterruptedException ie) {
			}
		}
	}

	/**
	 * Overwrites the private list file with one "url|||path" line per map entry; write errors are
	 * logged and close errors ignored.
	 */
	public void saveLocalImgList() {
		logger.writeLog("saveLocalFullScreenImgList");

		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			fos = mContext.openFileOutput("ixrilixFSImgs.fc", Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(fos);
			Set keys = imgPathMap.keySet();
			for (Iterator i = keys.iterator(); i.hasNext();) {
				String url = (String) i.next();
				String path = (String) imgPathMap.get(url);
				osw.write(url);
				osw.write("|||");
				osw.write(path);
				osw.write("\n");
			}
			osw.flush();
		} catch (Exception e) {
			logger.writeLog(Utils.concatString("Exceptions in saveLocalFullScreenImgList, err = ", e.toString()));
		} finally {
			try {
				if (osw != null) {
					osw.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ie) {
			}
		}
	}

	public void setDefaultUrl(String path) {
		mAdClickUrl.setLength(0);
		mAdClickUrl.append(path);
		mSmsType.setLength(0);
		mSmsType.append("2");
	}

	public void setFullScreenEvent(AdFullScreenFinishListener listener) {
		finishListener = listener;
	}

	@Override
	protected void setupAdspaceId() {
		mAdspaceId.setLength(0);
		mAdspaceId.append(AdManager.getFullScreenAdspaceId());
	}

	/**
	 * Each call gets a fresh UUID key, which the activity receives as the "ArgName" extra and
	 * later passes back to fireFullScreenFinishEvent.
	 */
	public void showFullScreenAd(Object arg) {
		logger.writeLog(Utils.concatString("++ showFullScreenAd arg =", arg == null ? "" : arg));
		String argName = UUID.randomUUID().toString();
		if (arg != null) {
			pendingArgs.put(argName, arg);
		}
		
		try {
			// Shows the ad only when the task is unfinished, has an image address, and that
			// address maps to a cached file that still exists.
			if (imgTask != null 
					&& (!imgTask.isFinished() && imgTask.getImgAddr().length() > 0)
					&& imgPathMap.containsKey(imgTask.getImgAddr().toString())
					&& new File((String) imgPathMap.get(imgTask.getImgAddr().toString())).exists())
			{
				Intent intent = new Intent();
				intent.putExtra("ArgName", argName);
				intent.setClass(mContext, FullScreenAdActivity.class);
				mContext.startActivity(intent);
			}
			else
			{
				// No ad is ready, so finish fires at once on the calling thread and the listener
				// gets its argument back.
				fireFullScreenFinishEvent(mContext, argName);
			}
		} catch (Exception e) {
			String errMsg = Utils.concatString("Exceptions in onReceiveFullScreenAd, err = ", e.toString());
			// A failure such as startActivity throwing posts message 18; the stored argument stays
			// in pendingArgs.
			sendMessage(18, errMsg);
			logger.writeLog(errMsg);
			Log.e("IxriLixError", errMsg);
		}
		logger.writeLog(Utils.concatString("-- showFullScreenAd arg =", arg == null ? "" : arg));
	}

	/**
	 * Picks a load/show job pair by mAdModel and runs them through AdAsyncWorker.doAsyncJob;
	 * imgTask must be non-null, since it is read before the try.
	 */
	public void showFullScreenAdImg(GifImageView adImage, final FullScreenAdActivity.TimerJob timer) {
		logger.writeLog("++ showFullScreenAdImg");
		final String imgPath = (String) imgPathMap.get(imgTask.getImgAddr().toString());
		try {
			if (Common.EAdModel.EAdJPG == mAdModel) {
				AdAsyncWorker.doAsyncJob(new JpgLoadJob(this, imgPath), new JpgShowJob(this, adImage, timer));
			} else if (Common.EAdModel.EAdPNG == mAdModel) {
				AdAsyncWorker.doAsyncJob(new PngLoadJob(this, imgPath), new PngShowJob(this, adImage, timer));
			} else if (Common.EAdModel.EAdGIF == mAdModel) {
				AdAsyncWorker.doAsyncJob(new GifLoadJob(this, imgPath), new GifShowJob(this, adImage, timer));
			} else {
				sendMessage(18, "Invalidate mAdModel");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Utils.closeStream((InputStream) null);
			Utils.closeStream((OutputStream) null);
		}
		logger.writeLog("-- showFullScreenAdImg");
	}

	@Override
	protected void writeFcParams(String params) {
		writeFcParams(params, "ixrilixFSFC.fc");
	}
}
