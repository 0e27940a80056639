package cn.ralvotor.ad.view;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class DividedProgressClient extends WebChromeClient{
	final DividedAdPanel panel;
	
	DividedProgressClient(DividedAdPanel dividedAdPanel){
		super();
		this.panel = dividedAdPanel;
	}
	
	/**
	 * Below 100 only the progress bar shows. At exactly 100 the bar hides, and the container and
	 * page become visible together.
	 */
	public void onProgressChanged(WebView view, int newProgress){
		super.onProgressChanged(view, newProgress);
		if(newProgress < 100){
			panel.progressBar.setVisibility(View.VISIBLE);
		}
		if(newProgress == 100){
			panel.progressBar.setVisibility(View.GONE);
			DividedAdPanel.container.setVisibility(View.VISIBLE);
			panel.webView.setVisibility(View.VISIBLE);
		}
	}
}
