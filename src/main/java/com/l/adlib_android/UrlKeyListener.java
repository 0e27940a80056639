package com.l.adlib_android;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter in the address box loads the typed address, as the Go button does.
 */
final class UrlKeyListener implements View.OnKeyListener {
    private final AdBrowseActivity activity;

    UrlKeyListener(AdBrowseActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnKeyListener
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        // Only the key-up loads, so one press loads the page once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            this.activity.loadUrl(this.activity.checkUrl(this.activity.urlEditText.getText().toString()));
        }
        // Both the down and the up of Enter are consumed, so the address box never gets a newline.
        return true;
    }
}
