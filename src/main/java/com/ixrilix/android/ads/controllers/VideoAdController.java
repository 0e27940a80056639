/*
 * Runs a video ad from fetch to reporting. Two polling loops, runRecvAdThreadJob and
 * runClkTrackJob, move through status values set by setRecvAdStatus and setClkTrackStatus.
 * Together they fetch an ad, start a VideoDownloader for an uncached video, and send report URLs
 * in a fixed order. handleMessage acts on the message codes this class passes to sendMessage: it
 * notifies mAdListener, records downloaded files and schedules refreshes. cachedVideoPaths maps
 * video URLs to local files and is saved to and loaded from ixrilixVideos.fc. playVideo hands a
 * cached file to AdVideoPlayerActivity, and fireVideoFinishEvent later returns the caller's
 * argument to the finish listener.
 */
package com.ixrilix.android.ads.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.AdVideoFinishListener;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.views.AdVideoPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

public class VideoAdController extends BaseController {

  /**
   * Stays null until initVideoAdController runs, so getVideoAdController returns null before that
   * first call.
   */
  private static VideoAdController instance;

  /**
   * The current ad's video, replaced on each fetch that carries a video address. Once
   * setUsed(true) is called, playVideo stops playing it and EReceiveAd no longer skips fetching.
   */
  private VideoResource videoResource;
  private AdVideoFinishListener finishListener;
  /**
   * Seconds that ERefreshAd sleeps before fetching again. It is 1 after a fetch that had a video
   * and 15 after message 16, so a failure waits 15 * 1000 = 15000 ms.
   */
  private int refreshDelaySec = 1;

  /**
   * Report URL lists filled by Utils.splitTrackUrl from the fetched ad; each one is drained from
   * its tail, one URL per loop pass.
   */
  private LinkedList videoStartedTracks = new LinkedList();
  private LinkedList videoEndedTracks = new LinkedList();
  private LinkedList videoClosedTracks = new LinkedList();

  /**
   * Maps video URL to local file path; pendingFinishArgs maps a UUID key from playVideo to the
   * caller's argument.
   */
  private HashMap cachedVideoPaths = new HashMap();
  private HashMap pendingFinishArgs = new HashMap();

  /**
   * Private, so the only way to get an instance is initVideoAdController.
   */
  private VideoAdController(Context context) {
    super(context);
  }

  public static VideoAdController getVideoAdController() {
    return instance;
  }

  /**
   * Only the first call builds the controller; later calls ignore their context and return the
   * same object.
   */
  public static VideoAdController initVideoAdController(Context context) {
    if (instance == null)
      instance = new VideoAdController(context);
    return instance;
  }

  /**
   * Deletes every file under /sdcard/ad/video whose absolute path is not a value in
   * cachedVideoPaths. Files that loadLocalVideoList dropped, because they were missing or timed
   * out, therefore leave the disk as well.
   */
  public void deleteUnavailVideoFile() {
    File file = new File("/sdcard/ad/video");
    if (file.exists()) {
      File[] files = file.listFiles();
      // listFiles returns null when the path is not a readable directory, so the loop is skipped
      // in that case.
      if (files != null)
        for (File f : files) {
          String path = f.getAbsolutePath();
          if (!cachedVideoPaths.containsValue(path))
            f.delete();
        }
    }
  }

  /**
   * Takes the argument stored under argName and removes it, so each key is delivered at most once.
   * An unknown key still calls the listener, with null.
   */
  public void fireVideoFinishEvent(Context context, String argName) {
    Object obj = null;
    if (pendingFinishArgs.containsKey(argName)) {
      obj = pendingFinishArgs.get(argName);
      pendingFinishArgs.remove(argName);
    }
    if (finishListener != null)
      finishListener.finished(context, obj);
  }

  /**
   * Always returns true. After the switch, any still-queued messages with the same code are
   * removed, so repeated posts of one code are handled once.
   */
  @Override
  public boolean handleMessage(Message msg) {
    boolean ret = true;
    switch (msg.what) {
      case 3: {
        setRecvAdStatus(AdEngine.ERecvAdStatus.ERefreshAd);
        break;
      }

      case 6: {
        String args[] = (String[]) msg.obj;
        // A URL already in the map keeps its first path, and the list file is not rewritten.
        if (!cachedVideoPaths.containsKey(args[0])) {
          cachedVideoPaths.put(args[0], args[1]);
          saveLocalVideoList();
        }
        break;
      }

      case 16: {
        if (mAdListener != null)
          mAdListener.onFailedToReceiveVideoAd();
        // A failed fetch or download retries after 15 s instead of 1 s.
        refreshDelaySec = 15;
        setRecvAdStatus(AdEngine.ERecvAdStatus.ERefreshAd);
        break;
      }

      case 7: {
        if (mAdListener != null)
          mAdListener.onPlayVideoAd();
        break;
      }

      case 9: {
        setRecvAdStatus(AdEngine.ERecvAdStatus.ESendVideoEndedImpTrack);
        break;
      }

      case 8: {
        if (mAdListener != null)
          mAdListener.onFailedToPlayVideoAd();
        // The video that failed to play is marked used, so playVideo won't offer it again and
        // EReceiveAd fetches a new ad instead of keeping it.
        mHasAd = false;
        videoResource.setUsed(true);
        setRecvAdStatus(AdEngine.ERecvAdStatus.ERefreshAd);
        break;
      }

      default:
        break;
    }

    if (msg != null)
      mMsgHandler.removeMessages(msg.what);
    return ret;
  }

  /**
   * Rebuilds cachedVideoPaths from ixrilixVideos.fc. Each line is split at its first "|||" into a
   * URL and a path. An entry is kept only if the file exists and Utils.isCachedFileTimeout is
   * false for its name. If the file can't be opened, the exception is logged and the map keeps its
   * old entries, because clear comes after the open.
   */
  public void loadLocalVideoList() {
    logger.writeLog("loadLocalVideoList");
    InputStream stream = null;
    InputStreamReader reader = null;
    try {
      File file = mContext.getFileStreamPath("ixrilixVideos.fc");
      // The buffer is sized from the file's byte length and filled by a single read.
      char[] buf = new char[(int) file.length()];
      stream = mContext.openFileInput("ixrilixVideos.fc");
      reader = new InputStreamReader(stream);
      reader.read(buf);
      String content = new String(buf);
      cachedVideoPaths.clear();
      String[] lines = content.split("\n");
      for (String line : lines) {
        int index = line.indexOf("|||");
        String key = line.substring(0, index);
        String value = line.substring(index + "|||".length());
        file = new File(value);
        if (file.exists() && (!Utils.isCachedFileTimeout(file.getName())))
          cachedVideoPaths.put(key, value);
      }
    } catch (Exception ex) {
      logger.writeLog(Utils.concatString("Exceptions in loadLocalVideoList 1, err = ", ex.toString()));
    } finally {
      try {
        if (reader != null)
          reader.close();
        if (stream != null)
          stream.close();
        // Runs in finally, so the directory is pruned against the map whether or not reading
        // succeeded.
        deleteUnavailVideoFile();
      } catch (IOException e) {
        logger.writeLog(Utils.concatString("Exceptions in loadLocalVideoList 2, err = ", e.toString()));
      }
    }
  }

  /**
   * Opens mAdClickUrl in the browser, then sets ESendVideoClkTrack. runClkTrackJob sends the click
   * report and, after it, the third-party click URLs.
   */
  public void onClickVideoAd() {
    logger.writeLog("++ onVideoClick");
    logger.writeLog(Utils.concatString("++ open ", mAdClickUrl, " with browser"));
    AdEngine.getAdEngine().openBrowser(mAdClickUrl.toString());
    logger.writeLog("-- open browser");
    setClkTrackStatus(AdEngine.EClkTrack.ESendVideoClkTrack);
    logger.writeLog("-- onVideoClick");
  }

  /**
   * Hands ESendVideoCloseClkTrack to runClkTrackJob, which sends the close report and then
   * videoClosedTracks.
   */
  public void onClosedVideo() {
    logger.writeLog("++ onClosedVideo");
    setClkTrackStatus(AdEngine.EClkTrack.ESendVideoCloseClkTrack);
    logger.writeLog("-- onClosedVideo");
  }

  /**
   * Code 7 triggers onPlayVideoAd in handleMessage; the receive loop then starts the
   * started-impression sequence.
   */
  public void onDisplayAd() {
    logger.writeLog(Utils.concatString("++ onDisplayAd, mAdModel = ", mAdModel));
    sendMessage(7, "PlayVideo");
    setRecvAdStatus(AdEngine.ERecvAdStatus.ESendVideoStartedImpTrack);
    logger.writeLog("-- onDisplayAd");
  }

  /**
   * handleMessage turns code 9 into ESendVideoEndedImpTrack.
   */
  public void onPlayEnded() {
    sendMessage(9, "VideoPlayEnded");
  }

  /**
   * Code 8 reports the failure, marks the video used and schedules a refresh.
   */
  public void onPlayError() {
    sendMessage(8, "FailedToPlayVideo");
  }

  /**
   * Sends the ended report with a "yyyyMMddHHmmss" timestamp. finally always advances to the
   * third-party stage, so a failed send does not stall the sequence.
   */
  public void onSendVideoEndedImpTrack() {
    logger.writeLog("++ onSendVideoEndedImpTrack");
    try {
      String urlStr = Utils.concatString(mReportBaseUrl.toString(), "208", ",0,0,0", setupMaParams(), "&tm=",
          Utils.getNowTime("yyyyMMddHHmmss"));
      mHttpEngine.requestSend(urlStr);
      logger.writeLog(Utils.concatString("send VideoEndedImpTrack to ", urlStr));
    } catch (Exception ex) {
      String err = Utils.concatString("Exceptions in onSendVideoEndedImpTrack, err = ", ex.toString());
      logger.writeLog(err);
      Log.e("IxriLixError", err);
    } finally {
      setRecvAdStatus(AdEngine.ERecvAdStatus.ESendVideoEndedThdImpTrack);
      logger.writeLog("-- onSendVideoEndedImpTrack");
    }
  }

  /**
   * Sends one URL per call, last first, then sets the same stage again so the loop repeats about
   * 50 ms later. For example, [a, b] sends b, then a, and on the third pass finds len 0, posts
   * refresh code 3 and marks the video used. On that empty pass the status stays EIdle until
   * handleMessage sets ERefreshAd.
   */
  public void onSendVideoEndedThdImpTrack() {
    setRecvAdStatus(AdEngine.ERecvAdStatus.EIdle);
    int len = videoEndedTracks.size();
    logger.writeLog(Utils.concatString("++ onSendVideoEndedThdImpTrack, Size of list is ", len));
    if (len > 0) {
      try {
        String urlStr = (String) videoEndedTracks.get(len - 1);
        videoEndedTracks.removeLast();
        mHttpEngine.requestSend(urlStr);
        logger.writeLog(Utils.concatString("send VideoEndedThdImpTrack to ", urlStr));
      } catch (Exception ex) {
        String err = Utils.concatString("Failed to onSendVideoEndedThdImpTrack, err = ", ex.toString());
        logger.writeLog(err);
        Log.e("IxriLixError", err);
      } finally {
        setRecvAdStatus(AdEngine.ERecvAdStatus.ESendVideoEndedThdImpTrack);
      }
    } else {
      sendMessage(3, "RefreshAd");
    }

    if (len == 0)
      videoResource.setUsed(true);

    logger.writeLog("-- onSendVideoEndedThdImpTrack");
  }

  /**
   * A path is taken only for an existing, unused video with a non-empty URL whose cached file
   * still exists. Otherwise the finish event fires at once with arg instead of playing.
   */
  public void playVideo(Object arg) {
    String path = "";
    if ((videoResource != null) && (videoResource.getVideoUrl().length() > 0) &&
    !videoResource.isUsed()) {
      String url = videoResource.getVideoUrl().toString();
      if (cachedVideoPaths.containsKey(url)) {
        path = (String) cachedVideoPaths.get(url);
        File file = new File(path);
        if (!file.exists())
          path = "";
      }
    }

    // A fresh key per call keeps overlapping calls from overwriting each other's stored argument.
    // The player receives it as "ArgName" so it can hand it back through fireVideoFinishEvent.
    String argName = UUID.randomUUID().toString();
    if (arg != null)
      pendingFinishArgs.put(argName, arg);

    if ((path != null) && (path.length() != 0)) {
      // Set only when the player activity is actually launched.
      mRefreshAd = true;
      mHasAd = true;

      Intent intent = new Intent();
      intent.putExtra("ADUrl", path);
      intent.putExtra("ArgName", argName);
      intent.setClass(mContext, AdVideoPlayerActivity.class);
      mContext.startActivity(intent);
    } else {
      fireVideoFinishEvent(mContext, argName);
    }
  }

  /**
   * The video controller's fc parameters live in ixrilixVideoFC.fc, read and written through the
   * base class.
   */
  @Override
  protected String readFcParams() {
    return super.readFcParams("ixrilixVideoFC.fc");
  }

  /**
   * Clears the three video report lists together with the base server info, so none of their URLs
   * outlive a reset.
   */
  @Override
  protected void resetAdserverInfo() {
    super.resetAdserverInfo();
    videoStartedTracks.clear();
    videoEndedTracks.clear();
    videoClosedTracks.clear();
  }

  /**
   * Polls mClickStatus every 50 ms until mStop or job.stopped. Each branch first sets EIdle, so a
   * status is acted on once, and then sets the next stage. A click sends report "1" and then
   * mThdClkTrackList. A close sends report "209" and then videoClosedTracks.
   */
  @Override
  public void runClkTrackJob(ClkTrackJob job) {
    while ((!mStop) && (!job.stopped)) {
      String err, urlStr;
      switch (mClickStatus) {
        case ESendVideoClkTrack: {
          logger.writeLog("++ onSendVideoClkTrack");
          setClkTrackStatus(AdEngine.EClkTrack.EIdle);
          try {
            urlStr = Utils.concatString(mReportBaseUrl.toString(), "1", ",0,0,0", setupMaParams());
            mHttpEngine.requestSend(urlStr);
            logger.writeLog(Utils.concatString("send VideoClkTrack to ", urlStr));
          } catch (Exception ex) {
            err = Utils.concatString("Exceptions in onSendVideoClkTrack, err = ", ex.toString());
            logger.writeLog(err);
            Log.e("IxriLixError", err);
          } finally {
            setClkTrackStatus(AdEngine.EClkTrack.ESendVideoThdClkTrack);
            logger.writeLog("-- onSendVideoClkTrack");
          }
          break;
        }

        case ESendVideoCloseClkTrack: {
          logger.writeLog("++ onSendVideoCloseClkTrack");
          setClkTrackStatus(AdEngine.EClkTrack.EIdle);
          try {
            urlStr = Utils.concatString(mReportBaseUrl.toString(), "209", ",0,0,0", setupMaParams());
            mHttpEngine.requestSend(urlStr);
            logger.writeLog(Utils.concatString("send VideoCloseClkTrack to ", urlStr));
          } catch (Exception ex) {
            err = Utils.concatString("Exceptions in onSendVideoCloseClkTrack, err = ", ex.toString());
            logger.writeLog(err);
            Log.e("IxriLixError", err);
          } finally {
            setClkTrackStatus(AdEngine.EClkTrack.ESendVideoCloseThdClkTrack);
            logger.writeLog("-- onSendVideoCloseClkTrack");
          }
          break;
        }

        case ESendVideoThdClkTrack: {
          setClkTrackStatus(AdEngine.EClkTrack.EIdle);
          int len = mThdClkTrackList.size();
          logger.writeLog(Utils.concatString("++ onSendVideoThdClkTrack, Size of list is ", len));
          if (len > 0) {
            try {
              urlStr = (String) mThdClkTrackList.get(len - 1);
              mThdClkTrackList.removeLast();
              mHttpEngine.requestSend(urlStr);
              logger.writeLog(Utils.concatString("send VideoThdClkTrack to ", urlStr));
            } catch (Exception ex) {
              err = Utils.concatString("Failed to onSendVideoThdClkTrack, err = ", ex.toString());
              logger.writeLog(err);
              Log.e("IxriLixError", err);
            } finally {
              // Sets the same stage again so the remaining URLs go out on later passes; once the
              // list is empty, the status stays EIdle with no refresh.
              setClkTrackStatus(AdEngine.EClkTrack.ESendVideoThdClkTrack);
              logger.writeLog("-- onSendVideoThdClkTrack");
            }
          }
          break;
        }

        case ESendVideoCloseThdClkTrack: {
          setClkTrackStatus(AdEngine.EClkTrack.EIdle);
          int len = videoClosedTracks.size();
          logger.writeLog(Utils.concatString("++ onSendVideoCloseThdClkTrack, Size of list is ", len));
          if (len > 0) {
            try {
              urlStr = (String) videoClosedTracks.get(len - 1);
              videoClosedTracks.removeLast();
              mHttpEngine.requestSend(urlStr);
              logger.writeLog(Utils.concatString("send VideoCloseThdClkTrack to ", urlStr));
            } catch (Exception ex) {
              err = Utils.concatString("Failed to SendVideoCloseThdClkTrack, err = ", ex.toString());
              logger.writeLog(err);
              Log.e("IxriLixError", err);
            } finally {
              setClkTrackStatus(AdEngine.EClkTrack.ESendVideoCloseThdClkTrack);
              logger.writeLog("-- onSendVideoCloseThdClkTrack");
            }
          } else {
            // Only the close path ends in a refresh request and marks the video used; the click
            // path just stops.
            sendMessage(3, "RefreshAd");
          }

          if (len == 0)
            videoResource.setUsed(true);
        }
      }

      // The 50 ms pause keeps an idle loop from spinning.
      try {
        Thread.sleep(50L);
      } catch (InterruptedException ie) {
      }
    }
  }

  /**
   * Polls mRunState every 50 ms like runClkTrackJob. A fetch in EReceiveAd is followed, after
   * onDisplayAd, by the started report and started URLs. After onPlayEnded (code 9) come the ended
   * report and ended URLs. Each drained list posts code 3, and ERefreshAd sleeps refreshDelaySec
   * before returning to EReceiveAd.
   */
  @Override
  public void runRecvAdThreadJob(RecvAdJob job) {
    InputStream stream;
    while ((!this.mStop) && (!job.stopped)) {
      String err, urlStr;
      switch (this.mRunState) {
        case EReceiveAd: {
          // a fetched ad that has not been used yet is kept while its video is cached
          if ((this.videoResource != null) && (!this.videoResource.isUsed()) &&
          (this.videoResource.getVideoUrl().length() > 0) &&
          this.cachedVideoPaths.containsKey(this.videoResource.getVideoUrl().toString()))
            break;

          logger.writeLog("++ onReceiveAd");
          // Going idle before the request makes the fetch run once. The next status comes from the
          // else branch, the catch, or a posted message.
          setRecvAdStatus(AdEngine.ERecvAdStatus.EIdle);
          stream = null;
          try {
            // In debug mode a null config URL leaves stream null, which is then passed to
            // readAdserverInfo.
            if (AdManager.getDebugMode()) {
              urlStr = setupAdserverUrlFromConfig();
              if (urlStr != null) {
                logger.writeLog(Utils.concatString("AdserverUrl:", urlStr));
                stream = this.mHttpEngine.requestGet(urlStr, this.mAdspaceId.toString());
              }
            } else {
              urlStr = setupAdserverUrl();
              logger.writeLog(Utils.concatString("AdserverUrl:", urlStr));
              stream = this.mHttpEngine.requestGet(urlStr, this.mAdspaceId.toString());
            }

            readAdserverInfo(stream);
            // An empty video address means no video ad, so the loop goes straight to refresh with
            // the current delay.
            if (this.mVideoAddr.length() > 0) {
              this.videoResource = new VideoResource(this);
              this.videoResource.setVideoUrl(this.mVideoAddr);

              // Reloading first means files that vanished or timed out since the last load don't
              // count as cached.
              loadLocalVideoList();
              String url = this.videoResource.getVideoUrl().toString();
              // A download starts only for an uncached URL, and only when
              // Utils.isWifiOrNotRoaming3G allows it. Otherwise the fetch fails (case 16) and is
              // tried again.
              if ((!this.cachedVideoPaths.containsKey(this.mVideoAddr.toString())) &&
              (Utils.isWifiOrNotRoaming3G(this.mContext))) {
                new VideoDownloader(this, url).start();
              } else if (!this.cachedVideoPaths.containsKey(this.mVideoAddr.toString())) {
                sendMessage(16, "FailedToDownloadVideo");
              }
              Utils.splitTrackUrl(this.mThdClkTrack.toString(), this.mThdClkTrackList);
              Utils.splitTrackUrl(this.mVideoStartedTrack.toString(), this.videoStartedTracks);
              Utils.splitTrackUrl(this.mVideoEndedTrack.toString(), this.videoEndedTracks);
              Utils.splitTrackUrl(this.mVideoClosedTrack.toString(), this.videoClosedTracks);
              // A fetch with a video brings the delay back to 1 s after an earlier 15 s failure
              // delay.
              this.refreshDelaySec = 1;
            } else {
              setRecvAdStatus(AdEngine.ERecvAdStatus.ERefreshAd);
            }
          } catch (Exception ex) {
            err = Utils.concatString("Exceptions in onReceiveAd, err = ", ex.toString());
            // Any exception during the fetch posts 16, which sets the 15 s delay and schedules a
            // refresh.
            sendMessage(16, err);
            logger.writeLog(err);
            Log.e("IxriLixError", err);
          } finally {
            // The response stream is closed on every path, including when stream is still null.
            this.mHttpEngine.closeStream(stream);
            logger.writeLog("-- onReceiveAd");
          }

          break;
        }

        case ESendVideoStartedImpTrack: {
          logger.writeLog("++ onSendVideoStartedImpTrack");
          try {
            urlStr = Utils.concatString(this.mReportBaseUrl.toString(), "207", ",0,0,0", setupMaParams(), "&tm=",
                Utils.getNowTime("yyyyMMddHHmmss"));
            this.mHttpEngine.requestSend(urlStr);
            logger.writeLog(Utils.concatString("send VideoStartedImpTrack to ", urlStr));
          } catch (Exception ex) {
            err = Utils.concatString("Exceptions in onSendVideoStartedImpTrack, err = ", ex.toString());
            logger.writeLog(err);
            Log.e("IxriLixError", err);
          } finally {
            // Advances to the third-party started stage even when the report failed.
            setRecvAdStatus(AdEngine.ERecvAdStatus.ESendVideoStartedThdImpTrack);
            logger.writeLog("-- onSendVideoStartedImpTrack");
          }

          break;
        }

        case ESendVideoStartedThdImpTrack: {
          setRecvAdStatus(AdEngine.ERecvAdStatus.EIdle);
          int len = this.videoStartedTracks.size();
          logger.writeLog(Utils.concatString("++ onSendVideoStartedThdImpTrack, Size of list is ", len));
          if (len > 0) {
            try {
              urlStr = (String) this.videoStartedTracks.get(len - 1);
              this.videoStartedTracks.removeLast();
              this.mHttpEngine.requestSend(urlStr);
              logger.writeLog(Utils.concatString("send VideoStartedThdImpTrack to ", urlStr));
            } catch (Exception ex) {
              err = Utils.concatString("Failed to onSendVideoStartedThdImpTrack, err = ", ex.toString());
              logger.writeLog(err);
              Log.e("IxriLixError", err);
            } finally {
              setRecvAdStatus(AdEngine.ERecvAdStatus.ESendVideoStartedThdImpTrack);
            }
          } else {
            // Unlike the ended stage, this path leaves videoResource unused, so the next
            // EReceiveAd keeps the cached ad.
            sendMessage(3, "RefreshAd");
          }
          logger.writeLog("-- onSendVideoStartedThdImpTrack");
          break;
        }

        case ESendVideoEndedImpTrack: {
          onSendVideoEndedImpTrack();
          break;
        }

        case ESendVideoEndedThdImpTrack: {
          onSendVideoEndedThdImpTrack();
          break;
        }

        case ERefreshAd: {
          logger.writeLog("++ onRefreshAd");
          try {
            Thread.sleep(this.refreshDelaySec * 1000);
          } catch (InterruptedException ie) {
          } finally {
            // Returns to EReceiveAd even if the sleep was interrupted.
            setRecvAdStatus(AdEngine.ERecvAdStatus.EReceiveAd);
          }
          logger.writeLog("-- onRefreshAd");
        }
      }

      try {
        Thread.sleep(50L);
      } catch (InterruptedException ie) {
      }
    }
  }

  /**
   * Writes every map entry to ixrilixVideos.fc. Write errors are logged and close errors are
   * ignored.
   */
  public void saveLocalVideoList() {
    logger.writeLog("saveLocalVideoList");
    FileOutputStream stream = null;
    OutputStreamWriter writer = null;
    try {
      // MODE_PRIVATE replaces the whole file, so it always mirrors the current map.
      stream = mContext.openFileOutput("ixrilixVideos.fc", Context.MODE_PRIVATE);
      writer = new OutputStreamWriter(stream);

      // one entry per line: video url|||local path
      for (Iterator i = cachedVideoPaths.keySet().iterator(); i.hasNext();) {
        String key = (String) i.next();
        writer.write(key);
        writer.write("|||");
        String value = (String) cachedVideoPaths.get(key);
        writer.write(value);
        writer.write("\n");
      }

      writer.flush();
    } catch (Exception ex) {
      logger.writeLog(Utils.concatString("Exceptions in saveLocalVideoList, err = ", ex.toString()));
    } finally {
      try {
        if (writer != null)
          writer.close();
        if (stream != null)
          stream.close();
      } catch (IOException e) {
      }
    }
  }

  /**
   * Holds one listener; a later call replaces it, and null stops finish callbacks.
   */
  public void setVideoFinishEvent(AdVideoFinishListener listener) {
    this.finishListener = listener;
  }

  @Override
  protected void setupAdspaceId() {
    // Clearing first keeps repeated calls from appending the video adspace id twice.
    this.mAdspaceId.setLength(0);
    this.mAdspaceId.append(AdManager.getVideoAdspaceId());
  }

  @Override
  protected void writeFcParams(String fc) {
    // Same fc file that readFcParams reads.
    super.writeFcParams(fc, "ixrilixVideoFC.fc");
  }
}
