package com.brivatec;

/**
 * Drawable resource ID constant matching the aapt value.
 */
public final class DrawableIds {
    // aapt resource value: 0x7F020000
    public static final int brivatec = 0x7f020000;

}
