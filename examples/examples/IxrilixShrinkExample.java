package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.controllers.AdViewController;
import com.ixrilix.android.ads.controllers.ShrinkFSAdController;
import com.ixrilix.android.ads.views.ShrinkFSAdView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host app's part for com.ixrilix.android.ads' shrink ad, run under Robolectric against the
 * stand-in ad server (-Dad.server, default http://localhost:8080), which prints the reports; see README.
 */
@RunWith(RobolectricTestRunner.class)
public class IxrilixShrinkExample {
	private final String server = System.getProperty("ad.server", "http://localhost:8080");
	private long start;
	/**
	 * Written from the listener's thread and read by await's loop.
	 */
	private volatile String event;

	/** Lets the app run for ms: the UI thread takes what the ad threads post, its clock kept in step. */
	private void pause(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	/** Lets the app run until the listener is told name. */
	private void await(String name) throws InterruptedException {
		// Cleared first, so an event seen before the call does not count. Waits up to 8000 ms in
		// 50 ms steps and returns quietly on timeout.
		event = "";
		for (int t = 0; t < 8000 && !event.equals(name); t += 50) {
			pause(50);
		}
	}

	private void print(String line) {
		// Seconds since start with one decimal, e.g. 2345 ms prints "    2.3 s: ...".
		System.out.printf("   %4.1f s: %s%n", (System.currentTimeMillis() - start) / 1000.0, line);
	}

	@Test
	public void run() throws Exception {
		AdManager.setAdserverUrl(server + "/ixrilix/shrink.xml");
		AdManager.setShrinkFSAdspaceId("shrink-demo");
		Activity activity = Robolectric.setupActivity(Activity.class);
		// Times count from here, after the activity is set up.
		start = System.currentTimeMillis();
		final ShrinkFSAdView view = new ShrinkFSAdView(activity);
		activity.setContentView(view);
		ShrinkFSAdController controller = new ShrinkFSAdController(activity);
		System.out.println("0. setup (setAdViewController restarts the ad-view controller):");
		// The override only logs, so the restart shows up in the output.
		controller.setAdViewController(new AdViewController(activity) {
			@Override
			public void stop() {
				print("ad-view controller stopped");
				super.stop();
			}
		});
		controller.setShrinkFSAdView(view);
		controller.setAdListener(new AdListener() {
			public void onReceiveFullScreenAd() {}
			public void onDisplayFullScreenAd() {}
			public void onFailedToReceiveFullScreenAd() {}
			public void onReceiveShrinkFSAd(View v) { print(event = "onReceiveShrinkFSAd"); }
			public void onFailedToReceiveShrinkFSAd(View v) { print(event = "onFailedToReceiveShrinkFSAd"); }
			public void onFailedToReceiveVideoAd() {}
			public void onPlayVideoAd() {}
			public void onFailedToPlayVideoAd() {}
		});

		System.out.println("1. fetch and show, again every 2 s (the stand-in prints the banner's image, 203 and the tracks):");
		controller.start();
		await("onReceiveShrinkFSAd");
		Drawable image = view.getDrawable();
		print("shown: image " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight());
		// A second receipt comes from the 2 s refresh.
		await("onReceiveShrinkFSAd");
		System.out.println("2. an ad whose image is a page, then the good ad again:");
		AdManager.setAdserverUrl(server + "/ixrilix/shrink-noimg.xml");
		await("onFailedToReceiveShrinkFSAd");
		AdManager.setAdserverUrl(server + "/ixrilix/shrink.xml");
		await("onReceiveShrinkFSAd");
		System.out.println("3. tap on the view (the stand-in prints 204 and the click track):");
		view.performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		print(browser.getAction() + " " + browser.getDataString());
		pause(500);
		System.out.println("4. stop:");
		controller.stop();
		print("controller stopped");
		// Keeps the app running after stop, so any later timed line still prints with its time.
		pause(16000);
	}
}
