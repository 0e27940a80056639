package com.l.adlib_android;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A fetched ad, read from one entry of the server's ad list:
 * {"id":7,"duration":30,"source":"...","elements":[{"type":"tel","content":"...","clickUrl":"...","text":"..."}]}.
 * The timestamp is set when the ad is shown.
 */
final class QueueItem {
    private final AdItem adItem;
    private final List elements = new ArrayList();
    private final String source;
    /**
     * Package-visible so AdViewHandler can set it. It stays 0 until the ad is shown.
     */
    long timestamp;
    private boolean used = false;

    QueueItem(JSONObject ad) throws JSONException {
        // id and duration are required. A missing one throws, and AdThread counts that as a failed
        // request.
        this.adItem = new AdItem(ad.getInt("id"), ad.getInt("duration"));
        // source is optional, so a missing one does not throw.
        this.source = ad.optString("source");
        // elements is required, and one malformed element fails the whole ad.
        JSONArray list = ad.getJSONArray("elements");
        for (int i = 0; i < list.length(); i++) {
            this.elements.add(new AdElement(list.getJSONObject(i)));
        }
    }

    AdItem getAdItem() {
        return this.adItem;
    }

    List getElements() {
        return this.elements;
    }

    String getSource() {
        return this.source;
    }

    long getTimestamp() {
        return this.timestamp;
    }

    void setUsed(boolean used) {
        this.used = used;
    }
}
