package com.l.adlib_android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdlibTest {
	/**
	 * %d is the ad's duration. The elements' order sets their view ids, 256 to 261, in the click
	 * test. Only tel and HTTP have a clickUrl.
	 */
	private static final String AD7 = "{\"id\":7,\"duration\":%d,\"source\":\"Cafe\",\"elements\":["
			+ "{\"type\":\"tel\",\"content\":\"5550100\",\"clickUrl\":\"/click?ad=7&key=\",\"text\":\"Call\"},"
			+ "{\"type\":\"SMS\",\"content\":\"5550101\",\"clickUrl\":\"\",\"text\":\"Text\"},"
			+ "{\"type\":\"video\",\"content\":\"host/v.mp4\",\"clickUrl\":\"\",\"text\":\"Watch\"},"
			+ "{\"type\":\"audio\",\"content\":\"host/a.mp3\",\"clickUrl\":\"\",\"text\":\"Listen\"},"
			+ "{\"type\":\"HTTP\",\"content\":\"host/menu\",\"clickUrl\":\"/click?ad=7&key=\",\"text\":\"Menu\"},"
			+ "{\"type\":\"web\",\"content\":\"host/site\",\"clickUrl\":\"\",\"text\":\"Site\"}]}";
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final MockWebServer server = new MockWebServer();
	private final List<String> events = new ArrayList<>();
	private volatile String ads;

	@Before
	public void setUp() throws Exception {
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				boolean list = request.getTarget().startsWith("/ads");
				// A null list is served as a 404. Click tracking and every other path get an empty
				// 200.
				return new MockResponse.Builder().code(list && ads == null ? 404 : 200).body(list && ads != null ? ads : "").build();
			}
		});
		server.start(0);
		AppKeys.adServer = server.url("/ads").toString();
	}

	@After
	public void tearDown() throws Exception {
		// AdThread stops on a static flag. Every live one is interrupted and joined, and the
		// statics are reset, so nothing reaches the next test.
		endRequestThread();
		AdView.bufferedAd = null;
		AdUtils.listener = null;
		AdQueue.position = 0;
		server.close();
	}

	private static void endRequestThread() throws InterruptedException {
		AdThread.running = false;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof AdThread) {
				thread.interrupt();
				thread.join();
			}
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 passes of 10 ms, about 5 seconds plus idle time.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}

	private AdView banner(int duration) {
		// Ad 7 is followed by ad 8, which has no elements and a duration of 1.
		ads = "[" + String.format(AD7, duration) + ",{\"id\":8,\"duration\":1,\"elements\":[]}]";
		// 42 is the app key: it appears as appkey=42 in the request and in computeKey(7, 42, ...).
		AdView view = new AdView(activity, 42, Color.RED, Color.BLUE, Color.WHITE, 0, true);
		view.setOnAdListenerEx(new AdListenerEx() {
			public void OnAcceptAd(int id) {
				events.add("accept " + id);
			}

			public void OnConnectFailed(String message) {
				events.add("failed");
			}
		});
		activity.setContentView(view);
		return view;
	}

	@Test
	public void bannerFlipsInEachFetchedAdAndANewBannerShowsTheBufferedOne() throws Exception {
		AdView view = banner(1);
		// With a duration of 1, a second ad flips in and is displayed. Both accepts name ad 7, and
		// ad 8 has none by then.
		waitFor(() -> view.getChildCount() == 2);
		assertEquals(1, view.getDisplayedChild());
		assertEquals("[accept 7, accept 7]", events.toString());
		String target = server.takeRequest(1, TimeUnit.SECONDS).getTarget();
		assertTrue(target, target.startsWith("/ads?appkey=42&ver=1.0&pkg=ad.libraries&"));
		int layout = activity.getResources().getIdentifier("adlib_banner", "layout", activity.getPackageName());
		// After inflation, the asserts expect the new AdView to show the buffered ad and the
		// AppKeys statics to hold the values below.
		assertEquals(1, ((AdView) activity.getLayoutInflater().inflate(layout, null)).getChildCount());
		assertEquals(1234, AppKeys.appKey);
		assertEquals(64, AppKeys.bgTransparent);
		assertFalse(AppKeys.autoFit);
		assertEquals(Color.parseColor("#FFEB3B"), AppKeys.textColor);
		assertEquals(Color.parseColor("#1B5E20"), AppKeys.endBgColor);
	}

	@Test
	public void failedRequestCallsOnConnectFailedAndTheBannerHiddenAndShownAgainRequestsAnew() throws Exception {
		AdView view = banner(1);
		// A 404 calls OnConnectFailed and empties the banner.
		ads = null;
		waitFor(() -> events.contains("failed"));
		assertEquals(0, view.getChildCount());
		// Hiding the window and showing it again starts a new request.
		view.dispatchWindowVisibilityChanged(View.GONE);
		Thread.sleep(1000);
		ads = "[" + String.format(AD7, 1) + "]";
		view.dispatchWindowVisibilityChanged(View.VISIBLE);
		waitFor(() -> events.contains("accept 7"));
	}

	@Test
	public void goneStopsRequestsAndVisibleResumesThemWhenTheAdsTimeIsUp() throws Exception {
		// A 30 second ad: GONE stops AdThread at once. After VISIBLE, no request is made at 25
		// seconds; one comes only when 30 are up.
		AdView view = banner(30);
		waitFor(() -> view.getChildCount() == 1);
		view.dispatchWindowVisibilityChanged(View.GONE);
		assertFalse(AdThread.running);
		Thread.sleep(1000);
		view.dispatchWindowVisibilityChanged(View.VISIBLE);
		ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
		Thread.sleep(100);
		assertEquals(1, server.getRequestCount());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		waitFor(() -> server.getRequestCount() == 2);
	}

	@Test
	public void clickStartsTheIntentOfEachTypeTracksItAndPassesTheAdOver() throws Exception {
		AdView view = banner(30);
		waitFor(() -> view.getChildCount() == 1);
		View ad = view.getChildAt(0);
		List<String> started = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			// Element i has view id 256 + i.
			ad.findViewById(256 + i).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			started.add(intent.getAction() + " " + intent.getData() + " " + intent.getType());
			// The HTTP element opens AdBrowseActivity, with feeuri set to its clickUrl plus
			// computeKey(ad id, app key, package).
			if (i == 4) {
				assertEquals(AdBrowseActivity.class.getName(), intent.getComponent().getClassName());
				assertEquals("host/menu", intent.getStringExtra("url"));
				assertEquals("/click?ad=7&key=" + AdUtils.computeKey(7, 42, "ad.libraries"), intent.getStringExtra("feeuri"));
			}
		}
		assertEquals("[android.intent.action.VIEW tel:5550100 null, android.intent.action.SENDTO smsto:5550101 null,"
				+ " android.intent.action.VIEW http://host/v.mp4 video/*, android.intent.action.VIEW http://host/a.mp3 audio/mp3,"
				+ " null null null, android.intent.action.VIEW http://host/site null]", started.toString());
		// After the clicks the queue position is 1, the ad is buffered and its container is marked
		// used.
		assertEquals(1, AdQueue.position);
		assertTrue(AdView.bufferedAd != null && ((AdContainer) ad).isUsed());
		// With CALL_PHONE granted, the tel element dials with ACTION_CALL instead of opening a
		// view.
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
		ad.findViewById(256).performClick();
		assertEquals("android.intent.action.CALL", shadowOf(activity).getNextStartedActivity().getAction());
		// With this set, a start that no activity resolves starts nothing; the video click still
		// returns normally.
		shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true); // no app plays the video
		ad.findViewById(258).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// After the ad list, exactly two click tracks arrive and no third, though the tel element
		// was clicked twice.
		server.takeRequest(1, TimeUnit.SECONDS);
		for (int i = 0; i < 2; i++) {
			assertEquals("/click?ad=7&key=" + AdUtils.computeKey(7, 42, "ad.libraries"), server.takeRequest(1, TimeUnit.SECONDS).getTarget());
		}
		assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
	}

	@Test
	public void browserLoadsTracksOnceAndNavigates() throws Exception {
		Intent intent = new Intent(activity, AdBrowseActivity.class).putExtra("url", "localhost/one")
				.putExtra("feeuri", server.url("/click?key=k").toString());
		AdBrowseActivity browser = Robolectric.buildActivity(AdBrowseActivity.class, intent).setup().get();
		WebView web = browser.webView;
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://localhost/one", shadow.getLastLoadedUrl());
		// Robolectric's WebView loads no page: the test keeps its history and calls its clients.
		shadow.pushEntryToHistory("http://localhost/one");
		shadow.getWebViewClient().onPageFinished(web, "http://localhost/one");
		shadow.getWebChromeClient().onProgressChanged(web, 60);
		assertEquals(60, browser.progressBar.getProgress());
		assertEquals("http://localhost/one", browser.urlEditText.getText().toString());
		// The feeuri is requested on the first page finish, and not again on later pages.
		assertEquals("/click?key=k", server.takeRequest(1, TimeUnit.SECONDS).getTarget());
		// With one history entry, Back stays disabled.
		assertFalse(browser.backButton.isEnabled());

		browser.urlEditText.setText("localhost/two");
		browser.findViewById(2131296276).performClick();
		assertEquals("http://localhost/two", shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory("http://localhost/two");
		shadow.getWebViewClient().onPageFinished(web, "http://localhost/two");
		assertTrue(browser.backButton.isEnabled());
		assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
		browser.backButton.performClick();
		shadow.getWebViewClient().onPageFinished(web, "http://localhost/one");
		assertEquals(1, shadow.getGoBackInvocations());
		assertTrue(browser.forwardButton.isEnabled());
		browser.forwardButton.performClick();
		assertEquals(1, shadow.getGoForwardInvocations());
		browser.findViewById(2131296274).performClick();
		assertEquals(1, shadow.getReloadInvocations());

		browser.urlEditText.setText("localhost/three");
		// The Enter key's down and up load the typed address.
		browser.urlEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		browser.urlEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("http://localhost/three", shadow.getLastLoadedUrl());
		// While there is history, the back key goes back in the WebView and keeps the activity
		// open.
		assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(2, shadow.getGoBackInvocations());
		assertFalse(browser.isFinishing());

		// A download is handed on as a VIEW intent for its URL.
		shadow.getDownloadListener().onDownloadStart("http://localhost/app.apk", "", "", "", 0);
		Intent download = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://localhost/app.apk", download.getAction() + " " + download.getData());
		browser.findViewById(2131296275).performClick();
		assertTrue(browser.isFinishing());
	}
}
