/*
 * Shows an ad's web page in an in-app browser: a progress bar, a top bar with a URL field and
 * search button, a WebView, and a bottom bar with back, forward, reload and exit buttons. onCreate
 * sets the order: bitmaps are read from class-loader resources, then the WebView is built, then
 * the layout that embeds both, then click listeners are attached, and only then is the intent's
 * "url" extra normalised and loaded. Every button click goes to onClick, which switches on the ids
 * createView assigned. URL-field keys and WebView events go to helper objects that each receive
 * this activity.
 */
package com.l.adlib_android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.InputStream;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class AdBrowseActivity extends Activity implements View.OnClickListener {
    Bitmap backBitmap;
    ToolbarButton backButton;
    Bitmap backPressedBitmap;
    Bitmap backSelectBitmap;
    private LinearLayout bottomBar;
    private Bitmap bottomBgBitmap;
    private Bitmap exitNormalBitmap;
    private Bitmap exitPressedBitmap;
    /**
     * Set from the intent's "feeuri" extra in onCreate; AdView puts the ad's click URL there, with
     * its key already filled in.
     */
    String feeUri;
    Bitmap forwardNormalBitmap;
    ToolbarButton forwardButton;
    Bitmap forwardPressedBitmap;
    Bitmap forwardSelectBitmap;
    boolean finishRequested = false;
    private ToolbarButton exitButton;
    private String url;
    ProgressBar progressBar;
    private ToolbarButton refreshButton;
    private Bitmap refreshNormalBitmap;
    private Bitmap refreshPressedBitmap;
    private ToolbarButton searchButton;
    private Bitmap searchBtnBitmap;
    private LinearLayout topBar;
    private Bitmap topBgBitmap;
    EditText urlEditText;
    WebView webView;

    /**
     * Drops null and empty input, so an intent with no "url" extra leaves the page blank. The
     * literal is on the left of equals, so a null url reaches the null test without throwing.
     */
    final void loadUrl(String url) {
        if (!"".equals(url) && url != null) {
            this.webView.loadUrl(url);
        }
    }

    public String checkUrl(String url) {
        if (url != null && url.length() > 0 && !url.startsWith("http://") && !url.startsWith("https://")) {
            return "http://" + url;
        }
        return url;
    }

    /**
     * Reads webView and the bitmap fields, so createWebClient and initUseDrawable must have run
     * first.
     */
    public View createView() {
        LinearLayout layout = new LinearLayout(this);
        layout.setFocusable(true);
        layout.setOrientation(LinearLayout.VERTICAL);
        this.bottomBar = new LinearLayout(this);
        this.bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        this.bottomBar.setBackgroundDrawable(new BitmapDrawable(this.bottomBgBitmap));
        this.bottomBar.setPadding(5, 10, 5, 10);
        this.topBar = new LinearLayout(this);
        this.topBar.setOrientation(LinearLayout.HORIZONTAL);
        this.topBar.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        this.topBar.setBackgroundDrawable(new BitmapDrawable(this.topBgBitmap));
        this.topBar.setPadding(5, 2, 5, 2);
        this.topBar.setGravity(Gravity.CENTER_HORIZONTAL);
        this.progressBar = new ProgressBar(this);
        // A ProgressBar built in code is indeterminate-only, and while that private flag is set
        // ProgressBar ignores setIndeterminate(false). Clearing the flag by reflection lets the
        // bar show percentages.
        ReflectHelper.setField(this.progressBar, "mOnlyIndeterminate", new Boolean(false));
        this.progressBar.setIndeterminate(false);
        this.progressBar.setProgressDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));
        this.progressBar.setIndeterminateDrawable(getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
        this.progressBar.setMax(100);
        this.progressBar.setSecondaryProgress(1);
        this.urlEditText = new EditText(this);
        // In a horizontal LinearLayout whose children are all MATCH_PARENT, the larger weight
        // shrinks more. With weight 1 here and 4 on the search button, the field gets about 4/5 of
        // the width and the button about 1/5.
        this.urlEditText.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, 55, 1.0f));
        ((LinearLayout.LayoutParams) this.urlEditText.getLayoutParams()).setMargins(5, 2, 5, 2);
        this.urlEditText.setInputType(16);
        this.urlEditText.setText(this.url);
        this.urlEditText.setOnKeyListener(new UrlKeyListener(this));
        this.searchButton = new ToolbarButton(this, this);
        // Each toolbar button gets a fixed id that onClick switches on, so an id changed here must
        // also change in the matching case there.
        this.searchButton.setId(2131296276);
        this.searchButton.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, 4.0f));
        ((LinearLayout.LayoutParams) this.searchButton.getLayoutParams()).setMargins(5, 5, 5, 8);
        this.searchButton.setBackgroundDrawable(new BitmapDrawable(this.searchBtnBitmap));
        this.searchButton.setOnClickListener(this);
        this.topBar.addView(this.urlEditText);
        this.topBar.addView(this.searchButton);
        // Shared by all four bottom buttons; equal weights give each a quarter of the bar.
        LinearLayout.LayoutParams btParam = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, 1.0f);
        // The WebView is the only weighted child of the vertical layout, so it takes whatever
        // height the 15px progress bar and the two wrap-content bars leave.
        LinearLayout.LayoutParams wvParam = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams bbParam = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        LinearLayout.LayoutParams ubParam = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        this.backButton = new ToolbarButton(this, this);
        this.backButton.setId(2131296272);
        this.forwardButton = new ToolbarButton(this, this);
        this.forwardButton.setId(2131296273);
        this.refreshButton = new ToolbarButton(this, this);
        this.refreshButton.setId(2131296274);
        this.exitButton = new ToolbarButton(this, this);
        this.exitButton.setId(2131296275);
        this.backButton.setImageBitmap(this.backBitmap);
        this.forwardButton.setImageBitmap(this.forwardNormalBitmap);
        this.refreshButton.setImageDrawable(ToolbarButton.createStateDrawable(this.refreshNormalBitmap, this.refreshNormalBitmap, this.refreshPressedBitmap));
        this.exitButton.setImageDrawable(ToolbarButton.createStateDrawable(this.exitNormalBitmap, this.exitNormalBitmap, this.exitPressedBitmap));
        // A new WebView has no history, so back and forward start disabled.
        this.backButton.setEnabled(false);
        this.forwardButton.setEnabled(false);
        this.bottomBar.addView(this.backButton, btParam);
        this.bottomBar.addView(this.forwardButton, btParam);
        this.bottomBar.addView(this.refreshButton, btParam);
        this.bottomBar.addView(this.exitButton, btParam);
        this.bottomBar.setGravity(Gravity.CENTER);
        // The order of the addView calls sets the order on screen, top to bottom.
        layout.addView(this.progressBar, new LinearLayout.LayoutParams(MATCH_PARENT, 15));
        layout.addView(this.topBar, ubParam);
        layout.addView(this.webView, wvParam);
        layout.addView(this.bottomBar, bbParam);
        return layout;
    }

    /**
     * Builds the WebView with file access off and cache mode LOAD_NO_CACHE, so pages
     * always come from the network. Downloads, navigation, chrome events and touches go to the
     * helper classes.
     */
    public void createWebClient() {
        // Must run before createView, which adds this.webView to the layout.
        this.webView = new WebView(this);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setPluginsEnabled(true);
        this.webView.getSettings().setSupportMultipleWindows(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBlockNetworkImage(false);
        this.webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        this.webView.getSettings().setAllowFileAccess(false);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.setDownloadListener(new BrowseDownloadListener(this));
        this.webView.setWebViewClient(new BrowseWebViewClient(this));
        this.webView.setWebChromeClient(new BrowseChromeClient(this));
        this.webView.setOnTouchListener(new BrowseTouchListener(this));
    }

    /**
     * Stops any page still loading before the activity closes. The exit button also comes through
     * here.
     */
    @Override // android.app.Activity
    public void finish() {
        this.webView.stopLoading();
        super.finish();
    }

    /**
     * Turns the package into a resource folder with a trailing slash, for example
     * "com/l/adlib_android/". A one-segment package "foo" gives "foo/", and the default package
     * gives "". Null classes and java./javax. packages throw IllegalArgumentException.
     */
    public String getAppPath(Class cl) {
        if (cl == null) {
            throw new IllegalArgumentException();
        }
        String clsName = String.valueOf(cl.getName()) + ".class";
        Package pack = cl.getPackage();
        String path = "";
        if (pack != null) {
            String packName = pack.getName();
            if (packName.startsWith("java.") || packName.startsWith("javax.")) {
                throw new IllegalArgumentException();
            }
            clsName.substring(packName.length() + 1);
            if (packName.indexOf(".") < 0) {
                path = String.valueOf(packName) + "/";
            } else {
                int start = 0;
                int end = packName.indexOf(".");
                // Adds one segment and a slash per dot; the last segment is added after the loop.
                // For a.b.c, the loop adds "a/" and "b/", and the return adds "c/".
                while (end != -1) {
                    path = String.valueOf(path) + packName.substring(start, end) + "/";
                    start = end + 1;
                    end = packName.indexOf(".", start);
                }
                return String.valueOf(path) + packName.substring(start) + "/";
            }
        }
        return path;
    }

    /**
     * Must run before createView. A missing resource leaves its field null, because
     * getResourceAsStream returns null and decodeStream returns null for a null stream.
     */
    public void initUseDrawable() {
        this.backBitmap = readBitMap("back_normal.png");
        this.backPressedBitmap = readBitMap("back_pressed.png");
        this.backSelectBitmap = readBitMap("back_select.png");
        this.exitPressedBitmap = readBitMap("exit_pressed.png");
        this.exitNormalBitmap = readBitMap("exit_normal.png");
        this.forwardNormalBitmap = readBitMap("forward_normal.png");
        this.forwardPressedBitmap = readBitMap("forward_pressed.png");
        this.forwardSelectBitmap = readBitMap("forward_select.png");
        this.refreshPressedBitmap = readBitMap("refresh_pressed.png");
        this.refreshNormalBitmap = readBitMap("refresh_normal.png");
        this.bottomBgBitmap = readBitMap("bottom_bg.png");
        this.topBgBitmap = readBitMap("top_bg.png");
        this.searchBtnBitmap = readBitMap("searchbtn.png");
    }

    /**
     * Looks the file up in the runtime class's package folder, for example "back_normal.png"
     * becomes "com/l/adlib_android/back_normal.png".
     */
    public InputStream loadImageSource(String sourceName) {
        return getClass().getClassLoader().getResourceAsStream(String.valueOf(getAppPath(getClass())) + sourceName);
    }

    // ids are the ones assigned to the toolbar buttons in createView
    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and forward move only when the history allows it; otherwise the click does
            // nothing.
            case 2131296272:
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                    return;
                }
                return;
            case 2131296273:
                if (this.webView.canGoForward()) {
                    this.webView.goForward();
                    return;
                }
                return;
            case 2131296274:
                this.webView.reload();
                return;
            case 2131296275:
                finish();
                return;
            case 2131296276:
                loadUrl(checkUrl(this.urlEditText.getText().toString()));
                return;
            default:
                return;
        }
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The bitmaps and the WebView must exist before createView uses them, and the buttons
        // before setViewListener.
        initUseDrawable();
        createWebClient();
        setContentView(createView());
        setViewListener();
        // A missing extra gives null, which checkUrl passes through and loadUrl ignores.
        this.url = getIntent().getStringExtra("url");
        this.feeUri = getIntent().getStringExtra("feeuri");
        loadUrl(checkUrl(this.url));
    }

    @Override // android.app.Activity
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK steps back through page history first and closes the activity
        // only when there is no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * RGB_565 uses two bytes per pixel instead of four, but it drops any alpha in the PNGs.
     * Returns null when the image is missing or can't be decoded.
     */
    public Bitmap readBitMap(String pictureName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(loadImageSource(pictureName), null, options);
    }

    /**
     * The search button already got its listener in createView; this must run after createView has
     * created these four.
     */
    public void setViewListener() {
        this.backButton.setOnClickListener(this);
        this.forwardButton.setOnClickListener(this);
        this.refreshButton.setOnClickListener(this);
        this.exitButton.setOnClickListener(this);
    }
}
