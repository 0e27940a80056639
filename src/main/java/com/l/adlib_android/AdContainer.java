package com.l.adlib_android;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The view of one ad: its elements side by side on a gradient from AppKeys.startBgColor to
 * AppKeys.endBgColor. With autoFit the ad takes the banner's whole width. The source, who the ad
 * is from, is its content description. A click on element i calls OnClickAd(256 + i) on the
 * listener.
 */
final class AdContainer extends RelativeLayout implements View.OnClickListener {
    private final AdItem adItem;
    private final List elements;
    private AdListener listener;
    private boolean used = false;

    AdContainer(Context context, AdItem adItem, List elements, boolean autoFit, String source) {
        super(context);
        this.adItem = adItem;
        this.elements = elements;
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {AppKeys.startBgColor, AppKeys.endBgColor});
        // Expects bgTransparent in 0..255: 0 gives alpha 255, opaque, and 255 gives 0.
        background.setAlpha(255 - AppKeys.bgTransparent);
        setBackground(background);
        setContentDescription(source);
        setLayoutParams(AdUtils.layoutParams(autoFit ? MATCH_PARENT : WRAP_CONTENT, WRAP_CONTENT));
        for (int i = 0; i < elements.size(); i++) {
            TextView text = new TextView(context);
            // Ids start at 256 so each element's id is 256 plus its index; onClick passes that id
            // on.
            text.setId(256 + i);
            text.setText(((AdElement) elements.get(i)).text);
            text.setTextColor(AppKeys.textColor);
            text.setPadding(12, 12, 12, 12);
            text.setOnClickListener(this);
            RelativeLayout.LayoutParams params = AdUtils.layoutParams(WRAP_CONTENT, WRAP_CONTENT);
            if (i > 0) {
                // 255 + i is the id of element i - 1, so the elements form one row. The first has
                // no rule and sits at the left.
                params.addRule(RIGHT_OF, 255 + i);
            }
            addView(text, params);
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // The first element reports 256, the second 257. setAdListener must have been called
        // before a click.
        this.listener.OnClickAd(v.getId());
    }

    void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    AdItem getAdItem() {
        return this.adItem;
    }

    List getElements() {
        return this.elements;
    }

    boolean isUsed() {
        return this.used;
    }

    void markUsed() {
        // There is no way back: once marked, the container stays used.
        this.used = true;
    }
}
