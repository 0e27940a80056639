/*
 * A banner view of 320x54 dp that puts itself in place of whatever the given BrivaTec view held,
 * with two stacked image views as placeholders. setContent stores the ad's key-value map and
 * passes a WebView to refreshView. refreshView slots the WebView in just under the top image, runs
 * a page transition and reports the banner shown. A tap on the top image goes through
 * ContainerClickListener to handleClick, which notifies the handlers, parses the "AU" JSON and
 * dispatches on the "AA" action code. adData is the shared state: a click with no adData does
 * nothing, and it is cleared after a dispatched click or when a null WebView is shown.
 */
package com.brivatec;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import org.json.JSONObject;

class AdBanner extends RelativeLayout
{
  private Activity activity;

  private BrivaTec ad;

  private AdManager2 adManager;
  private PageAnimator animator;

  private ImageView clickIcon;
  private ImageView bgIcon;
  /**
   * Placeholder sizes only; initViews always replaces both with density-scaled values.
   */
  private int width = 480;
  private int height = 80;

  private RelativeLayout.LayoutParams p;
  private HashMap<String, String> adData = null;

  protected AdBanner(Activity activity, BrivaTec ad)
  {
    super(activity);
    this.activity = activity;
    this.ad = ad;
    this.adManager = AdManager2.getInstance();
    this.animator = new PageAnimator(activity);
    initViews();
  }

  /**
   * Sends message what=3 (the click callback in AdHandler) and an empty message to the manager's
   * webViewHandler before any parsing, so both go out even if the action data turns out to be
   * unusable.
   */
  private void handleClick()
  {
    if (this.adData == null)
      return;

    Message msg = new Message();
    msg.what = 3;
    this.ad.handler.sendMessage(msg);

    Message m2 = new Message();
    m2.obj = null;
    this.ad.manager.webViewHandler.sendMessage(m2);

    String actionType = this.adData.get("AA");
    if (actionType != null)
    {
      String actionData = this.adData.get("AU");
      if (actionData != null)
      {
        String urlData;
        String subjectData;
        String bodyData;
        try
        {
          // getString throws when ADDR, SUB or BODY is absent, so all three keys must be present
          // even for actions that ignore some of them; otherwise the method returns with adData
          // left set.
          JSONObject jsonObject = new JSONObject(actionData);
          urlData = jsonObject.getString("ADDR");
          subjectData = jsonObject.getString("SUB");
          bodyData = jsonObject.getString("BODY");
        }
        catch (Exception e)
        {
          return;
        }

        dispatchAction(actionType, urlData, subjectData, bodyData);
        // Clearing adData makes later clicks on the same banner no-ops until setContent supplies
        // new data; dispatchAction must run first because it reads adData.
        this.adData = null;
      }
    }
  }

  // Static entry point for the click listener in another class
  static void handleClick(AdBanner banner)
  {
    banner.handleClick();
  }

  /**
   * A null WebView means no ad: the images are blanked only when backgroundAutoHidden is set, and
   * adData is dropped after the transition; otherwise both placeholders are restored under the new
   * page.
   */
  private void refreshView(WebView webView)
  {
    if (webView == null)
    {
      if (this.ad.backgroundAutoHidden)
      {
        this.bgIcon.setImageBitmap(null);
        this.clickIcon.setImageBitmap(null);
      }
    } else {

      setPlaceholderIcon(1);
      setPlaceholderIcon(2);
    }
    // With a null WebView this only trims surplus children; nothing is inserted.
    attachView(webView);

    if (webView == null)
    {
      this.animator.transitionPages(this.activity, this);
      this.adData = null;
    }
    else
    {
      // A "BT" value of "1" selects the flagged transition.
      boolean flag = this.adData.get("BT").equals("1");
      this.animator.transitionPages(this.activity, this, flag);
      if (this.adData != null) this.ad.manager.reportBannerShow(this.adData.get("ID"));
    }
  }

  private void initViews()
  {
    this.bgIcon = new ImageView(this.activity);
    this.clickIcon = new ImageView(this.activity);
    this.clickIcon.setOnClickListener(new ContainerClickListener(this));

    // Converts dp to pixels; for example, density 1.5 gives 480 x 81 px, and the same size is used
    // for the banner, both images and every WebView.
    float density = this.activity.getResources().getDisplayMetrics().density;
    this.width = (int)(320.0F * density);
    this.height = (int)(54.0F * density);
    this.p = new RelativeLayout.LayoutParams(this.width, this.height);

    // bgIcon goes in at index 0 and clickIcon stays last, so it sits above any WebView inserted
    // later and receives the taps.
    addView(this.bgIcon, this.p);
    addView(this.clickIcon, this.p);
    this.ad.setLayoutParams(new RelativeLayout.LayoutParams(this.width, this.height));
    this.ad.removeAllViews();
    this.ad.addView(this);
  }

  /**
   * Keeps children as [bgIcon, WebView(s), clickIcon]. For example, [bg, web1, click] with web1
   * visible becomes [bg, web1, web2, click], and the next call finds four children and drops web1
   * at index 1. With exactly three children and a hidden view at index 1, that view is replaced
   * instead.
   */
  private void attachView(WebView w)
  {
    if (getChildCount() > 3) removeViewAt(1);
    if (w != null)
    {
      if ((getChildCount() == 3) && (getChildAt(1).getVisibility() != View.VISIBLE))
      {

        removeViewAt(1);
      }
      // A view can have only one parent, so the WebView is detached from its previous banner
      // before being added here.
      AdBanner parent = (AdBanner)w.getParent();
      if (parent != null) parent.removeView(w);
      addView(w, getChildCount() - 1, this.p);
    }
  }

  /**
   * Type 1 puts bannerFgIcon on the back image and type 2 puts bannerBgIcon on the front image,
   * stretched to fill; other values change nothing.
   */
  protected void setPlaceholderIcon(int type)
  {
    if (type == 1)
    {
      this.bgIcon.setImageBitmap(AdManager2.bannerFgIcon);
      this.bgIcon.setScaleType(ImageView.ScaleType.FIT_XY);
    } else if (type == 2)
    {
      this.clickIcon.setImageBitmap(AdManager2.bannerBgIcon);
      this.clickIcon.setScaleType(ImageView.ScaleType.FIT_XY);
    }
  }

  protected void setContent(WebView v, HashMap<String, String> data)
  {
    this.adData = data;
    refreshView(v);
  }

  /**
   * Codes: "0" opens MultiAD with the "HN" prefix joined to the address and the ad ID; "1" dials;
   * "2" composes an SMS; "3" composes an email; "4" and "5" open the address as a URI, and "4"
   * swallows start failures. Each code except "0" reports reportAdShow after the start. Unknown
   * codes do nothing.
   */
  protected void dispatchAction(String actionType, String urlData, String subjectData, String bodyData)
  {
    if (actionType.equals("0"))
    {
      if (urlData != null)
      {
        Intent intent = new Intent();
        intent.setClass(this.activity, MultiAD.class);
        intent.putExtra("adURL", this.adData.get("HN") + urlData);
        intent.putExtra("adID", this.adData.get("ID"));
        this.activity.startActivity(intent);
      }
    }
    else if (actionType.equals("1"))
    {
      if ((urlData != null) && (AdManager2.simReady)) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("tel:" + urlData));
        this.activity.startActivity(intent);
        this.ad.manager.reportAdShow(this.adData.get("ID"));
      }
      else
      {
        AdLogger.log(":SIM Card is not available ");
      }
    }
    else if (actionType.equals("2"))
    {
      // Without a ready SIM, action "2" returns without logging.
      if (!AdManager2.simReady) return;
      if ((urlData != null) && (bodyData != null)) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("smsto:" + urlData));
        intent.putExtra("sms_body", bodyData);
        this.activity.startActivity(intent);
        this.ad.manager.reportAdShow(this.adData.get("ID"));
      }
      else
      {
        AdLogger.log(":SIM Card is not available");
      }
    }
    else if (actionType.equals("3"))
    {
      if ((urlData != null) && (bodyData != null) && (subjectData != null)) {
        // Subject and body are URI-encoded; for example, subject "Hi there" becomes
        // subject=Hi%20there. The address is appended as given.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("mailto:" + urlData + "?subject=" + Uri.encode(subjectData) + "&body=" + Uri.encode(bodyData)));
        this.activity.startActivity(intent);
        this.ad.manager.reportAdShow(this.adData.get("ID"));
      }
      else
      {
        AdLogger.log("");
      }
    }
    else if (actionType.equals("4"))
    {
      if (urlData != null)
        try {
          Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlData));
          this.activity.startActivity(intent);
          this.ad.manager.reportAdShow(this.adData.get("ID"));
        }
        catch (Exception e)
        {
          AdLogger.log("");
        }
    }
    else if (actionType.equals("5"))
    {
      if (urlData != null) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlData));
        this.activity.startActivity(intent);
        this.ad.manager.reportAdShow(this.adData.get("ID"));
      }
      else
      {
        AdLogger.log("");
      }
    }
  }
}
