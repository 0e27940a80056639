package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.controllers.FullScreenAdController;
import com.ixrilix.android.ads.views.FullScreenAdActivity;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host app's part for com.ixrilix.android.ads' full-screen ad, run under Robolectric against the
 * stand-in ad server (-Dad.server, default http://localhost:8080), which prints the reports; see README.
 */
@RunWith(RobolectricTestRunner.class)
public class IxrilixFullScreenExample {
	private final String server = System.getProperty("ad.server", "http://localhost:8080");
	/**
	 * Built once per test instance, before run starts.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private FullScreenAdController controller;

	/** Lets the app run for ms: the UI thread takes what the ad threads post, its clock kept in step. */
	private void pause(long ms) throws InterruptedException {
		// Steps of 50 ms, advancing the looper clock and sleeping the same amount so threads and
		// scheduled tasks stay in step. ms is rounded up to a multiple of 50, e.g. 120 gives 150;
		// 0 or less does nothing.
		for (long t = 0; t < ms; t += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	private void print(String line) {
		System.out.println(line);
	}

	/** Shows the ad; Robolectric only records the started activity, so the example starts it. */
	private ViewGroup show(String arg) throws InterruptedException {
		// Expects showFullScreenAd to record a started activity; the next lookup takes it.
		controller.showFullScreenAd(arg);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Activity shown = Robolectric.buildActivity(FullScreenAdActivity.class, intent).setup().get();
		pause(2500); // the user looks at the ad; its reports and the 1 s refresh sleep are over by then
		ViewGroup layout = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		// Child 0 is the image; child 1, clicked later, is the close button.
		Drawable image = ((ImageView) layout.getChildAt(0)).getDrawable();
		print("   " + arg + " shown: image " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight());
		return layout;
	}

	@Test
	public void run() throws Exception {
		AdManager.setAdserverUrl(server + "/ixrilix/fs-jpg.xml");
		AdManager.setFullScreenAdspaceId("fs-demo");
		controller = FullScreenAdController.initFullScreenAdController(activity);
		controller.setAdListener(new AdListener() {
			public void onReceiveFullScreenAd() { print("   listener: onReceiveFullScreenAd"); }
			public void onDisplayFullScreenAd() { print("   listener: onDisplayFullScreenAd"); }
			public void onFailedToReceiveFullScreenAd() { print("   listener: onFailedToReceiveFullScreenAd"); }
			public void onReceiveShrinkFSAd(View view) {}
			public void onFailedToReceiveShrinkFSAd(View view) {}
			public void onFailedToReceiveVideoAd() {}
			public void onPlayVideoAd() {}
			public void onFailedToPlayVideoAd() {}
		});
		controller.setFullScreenEvent((context, arg) -> print("   finish listener: " + arg));

		print("2. show with no ad yet:");
		// Called before start, so no ad has been fetched yet.
		controller.showFullScreenAd("no ad yet");
		print("1. fetch (JPG ad):");
		controller.start();
		// Gives the fetch and its image download time to finish.
		pause(2000);
		print("2. show:");
		ViewGroup layout = show("jpg ad");
		print("3. tap on the image:");
		layout.getChildAt(0).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		print("   " + browser.getAction() + " " + browser.getDataString());
		pause(500);
		print("   Back on the same ad shown again:");
		((Activity) show("jpg ad again").getContext()).onBackPressed();

		print("4. close button, then the PNG ad is fetched:");
		// Set before the show, so the fetch that follows the close gets the PNG reply.
		AdManager.setAdserverUrl(server + "/ixrilix/fs-png.xml");
		layout = show("jpg ad, third time");
		layout.getChildAt(1).performClick();
		pause(2000);
		print("4. the PNG ad ends by its timer (3 s), then the GIF ad is fetched:");
		AdManager.setAdserverUrl(server + "/ixrilix/fs-gif.xml");
		show("png ad");
		// Waits out the PNG ad's 3 s timer.
		pause(3000);
		print("   close the GIF ad, then the JPG ad is fetched again, from the cache:");
		AdManager.setAdserverUrl(server + "/ixrilix/fs-jpg.xml");
		show("gif ad").getChildAt(1).performClick();
		pause(2000);
		controller.stop();
		print("5. cache list:\n" + new String(Files.readAllBytes(activity.getFileStreamPath("ixrilixFSImgs.fc").toPath())));
	}
}
