package cn.ralvotor.ad.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.HashMap;
import java.util.Map;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import okio.Buffer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final MockWebServer server = new MockWebServer();

	@After
	public void tearDown() {
		server.close();
	}

	private static Map<String, String> args(String... kv) {
		Map<String, String> map = new HashMap<>();
		// Reads the arguments as key, value pairs. An odd count throws an index-out-of-bounds
		// error.
		for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
		return map;
	}

	@Test
	public void textAdIsCutStyledAndColoured() {
		AdTemplate template = AdViewFactory.createView(AdViewFactory.TEXT);
		template.configure(activity, args("c", "  A text that is longer than twenty  ", "fs", "0", "fa", "bi"));
		TextView title = (TextView) ((RelativeLayout) template.createView(activity)).getChildAt(0);
		// Leading and trailing spaces are removed first, then the text is cut to twenty
		// characters.
		assertEquals("A text that is longe", title.getText().toString());
		// fs 0 gives a text size of 14, fa "bi" gives bold italic, and no colour argument gives
		// white.
		assertEquals(14f, title.getTextSize(), 0.01f);
		assertEquals(Typeface.BOLD_ITALIC, title.getTypeface().getStyle());
		assertEquals(Color.WHITE, title.getCurrentTextColor());
	}

	@Test
	public void imageAdIsDownloadedOnceThenReadFromTheCache() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		server.start(0);
		// Only one reply is queued, so a second download would get no image. The request count
		// below shows the cache served the second template.
		server.enqueue(new MockResponse.Builder().body(new Buffer().write(png.toByteArray())).build());
		String url = server.url("/img/banner.png").toString();
		AdViewFactory.createView(AdViewFactory.IMAGE).configure(activity, args("s", url));
		AdTemplate second = AdViewFactory.createView(AdViewFactory.IMAGE);
		second.configure(activity, args("s", url));
		// The download happens in configure, not when the view is created.
		assertEquals(1, server.getRequestCount());
		ImageView view = (ImageView) second.createView(activity);
		// A width of 8 identifies the image as the 8x4 PNG served above.
		assertEquals(8, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void failedImageDownloadGivesNoViewAndAWarning() throws Exception {
		server.start(0);
		// For a 404, HttpURLConnection's input stream throws FileNotFoundException, and the
		// warning must name it.
		server.enqueue(new MockResponse.Builder().code(404).build());
		AdTemplate template = AdViewFactory.createView(AdViewFactory.IMAGE);
		template.configure(activity, args("s", server.url("/img/missing.png").toString()));
		assertNull(template.createView(activity));
		assertTrue(ShadowLog.getLogsForTag("AdView").stream().anyMatch(l -> l.msg.contains("FileNotFoundException")));
	}

	@Test
	public void otherTypesGiveTheBlankTemplate() {
		// A type with no template, such as 7, falls back to the blank template, which builds no
		// view.
		AdTemplate template = AdViewFactory.createView(7);
		assertTrue(template instanceof BlankAdView);
		assertNull(template.createView(activity));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void slidingPanelCoversTheTargetUntilTheFlagIsClicked() {
		RelativeLayout parent = new RelativeLayout(activity);
		RelativeLayout target = new RelativeLayout(activity);
		parent.addView(target, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 50));
		activity.setContentView(parent);
		new SlidingAdPanel(activity, "http://localhost/ad.html", target).show();
		RelativeLayout container = SlidingAdPanel.container;
		assertSame(parent, container.getParent());
		assertEquals(640, container.getLayoutParams().height);
		// The panel hides the target while it is shown.
		assertEquals(View.GONE, target.getVisibility());
		assertTrue(container.getChildAt(1) instanceof WebView);

		WebView web = (WebView) container.getChildAt(1);
		// A link the page follows is opened outside the panel, as an ACTION_VIEW intent for the
		// same url.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/app.apk");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/app.apk", intent.getDataString());

		// Two seconds of main-looper time let pending posts and animations run.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// 10001 is the flag's id. Clicking it brings the target back and removes the panel.
		container.findViewById(10001).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, target.getVisibility());
		assertNull(container.getParent());
	}

	@Test
	public void dividedPanelOpensOnTheFirstShowAndClosesOnTheSecond() {
		RelativeLayout target = new RelativeLayout(activity);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		LinearLayout slot = new LinearLayout(activity);
		ImageView flag = new ImageView(activity);
		content.addView(slot);
		content.addView(new TextView(activity));
		content.addView(flag);
		target.addView(content);
		activity.setContentView(target);
		DividedAdPanel panel = new DividedAdPanel(activity, "http://localhost/ad.html", target);
		panel.show();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// The panel goes into the first child of the target's content.
		assertSame(slot, DividedAdPanel.container.getParent());
		// Opening also sets the flag's image.
		assertNotNull(flag.getDrawable());
		// firstRun flips on every show: false after opening and true again after closing.
		assertFalse(DividedAdPanel.firstRun);

		panel.show();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(0, slot.getChildCount());
		assertTrue(DividedAdPanel.firstRun);
	}
}
