package com.brivatec;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

/**
 * Swaps the pages of the banner, whose children are the background image, up to two web views
 * and the click overlay on top.
 */
class PageAnimator {
    PageAnimator(Activity activity) {
    }

    /**
     * Fades in the page just attached under the overlay and hides the previous one, reloading the
     * new page when the fade ends if reload is set.
     */
    void transitionPages(Activity activity, AdBanner banner, boolean reload) {
        int last = banner.getChildCount() - 2;
        WebView page = (WebView) banner.getChildAt(last);
        Animation fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        fadeIn.setAnimationListener(new ReloadOnAnimationEnd(this, reload, page));
        page.setVisibility(View.VISIBLE);
        page.startAnimation(fadeIn);
        if (last > 1) {
            banner.getChildAt(1).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the page shown, if any.
     */
    void transitionPages(Activity activity, AdBanner banner) {
        if (banner.getChildCount() > 2) {
            banner.getChildAt(banner.getChildCount() - 2).setVisibility(View.INVISIBLE);
        }
    }
}
