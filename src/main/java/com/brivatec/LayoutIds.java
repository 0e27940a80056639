package com.brivatec;

/**
 * Layout resource ID constants matching the aapt values.
 */
public final class LayoutIds {
    // aapt resource value: 0x7f030000
    public static final int layoutId = 0x7f030000;

    // aapt resource value: 0x7f030001
    public static final int layoutRetryId = 0x7f030001;

}
