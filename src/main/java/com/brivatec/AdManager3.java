/*
 * Runs ad fetching and banner display as one shared instance. The constructor sets up prefs, the
 * shared AdManager2 state, timers and two handlers, and init then queues an online request on the
 * scheduler thread. When that request succeeds, it starts location reports and a refresh loop:
 * requestLoop drops ads whose activity is finishing, posts a WebView (possibly null) to
 * webViewHandler and reschedules itself every bannerInterval. Ad configs are polled from state,
 * refilled from the ad-list request when empty, and posted to adHandler. Server CF values other
 * than "1" either redo the online request ("2") or destroy the manager.
 */
package com.brivatec;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

// 广告请求模块
class AdManager3 {
    /**
     * WebView waiting to be shown; requestLoop checks its tag and clears it after posting.
     */
    private WebView pendingWebView;
    /**
     * Holds at most two WebViews, which are reused in turn once both exist.
     */
    private Queue<WebView> webViewPool;
    /**
     * Config map last posted to adHandler; showBannerView passes it to the banner together with
     * the WebView.
     */
    private HashMap<String, String> lastData;
    /**
     * Runs one-off network tasks (online request, show reports) with zero delay, off the caller's
     * thread.
     */
    private Timer scheduler;
    private PrefsStore prefs;
    /**
     * Set by pause(); resumeIfNeeded acts only while it is true.
     */
    private boolean paused;
    private final boolean debugMode = false;
    private AdManager2 state;
    private LocationHelper locationHelper;
    /**
     * Drives RefreshTask and DelayedRefreshTask. While it is null, refresh is stopped and
     * scheduleTimeout and scheduleRetry do nothing.
     */
    private Timer timer = null;
    /**
     * Repeats LocationReportTask; it is replaced on each successful online request.
     */
    private Timer refreshTimer;
    private static AdManager3 instance = null;
    private BrivaTec ad;
    private ImageCache cacheHelper;
    private WebView currentWebView;
    private Handler adHandler;
    protected Handler webViewHandler;
    private AdRequestBuilder adRequester;
    /**
     * The single pending RefreshTask, cancelled before a new one is scheduled.
     */
    private TimerTask timerTask = null;

    /**
     * Handlers are created here, so they bind to this thread's Looper. init runs last because it
     * queues work that reads adRequester and cacheHelper.
     */
    private AdManager3(BrivaTec ad) {
        pendingWebView = null;
        lastData = null;
        paused = false;

        this.ad = ad;
        prefs = PrefsStore.getInstance(ad.activity);
        state = AdManager2.getInstance();

        locationHelper = new LocationHelper(ad);
        scheduler = new Timer();
        timer = new Timer(true);
        adHandler = new AdLoadHandler(this);
        webViewHandler = new WebViewHandler(this);

        init();
    }

    /**
     * Creates the manager on the first call only. Later calls ignore the argument and return the
     * existing instance.
     */
    protected static AdManager3 getInstance(BrivaTec ad) {
        if (instance == null) {
            instance = new AdManager3(ad);
        }

        return instance;
    }

    /**
     * Returns null before the first creation and after destroy.
     */
    protected static AdManager3 getInstance() {
        return instance;
    }

    /**
     * After this, timer, scheduler and refreshTimer are null, so every later schedule call is a
     * no-op. Clearing instance lets the next getInstance(ad) build a fresh manager.
     */
    protected void destroy() {
        AdLogger.logDestroy();

        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        if (this.scheduler != null) {
            scheduler.cancel();
            scheduler = null;
        }

        if (this.refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        state.autoRefresh = false;
        state.clearAds();
        instance = null;
    }

    /**
     * A cancelled Timer cannot take new tasks, so a new Timer replaces it before the RefreshTask
     * is scheduled val ms out. Message 4 still reaches the top ad's handler when refresh is
     * stopped.
     */
    protected void restartTimer(int val) {
        sendMessage(4);
        if (timer == null) {
            return;
        }

        timer.cancel();
        timer = new Timer();
        scheduleTimeout(val);
    }

    protected void reportAdShow(String val) {
        scheduleReport("adShow", val);
    }

    protected void onReady() {
    }

    protected void reportAdShowFinished(String val) {
        scheduleReport("adShowFinished", val);
    }

    protected void reportBannerShow(String val) {
        scheduleReport("bannerShow", val);
    }

    /**
     * Reports run at once on the scheduler thread and are silently dropped after destroy.
     */
    private void scheduleReport(String key, String val) {
        if (scheduler != null) {
            scheduler.schedule(new RequestTask(this, key, val), 0);
        }
    }

    /**
     * Posts a status code to the handler of the ad on top of the state stack: 1 means the ad list
     * arrived, 2 means no data or an empty list, 4 is sent from restartTimer.
     */
    private void sendMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        BrivaTec adView = this.state.peekAd();

        if (adView == null) {
            return;
        }
        adView.handler.sendMessage(msg);
    }

    /**
     * wv may be null, because requestLoop posts null in several branches. If no ad remains, the
     * whole manager is destroyed.
     */
    private void showBannerView(WebView wv) {
        AdBanner banner = getBanner();
        if (banner == null) {
            destroy();
            return;
        }
        // 展示广告页面
        banner.setContent(wv, lastData);
    }

    /**
     * Static bridges like this one let handlers, tasks and clients in the package reach private
     * members.
     */
    static void showBannerCallback(AdManager3 manager, WebView wv) {
        manager.showBannerView(wv);
    }

    static AdRequestBuilder getRequester(AdManager3 manager) {
        return manager.adRequester;
    }

    /**
     * The first two calls each build a hidden WebView with JavaScript on and add it to the pool.
     * After that, the head is polled and re-offered, so calls alternate: A, B, A, B.
     * currentWebView always ends as the returned view.
     */
    private WebView createWebView() {
        WebView wv = null;
        if (webViewPool == null) {
            webViewPool = new LinkedList<WebView>();
        }
        if (webViewPool.size() < 2) {
            // Built on the application context, not the activity.
            wv = new WebView(ad.activity.getApplicationContext());
            wv.setBackgroundDrawable(new BitmapDrawable(AdManager2.bannerFgIcon));
            //默认将webView隐藏
            wv.setVisibility(View.INVISIBLE);

            wv.getSettings().setSupportZoom(false);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.setVerticalScrollBarEnabled(false);
            wv.setHorizontalScrollBarEnabled(false);
            wv.setWebViewClient(new PageFinishedClient(this, wv));

            webViewPool.offer(wv);
            currentWebView = wv;
        } else {
            //入队尾 出队头
            currentWebView = webViewPool.poll();
            webViewPool.offer(currentWebView);
        }
        return currentWebView;
    }

    static WebView createWebViewCallback(AdManager3 manager) {
        return manager.createWebView();
    }

    /**
     * Cancelling the previous task keeps only one RefreshTask pending at a time.
     */
    private void scheduleTimeout(int delay) {
        if (timer == null) {
            return;
        }

        if (timerTask != null) {
            timerTask.cancel();
        }

        timerTask = new RefreshTask(this);
        timer.schedule(timerTask, delay);
    }
    
    /**
     * DelayedRefreshTask calls updateBanner after 2000 ms. scheduleTimeout does not cancel it.
     */
    private void scheduleRetry() {
        if (timer == null) {
            return;
        }
        timer.schedule(new DelayedRefreshTask(this), 2000);
    }

    /**
     * Fires a RefreshTask immediately, replacing any pending one.
     */
    private void resetTimeout() {
        scheduleTimeout(0);
    }

    /**
     * Runs a loop pass at once only if pause() ran since the last resume.
     */
    private void resumeIfNeeded() {
        if (!paused) {
            return;
        }
        paused = false;
        requestLoop();
    }

    /**
     * Marks the loop paused, then tries to fetch and post the next config.
     */
    private void pause() {
        paused = true;
        updateBanner();
    }

    /**
     * Finishing activities are popped first, so every later check sees a live ad or none. With no
     * ads left, the manager is destroyed and no new pass is scheduled.
     */
    private void requestLoop() {
        BrivaTec adView = null;
        while ((adView = state.peekAd()) != null
                && adView.activity.isFinishing()) {
            state.popAd();
        }

        if (state.peekAd() == null) {
            destroy();
        } else {
            Message msg = null;
            if (hasWindowFocus()) {
                // 无待展示的WebView
                if (null == pendingWebView) {
                    msg = new Message();
                    // pendingWebView is null in this branch, so the banner receives a null
                    // WebView.
                    msg.obj = pendingWebView;
                    webViewHandler.sendMessage(msg);
                    pause();
                } else if (null != pendingWebView.getTag()) {//队列不为空 && 有广告素材地址
                    msg = new Message();
                    msg.obj = pendingWebView;
                    webViewHandler.sendMessage(msg);
                    // A config fetch follows 2 s after the view is shown.
                    scheduleRetry();
                    pendingWebView = null;
                } else {//队列不为空 && 无广告素材地址
                    pendingWebView = null;
                    msg = new Message();
                    // obj is null here because the field was cleared just above.
                    msg.obj = pendingWebView;
                    webViewHandler.sendMessage(msg);
                    //开启请求调度
                    scheduleRetry();
                }
            } else {//window隐藏
                // Without window focus, the pending view is discarded and nothing new is fetched.
                pendingWebView = null;
                msg = new Message();
                msg.obj = pendingWebView;
                webViewHandler.sendMessage(msg);
            }
            // Every branch with a live ad reschedules the next loop after bannerInterval.
            scheduleTimeout(state.bannerInterval);
        }
    }

    static void loadCallback(AdManager3 manager) {
        manager.requestLoop();
    }

    static void refreshCallback(AdManager3 manager) {
        manager.updateBanner();
    }

    static void resumeCallback(AdManager3 manager) {
        manager.resumeIfNeeded();
    }

    static WebView setPendingView(AdManager3 manager, WebView wv) {
        manager.pendingWebView = wv;
        return wv;
    }

    static WebView getPendingView(AdManager3 manager) {
        return manager.pendingWebView;
    }

    static void handleMapCallback(AdManager3 manager, HashMap map) {
        manager.handleMap(map);
    }

    /**
     * Only the CF entry of the map is used.
     */
    private void handleMap(HashMap<String, String> map) {
        if (map == null) {
            return;
        }

        handleCode(map.get("CF"));
    }

    private void handleAdMap(HashMap<String, Object> map) {
        if (map == null) {
            return;
        }
        handleCode((String) map.get("CF"));
    }

    // 处理影响advertise状态的字段
    private void handleCode(String code) {
        if (code == null || code.equals("1")) {
            return;
        }

        if (code.equals("2")) {
            stopRefresh();
            return;
        }
        destroy();
    }

    /**
     * Tries the state queue, makes at most one ad-list request if it is empty, and returns null if
     * both give nothing.
     */
    private HashMap<String, String> getCachedMap() {
        HashMap<String, String> rc = state.pollConfig();
        if (rc == null && loadAdList()) {
            rc = state.pollConfig();
        }
        return rc;
    }

    /**
     * Returns true only when CF is "1". An empty IDL still returns true after sending code 2. An
     * empty map (no reply or bad JSON) returns false.
     */
    private boolean loadAdList() {
        boolean loaded = true;
        HashMap<String, Object> map = adRequester.getAdList();

        if (map.isEmpty()) {
            AdLogger.logNoData();
            sendMessage(2);
            loaded = false;
        } else {
            sendMessage(1);

            if (map.get("MSG") != null) {
                AdLogger.logMessage((String) map.get("MSG"));
            }

            // 处理取得的广告信息
            if (((String) map.get("CF")).equals("1")) {
                state.setConfigs((List) map.get("IDL"));

                if (((List) map.get("IDL")).isEmpty()) {
                    sendMessage(2);
                }
            } else {
                handleAdMap(map);
                loaded = false;
            }
        }
        return loaded;
    }

    // 上线请求，成功后开启定时刷新
    private void fetchAds(boolean changed) {
        // stopRefresh nulls the timer, so it is rebuilt here as a daemon timer before the retry.
        if (timer == null) {
            timer = new Timer(true);
        }
        
        String appId = AdManager2.currentCity;
        if (appId == null) {
            AdLogger.logError("没有设置APPID！");
            return;
        } else if (appId.indexOf(1) == 45 && appId.indexOf(0) != 49) {
            AdLogger.logError("APPID不合法！");
            return;
        }

        // 网络初始化
        do {
            HashMap<String, String> map = adRequester.getOnlineStatus(changed);
            if (!map.isEmpty()) {
                if (map.get("MSG") != null) {
                    AdLogger.logMessage(map.get("MSG"));
                }

                if (!(map.get("CF")).equals("1")) {
                    destroy();
                    return;
                }

                // Order matters: the location timer and cache are set up before resetTimeout
                // starts the first loop pass.
                state.autoRefresh = true;
                startPeriodicTimer();
                cacheHelper.updateFromJson(map.get("FV"),
                        map.get("RL"), map.get("HN"));
                resetTimeout();

                // NU is read later by AdRequestBuilder.toDeviceJson to decide whether the extra
                // device fields are sent.
                prefs.put("NU", map.get("NU"));

                return;
            }

            try {
                AdLogger.logRetry();
                Thread.sleep(state.retryDelay);
            } catch (InterruptedException e) {
            }

            // State can vanish while sleeping; the loop then ends without destroying anything.
            if (this.state == null) {
                AdManager3.instance = null;
                return;
            }

            BrivaTec adView = null;
            while ((adView = state.peekAd()) != null && adView.activity.isFinishing()) {
                state.popAd();
            }
        } while (state.peekAd() != null);

        // Reached when every ad's activity has finished.
        AdManager3.instance = null;
    }

    /**
     * Returns false when no ad is on the stack.
     */
    private boolean hasWindowFocus() {
        BrivaTec adView = state.peekAd();

        if (adView == null) {
            return false;
        }

        return adView.activity.hasWindowFocus();
    }

    private AdBanner getBanner() {
        BrivaTec adView = state.peekAd();
        return adView == null ? null : adView.banner;
    }

    /**
     * lastData is set before posting, so a later showBannerView pairs the WebView with this
     * config.
     */
    private void updateBanner() {
        if (!hasWindowFocus()) {
            return;
        }
        HashMap<String, String> map = getCachedMap();
        if (map == null) {
            return;
        }
        lastData = map;
        Message msg = new Message();
        msg.obj = map;
        adHandler.sendMessage(msg);
    }

    static AdManager2 getState(AdManager3 manager) {
        return manager.state;
    }

    static void fetchAdsCallback(AdManager3 manager, boolean changed) {
        manager.fetchAds(changed);
    }

    /**
     * Queues the online request only when AdManager2.debugMode is true; otherwise the manager
     * destroys itself at once.
     */
    private void init() {
    	AdLogger.logInit();
    	
        cacheHelper = ImageCache.getInstance(ad);
        adRequester = new AdRequestBuilder(ad);

        if (AdManager2.debugMode) {
            scheduleAdFetch(false);
        } else {
            destroy();
        }
    }

    /**
     * Cancels the refresh timer and queues a new online request with changed=true. fetchAds then
     * rebuilds the timer.
     */
    private void stopRefresh() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        state.autoRefresh = false;
        // 再重新发送新的广告请求
        scheduleAdFetch(true);
    }

    static LocationHelper getLocationHelper(AdManager3 manager) {
        return manager.locationHelper;
    }

    /**
     * Runs FlagTask at once on the scheduler, carrying the changed flag. It does nothing after
     * destroy.
     */
    private void scheduleAdFetch(boolean changed) {
        if (scheduler != null) {
            scheduler.schedule(new FlagTask(this, changed), 0);
        }
    }
 
    private void startPeriodicTimer() {
        // Cancelling the old timer keeps only one report loop running after repeated online
        // successes.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        // Runs LocationReportTask at once and every 600000 ms, ten minutes, until the next online
        // request or destroy.
        refreshTimer.schedule(new LocationReportTask(this), 0, 600000L);
    }
 
}
