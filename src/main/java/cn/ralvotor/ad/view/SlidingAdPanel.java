package cn.ralvotor.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.ralvotor.ad.util.AdLogger;
import cn.ralvotor.ad.action.JSAction;
import cn.ralvotor.ad.core.AdManager2;

import java.io.IOException;

/**
 * The Class SlidingAdPanel.
 *
 */
public class SlidingAdPanel extends RelativeLayout{
	
	/**
	 * The anchor view, i.e. the target view as a layout. 
	 */
	RelativeLayout anchor;
	
	/** sliding animation when showing the ad. */
	private Animation showAnim;
	/** sliding animation when hiding the ad. */
	Animation hideAnim;
	
	/** The flag image at the edge of the container. */
	ImageView flagView;
	/** Drawable resource of the flag view image. */
	Drawable flagDrawable;
	/** Path string of the flag view image. */
	String flagImage = "";
	
	/** WebView displaying the ad. */
	WebView webView;
	
	/** Shown while the ad page is loading. */
	ProgressBar progressBar;
	/** Layout params */
	private RelativeLayout.LayoutParams containerParams;
	/** sliding container for showing ad. */
	static RelativeLayout container;
	
	/** The height of container. */
	private static int containerHeight;
	
	/** The string url where data is loaded. */
	private String url;
	
	/** The context of page holding the ad. */
	Context context;
	/** The target view where the container will be attached. */
	private View target;
	/** The parent of target view. */
	RelativeLayout parent;
	
	/**
	 * Create the container panel with the given data.
	 * 
	 * @param context the context of page holding the ad.
	 * @param url WebView loading url.
	 * @param target The target view where the container will be attached.  
	 */
	public SlidingAdPanel(Context context, String url, View target){
		super(context);
		this.url = url;
		this.context = context;
		this.target = target;
	}
	
	/**
	 * Setup animations when showing or hiding the container.
	 * 
	 * @param fromYDelta the Y offset, relative to the container's height, the
	 *            container slides in from and out to.
	 */
	private void setupAnimations(float fromYDelta){
		// The offsets are fractions of the container's own height. 1.0 starts a full height below
		// rest and -1.0 a full height above. Each animation takes 1200 ms.
		showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, fromYDelta, 
				Animation.RELATIVE_TO_SELF, 0);
		showAnim.setDuration(1200);
		hideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, fromYDelta);
		hideAnim.setDuration(1200);
	}
	
	/**
	 * Create container and its layout params.
	 */
	private void createContainer(){
		// containerHeight must be set first. An anchor below the top puts the container at the
		// parent's bottom, and otherwise at its top.
		containerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, containerHeight);
		if(anchor.getTop() > 0)
			containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		else
			containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);	
		container = new RelativeLayout(context);
		container.setLayoutParams(containerParams);
		container.setId(1);
		container.setBackgroundColor(Color.WHITE);
	}
	
	/**
	 * Loads image resource of the flag view according to iamge path.
	 */
	final void loadFlagDrawable(){
		try {
			flagDrawable = new BitmapDrawable(context.getResources().getAssets().open(flagImage));
		} catch (IOException e) {
			AdLogger.logError(e.toString());
		}
	}
	
	/**
	 * Creates the web view.
	 */
	private void createWebView(){
		webView = new WebView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// 10001 is the flag view's id. The page sits below the flag when the flag is at the top,
		// and above it otherwise.
		if(anchor.getTop() > 0)
			params.addRule(RelativeLayout.BELOW, 10001);
		else
			params.addRule(RelativeLayout.ABOVE, 10001);
		webView.setLayoutParams(params);
		webView.loadUrl(url);
		webView.setVisibility(View.GONE);
		container.addView(webView);
	}
	
	/**
	 * Specify the animations of the progress bar, in the form of a series of
	 * pre-loaded Drawables.
	 * 
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void createProgressAnimation() throws IOException{
		AnimationDrawable progressIconAnim;
		Drawable refreshIcon1;
		Drawable refreshIcon2;
		Drawable refreshIcon3;
		Drawable refreshIcon4;
		Drawable refreshIcon5;
		Drawable refreshIcon6;
		Drawable refreshIcon7;
		Drawable refreshIcon8;
		progressIconAnim = new AnimationDrawable();
		refreshIcon1 = new BitmapDrawable(context.getAssets().open("refresh1.png"));
		refreshIcon2 = new BitmapDrawable(context.getAssets().open("refresh2.png"));
		refreshIcon3 = new BitmapDrawable(context.getAssets().open("refresh3.png"));
		refreshIcon4 = new BitmapDrawable(context.getAssets().open("refresh4.png"));
		refreshIcon5 = new BitmapDrawable(context.getAssets().open("refresh5.png"));
		refreshIcon6 = new BitmapDrawable(context.getAssets().open("refresh6.png"));
		refreshIcon7 = new BitmapDrawable(context.getAssets().open("refresh7.png"));
		refreshIcon8 = new BitmapDrawable(context.getAssets().open("refresh8.png"));
		progressIconAnim.addFrame(refreshIcon1, 200);
		progressIconAnim.addFrame(refreshIcon2, 200);
		progressIconAnim.addFrame(refreshIcon3, 200);
		progressIconAnim.addFrame(refreshIcon4, 200);
		progressIconAnim.addFrame(refreshIcon5, 200);
		progressIconAnim.addFrame(refreshIcon6, 200);
		progressIconAnim.addFrame(refreshIcon7, 200);
		progressIconAnim.addFrame(refreshIcon8, 200);
		progressIconAnim.setOneShot(false);
		progressBar.setIndeterminate(false);
		progressBar.setIndeterminateDrawable(progressIconAnim);
		progressIconAnim.start();
	}
	
	/**
	 * Creates the progress bar.
	 */
	private void createProgressBar(){
		progressBar = new ProgressBar(context);
		// The bar is 30 by 30 pixels, centred in the container.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(30, 30);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(params);
		container.addView(progressBar);
		try {
			createProgressAnimation();
		} catch (IOException e) {
			AdLogger.logWarning(e.getMessage());
		}
	}
	
	/**
	 * Creates the flag view.
	 */
	private void createFlagView(){
		flagView = new ImageView(context);
		// The flag is 30 pixels high. Its edge follows flagImage, so flagImage must be set before
		// this call; any other value adds no alignment rule.
		RelativeLayout.LayoutParams relp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 30);
		if(flagImage.equals("downflag.png"))
			relp.addRule(RelativeLayout.ALIGN_PARENT_TOP);	
		else if(flagImage.equals("upflag.png"))
			relp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);		
		flagView.setLayoutParams(relp);
		flagView.setId(10001);
		container.addView(flagView);
		flagView.setAdjustViewBounds(true);
		flagView.setScaleType(ImageView.ScaleType.FIT_XY);
		flagView.setImageDrawable(flagDrawable);
		flagView.setOnClickListener(new FlagClickListener(this));
	}
	
	/**
	 * Show the ad.
	 */
	public void show(){	
		// Integer arithmetic. A 480-pixel screen gives 360 and an 800-pixel screen gives 400.
		if(AdManager2.getScreenHeight() < 600) containerHeight = (AdManager2.getScreenHeight() * 3) / 4;
		else containerHeight = (AdManager2.getScreenHeight() * 1) / 2;
		
		anchor = (RelativeLayout)target;
		// The target's parent must be a RelativeLayout. The container is added to it as a sibling
		// of the anchor.
		parent = (RelativeLayout)target.getParent();
		
		createContainer();	
		parent.addView(container);
		// An anchor below the top slides the container up from a full height below, with the down
		// flag.
		if(anchor.getTop() > 0){
			setupAnimations(1.0f);
			flagImage = "downflag.png";
			loadFlagDrawable();
		}else{
			setupAnimations(-1.0f);
			flagImage = "upflag.png";		
		}
		loadFlagDrawable();
		createFlagView();
		createWebView();
		createProgressBar();
		// The anchor stays hidden while the ad shows. SlideOutListener makes it visible again.
		anchor.setVisibility(View.GONE);
		container.startAnimation(showAnim);
		flagView.setImageDrawable(flagDrawable);	
		// Page JavaScript can reach JSAction under the name "appmedia".
		webView.getSettings().setJavaScriptEnabled(true);	
		webView.addJavascriptInterface(new JSAction(context), "appmedia");
		webView.setWebViewClient(new UrlViewClient(this));	
		webView.setWebChromeClient(new ProgressChromeClient(this));
		showAnim.setAnimationListener(new SlideInListener(this));	
		hideAnim.setAnimationListener(new SlideOutListener(this));	
	}
}
