/*
 * A ViewFlipper banner that rotates ads and turns ad clicks into intents. Settings go into static
 * AppKeys fields, from XML attributes or constructor arguments, so every AdView in the process
 * shares them. The view is itself the Runnable posted to its handler. run starts a fresh AdThread
 * when none exists or the last one has terminated, and a static bufferedAd lets a new view show
 * the last ad at once. Window visibility and detach start and stop this cycle. showAd adds each
 * QueueItem as an AdContainer and flips to it. OnClickAd builds a dial, message, media, browser or
 * web intent from the clicked element.
 */
package com.l.adlib_android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class AdView extends ViewFlipper implements AdListener, Runnable {
    /**
     * Static, so shared by all instances. When set, init shows it at once instead of posting run,
     * and a VISIBLE window times the next run from its timestamp.
     */
    static QueueItem bufferedAd = null;
    /**
     * Static; run starts a new AdThread only while this is null or TERMINATED, across all
     * instances.
     */
    private static AdThread requestThread = null;
    private View currentView;
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;
    Handler handler;
    private LocationTracker locationTracker;
    /**
     * AdContainer children, oldest first; showAd keeps at most two.
     */
    private List adViews;
    private final int adWidth;
    private final int adHeight;
    private final String resNamespace;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Context context = null;
    /**
     * Gate checked by run. stopRequests and GONE clear it; init and VISIBLE set it.
     */
    private boolean active = true;

    /**
     * Custom attributes are read from the app's own resource namespace. An attribute that is
     * absent keeps the current static AppKeys value. A color string that Color.parseColor can't
     * read throws IllegalArgumentException out of the constructor.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.resNamespace = "http://schemas.android.com/apk/res/";
        this.adWidth = 700;
        this.adHeight = 20;
        this.adViews = new ArrayList();
        this.active = true;
        this.handler = new AdViewHandler(this);
        this.context = context;
        AppKeys.appKey = ConfigReader.readXmlField(context, "appkey");
        if (attrs != null) {
            AppKeys.bgTransparent = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "backgroundTransparent", AppKeys.bgTransparent);
            AppKeys.autoFit = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "autoFit", AppKeys.autoFit);
            String textColor = attrs.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "textColor");
            if (textColor != null) {
                AppKeys.textColor = Color.parseColor(textColor);
            }
            String startBgColor = attrs.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "startBackgroundColor");
            if (startBgColor != null) {
                AppKeys.startBgColor = Color.parseColor(startBgColor);
            }
            String endBgColor = attrs.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "endBackgroundColor");
            if (endBgColor != null) {
                AppKeys.endBgColor = Color.parseColor(endBgColor);
            }
        }
        init();
    }

    /**
     * With null attrs, only the configured appkey is read, and the colors keep their static
     * values.
     */
    public AdView(Context context) {
        this(context, null);
    }

    /**
     * Overwrites every AppKeys setting. Because those fields are static, the new values also apply
     * to any other AdView in the process.
     */
    public AdView(Context context, int appKey, int startBackgroundColor, int endBackgroundColor, int textColor, int backgroundTransparent, boolean autoFit) {
        super(context);
        this.resNamespace = "http://schemas.android.com/apk/res/";
        this.adWidth = 700;
        this.adHeight = 20;
        this.adViews = new ArrayList();
        this.active = true;
        this.handler = new AdViewHandler(this);
        this.context = context;
        AppKeys.appKey = appKey;
        AppKeys.startBgColor = startBackgroundColor;
        AppKeys.endBgColor = endBackgroundColor;
        AppKeys.textColor = textColor;
        AppKeys.bgTransparent = backgroundTransparent;
        AppKeys.autoFit = autoFit;
        init();
    }

    /**
     * Both animations last 300 ms. The incoming ad slides up from one own-height below while
     * fading in, and the outgoing one slides up by its height while fading out.
     */
    private void init() {
        AdUtils.log("init");
        AnimationSet inSet = new AnimationSet(true);
        this.slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        this.slideInAnimation.setDuration(300L);
        this.fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        this.fadeInAnimation.setDuration(300L);
        inSet.addAnimation(this.slideInAnimation);
        inSet.addAnimation(this.fadeInAnimation);
        setInAnimation(inSet);
        AnimationSet outSet = new AnimationSet(true);
        this.slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        this.slideOutAnimation.setDuration(300L);
        this.fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        this.fadeOutAnimation.setDuration(300L);
        outSet.addAnimation(this.slideOutAnimation);
        outSet.addAnimation(this.fadeOutAnimation);
        setOutAnimation(outSet);
        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(AdUtils.layoutParams(MATCH_PARENT, WRAP_CONTENT));
        AppKeys.cachePath = "/data/data/" + this.context.getApplicationContext().getPackageName() + "/files";
        RequestFields.setContext(this.context);
        AdFileCache.clear();
        this.currentView = this;
        AdUtils.log("initEx");
        // Cancels a run still pending from an earlier init or visibility change before deciding
        // whether to post again.
        this.handler.removeCallbacks(this);
        this.active = true;
        this.locationTracker = new LocationTracker(this.context);
        if (bufferedAd != null) {
            showAd(bufferedAd);
            AdUtils.log("get ad from buffer..." + String.valueOf(bufferedAd.getAdItem().getId()));
        } else {
            this.handler.post(this);
        }
        // These statics are overwritten on every init, so the most recently initialised AdView's
        // context, handler and tracker are the ones in effect.
        AdThread.context = this.context;
        AdThread.handler = this.handler;
        AdThread.locationTracker = this.locationTracker;
    }

    /**
     * The first ad is only added, since a ViewFlipper already displays its first child. Later ads
     * are added and then shown with showNext.
     */
    final void showAd(QueueItem newItem) {
        AdUtils.log("showFreshAdID:" + String.valueOf(newItem.getAdItem().getId()));
        AdContainer newAdView = new AdContainer(this.context, newItem.getAdItem(), newItem.getElements(), AppKeys.autoFit, newItem.getSource());
        newAdView.setAdListener(this);
        newAdView.setVisibility(View.VISIBLE);
        // Relies on AdContainer carrying RelativeLayout.LayoutParams already; the cast fails
        // otherwise.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) newAdView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Counted before the removal. With two ads held, the oldest goes, the new ad becomes the
        // second child and showNext displays it.
        int adCount = this.adViews.size();
        if (adCount >= 2) {
            removeView((View) this.adViews.get(0));
            this.adViews.remove(0);
        }
        this.adViews.add(newAdView);
        addView(newAdView, params);
        if (adCount > 0) {
            showNext();
        }
    }

    /**
     * Clearing active makes a late run do nothing; AdThread.running is static, so it also affects
     * threads started by other instances.
     */
    private void stopRequests() {
        this.handler.removeCallbacks(this);
        AdThread.running = false;
        this.active = false;
        this.locationTracker.stop();
    }

    @Override // com.l.adlib_android.AdListener
    public void OnClickAd(int buttonId) {
        if (this.adViews.size() > 0) {
            int newest = this.adViews.size() - 1;
            // Button ids start at 256, for example id 257 selects element 1 of the newest ad.
            int idx = buttonId - 256;
            AdElement element = (AdElement) ((AdContainer) this.adViews.get(newest)).getElements().get(idx);
            Intent myIntent = null;
            String type = element.getType().toString().trim();
            String content = element.getContent().toString().trim();
            String clickUrl = element.getClickUrl().toString().trim();
            String newFeeUri = "";
            if (!clickUrl.trim().equals("")) {
                // Puts a key computed from the ad id, the app key and RequestFields.keyName after
                // "key=". Non-HTTP types start a ClickTrackThread with the result at once; HTTP
                // types pass it to AdBrowseActivity as "feeuri" instead.
                newFeeUri = clickUrl.replace("key=", "key=" + AdUtils.computeKey(((AdContainer) this.adViews.get(newest)).getAdItem().getId(), AppKeys.appKey, RequestFields.keyName));
                AdUtils.log("newFeeUri:" + newFeeUri);
                if (!type.equalsIgnoreCase("HTTP")) {
                    new ClickTrackThread(newFeeUri).start();
                }
            }
            if (type.equalsIgnoreCase("tel")) {
                if (AdUtils.checkPermission(this.context, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
                    myIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + content));
                } else {
                    myIntent = new Intent("android.intent.action.VIEW", Uri.parse("tel:" + content));
                }
            } else if (type.equalsIgnoreCase("sms")) {
                if (content.trim().equalsIgnoreCase("")) {
                    myIntent = new Intent("android.intent.action.VIEW");
                    myIntent.setType("vnd.android-dir/mms-sms");
                } else {
                    myIntent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + content));
                }
            } else if (type.equalsIgnoreCase("video")) {
                myIntent = new Intent("android.intent.action.VIEW");
                myIntent.setDataAndType(Uri.parse("http://" + content), "video/*");
            } else if (type.equalsIgnoreCase("audio")) {
                myIntent = new Intent("android.intent.action.VIEW");
                myIntent.setDataAndType(Uri.parse("http://" + content), "audio/mp3");
            } else if (!content.trim().equalsIgnoreCase("")) {
                if (type.equalsIgnoreCase("HTTP")) {
                    myIntent = new Intent(this.context, AdBrowseActivity.class);
                    myIntent.putExtra("url", content);
                    myIntent.putExtra("feeuri", newFeeUri);
                    // The intent is dropped when no activity matches, for example when
                    // AdBrowseActivity isn't declared in the app's manifest.
                    PackageManager pckManager = this.context.getPackageManager();
                    List<ResolveInfo> activities = pckManager.queryIntentActivities(myIntent, 0);
                    boolean isIntentSafe = activities.size() > 0;
                    if (!isIntentSafe) {
                        myIntent = null;
                    }
                } else {
                    myIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://" + content));
                }
            }
            // On the first click of an ad, its container and bufferedAd are marked used and
            // AdQueue advances; repeat clicks skip this.
            if (myIntent != null) {
                AdUtils.log("DeleteState:" + String.valueOf(((AdContainer) this.adViews.get(newest)).isUsed()));
                if (!((AdContainer) this.adViews.get(newest)).isUsed()) {
                    ((AdContainer) this.adViews.get(newest)).markUsed();
                    bufferedAd.setUsed(true);
                    AdQueue.advance();
                }
                try {
                    this.context.startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    AdUtils.log(e.toString());
                }
            }
        }
    }

    /**
     * Static, so the last listener set through any AdView replaces earlier ones.
     */
    public void setOnAdListenerEx(AdListenerEx adListenerEx) {
        AdUtils.listener = adListenerEx;
    }

    public String getVersion() {
        return AppKeys.version;
    }

    /**
     * An IllegalArgumentException from the detach is caught and flipping stopped; the finally
     * block stops requests on every detach.
     */
    @Override // android.view.ViewGroup, android.view.View
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            stopFlipping();
        } finally {
            AdUtils.log("onDetachedFromWindow");
            stopRequests();
        }
    }

    /**
     * VISIBLE restarts the cycle with a new LocationTracker, INVISIBLE changes nothing, and GONE
     * stops it like stopRequests.
     */
    @Override // android.view.View
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        switch (visibility) {
            case View.VISIBLE:
                this.handler.removeCallbacks(this);
                long diff = 0;
                this.active = true;
                this.locationTracker = new LocationTracker(this.context);
                if (bufferedAd != null) {
                    // time left until the buffered ad's display duration runs out
                    long diff2 = System.currentTimeMillis() - bufferedAd.getTimestamp() - bufferedAd.getAdItem().getDuration() * 1000;
                    // Example: shown 5 s ago with a 30 s duration gives diff2 = 5000 - 30000 =
                    // -25000, so run waits 25000 ms. Once the duration has passed, it waits a
                    // fixed 2000 ms.
                    if (diff2 < 0) {
                        diff = Math.abs(diff2);
                    } else {
                        diff = 2000;
                    }
                    this.handler.postDelayed(this, diff);
                    AdUtils.log("diff:" + String.valueOf(diff));
                } else {
                    this.handler.post(this);
                }
                AdUtils.log("WindowVisibility(VISIBLE):" + String.valueOf(visibility));
                return;
            case View.INVISIBLE:
                AdUtils.log("WindowVisibility(INVISIBLE):" + String.valueOf(visibility));
                return;
            case View.GONE:
                this.locationTracker.stop();
                AdUtils.log("WindowVisibility(GONE):" + String.valueOf(visibility));
                this.handler.removeCallbacks(this);
                AdThread.running = false;
                this.active = false;
                return;
            default:
                return;
        }
    }

    /**
     * Nothing in run posts it again. While an AdThread is in any state other than TERMINATED, run
     * leaves it alone.
     */
    @Override // java.lang.Runnable
    public void run() {
        AdUtils.log("run...");
        if (this.active) {
            if (requestThread == null) {
                requestThread = new AdThread();
                requestThread.start();
                AdUtils.log("run start requestfreshad one...");
                return;
            }
            AdUtils.log("thread state:" + requestThread.getState().toString());
            if (requestThread.getState() == Thread.State.TERMINATED) {
                requestThread = new AdThread();
                requestThread.start();
                AdUtils.log("run start requestfreshad...");
            }
        }
    }
}
