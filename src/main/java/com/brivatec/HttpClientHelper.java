package com.brivatec;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Posts the library's requests to the ad server set in AdManager2.server.
 */
class HttpClientHelper {
    private static final HttpClientHelper instance = new HttpClientHelper();

    static HttpClientHelper getInstance(BrivaTec ad) {
        return instance;
    }

    /**
     * POSTs the JSON body (an empty one when null) to the server's address followed by key, the
     * request's opaque key unchanged, and reads the reply as a JSON object; null on any failure.
     * The flag and the kind do not change the request.
     */
    JSONObject postRequest(boolean changed, String kind, int timeout, String key, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(AdManager2.server + key).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            if (body != null) {
                out.write(body.getBytes("UTF-8"));
            }
            out.close();
            return new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            return null;
        }
    }
}
