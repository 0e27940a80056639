package com.l.adlib_android;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import org.json.JSONArray;

/**
 * The request thread. While running, it requests the ad list from AppKeys.adServer, hands the ad at
 * the queue's position to the handler (message 0) and waits that ad's duration, or until it is stopped. A failed request
 * goes to the handler as message 1 and is retried after the last wait.
 */
final class AdThread extends Thread {
    static Context context;
    static Handler handler;
    static LocationTracker locationTracker;
    static volatile boolean running = false;

    @Override // java.lang.Thread
    public void run() {
        running = true;
        // Until an ad sets its own duration, a failed request is retried after 30 seconds; after
        // that, a failure waits as long as the last shown ad did.
        long wait = 30000;
        while (running) {
            try {
                String url = AppKeys.adServer + "?appkey=" + AppKeys.appKey + "&ver=" + AppKeys.version + "&" + RequestFields.query;
                Location location = locationTracker.location;
                if (location != null) {
                    url += "&lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
                }
                JSONArray ads = new JSONArray(AdUtils.get(url));
                // The position wraps round the list: position 5 in a list of 3 ads picks index 2.
                // An empty list divides by zero, which is caught below as a failed request.
                QueueItem item = new QueueItem(ads.getJSONObject(AdQueue.position % ads.length()));
                // The duration is in seconds, and the long factor keeps the product from
                // overflowing int.
                wait = item.getAdItem().getDuration() * 1000L;
                handler.obtainMessage(0, item).sendToTarget();
            } catch (Exception e) {
                AdUtils.log("request failed: " + e);
                handler.obtainMessage(1, e.toString()).sendToTarget();
            }
            try {
                // the wait looks at running, so a stopped thread ends soon and AdView.run() can start the next
                for (long end = System.currentTimeMillis() + wait; running && System.currentTimeMillis() < end; ) {
                    sleep(100);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the thread at once, whatever running says.
                return;
            }
        }
    }
}
