package com.ixrilix.android.ads.controllers;

import static org.junit.Assert.*;
import static com.ixrilix.android.ads.controllers.FullScreenAdControllerTest.child;
import static com.ixrilix.android.ads.controllers.FullScreenAdControllerTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.ixrilix.android.ads.AdEngine.ERecvAdStatus;
import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.views.AdVideoPlayerActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoAdControllerTest {
	/**
	 * A video ad with fc 7 and tracking URLs for start, end and close, but no impression tracks.
	 */
	private static final String AD = "<ad><videoaddr>/v.mp4</videoaddr><clkurl>http://landing.test/v</clkurl>"
			+ "<reportbaseurl>/r?ev=</reportbaseurl><thdclktrack>/t/clk</thdclktrack><fc>7</fc>"
			+ "<videostartedtrack>/t/start</videostartedtrack><videoendedtrack>/t/end</videoendedtrack>"
			+ "<videoclosedtrack>/t/close</videoclosedtrack></ad>";
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final MockWebServer server = new MockWebServer();
	private final List<String> hits = new CopyOnWriteArrayList<>();
	private final List<String> events = new ArrayList<>();
	private final List<Object> finished = new ArrayList<>();
	/**
	 * The dispatcher reads these on its own thread. A null reply is served as an empty 404.
	 */
	private volatile String reply = AD;
	private volatile int videoCode = 200;
	private VideoAdController controller;

	@Before
	public void setUp() throws Exception {
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				String target = request.getTarget();
				hits.add(target);
				MockResponse.Builder response = new MockResponse.Builder();
				if (target.startsWith("/ad?")) response.body(reply == null ? "" : reply).code(reply == null ? 404 : 200);
				if (target.equals("/v.mp4")) response.body("video").code(videoCode);
				return response.build();
			}
		});
		server.start(0);
		AdManager.setAdserverUrl(server.url("/ad").toString());
		AdManager.setVideoAdspaceId("v1");
		controller = VideoAdController.initVideoAdController(activity);
		// the listener records the names of its calls
		controller.setAdListener((AdListener) Proxy.newProxyInstance(AdListener.class.getClassLoader(),
				new Class<?>[] { AdListener.class }, (proxy, method, args) -> events.add(method.getName())));
		// The finish event records playVideo's argument, so tests can check it is passed exactly
		// once.
		controller.setVideoFinishEvent((context, arg) -> finished.add(arg));
	}

	@After
	public void tearDown() throws Exception {
		controller.stop();
		// Clearing the static instance keeps the next test's init from reusing this controller.
		Field instance = VideoAdController.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		server.close();
	}

	private long requests() {
		return hits.stream().filter(hit -> hit.startsWith("/ad?")).count();
	}

	private boolean hit(String prefix) {
		return hits.stream().anyMatch(hit -> hit.startsWith(prefix));
	}

	private File list() {
		return activity.getFileStreamPath("ixrilixVideos.fc");
	}

	/** Receives and downloads the ad and plays it; returns the player. */
	private AdVideoPlayerActivity play(Object arg) throws InterruptedException {
		controller.start();
		// The list file appears only after the video has downloaded, so it marks the ad as ready
		// to play.
		waitFor(5, () -> list().exists());
		controller.playVideo(arg);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AdVideoPlayerActivity.class, intent).setup().get();
	}

	private ShadowVideoView video(Activity shown) {
		return shadowOf((VideoView) child(shown, 0));
	}

	@Test
	public void fetchDownloadsTheVideoAndListsIt() throws Exception {
		controller.start();
		waitFor(5, () -> list().exists());
		// Exactly the ad request and then the download, in that order.
		assertEquals(List.of("/ad?fc=&adspaceid=v1", "/v.mp4"), hits);
		String text = new String(Files.readAllBytes(list().toPath()));
		assertTrue(text.startsWith("/v.mp4|||/sdcard/ad/video/"));
		File file = new File(text.substring(text.indexOf("|||") + 3).trim());
		assertEquals("video", new String(Files.readAllBytes(file.toPath())));
		// The cached name carries a time that has not yet timed out.
		assertFalse(Utils.isCachedFileTimeout(file.getName()));
	}

	@Test
	public void noVideoFetchesAgainAndFailureIsReported() throws Exception {
		// A reply with no video address leads at once to a new request that echoes fc=7. The 404
		// after it is reported as a failure, and nothing is downloaded.
		reply = "<ad><fc>7</fc></ad>";
		controller.start();
		waitFor(5, () -> hits.contains("/ad?fc=7&adspaceid=v1"));
		reply = null;
		waitFor(5, () -> events.contains("onFailedToReceiveVideoAd"));
		assertFalse(hit("/v.mp4"));
	}

	@Test
	public void failedDownloadFailsTheFetchAndTheNextFetchDownloadsAgain() throws Exception {
		// A 404 download fails the fetch. The retry within 20 seconds downloads the video again,
		// so two requests and two downloads are made.
		videoCode = 404;
		controller.start();
		waitFor(5, () -> events.contains("onFailedToReceiveVideoAd"));
		videoCode = 200;
		waitFor(20, () -> list().exists());
		assertEquals(2, requests());
		assertEquals(2, hits.stream().filter("/v.mp4"::equals).count());
	}

	@Test
	public void playReportsStartAndEndThenFetchesAgain() throws Exception {
		// Before any video is ready, the finish event gets the argument at once and nothing
		// starts.
		controller.playVideo("none yet");
		assertEquals(List.of("none yet"), finished);
		assertNull(shadowOf(activity).getNextStartedActivity());

		AdVideoPlayerActivity shown = play("arg");
		assertTrue(video(shown).getVideoPath().startsWith("/sdcard/ad/video/"));
		// Robolectric plays no video: the test makes the VideoView's callbacks
		video(shown).getOnPreparedListener().onPrepared(null);
		// The start report carries a "&tm=" suffix.
		waitFor(5, () -> events.contains("onPlayVideoAd") && hit("/r?ev=207,0,0,0&tm=") && hits.contains("/t/start"));
		// Completion is simulated only once the controller is back in EReceiveAd, with one request
		// sent so far.
		waitFor(5, () -> controller.mRunState == ERecvAdStatus.EReceiveAd);
		assertEquals(1, requests());
		video(shown).getOnCompletionListener().onCompletion(null);
		assertTrue(shown.isFinishing());
		assertEquals(List.of("none yet", "arg"), finished);
		// Completion reports the end and fetches again, reusing the downloaded video.
		waitFor(5, () -> hit("/r?ev=208,0,0,0&tm=") && hits.contains("/t/end") && requests() == 2);
		assertEquals(1, hits.stream().filter("/v.mp4"::equals).count());
	}

	@Test
	public void tapOpensTheClickUrlAndCloseReportsFinishOnce() throws Exception {
		AdVideoPlayerActivity shown = play("arg");
		child(shown, 0).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://landing.test/v", browser.getDataString());
		waitFor(5, () -> hits.containsAll(List.of("/r?ev=1,0,0,0", "/t/clk")));
		assertFalse(shown.isFinishing());
		Thread.sleep(500); // the click's chain ends, so it doesn't overwrite the close's state

		child(shown, 1).performClick();
		// Close and then Back finish the player, but finished holds "arg" once.
		shown.onBackPressed();
		assertTrue(shown.isFinishing());
		assertEquals(List.of("arg"), finished);
		waitFor(5, () -> hits.containsAll(List.of("/r?ev=209,0,0,0", "/t/close")) && requests() == 2);
	}

	@Test
	public void playErrorRetiresTheAd() throws Exception {
		AdVideoPlayerActivity shown = play("arg");
		// A playback error finishes the player, calls the finish event and the failure callback,
		// and starts a new fetch.
		video(shown).getOnErrorListener().onError(null, 1, 0);
		assertTrue(shown.isFinishing());
		assertEquals(List.of("arg"), finished);
		waitFor(5, () -> events.contains("onFailedToPlayVideoAd") && requests() == 2);
	}
}
