package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.l.adlib_android.AdBrowseActivity;
import com.l.adlib_android.AdListenerEx;
import com.l.adlib_android.AdView;
import com.l.adlib_android.AppKeys;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host app's part for com.l.adlib_android, run under Robolectric against the stand-in ad server
 * (-Dad.server, default http://localhost:8080); see README. The stand-in's ads last 2 s.
 */
@RunWith(RobolectricTestRunner.class)
public class AdlibExample {
	private static final String server = System.getProperty("ad.server", "http://localhost:8080");

	/** The host: an Activity showing a banner made from code, with a listener that prints. */
	public static class Host extends Activity implements AdListenerEx {
		AdView banner;
		/**
		 * Written by the listener callbacks and read and cleared by waitFor; "" means no event
		 * since the last wait.
		 */
		volatile String last = "";

		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			// Set before the AdView exists; the run later repoints this static field to steer the
			// requests that follow.
			AppKeys.adServer = server + "/adlib/ads.json";
			banner = new AdView(this, 1234, Color.rgb(21, 101, 192), Color.BLACK, Color.WHITE, 0, true);
			banner.setOnAdListenerEx(this);
			setContentView(banner);
		}

		public void OnAcceptAd(int id) {
			System.out.println("   OnAcceptAd(" + id + ")");
			last = "ad " + id;
		}

		public void OnConnectFailed(String message) {
			System.out.println("   OnConnectFailed(" + message + ")");
			last = "failed";
		}
	}

	/**
	 * Polls every 10 ms up to 1000 times (about 10 s), running the main looper so posted callbacks
	 * arrive. A timeout returns quietly. last is always cleared, so the next call waits for a
	 * fresh event even if it has the same name.
	 */
	private static void waitFor(Host host, String event) throws InterruptedException {
		for (int i = 0; i < 1000 && !host.last.equals(event); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		host.last = "";
	}

	/**
	 * An explicit intent (component set) prints its class and extras; an implicit one prints its
	 * action, data and type.
	 */
	private static String describe(Intent i) {
		return i.getComponent() != null ? i.getComponent().getShortClassName() + " url=" + i.getStringExtra("url")
				+ " feeuri=" + i.getStringExtra("feeuri") : i.getAction() + " " + i.getData() + (i.getType() == null ? "" : " " + i.getType());
	}

	@Test
	public void run() throws Exception {
		System.out.println("1. banner made from code, requesting " + server + "/adlib/ads.json");
		Host host = Robolectric.setupActivity(Host.class);
		AdView banner = host.banner;
		waitFor(host, "ad 7");
		// The first wait cleared last, so this waits for a second ad, after which the banner holds
		// two.
		waitFor(host, "ad 7");
		System.out.println("   flipped: " + banner.getChildCount() + " ads in the banner, showing the newest: " + (banner.getDisplayedChild() == 1));
		// The server has no reply here, so the next request reports a failure; the address is
		// restored right after.
		AppKeys.adServer = server + "/adlib/missing.json";
		waitFor(host, "failed");
		AppKeys.adServer = server + "/adlib/ads.json";
		waitFor(host, "ad 7");
		// The wait above cleared last, so anything in it after the sleep arrived while the banner
		// was GONE.
		banner.dispatchWindowVisibilityChanged(View.GONE);
		Thread.sleep(3000);
		ShadowLooper.idleMainLooper();
		System.out.println("   GONE: " + (host.last.isEmpty() ? "no ad in 3 s" : host.last) + "; VISIBLE again:");
		banner.dispatchWindowVisibilityChanged(View.VISIBLE);
		// Advances the looper clock 2 s so tasks posted with a delay on VISIBLE can run.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		waitFor(host, "ad 7");

		System.out.println("2. a click on each element of the newest ad starts:");
		ViewGroup ad = (ViewGroup) banner.getChildAt(banner.getChildCount() - 1);
		Intent browse = null;
		for (int i = 0; i < ad.getChildCount(); i++) {
			ad.getChildAt(i).performClick();
			// Each click is expected to start an activity; a null intent would throw in describe.
			Intent intent = shadowOf(host).getNextStartedActivity();
			// Keeps the last explicit intent, which opens the browser below; if no click gives
			// one, browse stays null.
			browse = intent.getComponent() != null ? intent : browse;
			// Every child of an ad is expected to be a TextView.
			System.out.println("   " + ((TextView) ad.getChildAt(i)).getText() + ": " + describe(intent));
		}
		System.out.println("   (the stand-in logs the tracking hits; the clicked ad is passed over, so the next is another)");
		// The clicked ad is passed over, so the next one received is ad 8.
		waitFor(host, "ad 8");
		int xml = host.getResources().getIdentifier("adlib_banner", "layout", host.getPackageName());
		AdView fromXml = (AdView) host.getLayoutInflater().inflate(xml, null); // examples/res/layout/adlib_banner.xml
		System.out.println("   a new AdView from the host's XML layout shows the buffered ad at once: " + fromXml.getChildCount() + " ad");

		AdBrowseActivity browser = Robolectric.buildActivity(AdBrowseActivity.class, browse).setup().get();
		// Found by position: child 1 holds the address box, child 2 the web view. Reordering the
		// browser's layout breaks these casts.
		ViewGroup layout = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		EditText box = (EditText) ((ViewGroup) layout.getChildAt(1)).getChildAt(0);
		WebView web = (WebView) layout.getChildAt(2);
		ShadowWebView page = shadowOf(web);
		System.out.println("3. browser loads " + page.getLastLoadedUrl());
		// Robolectric's WebView loads no page: the example keeps its history and makes its page-finished callback.
		page.pushEntryToHistory(page.getLastLoadedUrl());
		page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
		System.out.println("   page finished: address box " + box.getText() + " (the stand-in logs the feeuri hit)");
		box.setText(server.substring(7) + "/adlib/landing.html?page=2");
		// Buttons are looked up by raw id; each must match the id the browser assigns.
		browser.findViewById(2131296276).performClick();
		System.out.println("   Go: loads " + page.getLastLoadedUrl());
		page.pushEntryToHistory(page.getLastLoadedUrl());
		page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
		browser.findViewById(2131296272).performClick();
		browser.findViewById(2131296273).performClick();
		browser.findViewById(2131296274).performClick();
		System.out.println("   back, forward, refresh: " + page.getGoBackInvocations() + " back, " + page.getGoForwardInvocations()
				+ " forward, " + page.getReloadInvocations() + " reload");
		box.setText("localhost/typed");
		// Both down and up are sent, since the box may act on either.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		System.out.println("   Enter: loads " + page.getLastLoadedUrl());
		// Called directly, since Robolectric routes no hardware key to the activity.
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		System.out.println("   Back key: " + page.getGoBackInvocations() + " back in all, finishing " + browser.isFinishing());
		// Empty user agent, disposition and MIME type, length 0; only the URL is filled in.
		page.getDownloadListener().onDownloadStart(server + "/adlib/app.apk", "", "", "", 0);
		System.out.println("   download: " + describe(shadowOf(browser).getNextStartedActivity()));
		browser.findViewById(2131296275).performClick();
		System.out.println("   exit: finishing " + browser.isFinishing());
	}
}
