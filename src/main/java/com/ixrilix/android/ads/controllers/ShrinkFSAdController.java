/*
 * Shows a shrink full-screen ad by running two polling state machines on worker loops. The receive
 * loop fetches ad server info and passes every parsed field to the companion AdViewController. It
 * then downloads or reuses a cached image and posts it to the handler, which displays it and
 * starts impression tracking. Once all third-party impression URLs are sent, the loop waits the
 * refresh time and requests again. The click loop sends the click report and then each third-party
 * click URL. Downloaded images are cached under /sdcard/ad/shfsImg, with a URL-to-path map
 * persisted as "url|||path" lines in a private file.
 */
package com.ixrilix.android.ads.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import com.ixrilix.android.ads.AdEngine;
import com.ixrilix.android.ads.AdEngine.EClkTrack;
import com.ixrilix.android.ads.AdEngine.ERecvAdStatus;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.views.ShrinkFSAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;

/**
 * Drives the state inherited from BaseController: mRunState for the receive loop, mClickStatus for
 * the click loop and mStop for both. setAdViewController must run before any EReceiveAd step,
 * because that step dereferences adViewController.
 */
public class ShrinkFSAdController extends BaseController {
    private ShrinkFSAdView shrinkFSAdView;
    /**
     * Companion controller that receives all parsed ad parameters. stop schedules its delayed task
     * only when this is set.
     */
    AdViewController adViewController;
    String adspaceId;
    
    /**
     * Third-party impression URLs, split from mShrinkFSThdImpTrack after each receive and consumed
     * from the tail, one per loop pass.
     */
    private LinkedList impTrackUrls = new LinkedList();
    /**
     * Third-party click URLs, filled after each click report and consumed from the tail like
     * impTrackUrls.
     */
    private LinkedList clkTrackUrls = new LinkedList();
    
    /**
     * Maps an image URL to the absolute path of its cached copy; mirrored to
     * ixrilixShrinkFSImgs.fc by saveLocalImgList and loadLocalImgList.
     */
    private HashMap localImgPaths = new HashMap();
    
    public ShrinkFSAdController(Context context) {
        super(context);
    }
    
    @Override
    protected void setupAdspaceId() {
        // Clearing first keeps repeated calls from appending the id onto an older one.
        mAdspaceId.setLength(0);
        mAdspaceId.append(AdManager.getShrinkFSAdspaceId());
    }
    
    @Override
    public void stop() {
        // Both worker loops check mStop only at the top of each pass, so they exit after the
        // current step finishes, which can include a full refresh sleep.
        mStart = false;
        mStop = true;
        
        // 15秒后执行停止任务
        if(adViewController != null){
            // The delayed task is given this controller and runs once after 15000 ms.
            Timer timer = new Timer();
            timer.schedule(new StopTimerTask(this), 15000);
        }
    }
    
    public void setAdViewController(AdViewController controller){
        // The companion is stopped, kept from requesting on its own and parked idle before
        // restarting. It then does nothing until this controller's receive step sets it to
        // EGetImgMaterial.
        controller.stop();
        adViewController = controller;
        controller.setAutoRequest(false);
        controller.setRecvAdStatus(ERecvAdStatus.EIdle);
        adspaceId = AdManager.getAdspaceId();
        controller.start();
    }
    
    public void setShrinkFSAdView(ShrinkFSAdView view){
        shrinkFSAdView = view;
        shrinkFSAdView.setController(this);
    }
    
    @Override
    protected void resetAdserverInfo() {
        super.resetAdserverInfo();
        impTrackUrls.clear();
        clkTrackUrls.clear();
    }
    
    @Override
    protected String readFcParams() {
        return readFcParams("ixrilixShFSFC.fc");
    }
    
    @Override
    protected void writeFcParams(String fc) {
        writeFcParams(fc, "ixrilixShFSFC.fc");
    }
    
    public void onClickShrinkFSAd() {
        logger.writeLog("++ onClickShrinkFSAd");
        
        logger.writeLog(Utils.concatString("++ open ", mShrinkFSClkUrl, " with browser"));
        // mShrinkFSClkUrl holds the click URL parsed from the most recent ad response.
        AdEngine.getAdEngine().openBrowser(mShrinkFSClkUrl.toString());
        logger.writeLog("-- open browser");
        
        // Only sets the click status; the click loop polls it every 50 ms and does the network
        // sends off this thread.
        setClkTrackStatus(EClkTrack.ESendShrinkFSClkTrack);
        logger.writeLog("-- onClickShrinkFSAd");
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        // Code 4 comes from the image step with a Bitmap, 5 from any failed step with error text,
        // and 3 from the impression step once the third-party list is empty.
        switch (msg.what) {
            case 4: {
                // 通知用户广告请求成功
                if(this.mAdListener != null){
                    mAdListener.onReceiveShrinkFSAd(shrinkFSAdView);
                }
                logger.writeLog("++ onDisplayShrinkFSAd");
                // The image is set before the impression status changes, so tracking starts only
                // after the ad is displayed.
                shrinkFSAdView.setImageBitmap((Bitmap)msg.obj);
                // Starts the impression chain in the receive loop: the report URL, then each
                // third-party URL, then refresh.
                setRecvAdStatus(ERecvAdStatus.ESendShrinkFSImpTrack);
                logger.writeLog("-- onDisplayShrinkFSAd");
                break;
            }
            case 5: {
                // 通知用户广告请求失败
                if(this.mAdListener != null){
                    mAdListener.onFailedToReceiveShrinkFSAd(shrinkFSAdView);
                }
                
                // On failure the loop goes straight to refresh, waits the refresh time and
                // requests again.
                setRecvAdStatus(ERecvAdStatus.ERefreshAd);
                break;
            }
            case 3:
                // Falls through to default, which only breaks.
                setRecvAdStatus(ERecvAdStatus.ERefreshAd);
            default:
                break;
        }
        
        if (msg != null) {
            // Drops any other queued messages with the same code, so duplicates posted in the
            // meantime are not handled twice.
            mMsgHandler.removeMessages(msg.what);
        }
        
        return true;
    }
    @Override
    public void runClkTrackJob(ClkTrackJob job) {
        // Polls mClickStatus every 50 ms until the controller or this job is stopped.
        while (!mStop && !job.stopped) {
            String clkTrackUrl = null;
            switch (mClickStatus) {
                case ESendShrinkFSClkTrack: {
                    logger.writeLog("++ onSendShrinkFSClkTrack");
                    // Reset to idle first, so one click sends one report even if the send throws.
                    setClkTrackStatus(EClkTrack.EIdle);
                    
                    try {
                        // The report URL is mReportBaseUrl, then "204", then ",0,0,0", then the MA
                        // parameters.
                        clkTrackUrl = Utils.concatString(
                                        mReportBaseUrl.toString(),
                                        "204",
                                        ",0,0,0",
                                        setupMaParams());
                        
                        mHttpEngine.requestSend(clkTrackUrl);
                        logger.writeLog(Utils.concatString("send ShrinkFSClkTrack to ", clkTrackUrl));
                    }
                    catch (Exception err) {
                        String errMsg = Utils.concatString("Exceptions in onSendShrinkFSClkTrack, err = ", err.toString());
                        logger.writeLog(errMsg);
                        Log.e("IxriLixError", errMsg);
                    }
                    finally {
                        // This runs in finally, so third-party clicks are queued and sent even
                        // when the report fails.
                        Utils.splitTrackUrl(mShrinkFSThdClkTrack.toString(), clkTrackUrls);
                        setClkTrackStatus(EClkTrack.ESendShrinkFSThdClkTrack);
                        logger.writeLog("-- onSendShrinkFSClkTrack");
                    }
                    break;
                }
                case ESendShrinkFSThdClkTrack: {
                    setClkTrackStatus(EClkTrack.EIdle);
                    // Sends one URL per pass from the tail: for [a, b, c] the passes send c, then
                    // b, then a. When the list is empty the status stays EIdle and the chain ends.
                    int size = clkTrackUrls.size();
                    logger.writeLog(Utils.concatString("++ onSendShrinkFSThdClkTrack, Size of list is ", size));
                    if (size > 0) {
                        try {
                            // get(size - 1) and removeLast address the same element, so each URL
                            // is sent once.
                            clkTrackUrl = (String) clkTrackUrls.get(size - 1);
                            clkTrackUrls.removeLast();
                            
                            mHttpEngine.requestSend(clkTrackUrl);
                            logger.writeLog(Utils.concatString("send ShrinkFSThdClkTrack to ", clkTrackUrl));
                        }
                        catch (Exception err) {
                            String errMsg = Utils.concatString("Failed to onSendShrinkFSThdClkTrack, err = ", err.toString());
                            logger.writeLog(errMsg);
                            Log.e("IxriLixError", errMsg);
                        }
                        finally {
                            // Re-arms the step in finally, so one failing URL does not stop the
                            // rest of the list.
                            setClkTrackStatus(EClkTrack.ESendShrinkFSThdClkTrack);
                            logger.writeLog("-- onSendShrinkFSThdClkTrack");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            
            try {
                Thread.sleep(50);
            }
            catch (InterruptedException e) {}
        }
    }
    
    @Override
    public void runRecvAdThreadJob(RecvAdJob recvAdJob) {
        // Polls mRunState every 50 ms until the controller or this job is stopped.
        while (!mStop && !recvAdJob.stopped) {
            String impTrackUrl = null;
            InputStream ais = null;
            switch (mRunState) {
            case EReceiveAd: {
                logger.writeLog("++ onReceiveShrinkFSAd");
                // Set to idle first so a throwing step does not repeat; the failure message 5 then
                // moves the state to ERefreshAd.
                setRecvAdStatus(ERecvAdStatus.EIdle);
                try {
                    String url = null;
                    // In debug mode the URL comes from config, and the request is skipped when
                    // config gives none.
                    if (AdManager.getDebugMode()) {
                        url = setupAdserverUrlFromConfig();
                        if (url != null) {
                            logger.writeLog(Utils.concatString("AdserverUrl:", url));
                            ais = mHttpEngine.requestGet(url, mAdspaceId.toString());
                        }
                    }
                    else {
                        url = setupAdserverUrl();
                        logger.writeLog(Utils.concatString("AdserverUrl:", url));
                        ais = mHttpEngine.requestGet(url, mAdspaceId.toString());
                    }
                    
                    // Fills the m* fields that are handed to the companion next.
                    readAdserverInfo(ais);
                    
                    // 将广告参数赋值给AdViewController,获取封装／内嵌广告图片
                    adViewController.setAdParams(
                            mXmlVer,
                            mAdType,
                            mAdClickUrl,
                            mReportBaseUrl,
                            mThdImpTrack,
                            mThdClkTrack,
                            mFC,
                            mRefTime,
                            mSmsAddr,
                            mSmsContent,
                            mSmsType,
                            mImgAddr,
                            mTxtLnkText,
                            mBtnType,
                            mBtnX,
                            mBtnY,
                            mBtnW,
                            mBtnH,
                            mBtnThdClkTrack,
                            mBtnDownloadUrl,
                            mBtnSmsNumber,
                            mBtnSmsContent,
                            mBtnCallNumber,
                            mShrinkFSImgAddr,
                            mShrinkFSClkUrl,
                            mShrinkFSThdImpTrack,
                            mShrinkFSThdClkTrack,
                            mVideoAddr,
                            mVideoStartedTrack,
                            mVideoEndedTrack);
                    // 获取图片材料
                    adViewController.applyAdParams();
                    // Parameters are applied before the companion's state is set, so its image
                    // step sees the new ad.
                    adViewController.setRecvAdStatus(ERecvAdStatus.EGetImgMaterial);
                    // 获取浮层广告图片
                    loadLocalImgList();
                    // The cache map is reloaded from disk first, so the image step checks only
                    // entries whose files still exist and have not timed out.
                    setRecvAdStatus(ERecvAdStatus.EGetShrinkFSImgMaterial);
                    
                    //set imptrackurl
                    Utils.splitTrackUrl(mShrinkFSThdImpTrack.toString(), impTrackUrls);
                }catch (Exception err) {
                    String errMsg = Utils.concatString("Exceptions in onReceiveShrinkFSAd, err = ", err.toString());
                    // Message 5 notifies the listener and schedules a refresh.
                    sendMessage(5, errMsg);
                    logger.writeLog(errMsg);
                    Log.e("IxriLixError", errMsg);
                }finally{
                    mHttpEngine.closeStream(ais);
                    logger.writeLog("-- onReceiveShrinkFSAd");
                }
                break;
            }
            // 下载图片，调用handleMessage()显示广告图片
            case EGetShrinkFSImgMaterial: {
                logger.writeLog("++ onGetShrinkFSImgMaterial");
                setRecvAdStatus(ERecvAdStatus.EIdle);
                try {
                    ais = null;
                    String urlImage = mShrinkFSImgAddr.toString();
                    // The cache is keyed by the exact image URL string. A hit reads the stored
                    // file, and a miss downloads and caches the image.
                    if(!localImgPaths.containsKey(urlImage)){
                        // 如果历史没存过，下载图片
                        ais = downLoadAndSaveImg(urlImage);
                        logger.writeLog("++ load remote fullScreen img");
                    }else{
                        // 如果历史缓存过，从文件中读取
                        ais = new FileInputStream((String)localImgPaths.get(urlImage));
                        logger.writeLog("++ load local fullScreen img");
                    }
                    
                    // 转换为图片并发送消息显示广告
                    Bitmap bitmap = Utils.convertStreamToBitmap(ais);
                    // A stream that does not decode to a bitmap is reported as a failure with code
                    // 5.
                    if (bitmap != null) {
                        sendMessage(4, bitmap);
                    }
                    else {
                        sendMessage(5, "Full Screen AdMaterial is null");
                    }
                }
                catch (Exception err) {
                    String errMsg = Utils.concatString("Failed to get full-screen ad material, err = ", err.toString());
                    sendMessage(5, errMsg);
                    logger.writeLog(errMsg);
                    Log.e("IxriLixError", errMsg);
                }finally{
                    mHttpEngine.closeStream(ais);
                    logger.writeLog("-- onGetShrinkFSImgMaterial");
                }
                break;
            }
            case ESendShrinkFSImpTrack: {
            	logger.writeLog("++ onSendShrinkFSImpTrack");
            	try {
                    // The impression report URL is mReportBaseUrl, then "203", then ",0,0,0", then
                    // the MA parameters.
                    impTrackUrl = Utils.concatString(
                                    mReportBaseUrl.toString(),
                                    "203",
                                    ",0,0,0",
                                    setupMaParams());

                    mHttpEngine.requestSend(impTrackUrl);
                    logger.writeLog(Utils.concatString("send ShrinkFSImpTrack to ", impTrackUrl));
                }
                catch (Exception err) {
                    String errMsg = Utils.concatString("Exceptions in onSendShrinkFSImpTrack, err = ", err.toString());
                    logger.writeLog(errMsg);
                    Log.e("IxriLixError", errMsg);
                }
                finally {
                	// This runs in finally, so third-party impressions are sent even if the report
                	// fails.
                	setRecvAdStatus(ERecvAdStatus.ESendShrinkFSThdImpTrack);
                	logger.writeLog("-- onSendShrinkFSImpTrack");
                }
                break;
            }
            case ESendShrinkFSThdImpTrack: {
            	// Reset to idle first; the finally below re-arms this step only while URLs remain.
            	setRecvAdStatus(ERecvAdStatus.EIdle);
                int size = impTrackUrls.size();
                logger.writeLog(Utils.concatString("++ onSendShrinkFSThdImpTrack, Size of list is ", size));
                if (size > 0) {
                    try {
                        // Taken from the tail and removed, so each URL is sent once.
                        impTrackUrl = (String) impTrackUrls.get(size - 1);
                        impTrackUrls.removeLast();
                        
                        mHttpEngine.requestSend(impTrackUrl);
                        logger.writeLog(Utils.concatString("send ShrinkFSThdImpTrack to ", impTrackUrl));
                    }
                    catch (Exception err) {
                        String errMsg = Utils.concatString("Failed to onSendShrinkFSThdImpTrack, err = ", err.toString());
                        logger.writeLog(errMsg);
                        Log.e("IxriLixError", errMsg);
                    }
                    finally {
                    	// Re-arms while URLs remain; the first pass that finds the list empty
                    	// posts code 3 instead.
                    	setRecvAdStatus(ERecvAdStatus.ESendShrinkFSThdImpTrack);
                    }
                }else{
                	//all impTracks sent, refresh ad
                	sendMessage(3,"RefreshAd");
                }
                logger.writeLog("-- onSendShrinkFSThdImpTrack");
                break;
            }
            case ERefreshAd: {
                logger.writeLog("++ onRefreshAd");
                // Defaults to 15 s. For example, an mRefTime of "30" gives delay 30 and 30000 ms,
                // while a non-numeric value throws and both defaults stay.
                int delay = 15;
                long delayMillis = 15000;
                try {
                    delay = Integer.valueOf(mRefTime.toString());
                    delayMillis = delay * 1000;
                }catch(Exception err){
                    // 刷新时间无效时使用默认的15秒
                }
                try {
                    // Blocks this loop for the whole delay, and mStop is not checked until the
                    // sleep ends.
                    Thread.sleep(delayMillis);
                }catch(Exception err){
                }finally{
                    // This runs in finally, so the next request is armed even if the sleep is
                    // interrupted.
                    setRecvAdStatus(ERecvAdStatus.EReceiveAd);
                    logger.writeLog(Utils.concatString("-- onRefreshAd, delay = ", delay));
                }
                break;
            }
            default:
                break;
            }

            try {
                // The pause between polls keeps an idle state from spinning the thread.
                Thread.sleep(50);
            }
            catch (InterruptedException e) {}
        }
    }
    
    /**
     * Returns an image stream for url. After a successful write it returns a FileInputStream over
     * the saved copy and records the mapping. If nothing was written it returns the unread network
     * stream, and after an exception it returns that stream or a fresh request.
     */
    public InputStream downLoadAndSaveImg(String url){
        InputStream is = null;
        boolean downloadSuc = false;
        
        try{
            logger.writeLog(Utils.concatString("++ start to download Img file", url)); 
            
            // Creates the cache directory tree on first use.
            File parentFile = new File("/sdcard/ad/shfsImg");
            if(!parentFile.exists()){
                parentFile.mkdirs();
            }
            
            is = mHttpEngine.requestGet(url);

            // The name is the current time to the second plus "fsImg.tmp", so two downloads in the
            // same second get the same name; the delete below clears the older file.
            File saveFile = new File(parentFile,Utils.concatString(Utils.getNowTime("yyyyMMddHHmmss"),"fsImg.tmp"));
            if(saveFile.exists()){
                saveFile.delete();
            }
            
            FileOutputStream fos = null;
            try{
                fos = new FileOutputStream(saveFile);
                final byte[] bytes = new byte[16384];
                int read = -1;
                // downloadSuc becomes true once the first chunk is written, and the loop ends when
                // read returns 0 or less.
                while((read = is.read(bytes)) > 0){
                    fos.write(bytes, 0, read);
                    downloadSuc = true;
                }
            }catch(Exception e){
                e.printStackTrace();
                // A partially written file is removed on a write error.
                if(saveFile.exists()){
                    saveFile.delete();
                }
            }finally{
                // The network stream is closed only when something was written; otherwise it stays
                // open so it can be returned.
                if(downloadSuc){
                    mHttpEngine.closeStream(is);
                }
                Utils.closeStream(fos);
            }
            
            // Nothing written: the image is not cached, and the network stream is returned.
            if(!downloadSuc) return is;
            // Records the new mapping and rewrites the whole list file.
            localImgPaths.put(url, saveFile.getAbsolutePath());
            saveLocalImgList();
            return new FileInputStream(saveFile.getAbsolutePath());
        }catch(Exception e){
            String err = Utils.concatString("Failed to download Img file, err = ", e.toString());
            logger.writeLog(err);
            Log.e("IxriLixError", err);
        }
        // 下载失败时，未读过的原始流直接返回，否则重新请求
        return (!downloadSuc && is != null) ? is : mHttpEngine.requestGet(url);
    }
    
    /**
     * Deletes every file in the cache directory whose absolute path is not a value in
     * localImgPaths. Run after loading the list, it removes files whose entries were dropped.
     */
    public void deleteUnavailImgsFile(){
        File parentFile = new File("/sdcard/ad/shfsImg");
        if(parentFile.exists()){
	        File[] files = parentFile.listFiles();
	        // A null from listFiles counts as an empty directory.
	        int len = files == null ? 0 : files.length;
	        
	        for(int i=0; i<len; i++){
	            if(!localImgPaths.containsValue(files[i].getAbsolutePath())){
	                files[i].delete();
	            }
	        }
        }
    }
    
    /**
     * Rebuilds localImgPaths from the list file, keeping only entries whose file still exists and
     * has not timed out, then prunes the directory.
     */
    public void loadLocalImgList(){
        logger.writeLog("loadLocalFSImgList");
        FileInputStream fis = null;
        InputStreamReader isr = null;
        try{
            File imgListFile = mContext.getFileStreamPath("ixrilixShrinkFSImgs.fc");
            // The buffer is sized from the file length in bytes and used as a char count.
            int fileSize = (int) imgListFile.length();
            char[] buffer = new char[fileSize];
            
            fis = mContext.openFileInput("ixrilixShrinkFSImgs.fc");
            isr = new InputStreamReader(fis);
            isr.read(buffer);
            String bufferString = new String(buffer);
            
            // Cleared only after the file has been opened and read, so if the file is missing the
            // previous entries stay.
            localImgPaths.clear();
            String[] pairs = bufferString.split("\n");
            int len = pairs.length;
            for(int i=0; i<len; i++){
                String line = pairs[i];
               
                // Each line has the form "u|||p": the key is the text before the first separator,
                // and the path is the text after it.
                int index = line.indexOf("|||");
                String requestUrl = line.substring(0, index);
                String imgPath = line.substring(index + "|||".length());
                //文件存在且未超时才保留
                File imgFile = new File(imgPath);
                // The timeout check is given only the file name, which carries the download time.
                if(imgFile.exists()&&!Utils.isCachedFileTimeout(imgFile.getName())){
                    localImgPaths.put(requestUrl, imgPath);
                }
            }
        }catch(Exception e){
            logger.writeLog(Utils.concatString("Exceptions in loadLocalFSImgList , err = ", e.toString()));
        }finally{
            try{
                if(isr != null){isr.close();}
                if(fis != null){fis.close();}
                // Pruning is in finally, so it runs even when reading or parsing failed.
                deleteUnavailImgsFile();
            }catch(IOException e){
                logger.writeLog(Utils.concatString("Exceptions in loadLocalFSImgList , err = ", e.toString()));
            }
        }
    }
    
    /**
     * Rewrites the whole list file in private mode, writing one "key|||path" line per map entry.
     */
    public void saveLocalImgList(){
        logger.writeLog("saveLocalFSImgList");
        OutputStreamWriter osw = null;
        FileOutputStream fos = null;
        try{
            fos = mContext.openFileOutput("ixrilixShrinkFSImgs.fc", Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fos);
            Iterator ir = localImgPaths.keySet().iterator();
            while(ir.hasNext()){
                String key = (String)ir.next();
                osw.write(key);
                osw.write("|||");
                osw.write((String)localImgPaths.get(key));
                osw.write("\n");
            }
            // Flushed before close, so every entry reaches the file.
            osw.flush();
        }catch(Exception e){
            logger.writeLog(Utils.concatString("Exceptions in saveLocalFSImgList, err = ", e.toString()));
        }finally{
            try{
                if(osw != null){osw.close();}
                if(fos != null){fos.close();}
            }catch(IOException e){}
        }
    }
}
