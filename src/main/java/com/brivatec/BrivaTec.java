package com.brivatec;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The banner ad view, for an Activity's layout or for code. The host sets AdManager2.server,
 * currentCity (the APPID) and debugMode before the first one is made.
 */
public class BrivaTec extends RelativeLayout {
    Activity activity;
    Handler handler;
    BrivaTecListener adListener;
    boolean backgroundAutoHidden;
    AdBanner banner;
    AdManager3 manager;

    public BrivaTec(Context context) {
        this(context, null);
    }

    /**
     * The context must be the Activity, and the view is made on its UI thread: the handlers bind
     * to that thread.
     */
    public BrivaTec(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        handler = new AdHandler(this);
        // On the ad stack before the manager starts, which drops the ad when none is there.
        AdManager2.getInstance().pushAd(this);
        banner = new AdBanner(activity, this);
        manager = AdManager3.getInstance(this);
    }

    public void setAdListener(BrivaTecListener listener) {
        adListener = listener;
    }

    /**
     * Whether the banner's images are cleared while it shows no page.
     */
    public void setBackgroundAutoHidden(boolean hidden) {
        backgroundAutoHidden = hidden;
    }
}
