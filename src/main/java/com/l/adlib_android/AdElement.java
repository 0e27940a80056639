package com.l.adlib_android;

import org.json.JSONObject;

/**
 * One clickable part of an ad: what a click does (type and content), where it is tracked, and the
 * text AdContainer shows.
 */
final class AdElement {
    private final String type;
    private final String content;
    private final String clickUrl;
    final String text;

    AdElement(JSONObject element) {
        // optString gives "" for a missing key, so no field is ever null.
        this.type = element.optString("type");
        this.content = element.optString("content");
        this.clickUrl = element.optString("clickUrl");
        this.text = element.optString("text");
    }

    String getType() {
        return this.type;
    }

    String getContent() {
        return this.content;
    }

    String getClickUrl() {
        return this.clickUrl;
    }
}
