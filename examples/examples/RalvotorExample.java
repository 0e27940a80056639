package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvotor.ad.view.AdTemplate;
import cn.ralvotor.ad.view.AdViewFactory;
import cn.ralvotor.ad.view.DividedAdPanel;
import cn.ralvotor.ad.view.SlidingAdPanel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host app's part for cn.ralvotor.ad.view, run under Robolectric against the stand-in ad server
 * (-Dad.server, default http://localhost:8080); see README.
 */
@RunWith(RobolectricTestRunner.class)
public class RalvotorExample {
	private final String server = System.getProperty("ad.server", "http://localhost:8080");
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	/**
	 * join waits for configure to finish, and its writes are visible to createView, which runs on
	 * this thread.
	 */
	private View ad(int type, String key, String value) throws Exception {
		AdTemplate template = AdViewFactory.createView(type);
		Map<String, String> args = new HashMap<>();
		args.put(key, value);
		Thread worker = new Thread(() -> template.configure(activity, args)); // hosts configure off the UI thread
		worker.start();
		worker.join();
		return template.createView(activity);
	}

	@Test
	public void run() throws Exception {
		// The text ad is a ViewGroup whose first child is the title.
		TextView title = (TextView) ((ViewGroup) ad(AdViewFactory.TEXT, "c", "Fresh coffee, two for one today only")).getChildAt(0);
		System.out.println("1. text ad: \"" + title.getText() + "\" size " + title.getTextSize());
		// Null when the image cannot be downloaded.
		ImageView image = (ImageView) ad(AdViewFactory.IMAGE, "s", server + "/ralvotor/banner.png");
		System.out.println("2. image ad: " + (image == null ? "null (download failed)" : "ImageView of "
				+ image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight()));
		// Same URL again, so this request can be served from the cache.
		System.out.println("   again, from the cache: " + ad(AdViewFactory.IMAGE, "s", server + "/ralvotor/banner.png"));
		// Prints whatever createView returns for this type, null included.
		System.out.println("3. other type: " + ad(5, "c", "x"));

		RelativeLayout parent = new RelativeLayout(activity);
		RelativeLayout bar = new RelativeLayout(activity);
		// The bar is 50 px high and the panel's first child.
		parent.addView(bar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 50));
		activity.setContentView(parent);
		new SlidingAdPanel(activity, server + "/ralvotor/panel.html", bar).show();
		// The panel is added as the second child: its child 0 is the flag, child 1 the page.
		ViewGroup container = (ViewGroup) parent.getChildAt(1);
		WebView page = (WebView) container.getChildAt(1);
		// Robolectric's WebView loads no page: the example reports its progress and a click on the .apk link.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		// The return value is ignored; only the started activity is checked.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server + "/ralvotor/app.apk");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		System.out.println("4. sliding panel shown: bar " + (bar.getVisibility() == View.GONE ? "hidden" : "visible")
				+ ", page " + (page.getVisibility() == View.VISIBLE ? "visible" : "hidden") + "; .apk link: "
				+ intent.getAction() + " " + intent.getDataString());
		// Advances 2 s so the slide animations finish before the click.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		container.getChildAt(0).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		System.out.println("   flag clicked: bar " + (bar.getVisibility() == View.VISIBLE ? "visible" : "hidden")
				+ ", panel " + (container.getParent() == null ? "removed" : "still shown"));

		RelativeLayout top = new RelativeLayout(activity);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		LinearLayout slot = new LinearLayout(activity);
		ImageView flag = new ImageView(activity);
		// Order matters: the slot comes first and the flag third, since the panel is given only
		// the top layout.
		content.addView(slot);
		content.addView(new TextView(activity));
		content.addView(flag);
		top.addView(content);
		activity.setContentView(top);
		DividedAdPanel divided = new DividedAdPanel(activity, server + "/ralvotor/panel.html", top);
		divided.show();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		System.out.println("5. divided panel, first show: " + slot.getChildCount() + " container in the bar, flag "
				+ (flag.getDrawable() == null ? "empty" : "shown"));
		// A second show: the count shows whether another container was added.
		divided.show();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		System.out.println("   second show: " + slot.getChildCount() + " container in the bar");
	}
}
