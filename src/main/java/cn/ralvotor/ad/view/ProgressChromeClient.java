package cn.ralvotor.ad.view;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient{
	final SlidingAdPanel panel;
	
	ProgressChromeClient(SlidingAdPanel slidingAdPanel){
		super();
		this.panel = slidingAdPanel;
	}
	
	/**
	 * Progress below 100 keeps the spinner. At 100 or more the spinner hides, and the container
	 * and page appear together.
	 */
	public void onProgressChanged(WebView view, int newProgress){
		super.onProgressChanged(view, newProgress);
		if(newProgress < 100) panel.progressBar.setVisibility(View.VISIBLE);
		else{
			panel.progressBar.setVisibility(View.GONE);
			SlidingAdPanel.container.setVisibility(View.VISIBLE);
			panel.webView.setVisibility(View.VISIBLE);
		}
	}
}
