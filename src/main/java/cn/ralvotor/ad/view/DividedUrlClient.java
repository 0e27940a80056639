package cn.ralvotor.ad.view;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class DividedUrlClient extends WebViewClient{
	final DividedAdPanel panel;
	
	DividedUrlClient(DividedAdPanel dividedAdPanel)
	{
		super();
		this.panel = dividedAdPanel;
	}
	
	/**
	 * Links ending in .apk go to an ACTION_VIEW intent. Every other link reloads in the same
	 * WebView. Returning true in both cases keeps the WebView from handling the navigation itself.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url){
		if(url.endsWith(".apk")){
			Intent intent = new Intent ("android.intent.action.VIEW", Uri.parse(url));
			panel.context.startActivity(intent); 
			return true;
		}
		panel.webView.loadUrl(url);
		return true;
	}
}
