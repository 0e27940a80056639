/*
 * Animation listener that reloads its WebView when the animation ends, only if it was built with
 * reloadOnEnd true. Start and repeat events do nothing.
 */
package com.brivatec;

import android.view.animation.Animation;
import android.webkit.WebView;

class ReloadOnAnimationEnd implements Animation.AnimationListener {
    final PageAnimator owner;
    final boolean reloadOnEnd;
    final WebView webView;

    ReloadOnAnimationEnd(PageAnimator _owner, boolean _reloadOnEnd,
            WebView _webView) {
        owner = _owner;
        reloadOnEnd = _reloadOnEnd;
        webView = _webView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (reloadOnEnd) {
            webView.reload();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
