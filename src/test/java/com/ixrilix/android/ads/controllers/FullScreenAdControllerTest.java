package com.ixrilix.android.ads.controllers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrilix.android.ads.AdEngine.ERecvAdStatus;
import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.Utils;
import com.ixrilix.android.ads.views.FullScreenAdActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The ad server is a local MockWebServer whose dispatcher records every request target in hits, in
 * arrival order.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdControllerTest {
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final MockWebServer server = new MockWebServer();
	/**
	 * The server's thread adds to hits while the test thread reads it, so it is a copy-on-write
	 * list.
	 */
	private final List<String> hits = new CopyOnWriteArrayList<>();
	private final List<String> events = new ArrayList<>();
	private final List<Object> finished = new ArrayList<>();
	private byte[] jpg;
	/**
	 * The dispatcher reads reply on the server's thread, and a test may change it at any time.
	 */
	private volatile String reply;
	private FullScreenAdController controller;

	@Before
	public void setUp() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 6x3 JPEG, so the display test can tell the decoded image by its width of 6.
		Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		jpg = out.toByteArray();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				String target = request.getTarget();
				hits.add(target);
				MockResponse.Builder response = new MockResponse.Builder();
				// Any other path, such as a report or a tracking URL, gets an empty response with
				// the default 200 code.
				if (target.startsWith("/ad?")) response.body(reply);
				if (target.equals("/a.jpg")) response.body(new Buffer().write(jpg));
				return response.build();
			}
		});
		// Port 0 picks a free port; ad() and the adserver URL need server.url, so the server must
		// start first.
		server.start(0);
		reply = ad("JPG");
		AdManager.setAdserverUrl(server.url("/ad").toString());
		AdManager.setFullScreenAdspaceId("fs1");
		controller = FullScreenAdController.initFullScreenAdController(activity);
		controller.setAdListener(new AdListener() {
			public void onReceiveFullScreenAd() { events.add("receive"); }
			public void onDisplayFullScreenAd() { events.add("display"); }
			public void onFailedToReceiveFullScreenAd() { events.add("failed"); }
			public void onReceiveShrinkFSAd(View view) {}
			public void onFailedToReceiveShrinkFSAd(View view) {}
			public void onFailedToReceiveVideoAd() {}
			public void onPlayVideoAd() {}
			public void onFailedToPlayVideoAd() {}
		});
		controller.setFullScreenEvent((context, arg) -> finished.add(arg));
	}

	@After
	public void tearDown() throws Exception {
		controller.stop();
		// Clearing the static instance stops the next test's init from reusing this controller. It
		// is stopped first so its fetches end before the server closes.
		Field instance = FullScreenAdController.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		server.close();
	}

	private String ad(String model) {
		// The two impression URLs are split by a newline and a space, and both must be requested.
		// fc 7 comes back as fc=7 in the next request, and reftime 4 matches the 4 seconds the
		// timer test idles.
		return "<ad><model>" + model + "</model><imgaddr>" + server.url("/a.jpg") + "</imgaddr>"
				+ "<clkurl>http://landing.test/x</clkurl><reportbaseurl>" + server.url("/r?ev=") + "</reportbaseurl>"
				+ "<thdimptrack>" + server.url("/t/imp1") + "\n " + server.url("/t/imp2") + "</thdimptrack>"
				+ "<thdclktrack>" + server.url("/t/clk") + "</thdclktrack><reftime>4</reftime><fc>7</fc></ad>";
	}

	/** Runs the UI thread until done holds. */
	static void waitFor(int seconds, BooleanSupplier done) throws InterruptedException {
		// Robolectric's main looper runs posted work only when idled, so each 25 ms pass idles it.
		// seconds * 40 passes give about the given seconds.
		for (int i = 0; i < seconds * 40 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}

	private long count(List<?> list, Object item) {
		return list.stream().filter(item::equals).count();
	}

	/** Receives the ad and shows it; returns its activity once the image is displayed. */
	private FullScreenAdActivity show(Object arg) throws InterruptedException {
		controller.start();
		waitFor(5, () -> events.contains("receive"));
		controller.showFullScreenAd(arg);
		// Robolectric only records started intents, so the test builds the ad activity itself from
		// the recorded one.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullScreenAdActivity.class.getName(), intent.getComponent().getClassName());
		FullScreenAdActivity shown = Robolectric.buildActivity(FullScreenAdActivity.class, intent).setup().get();
		waitFor(5, () -> events.contains("display"));
		return shown;
	}

	/** The shown ad's image or the player's video (0), or the close button (1). */
	static View child(Activity shown, int i) {
		ViewGroup content = shown.findViewById(android.R.id.content);
		// This relies on the ad's content being one ViewGroup, with the media as child 0 and the
		// close button as child 1.
		return ((ViewGroup) content.getChildAt(0)).getChildAt(i);
	}

	@Test
	public void fetchDownloadsTheImageOnceAndEchoesFc() throws Exception {
		controller.start();
		waitFor(5, () -> events.contains("receive"));
		// The first request sends an empty fc.
		assertEquals("/ad?fc=&adspaceid=fs1", hits.get(0));
		String list = new String(Files.readAllBytes(activity.getFileStreamPath("ixrilixFSImgs.fc").toPath()));
		// The list file holds one "url|||path" line per image, and the cached copy lies under
		// /sdcard/ad/fsImg/.
		assertTrue(list.startsWith(server.url("/a.jpg") + "|||/sdcard/ad/fsImg/"));
		File cached = new File(list.substring(list.indexOf("|||") + 3).trim());
		assertArrayEquals(jpg, Files.readAllBytes(cached.toPath()));

		// Ending the ad starts the next fetch. The same image URL comes from the cache, so /a.jpg
		// is downloaded only once.
		controller.onFullScreenAdEnded();
		waitFor(5, () -> count(events, "receive") == 2);
		assertTrue(hits.contains("/ad?fc=7&adspaceid=fs1"));
		assertEquals(1, count(hits, "/a.jpg"));
	}

	@Test
	public void otherModelFailsAndRetriesAfter15Seconds() throws Exception {
		// A BMP model makes the fetch fail, with no receive event.
		reply = "<ad><model>BMP</model></ad>";
		controller.start();
		waitFor(5, () -> events.contains("failed"));
		long failedAt = System.currentTimeMillis();
		waitFor(20, () -> hits.size() == 2);
		// The retry waits about 15 seconds after the failure, not fewer than 14.
		assertTrue(System.currentTimeMillis() - failedAt > 14000);
		assertFalse(events.contains("receive"));
	}

	@Test
	public void showDisplaysTheImageAndReportsIt() throws Exception {
		// Before any ad is received, the finish event gets the argument at once and no activity
		// starts.
		controller.showFullScreenAd("none yet");
		assertEquals(List.of("none yet"), finished);
		assertNull(shadowOf(activity).getNextStartedActivity());

		FullScreenAdActivity shown = show("arg");
		assertEquals(6, ((BitmapDrawable) ((ImageView) child(shown, 0)).getDrawable()).getBitmap().getWidth());
		waitFor(5, () -> hits.containsAll(List.of("/r?ev=210,0,0,0", "/r?ev=2,0,0,0", "/t/imp1", "/t/imp2")));
		// Displaying alone does not finish; only a tap, close or timer end calls the finish event.
		assertEquals(List.of("none yet"), finished);
	}

	@Test
	public void tapOpensTheClickUrlAndReportsTheClick() throws Exception {
		FullScreenAdActivity shown = show("arg");
		child(shown, 0).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://landing.test/x", browser.getDataString());
		assertTrue(shown.isFinishing());
		assertEquals(List.of("arg"), finished);
		waitFor(5, () -> hits.containsAll(List.of("/r?ev=1,0,0,0", "/t/clk")));
	}

	@Test
	public void closeAndTimerEndReportFinishOnceAndFetchAgain() throws Exception {
		FullScreenAdActivity shown = show("first");
		// The close button and then Back both end the ad, but finished holds "first" only once.
		child(shown, 1).performClick();
		shown.onBackPressed();
		assertTrue(shown.isFinishing());
		assertEquals(List.of("first"), finished);
		waitFor(5, () -> hits.contains("/r?ev=211,0,0,0") && count(events, "receive") == 2);

		controller.showFullScreenAd("second");
		shown = Robolectric.buildActivity(FullScreenAdActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// the timer may end the ad once the shown ad's reports are done
		waitFor(5, () -> controller.mRunState == ERecvAdStatus.EReceiveAd);
		// Once the controller is back in EReceiveAd, 4 seconds on the looper's clock end the shown
		// ad by its timer; 212 is reported and a third fetch follows.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue(shown.isFinishing());
		assertEquals(List.of("first", "second"), finished);
		waitFor(5, () -> hits.contains("/r?ev=212,0,0,0") && count(events, "receive") == 3);
	}

	@Test
	public void imageListKeepsOnlyListedFreshFiles() throws Exception {
		File dir = new File("/sdcard/ad/fsImg");
		dir.mkdirs();
		// Cached names start with a yyyyMMddHHmmss time. fresh is stamped now, old is long timed
		// out and stray is not listed. Only a listed, fresh file may survive loading.
		File fresh = new File(dir, Utils.getNowTime("yyyyMMddHHmmss") + "fsImg.tmp");
		File old = new File(dir, "20000101000000fsImg.tmp");
		File stray = new File(dir, "stray.tmp");
		for (File f : new File[] { fresh, old, stray }) new FileOutputStream(f).close();
		try (FileOutputStream list = activity.openFileOutput("ixrilixFSImgs.fc", Context.MODE_PRIVATE)) {
			list.write(("http://h/new.jpg|||" + fresh + "\nhttp://h/old.jpg|||" + old + "\n").getBytes());
		}
		controller.loadLocalImgList();
		assertTrue(fresh.exists());
		assertFalse(old.exists());
		assertFalse(stray.exists());
		// The timed-out entry leaves the list as well, and each saved line ends with "\n".
		controller.saveLocalImgList();
		assertEquals("http://h/new.jpg|||" + fresh + "\n",
				new String(Files.readAllBytes(activity.getFileStreamPath("ixrilixFSImgs.fc").toPath())));
	}
}
