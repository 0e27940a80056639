package com.l.adlib_android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageButton;

/**
 * A button of the browser's toolbars. The activity sets its click listener.
 */
final class ToolbarButton extends ImageButton {
    ToolbarButton(Context context, View.OnClickListener listener) {
        super(context);
    }

    /**
     * An image that follows the button's state: pressed, then selected or focused, then normal. A
     * null bitmap leaves that state blank.
     */
    static Drawable createStateDrawable(Bitmap normal, Bitmap selected, Bitmap pressed) {
        // System resources supply the density the bitmaps are drawn at, so no app resources are
        // needed.
        Resources res = Resources.getSystem();
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first state that matches. So pressed must come before
        // selected and focused, and the empty set, which matches every state, must come last.
        states.addState(new int[] {android.R.attr.state_pressed}, new BitmapDrawable(res, pressed));
        states.addState(new int[] {android.R.attr.state_selected}, new BitmapDrawable(res, selected));
        states.addState(new int[] {android.R.attr.state_focused}, new BitmapDrawable(res, selected));
        states.addState(new int[0], new BitmapDrawable(res, normal));
        return states;
    }
}
