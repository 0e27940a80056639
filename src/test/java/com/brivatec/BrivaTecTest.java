package com.brivatec;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BrivaTecTest {
	// The opaque request keys, as AdRequestBuilder sends them.
	private static final String ONLINE = "/84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTsAlr8d8U7mM=";
	private static final String AD = "/84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTrDrSGf-LNX8=";
	private static final String BANNER_SHOW = "/84bVlfSBjT9lcfYS_gsHucCI0i2VIZQT_tuBtBw0dU7UW3rCFqLK0g==";
	private static final String AD_SHOW = "/84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTnvQwvzqbC3oI5XZTOepCew==";
	private static final String FINISHED = "/84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTrgLfKsKBJDb-ECj5LVLgYw==";
	private static final String LONG_LAT = "/84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTtAgNfSJrXwOfNsEYmx4x_w==";
	private static final String LOCATION = "/84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTtAgNfSJrXwMjlUd0zZ7BTAjldlM56kJ7";

	/**
	 * The window gets focus, so the activity acts as one in the foreground.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
	private final MockWebServer server = new MockWebServer();
	/**
	 * Thread-safe collections, because the server's dispatcher and the manager's threads write
	 * them while the test thread reads them.
	 */
	private final Map<String, String> replies = new ConcurrentHashMap<>();
	private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
	private final List<String> events = Collections.synchronizedList(new ArrayList<>());
	/**
	 * The mock server's base url. It is given to the manager as its server and returned in replies
	 * as HN.
	 */
	private String hn;

	@Before
	public void setUp() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				requests.add(request);
				String path = request.getUrl().encodedPath();
				// Every .png path gets the same 4x4 image.
				if (path.endsWith(".png")) return new MockResponse.Builder().body(new Buffer().write(png.toByteArray())).build();
				// Any path without a registered reply gets this STEP 3 reply with CF 1.
				return new MockResponse.Builder().body(replies.getOrDefault(path, "{\"STEP\":\"3\",\"CF\":\"1\",\"MSG\":\"\"}")).build();
			}
		});
		server.start(0);
		hn = server.url("/").toString();
		replies.put(ONLINE, "{\"STEP\":\"1\",\"CF\":\"1\",\"MSG\":\"\",\"FV\":\"1\",\"HN\":\"" + hn
				+ "\",\"RL\":\"a.png,b.png,c.png,d.png\",\"NU\":\"0\"}");
		// Two ads, 7 and 8, so the banner test can see one follow the other.
		replies.put(AD, adList("1", ad("7", "0"), ad("8", "3")));
		AdManager2.server = hn;
		AdManager2.currentCity = "app-1";
		AdManager2.debugMode = true;
		// Set on the shared singleton, so each test sets it again.
		AdManager2.getInstance().bannerInterval = 4000;
		// Cleared so a test can check that going online sets it.
		AdManager2.closeIcon = null;
		AdManager2.getInstance().clearAds(); // an ad list the last test's threads queued after its end
	}

	@After
	public void tearDown() {
		// The instance is null when a server code destroyed the manager during the test.
		if (AdManager3.getInstance() != null) AdManager3.getInstance().destroy();
		server.close();
	}

	private static String ad(String id, String action) {
		// action goes in AA and id in ID. BU is the banner page and AU.ADDR the landing page, both
		// relative to HN.
		return "{\"AA\":\"" + action + "\",\"ID\":\"" + id + "\",\"BT\":\"0\",\"BU\":\"b/" + id
				+ ".html\",\"AU\":{\"ADDR\":\"l/" + id + ".html\",\"SUB\":\"\",\"BODY\":\"\"}}";
	}

	private String adList(String code, String... ads) {
		return "{\"STEP\":\"2\",\"CF\":\"" + code + "\",\"MSG\":\"\",\"HN\":\"" + hn + "\",\"IDL\":[" + String.join(",", ads) + "]}";
	}

	private BrivaTec newView() {
		BrivaTec view = new BrivaTec(activity);
		view.setAdListener(new BrivaTecListener() {
			public void onAdBannerReceive() { events.add("receive"); }
			public void onAdBannerReceiveFailed() { events.add("failed"); }
			public void onAdBannerClicked() { events.add("clicked"); }
			public void onMultiAdDismiss() { events.add("dismiss"); }
		});
		return view;
	}

	private List<String> bodies(String path) {
		List<String> rc = new ArrayList<>();
		// Only requests to exactly that path. Their bodies are the JSON the manager posted.
		for (RecordedRequest r : requests) if (r.getUrl().encodedPath().equals(path)) rc.add(r.getBody().utf8());
		return rc;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Idles the looper before each check, so posted work can make the condition true.
		for (int i = 0; i < 1000; i++) {
			shadowOf(getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** The web view the manager loaded last (Robolectric's WebView loads no page). */
	private static WebView loaded(BrivaTec view) {
		try {
			// Read by reflection, because currentWebView is private to AdManager3.
			Field field = AdManager3.class.getDeclaredField("currentWebView");
			field.setAccessible(true);
			return (WebView) field.get(view.manager);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void goesOnlineFetchesTheAdListAndTellsTheListener() throws Exception {
		newView();
		waitFor(() -> events.contains("receive"));
		// The online request carries currentCity as AI.
		assertEquals("app-1", new org.json.JSONObject(bodies(ONLINE).get(0)).getString("AI"));
		assertFalse(bodies(AD).isEmpty());
		// The close icon is one of the images fetched from the online reply, 4 pixels wide like
		// the served PNG.
		assertEquals(4, AdManager2.closeIcon.getWidth());
	}

	@Test
	public void anEmptyAdListFails() throws Exception {
		// Code 1, but the list holds no ads.
		replies.put(AD, adList("1"));
		newView();
		waitFor(() -> events.contains("failed"));
	}

	@Test
	public void withoutAppIdNothingIsSent() throws Exception {
		// Without an app id, the manager only logs and sends nothing.
		AdManager2.currentCity = null;
		newView();
		waitFor(() -> ShadowLog.getLogsForTag("BrivaTec").stream().anyMatch(l -> l.msg.contains("APPID")));
		assertEquals(0, server.getRequestCount());
	}

	@Test
	public void finishedBannerPageIsShownReportedAndFollowedByTheNext() throws Exception {
		BrivaTec view = newView();
		waitFor(() -> loaded(view) != null && (hn + "b/7.html").equals(shadowOf(loaded(view)).getLastLoadedUrl()));
		WebView first = loaded(view);
		// Called by hand, because no page really finishes loading here.
		shadowOf(first).getWebViewClient().onPageFinished(first, hn + "b/7.html");
		shadowOf(getMainLooper()).idle();
		// The finished page becomes child 1 of the banner's three children.
		assertSame(first, view.banner.getChildAt(1));
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals(3, view.banner.getChildCount());
		// Each shown banner is reported once, with its id as JSON.
		waitFor(() -> bodies(BANNER_SHOW).contains("{\"ID\":\"7\"}"));

		// two seconds later the next ad loads into the other web view, shown after bannerInterval
		waitFor(() -> loaded(view) != first && (hn + "b/8.html").equals(shadowOf(loaded(view)).getLastLoadedUrl()));
		WebView next = loaded(view);
		shadowOf(next).getWebViewClient().onPageFinished(next, hn + "b/8.html");
		waitFor(() -> bodies(BANNER_SHOW).contains("{\"ID\":\"8\"}"));
		assertSame(next, view.banner.getChildAt(2));
		assertEquals(View.INVISIBLE, first.getVisibility());
	}

	private Intent click(BrivaTec view, String action, String au) {
		// ID equals the action, so each AD_SHOW report names the action that sent it.
		HashMap<String, String> ad = new HashMap<>(Map.of("HN", hn, "AA", action, "ID", action, "BT", "0", "BU", "b.html", "AU", au));
		view.banner.setContent(new WebView(activity), ad);
		// The last child is the one that takes taps.
		view.banner.getChildAt(view.banner.getChildCount() - 1).performClick();
		shadowOf(getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String au(String addr) {
		return "{\"ADDR\":\"" + addr + "\",\"SUB\":\"Hello\",\"BODY\":\"Hi\"}";
	}

	@Test
	public void bannerTapDispatchesTheAdsActionAndReportsIt() throws Exception {
		AdManager2.currentCity = null; // offline: only the banner's own reports reach the server
		BrivaTec view = newView();
		Intent multiAd = click(view, "0", au("l/7.html"));
		assertEquals(MultiAD.class.getName(), multiAd.getComponent().getClassName());
		assertEquals(hn + "l/7.html", multiAd.getStringExtra("adURL"));
		assertEquals("0", multiAd.getStringExtra("adID"));
		// Without a ready SIM, call and SMS ads start nothing.
		AdManager2.simReady = false;
		assertNull(click(view, "1", au("555")));
		assertNull(click(view, "2", au("555")));
		AdManager2.simReady = true;
		assertEquals("tel:555", click(view, "1", au("555")).getDataString());
		Intent sms = click(view, "2", au("555"));
		assertEquals("smsto:555", sms.getDataString());
		assertEquals("Hi", sms.getStringExtra("sms_body"));
		assertEquals("mailto:a@b.c?subject=Hello&body=Hi", click(view, "3", au("a@b.c")).getDataString());
		assertEquals("http://x/4", click(view, "4", au("http://x/4")).getDataString());
		assertEquals("http://x/5", click(view, "5", au("http://x/5")).getDataString());
		// An AU without BODY starts nothing for action 4.
		assertNull(click(view, "4", "{\"ADDR\":\"http://x/4\",\"SUB\":\"\"}"));
		// Nine taps give nine clicked events, including the taps that started nothing.
		assertEquals(Collections.nCopies(9, "clicked"), events);
		waitFor(() -> bodies(AD_SHOW).size() == 5);
		// One report for each of actions 1 to 5, in tap order. Taps that started nothing did not
		// report, and action 0 did not report on tap.
		assertEquals(List.of("{\"ID\":\"1\"}", "{\"ID\":\"2\"}", "{\"ID\":\"3\"}", "{\"ID\":\"4\"}", "{\"ID\":\"5\"}"), bodies(AD_SHOW));
		view.manager.destroy(); // as a server code does: the banner stays, and a tap still works
		assertEquals("http://x/4", click(view, "4", au("http://x/4")).getDataString());
	}

	@Test
	public void multiAdLoadsReportsClosesAndRestartsTheManager() throws Exception {
		AdManager2.currentCity = null;
		BrivaTec view = newView();
		Intent intent = new Intent(activity, MultiAD.class).putExtra("adURL", hn + "l/7.html").putExtra("adID", "7");
		ActivityController<MultiAD> controller = Robolectric.buildActivity(MultiAD.class, intent).setup();
		MultiAD ad = controller.get();
		WebView web = MultiAD.getWebView(ad);
		assertEquals(hn + "l/7.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, ((View) web.getParent()).getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		// At progress 100, the progress bar is gone.
		assertNull(MultiAD.getProgressBar(ad));
		// MultiAD reports its ad once its page has loaded.
		waitFor(() -> bodies(AD_SHOW).equals(List.of("{\"ID\":\"7\"}")));
		ad.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(ad.isFinishing());
		controller.pause().stop().destroy();
		// Closing reports the ad as finished and tells the listener of the dismissal.
		waitFor(() -> bodies(FINISHED).equals(List.of("{\"ID\":\"7\"}")) && events.contains("dismiss"));

		// closed before its page loaded: no reports
		controller = Robolectric.buildActivity(MultiAD.class, intent).setup();
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		view.manager.reportBannerShow("last"); // reports run in order: once this one is in, none else is coming
		waitFor(() -> !bodies(BANNER_SHOW).isEmpty());
		// Still one of each, because the second MultiAD closed before its page loaded.
		assertEquals(1, bodies(AD_SHOW).size());
		assertEquals(1, bodies(FINISHED).size());
	}

	@Test
	public void serverCodeTwoGoesOnlineAgainAndOtherCodesDestroy() throws Exception {
		replies.put(AD, adList("2"));
		// Threads alive before the view is built, so only the manager's new timers are checked.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		newView();
		// Code 2 in the ad list makes the manager go online again.
		waitFor(() -> bodies(ONLINE).size() >= 2);
		replies.put(AD, adList("3"));
		// Code 3 destroys the manager and clears the instance.
		waitFor(() -> AdManager3.getInstance() == null);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
				thread.join(1000);
				assertFalse(thread.isAlive()); // no timer outlives the manager
			}
		}
		// RL lists four images, and there are four png requests in all, although the manager went
		// online at least twice.
		assertEquals(4, requests.stream().filter(r -> r.getUrl().encodedPath().endsWith(".png")).count());
	}

	@Test
	public void tenMinuteTaskReportsTheLocationAndTheAdRequestCarriesIt() throws Exception {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(116.5);
		location.setLatitude(39.75);
		shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
		// Short intervals keep the reports within waitFor's ten seconds.
		AdManager2.getInstance().bannerInterval = 200;
		AdManager2.getInstance().retryDelay = 10;
		String online = replies.remove(ONLINE); // no online reply until the geocoder below is set up
		BrivaTec view = newView();
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("Province");
		address.setLocality("City");
		address.setSubLocality("Area");
		// The geocoder is set to return this single address.
		shadowOf(AdManager3.getLocationHelper(view.manager).geocoder).setFromLocation(List.of(address));
		replies.put(ONLINE, online);
		// The ad request carries the longitude, the latitude and the geocoded province, city and
		// area.
		waitFor(() -> bodies(AD).contains("{\"LO\":\"116.5\",\"LA\":\"39.75\",\"P\":\"Province\",\"C\":\"City\",\"A\":\"Area\"}"));
		// Each location report is sent exactly once.
		assertEquals(List.of("{\"LO\":\"116.5\",\"LA\":\"39.75\"}"), bodies(LONG_LAT));
		assertEquals(List.of("{\"P\":\"Province\",\"C\":\"City\",\"A\":\"Area\"}"), bodies(LOCATION));
	}
}
