package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.controllers.VideoAdController;
import com.ixrilix.android.ads.views.AdVideoPlayerActivity;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The host app's part for com.ixrilix.android.ads' video ad, run under Robolectric against the
 * stand-in ad server (-Dad.server, default http://localhost:8080), which prints the reports; see README.
 * Robolectric plays no video: the example makes the VideoView's start, completion and error callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class IxrilixVideoExample {
	private final String server = System.getProperty("ad.server", "http://localhost:8080");
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private VideoAdController controller;

	/** Lets the app run for ms: the UI thread takes what the ad threads post, its clock kept in step. */
	private void pause(long ms) throws InterruptedException {
		// Steps of 50 ms, advancing the looper clock and sleeping the same amount; ms is rounded
		// up to a multiple of 50.
		for (long t = 0; t < ms; t += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	private void print(String line) {
		System.out.println(line);
	}

	/** Plays the ad; Robolectric only records the started activity, so the example starts it. */
	private ViewGroup play(String arg) throws InterruptedException {
		// Expects playVideo to record a started activity for the lookup on the next line.
		controller.playVideo(arg);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Activity player = Robolectric.buildActivity(AdVideoPlayerActivity.class, intent).setup().get();
		print("   " + arg + ": player plays " + intent.getStringExtra("ADUrl"));
		// Child 0 is the VideoView; child 1 is the close button.
		return (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
	}

	private ShadowVideoView video(ViewGroup layout) {
		return shadowOf((VideoView) layout.getChildAt(0));
	}

	@Test
	public void run() throws Exception {
		AdManager.setAdserverUrl(server + "/ixrilix/video-none.xml");
		AdManager.setVideoAdspaceId("video-demo");
		controller = VideoAdController.initVideoAdController(activity);
		controller.setAdListener(new AdListener() {
			public void onReceiveFullScreenAd() {}
			public void onDisplayFullScreenAd() {}
			public void onFailedToReceiveFullScreenAd() {}
			public void onReceiveShrinkFSAd(View view) {}
			public void onFailedToReceiveShrinkFSAd(View view) {}
			public void onFailedToReceiveVideoAd() { print("   listener: onFailedToReceiveVideoAd"); }
			public void onPlayVideoAd() { print("   listener: onPlayVideoAd"); }
			public void onFailedToPlayVideoAd() { print("   listener: onFailedToPlayVideoAd"); }
		});
		controller.setVideoFinishEvent((context, arg) -> print("   finish listener: " + arg));

		print("2. play with no video yet:");
		controller.playVideo("no video yet");
		print("1. fetch: a reply with no video, fetched again each second (see the stand-in's log):");
		controller.start();
		// Long enough for at least two of the once-a-second refetches.
		pause(2500);
		print("1. fetch the video ad and download its video:");
		AdManager.setAdserverUrl(server + "/ixrilix/video.xml");
		pause(2000);
		// The file only exists once the video is downloaded; readAllBytes throws if it is missing.
		print("   list: " + new String(Files.readAllBytes(activity.getFileStreamPath("ixrilixVideos.fc").toPath())).trim());
		print("2. play to the end, then the ad is fetched again (its video from the list):");
		ViewGroup layout = play("first play");
		// The MediaPlayer argument is null, so this works only while the listener ignores it.
		video(layout).getOnPreparedListener().onPrepared(null);
		pause(2000);
		video(layout).getOnCompletionListener().onCompletion(null);
		pause(2000);
		print("3. tap on the video, then the close button:");
		layout = play("second play");
		video(layout).getOnPreparedListener().onPrepared(null);
		pause(2000);
		layout.getChildAt(0).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		print("   " + browser.getAction() + " " + browser.getDataString());
		pause(500);
		layout.getChildAt(1).performClick();
		pause(2000);
		print("4. a play error, then the next request fails (no such reply):");
		// Both MediaPlayer and extra are empty; only the error code is set.
		video(play("third play")).getOnErrorListener().onError(null, 1, 0);
		// The server has no reply here, so the refetch after the error fails.
		AdManager.setAdserverUrl(server + "/ixrilix/missing.xml");
		pause(2000);
		controller.stop();
	}
}
