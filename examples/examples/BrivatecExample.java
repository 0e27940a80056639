package examples;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brivatec.AdManager2;
import com.brivatec.BrivaTec;
import com.brivatec.BrivaTecListener;
import com.brivatec.MultiAD;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host app's part for com.brivatec, run under Robolectric against the stand-in ad server
 * (-Dad.server, default http://localhost:8080), whose brivatec/ folder holds the sample replies; those
 * name http://localhost:8080/brivatec/ as the host of the pages and images (HN). See README.
 */
@RunWith(RobolectricTestRunner.class)
public class BrivatecExample {
	private final String server = System.getProperty("ad.server", "http://localhost:8080");
	private ViewGroup banner;

	/**
	 * Polls every 10 ms up to 1000 times, running the main looper; a timeout returns without
	 * failing, so later lines may see old state.
	 */
	private static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
	}

	/** The banner web view the library loaded last (it keeps its pool private). */
	private static WebView loaded(BrivaTec view) {
		// The field names "manager" and "currentWebView" must match the library's; any mismatch
		// becomes an AssertionError. Returns null until the library has loaded a page.
		try {
			Field manager = BrivaTec.class.getDeclaredField("manager");
			manager.setAccessible(true);
			Object m = manager.get(view);
			Field current = m.getClass().getDeclaredField("currentWebView");
			current.setAccessible(true);
			return (WebView) current.get(m);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private String shown() {
		// The page sits second to last, under the click overlay. With fewer than two children
		// getChildAt returns null, giving "no page".
		View page = banner.getChildAt(banner.getChildCount() - 2);
		return page instanceof WebView && page.getVisibility() == View.VISIBLE ? "ad " + page.getTag() : "no page";
	}

	@Test
	public void run() throws Exception {
		// The host's settings: the ad server, the APPID, and debugMode, without which the library stays off.
		AdManager2.server = server + "/brivatec/";
		AdManager2.currentCity = "demo-app";
		AdManager2.debugMode = true;
		// The window has focus before the banner is attached.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
		// The device's last known position, for the ten-minute location task.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(116.39);
		here.setLatitude(39.91);
		// Set before the BrivaTec is built, so a last known position already exists when the
		// location task runs.
		shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(here);
		BrivaTec view = new BrivaTec(activity);
		view.setAdListener(new BrivaTecListener() {
			public void onAdBannerReceive() { System.out.println("   listener: onAdBannerReceive"); }
			public void onAdBannerReceiveFailed() { System.out.println("   listener: onAdBannerReceiveFailed"); }
			public void onAdBannerClicked() { System.out.println("   listener: onAdBannerClicked"); }
			public void onMultiAdDismiss() { System.out.println("   listener: onMultiAdDismiss"); }
		});
		activity.setContentView(view);
		// shown(), the underlay and the overlay are all looked up by position inside this child.
		banner = (ViewGroup) view.getChildAt(0);

		System.out.println("1. online and ad list (the stand-in prints both requests)");
		until(() -> loaded(view) != null);
		WebView first = loaded(view);
		System.out.println("2. banner: ad " + first.getTag() + " loading " + shadowOf(first).getLastLoadedUrl());
		// Robolectric's WebView loads no page: the example tells the library the page has finished.
		shadowOf(first).getWebViewClient().onPageFinished(first, shadowOf(first).getLastLoadedUrl());
		// Runs what onPageFinished posted, so the page is visible before shown() is read.
		shadowOf(getMainLooper()).idle();
		// Child 0 is the underlay; the cast expects a bitmap already set.
		ImageView underlay = (ImageView) banner.getChildAt(0);
		System.out.println("   shown: " + shown() + " under the click overlay, underlay image "
				+ ((BitmapDrawable) underlay.getDrawable()).getBitmap().getWidth() + " px wide; bannerShow posted");
		// Compares identity: waits until the library swaps in another WebView instance.
		until(() -> loaded(view) != first);
		WebView next = loaded(view);
		System.out.println("   2 s later the next ad loads: ad " + next.getTag() + " " + shadowOf(next).getLastLoadedUrl());
		shadowOf(next).getWebViewClient().onPageFinished(next, shadowOf(next).getLastLoadedUrl());

		// The last child is the click overlay on top of the page.
		banner.getChildAt(banner.getChildCount() - 1).performClick();
		shadowOf(getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		System.out.println("3. tap on ad 7 (action 0): starts " + intent.getComponent().getShortClassName() + " adURL="
				+ intent.getStringExtra("adURL") + " adID=" + intent.getStringExtra("adID") + "; banner: " + shown());

		// Started with the tap's intent, so MultiAD receives its adURL and adID extras.
		ActivityController<MultiAD> full = Robolectric.buildActivity(MultiAD.class, intent).setup();
		ViewGroup root = (ViewGroup) ((ViewGroup) full.get().findViewById(android.R.id.content)).getChildAt(0);
		WebView page = (WebView) root.getChildAt(0);
		System.out.println("4. MultiAD: " + (root.getVisibility() == View.VISIBLE ? "slid in" : "hidden") + ", loading "
				+ shadowOf(page).getLastLoadedUrl());
		// Robolectric's WebView loads no page: the example reports its progress and its end.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		View close = root.getChildAt(1);
		System.out.println("   loaded: adShow posted, close button " + (close.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		close.performClick();
		// Advances 1 s so the slide-out and finish can run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		System.out.println("   close tapped: " + (full.get().isFinishing() ? "slid out and finished" : "still open"));
		// Ending the lifecycle is what posts adShowFinished and restarts the banner.
		full.pause().stop().destroy();
		until(() -> shown().equals("ad 8"));
		System.out.println("   destroyed: adShowFinished posted; the manager restarted and the banner shows " + shown());

		// The codes/ folder answers the next ad list with CF 2 and the online request with CF 3.
		AdManager2.server = server + "/brivatec/codes/";
		// Waits for a "destroyed" log under tag BrivaTec; the check is repeated below because the
		// wait can time out.
		until(() -> ShadowLog.getLogsForTag("BrivaTec").stream().anyMatch(l -> l.msg.equals("destroyed")));
		boolean destroyed = ShadowLog.getLogsForTag("BrivaTec").stream().anyMatch(l -> l.msg.equals("destroyed"));
		System.out.println("5. server codes: the ad list's CF 2 stopped the refresh and sent the online request again;"
				+ " its CF 3 " + (destroyed ? "destroyed the manager" : "was not seen"));
		System.out.println("6. location: the ten-minute task posted longLat (LO 116.39, LA 39.91) and location (no place:"
				+ " Robolectric's Geocoder names none); the ad requests after it carry them (see the stand-in's log)");
	}
}
