package com.l.adlib_android;

/**
 * An ad's id and how long it is shown, in seconds.
 */
final class AdItem {
    private final int id;
    private final int duration;

    /**
     * Stored as given, with no range checked.
     */
    AdItem(int id, int duration) {
        this.id = id;
        this.duration = duration;
    }

    int getId() {
        return this.id;
    }

    int getDuration() {
        return this.duration;
    }
}
