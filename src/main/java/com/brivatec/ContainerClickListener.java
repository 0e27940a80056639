package com.brivatec;

import android.view.View;

class ContainerClickListener implements View.OnClickListener {
    final AdBanner banner;

    ContainerClickListener(AdBanner banner) {
        this.banner = banner;
    }

    /**
     * A tap on the banner's click overlay.
     */
    public void onClick(View v) {
        AdBanner.handleClick(this.banner);
    }
}
