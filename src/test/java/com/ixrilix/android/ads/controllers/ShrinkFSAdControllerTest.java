package com.ixrilix.android.ads.controllers;

import static java.util.Collections.frequency;
import static com.ixrilix.android.ads.controllers.FullScreenAdControllerTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.views.ShrinkFSAdView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

/**
 * Each test gets a fresh server and controller. This controller is built directly, with no static
 * instance to reset.
 */
@RunWith(RobolectricTestRunner.class)
public class ShrinkFSAdControllerTest {
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final MockWebServer server = new MockWebServer();
	private final List<String> hits = new CopyOnWriteArrayList<>();
	private final List<String> events = new CopyOnWriteArrayList<>();
	private final ShrinkFSAdView view = new ShrinkFSAdView(activity);
	private byte[] png;
	/**
	 * The ad reply names this path as the shrink image; a test switches it to "/bad.png".
	 */
	private String image = "/s.png";
	private ShrinkFSAdController controller;
	private AdViewController banner;

	@Before
	public void setUp() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 5x4 PNG, so the view's width of 5 shows the downloaded image was decoded.
		Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		png = out.toByteArray();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				hits.add(request.getTarget());
				// Every other path returns the text "no image", which does not decode, so
				// "/bad.png" fails.
				MockResponse.Builder response = new MockResponse.Builder().body("no image");
				// The reply gives bare paths, yet they reach this server, as the expected "/b.png"
				// hit shows. Tracking URLs are split by spaces, and reftime 1 lets a refresh come
				// within a 5 second wait.
				if (request.getTarget().startsWith("/ad?")) response.body("<ad><imgaddr>/b.png</imgaddr>"
						+ "<reportbaseurl>/r?ev=</reportbaseurl><reftime>1</reftime><shrinkfsimgaddr>" + image
						+ "</shrinkfsimgaddr><shrinkfsclkurl>http://landing.test/s</shrinkfsclkurl>"
						+ "<shrinkfsthdimptrack>/t/imp1 /t/imp2</shrinkfsthdimptrack>"
						+ "<shrinkfsthdclktrack>/t/clk1 /t/clk2</shrinkfsthdclktrack></ad>");
				if (request.getTarget().equals("/s.png")) response.body(new Buffer().write(png));
				return response.build();
			}
		});
		server.start(0);
		AdManager.setAdserverUrl(server.url("/ad").toString());
		AdManager.setShrinkFSAdspaceId("sh1");
		controller = new ShrinkFSAdController(activity);
		banner = new AdViewController(activity);
		// The stop test expects this banner controller to stop about 15 seconds after the shrink
		// controller does.
		controller.setAdViewController(banner);
		controller.setShrinkFSAdView(view);
		// each callback is recorded by name, when it is given the view
		controller.setAdListener((AdListener) Proxy.newProxyInstance(AdListener.class.getClassLoader(),
				new Class<?>[] { AdListener.class }, (proxy, method, args) -> events.add(args[0] == view ? method.getName() : "")));
	}

	@After
	public void tearDown() throws Exception {
		controller.stop();
		banner.stop();
		server.close();
	}

	@Test
	public void fetchShowsTheImageReportsItAndRefreshes() throws Exception {
		controller.start();
		waitFor(5, () -> events.contains("onReceiveShrinkFSAd"));
		assertEquals("/ad?fc=&adspaceid=sh1", hits.get(0));
		assertEquals(5, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		// Both the full-screen image /b.png and the shrink image are fetched, and the display is
		// reported with both impression tracks.
		waitFor(5, () -> hits.containsAll(List.of("/b.png", "/r?ev=203,0,0,0", "/t/imp1", "/t/imp2")));
		waitFor(5, () -> frequency(events, "onReceiveShrinkFSAd") == 2);
		// The refresh reuses the shrink image instead of downloading it again.
		assertEquals(1, frequency(hits, "/s.png"));
	}

	@Test
	public void imageThatDoesNotDecodeFailsAndRetries() throws Exception {
		image = "/bad.png";
		controller.start();
		waitFor(5, () -> frequency(events, "onFailedToReceiveShrinkFSAd") == 2);
		// Each failure follows its own ad request, so two failures mean exactly two requests.
		assertEquals(2, hits.stream().filter(h -> h.startsWith("/ad?")).count());
		assertFalse(events.contains("onReceiveShrinkFSAd"));
	}

	@Test
	public void tapOpensTheClickUrlAndReportsTheClick() throws Exception {
		controller.start();
		waitFor(5, () -> events.contains("onReceiveShrinkFSAd"));
		view.performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://landing.test/s", browser.getDataString());
		waitFor(5, () -> hits.containsAll(List.of("/r?ev=204,0,0,0", "/t/clk1", "/t/clk2")));
	}

	@Test
	public void stopEndsBothLoopsAndTheBanner15SecondsLater() throws Exception {
		controller.start();
		waitFor(5, () -> events.contains("onReceiveShrinkFSAd"));
		controller.stop();
		long stoppedAt = System.currentTimeMillis();
		int sent = hits.size();
		// After stop a tap sends no click report, and the banner keeps running until about 15
		// seconds later.
		view.performClick();
		assertFalse(banner.mStop);
		waitFor(17, () -> banner.mStop);
		assertTrue(System.currentTimeMillis() - stoppedAt > 14000);
		assertFalse(hits.contains("/r?ev=204,0,0,0"));
		// No ad request goes out after stop.
		assertTrue(hits.subList(sent, hits.size()).stream().noneMatch(h -> h.startsWith("/ad?")));
	}
}
