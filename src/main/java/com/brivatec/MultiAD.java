/*
 * A full-screen portrait activity that shows one ad page in a WebView, started with "adURL" and
 * "adID" extras, as AdBanner's action "0" does. onCreate builds the WebView with a progress bar
 * inside it, a transparent close button and a corner image, then loadAd slides the hidden root
 * layout in. Client, chrome and download callbacks in other classes drive the progress bar and
 * close button through the static entry points. The progressBar field doubles as state:
 * hideProgressBar nulls it and reports the show, and onDestroy reports the show finished when the
 * bar is null and adClosed is false. Closing before loading ends sets adClosed, so neither report
 * is sent.
 */
package com.brivatec;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class MultiAD extends Activity implements Animation.AnimationListener
{
    private WebView webView;
    private RelativeLayout rootLayout;
    private ImageButton closeButton;
    private ProgressBar progressBar;
    private ImageView cornerImage;

    private String adId = null;

    private Animation showAnimation;
    private Animation hideAnimation;

    private AdManager3 adManager;

    /**
     * A still non-null progressBar means loading had not finished, so the close is recorded in
     * adClosed. The actual finish waits for the slide-out animation to end. On any exception the
     * same bookkeeping is done and the activity finishes at once.
     */
    private void closeAd()
    {
        try
        {
            webView.stopLoading();
            if (this.progressBar != null)
            {
                this.progressBar = null;
                this.adClosed = true;
            }
            this.closeButton.setClickable(false);
            this.closeButton.setVisibility(View.GONE);
            slideOut(this.rootLayout);
        }
        catch (Exception e)
        {
            if (progressBar != null)
            {
               progressBar = null;
               adClosed = true;
            }
            finish();
        }
    }

    // Static entry points used by the listeners and clients living in other classes
    static void closeAd(MultiAD activity)
    {
        activity.closeAd();
    }

    /**
     * Sets the flag and returns the same value it was given.
     */
    static boolean setAdClosed(MultiAD activity, boolean closed)
    {
        activity.adClosed = closed;
        return closed;
    }

    /**
     * Slides the view down by its own height over 400 ms. The listener lets onAnimationEnd finish
     * the activity. A view that is already hidden has nothing to animate, so the activity finishes
     * directly.
     */
    private void slideOut(View view)
    {
        if (view.getVisibility() == View.VISIBLE)
        {
            view.setVisibility(View.GONE);
            this.hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
            this.hideAnimation.setAnimationListener(this);
            this.hideAnimation.setDuration(400L);
            view.startAnimation(this.hideAnimation);
            return;
        }
        finish();
    }

    private void requestNoTitle()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Runs at most once: nulling progressBar marks loading as finished for closeAd and onDestroy,
     * and the show is reported only if the ad was not already closed.
     */
    private void hideProgressBar()
    {
        if (this.progressBar != null)
        {
            this.progressBar.setVisibility(View.GONE);
            Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
            fadeOut.setDuration(800L);
            this.progressBar.startAnimation(fadeOut);
            this.progressBar = null;
            if ((!this.adClosed) && (this.adManager != null))
                this.adManager.reportAdShow(this.adId);
        }
    }

    static void hideProgressBar(MultiAD activity)
    {
        activity.hideProgressBar();
    }

    static ProgressBar getProgressBar(MultiAD activity)
    {
        return activity.progressBar;
    }

    /**
     * Runs only from GONE; the view rises from one own height below into place over 400 ms, with
     * no listener attached.
     */
    private void slideIn(View view)
    {
        if (view.getVisibility() == View.GONE)
        {
            view.setVisibility(View.VISIBLE);
            this.showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            this.showAnimation.setDuration(400L);
            view.startAnimation(this.showAnimation);
        }
    }

    /**
     * After hideProgressBar has nulled the field, further calls do nothing.
     */
    private void showProgressBar()
    {
        if (this.progressBar != null)
        {
            this.progressBar.setVisibility(View.VISIBLE);
            Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
            fadeIn.setDuration(800L);
            this.progressBar.startAnimation(fadeIn);
        }
    }

    static void showProgressBar(MultiAD activity)
    {
        activity.showProgressBar();
    }

    static WebView getWebView(MultiAD activity)
    {
        return activity.webView;
    }

    /**
     * The button stays invisible, as buildLayout left it, until adCornerIcon has been loaded.
     */
    private void showCloseButton()
    {
        if ((this.closeButton.getVisibility() != View.VISIBLE) && (AdManager2.adCornerIcon != null))
        {
            this.closeButton.setImageBitmap(AdManager2.adCornerIcon);
            this.closeButton.setVisibility(View.VISIBLE);
        }
    }

    static void showCloseButton(MultiAD activity)
    {
        activity.showCloseButton();
    }

    /**
     * The progress layout is added inside the WebView, so progressBar exists once this returns.
     * buildLayout relies on that, which is why onCreate calls this first.
     */
    private void createWebView()
    {
        this.webView = new WebView(this);
        this.webView.addView(createProgressLayout(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.webView.setEnabled(false);
        this.webView.getSettings().setJavaScriptEnabled(true);

        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setWebViewClient(new MultiAdWebViewClient(this));
        this.webView.setWebChromeClient(new ProgressChromeClient(this));
        this.webView.setDownloadListener(new AdDownloadListener(this));
    }

    private RelativeLayout createCornerLayout()
    {
        RelativeLayout cornerLayout = new RelativeLayout(this);
        this.cornerImage = new ImageView(this);
        this.cornerImage.setImageBitmap(AdManager2.closeIcon);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cornerLayout.addView(this.cornerImage, params);
        return cornerLayout;
    }

    /**
     * Before the settings below, the bar's private indeterminate-only flag is cleared through
     * ReflectionHelper, so that setIndeterminate(false) and the 0 to 100 range can apply.
     */
    private RelativeLayout createProgressLayout()
    {
        Display display = getWindowManager().getDefaultDisplay();
        RelativeLayout progressLayout = new RelativeLayout(this);
        this.progressBar = new ProgressBar(this);
        // Fall back to the alternate field name when the first one cannot be set
        if (!ReflectionHelper.setFieldValue(this.progressBar, "mIndeterminateOnly", new Boolean(false)))
            ReflectionHelper.setFieldValue(this.progressBar, "mOnlyIndeterminate", new Boolean(false));
        this.progressBar.setIndeterminate(false);
        this.progressBar.setProgressDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));
        this.progressBar.setIndeterminateDrawable(getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
        this.progressBar.setMinimumHeight(20);
        this.progressBar.setMax(100);
        this.progressBar.setVisibility(View.GONE);
        // For a 480 x 800 display, the bar is 320 x 10 px with 80 px side margins and sits 266 px
        // above the bottom.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(2 * display.getWidth() / 3, 10);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(display.getWidth() / 6, 0, display.getWidth() / 6, display.getHeight() / 3);
        progressLayout.addView(this.progressBar, params);
        return progressLayout;
    }

    /**
     * Stacking order, bottom to top: the WebView, a 40 x 40 close button 10 px from the top-right
     * corner, and a full-size layer holding the corner image at bottom-right. The root starts GONE
     * so that slideIn can animate it into view.
     */
    private void buildLayout()
    {
        this.rootLayout = new RelativeLayout(this);
        this.rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.rootLayout.addView(this.webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(40, 40);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.topMargin = 10;
        params.rightMargin = 10;
        this.closeButton.setVisibility(View.INVISIBLE);
        this.rootLayout.addView(this.closeButton, params);
        this.rootLayout.addView(createCornerLayout(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(this.rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.rootLayout.setVisibility(View.GONE);
    }

    private void createCloseButton()
    {
        this.closeButton = new ImageButton(this);
        // A fully transparent background, so only the bitmap set later in showCloseButton is
        // visible.
        this.closeButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
        this.closeButton.setOnClickListener(new CloseClickListener(this));
    }

    /**
     * A missing URL finishes the activity immediately. Otherwise loading starts before the
     * slide-in, and focus moves to the WebView so it receives touch and key input.
     */
    protected void loadAd(String url)
    {
        if (url == null)
        {
            finish();
        }
        else
        {
            this.webView.loadUrl(url);
            slideIn(this.rootLayout);
            this.webView.setFocusableInTouchMode(true);
            this.webView.requestFocus();
        }
    }

    /**
     * Only the slide-out ends the activity; the slide-in animation has no listener.
     */
    public void onAnimationEnd(Animation animation)
    {
        if (animation == this.hideAnimation)
            finish();
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }

    /**
     * Order matters: the title feature must be requested before any content is set, and
     * buildLayout needs both the WebView and the close button.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestNoTitle();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.adManager = AdManager3.getInstance();
        createWebView();
        createCloseButton();
        buildLayout();
        Intent intent = getIntent();
        this.adId = intent.getStringExtra("adID");
        loadAd(intent.getStringExtra("adURL"));
    }

    /**
     * The show-finished report depends on the progressBar and adClosed state described above. The
     * manager's timer is restarted with 0 after the WebView is destroyed.
     */
    protected void onDestroy()
    {
        if ((this.progressBar == null) && (!this.adClosed)) {
            this.adManager.reportAdShowFinished(this.adId);

        }
        this.webView.clearHistory();
        this.webView.clearCache(true);
        this.webView.destroy();

        super.onDestroy();
        this.adManager.restartTimer(0);
    }

    // Back closes the ad and the menu key is swallowed; other keys are not consumed
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Starts true so that both the back and menu branches return true.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
            closeAd();
        else if (keyCode == KeyEvent.KEYCODE_MENU)
            handled = true;
        else
        {
            super.onKeyDown(keyCode, event);
            handled = false;
        }
        return handled;
    }

	/**
	 * Set by closeAd and setAdClosed, and read by hideProgressBar and onDestroy to suppress the
	 * show reports.
	 */
	private boolean adClosed = false;
}
