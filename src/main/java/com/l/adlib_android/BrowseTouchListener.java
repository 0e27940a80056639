package com.l.adlib_android;

import android.view.MotionEvent;
import android.view.View;

/**
 * The touched view takes the focus, so the page's inputs get the keyboard.
 */
final class BrowseTouchListener implements View.OnTouchListener {
    BrowseTouchListener(AdBrowseActivity activity) {
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View v, MotionEvent event) {
        if (!v.hasFocus()) {
            v.requestFocus();
        }
        // Returning false leaves the event to the view itself, so taps and scrolling still reach
        // the page.
        return false;
    }
}
