package cn.ralvotor.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvotor.ad.util.AdLogger;
import cn.ralvotor.ad.action.JSAction;
import cn.ralvotor.ad.core.AdManager2;

import java.io.IOException;

/**
 * The Class DividedAdPanel.
 * 
 */
public class DividedAdPanel extends RelativeLayout{
	/**
	 * The anchor view, i.e. the target view as a layout. 
	 */
	RelativeLayout anchor;
	
	/**
	 * The first child of the anchor view. Its children host the container and
	 * the flag image.
	 */
	static ViewGroup contentGroup;
	
	/**
	 * Whether the container has to be created on the next show. 
	 */
	static Boolean firstRun = true;
	
	/** Slides the anchor back when the ad is hidden. */
	private Animation hideAnim;
	/** Slides the anchor away when the ad is shown. */	
	private Animation showAnim;
		
	/** Simply divide or separate two part. */
	private TextView divider;
	
	/** The flag image at the edge of the container. */
	private ImageView flagView;
	/** Drawable resource of the flag view image. */
	private Drawable flagDrawable;
	/** Path string of the flag view image. */
	private String flagImage = "";
	
	/** WebView displaying the ad. */
	WebView webView;
	
	/** Shown while the ad page is loading. */
	ProgressBar progressBar;
	
	/** Layout params */
	private RelativeLayout.LayoutParams containerParams;
	/** sliding container for showing ad. */
	static RelativeLayout container;
	
	/** The height of container. */
	static int containerHeight;
	
	/** The string url where data is loaded. */
	private String url;
	
	/** The context of page holding the ad. */
	Context context;
	/** The target view where the container will be attached. */
	private View target;
	
	/**
	 * Create the container panel with the given data.
	 * 
	 * @param context the context of page holding the ad.
	 * @param url WebView loading url.
	 * @param target The target view where the container will be attached. 
	 */
	public DividedAdPanel(Context context, String url, View target){
		super(context);
		this.url = url;
		this.context = context;
		this.target = target;
	}
	
	/**
	 * Setup animations when showing or hiding the container.
	 * 
	 * @param viewHeightY animate in Y direction > 0 or < 0.
	 */
	private void setupAnimations(int viewHeightY){
		// Offsets are absolute pixels. Showing moves from viewHeightY to rest and hiding moves
		// back; a positive value means below. Each takes 1200 ms.
		showAnim = new TranslateAnimation(0, 0, viewHeightY, 0);
		showAnim.setDuration(1200);
		hideAnim = new TranslateAnimation(0, 0, 0, viewHeightY);
		hideAnim.setDuration(1200);	
	}
	
	/**
	 * Create container and its layout params.
	 */
	private void createContainer(){
		// containerHeight must already be set by show(), since it is read here. The container
		// always gets id 1.
		containerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, containerHeight);
		container = new RelativeLayout(context);
		container.setLayoutParams(containerParams);
		container.setId(1);
		container.setBackgroundColor(Color.WHITE);
	}
	
	/**
	 * Loads image resource of the flag view according to iamge path.
	 */
	private void loadFlagDrawable(){
		try {
			// flagImage is an asset path. If opening it fails, the error is logged and
			// flagDrawable keeps its earlier value, which is null on the first call.
			flagDrawable = new BitmapDrawable(context.getResources().getAssets().open(flagImage));
		} catch (IOException e) {
			AdLogger.logError(e.toString());
		}
	}
	
	/**
	 * Creates the web view.
	 */
	private void createWebView(){
		// The page starts loading at once but stays hidden until the progress client reports 100.
		webView = new WebView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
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
		// Eight frames of 200 ms each give a 1.6 s loop that repeats because it is not one-shot. A
		// missing asset throws before the bar receives the drawable, so the bar keeps its default
		// look.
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
	 * Creates the divider.
	 */
	private void createDivider(){
		divider  = new TextView(context);
		// The line is 2 pixels high. The position test matches the one in show(), so the line sits
		// at the container's top edge in that branch and at its bottom edge otherwise.
		RelativeLayout.LayoutParams relp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 2);	
		divider.setBackgroundColor(Color.BLACK);
		if(anchor.getTop() > 0 && anchor.getTop() != containerHeight)
			relp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		else
			relp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		divider.setLayoutParams(relp);
		container.addView(divider);
	}
	
	/**
	 * Show the ad.
	 */
	 public void show(){
		// Integer arithmetic. A 480-pixel screen gives 480*3/4-80 = 280, and an 800-pixel screen
		// gives 800/2-80 = 320.
		if(AdManager2.getScreenHeight() < 600) containerHeight = (AdManager2.getScreenHeight() * 3) / 4 - 80;
		else containerHeight = (AdManager2.getScreenHeight() * 1) / 2 - 80;
		 
		anchor = (RelativeLayout)target;
		// The anchor's first child must be a ViewGroup. Which of its children 0 and 2 hosts the
		// container, and which shows the flag, depends on the position test below.
		contentGroup = (ViewGroup)anchor.getChildAt(0);	

		// A top above zero that differs from containerHeight selects this branch. The show
		// animation then starts containerHeight pixels below rest.
		if(anchor.getTop() > 0 && anchor.getTop() != containerHeight){
			if(firstRun){
				createContainer();
				((ViewGroup)contentGroup.getChildAt(2)).addView(container);
			}
			setupAnimations(containerHeight);
			flagImage = "downflag.png";
			loadFlagDrawable();
			flagView = (ImageView)contentGroup.getChildAt(0);
		}else{
			if(firstRun){
				createContainer();
				((ViewGroup)contentGroup.getChildAt(0)).addView(container);
			}
			setupAnimations(-containerHeight);
			flagImage = "upflag.png";
			loadFlagDrawable();
			flagView = (ImageView)contentGroup.getChildAt(2);
		}
			
		// Container content is built only on a fresh run. Later calls reuse the static container
		// and take the hide path.
		if(firstRun){
			createWebView();
			createDivider();
			createProgressBar();		
			webView.getSettings().setJavaScriptEnabled(true);	
			// Page JavaScript can reach JSAction under the name "appmedia".
			webView.addJavascriptInterface(new JSAction(context), "appmedia");				
			webView.setWebViewClient(new DividedUrlClient(this));	
			webView.setWebChromeClient(new DividedProgressClient(this));		
			anchor.startAnimation(showAnim);
			flagView.setImageDrawable(flagDrawable);
		}else{
			// An anchor exactly 65 pixels high has the container detached and is rebuilt from
			// scratch. The recursion stops because firstRun is now true.
			if(anchor.getBottom() - anchor.getTop() == 65){
				firstRun = true;
				ViewGroup containerParent;
				if(anchor.getTop() > 0 && anchor.getTop() != containerHeight)
					containerParent = (ViewGroup)contentGroup.getChildAt(2);
				else
					containerParent = (ViewGroup)contentGroup.getChildAt(0);
				containerParent.removeView(container);
				show();
				return;
			}
			// The flag images here are the reverse of the first-run branch, so the flag points the
			// way the panel will close.
			if(anchor.getTop() > 0 && anchor.getTop() != containerHeight){
				flagImage = "upflag.png";
				loadFlagDrawable();
				flagView = (ImageView)contentGroup.getChildAt(0);
			}else{
				flagImage = "downflag.png";
				loadFlagDrawable();
				flagView = (ImageView)contentGroup.getChildAt(2);
			}
			flagView.setImageDrawable(flagDrawable);
			anchor.startAnimation(hideAnim);
		}
		
		// Listeners are replaced on every call. The show listener clears firstRun, and the hide
		// listener sets it again and detaches the container.
		showAnim.setAnimationListener(new DividedShowListener(this));	
		hideAnim.setAnimationListener(new DividedHideListener(this));	
	}
	
}
