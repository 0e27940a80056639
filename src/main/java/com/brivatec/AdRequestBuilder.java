/*
 * Builds the SDK's JSON requests and flattens the replies into maps. Each get method passes a
 * request key to requestJson, which picks a timeout, an endpoint string from resolveKey and a body
 * from buildRequestString, then posts through HttpClientHelper. Each reply is read against a fixed
 * key list; a null reply or any missing key gives an empty map, which callers treat as failure.
 * Extra device fields are mirrored in PrefsStore, so they are sent only when NU is "1" or a value
 * has changed.
 */
package com.brivatec;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdRequestBuilder {
    private Activity activity;
    private PrefsStore prefStore;
    private final boolean debugEnabled = false;
    private DeviceInfo paramBuilder;
    private AdManager2 state;
    private HttpClientHelper netClient;
    /**
     * Sent in every online request.
     */
    private String[] deviceKeys = {"AI", "SID", "SV", "SA", "FV", "CA"};
    /**
     * Sent only when NU is "1" or a value differs from the copy stored in prefs.
     */
    private String[] extraKeys = {"SH", "SW", "AN", "AV", "D", "SM", "O", "SY", "V", "PN"};
    /**
     * All seven must be in the online reply, or the result is empty.
     */
    private String[] onlineKeys = {"STEP", "CF", "MSG", "FV", "HN", "RL", "NU"};
    private String[] coordKeys = {"LO", "LA"};
    private String[] locationKeys = {"P", "C", "A"};
    /**
     * IDL is parsed as an array of ad objects; the rest are read as strings.
     */
    private String[] adKeys = {"STEP", "HN", "IDL", "CF", "MSG"};
    private String[] idKeys = {"ID"};
    private String[] bannerKeys = {"STEP", "CF", "MSG"};
    private String[] locationResultKeys = {"STEP", "CF", "MSG"};

    protected AdRequestBuilder(BrivaTec ad) {
        activity = ad.activity;
        paramBuilder = new DeviceInfo(ad);
        state = AdManager2.getInstance();
        prefStore = PrefsStore.getInstance(activity);
        netClient = HttpClientHelper.getInstance(ad);
    }

    /**
     * Maps a request key to the fixed string passed to postRequest. An unknown key returns "".
     */
    private String resolveKey(String key) {
        String rc = "";
        if (key.equals("online")) {
            rc = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTsAlr8d8U7mM=";
        } else if (key.equals("longLat")) {
            rc = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTtAgNfSJrXwOfNsEYmx4x_w==";
        } else if (key.equals("location")) {
            rc = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTtAgNfSJrXwMjlUd0zZ7BTAjldlM56kJ7";
        } else if (key.equals("ad")) {
            rc = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTrDrSGf-LNX8=";
        } else if (key.equals("bannerShow")) {
            rc = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQT_tuBtBw0dU7UW3rCFqLK0g==";
        } else if (key.equals("adShow")) {
            rc = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTnvQwvzqbC3oI5XZTOepCew==";
        } else if (key.equals("adShowFinished")) {
            rc = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTrgLfKsKBJDb-ECj5LVLgYw==";
        }
        return rc;
    }

    /**
     * Bodies come from device params for "online" and from state.locationInfo for "ad". Every
     * other key needs params[0]: "longLat" and "location" build their own JSON, and any remaining
     * key, such as the show reports, sends only ID.
     */
    private String buildRequestString(String key, HashMap<String, String>... params) {
        String rc = "";
        if (key.equals("online")) {
            rc = toDeviceJson(paramBuilder.collectParams());
        } else if (key.equals("longLat")) {
            rc = toCoordJson(params[0]);
        } else if (key.equals("location")) {
            rc = toLocationJson(params[0]);
        } else if (key.equals("ad")) {
            rc = toAppJson(state.locationInfo);
        } else {
            rc = toStepJson(params[0]);
        }

        return rc;
    }

    /**
     * Uses AdManager2.connectTimeout unless a timeout is passed. changed is always false on this
     * path.
     */
    private JSONObject requestJson(String key, HashMap<String, String> params,
                                   int... timeoutOverride) {
        int timeout = AdManager2.connectTimeout;

        if (timeoutOverride.length != 0) {
            timeout = timeoutOverride[0];
        }

        return netClient.postRequest(false, key, timeout, resolveKey(key), buildRequestString(key, params));
    }

    /**
     * Passes no params, so only keys that don't read params[0] ("online", "ad") work here.
     */
    private JSONObject requestJson(String key, int... timeoutOverride) {
        int timeout = AdManager2.connectTimeout;

        if (timeoutOverride.length != 0) {
            timeout = timeoutOverride[0];
        }

        return netClient.postRequest(false, key, timeout, resolveKey(key), buildRequestString(key));
    }

    /**
     * Forwards changed to postRequest; getOnlineStatus is the caller that uses it.
     */
    private JSONObject requestJson(boolean changed, String key, int... timeoutOverride) {
        int timeout = AdManager2.connectTimeout;
        if (timeoutOverride.length != 0) {
            timeout = timeoutOverride[0];
        }
        return netClient.postRequest(
                changed, key, timeout, resolveKey(key), buildRequestString(key));

    }

    /**
     * Returns null on JSONException. Example: NU "0" and all extras unchanged gives the six
     * deviceKeys only; NU "1" adds all ten extras.
     */
    private String toDeviceJson(HashMap<String, String> params) {
        JSONObject jobj = new JSONObject();
        String rc = null;

        try {
            for (String k : deviceKeys) {
                jobj.put(k, params.get(k));
            }
            // 仅在NU为1或设备信息有变化时上报其余字段
            if (prefStore.getString("NU").equals("1") || updateChangedValues(params)) {
                for (String k : extraKeys) {
                    jobj.put(k, params.get(k));
                }
            }

            rc = jobj.toString();
        } catch (JSONException e) {
        }

        return rc;
    }

    /**
     * Checks all ten keys without stopping at the first difference, stores each changed value, and
     * returns true if any differed. Every extra must be non-null in params.
     */
    private boolean updateChangedValues(HashMap<String, String> params) {
        boolean rc = false;
        String current = null;

        for (String k : extraKeys) {
            current = prefStore.getString(k);
            if (!params.get(k).equals(current)) {
                prefStore.put(k, params.get(k));
                rc = true;
            }
        }

        return rc;
    }

    /**
     * Empty params give null; otherwise only ID is sent.
     */
    protected String toStepJson(HashMap<String, String> params) {
        JSONObject jobj = new JSONObject();
        String rc = null;

        if (params.isEmpty()) {
            return rc;
        }

        try {
            for (String k : idKeys) {
                jobj.put(k, params.get(k));
            }

            rc = jobj.toString();
        } catch (JSONException e) {
        }

        return rc;
    }

    /**
     * Each IDL entry gets the reply's shared HN, and its AU object is kept as a JSON string. One
     * entry missing a field, such as BU, clears the whole map, so every ad in that reply is
     * dropped.
     */
    protected HashMap<String, Object> getAdList() {
        JSONObject obj = null;
        obj = requestJson("ad");
        HashMap<String, Object> rc = new HashMap<String, Object>();
        if (obj == null) {
            return rc;
        }
        try {
            for (String k : adKeys) {
                if (k.equals("IDL")) {
                    List<HashMap<String, String>> idl = new ArrayList<HashMap<String, String>>();
                    JSONArray array = obj.getJSONArray(k);
                    HashMap<String, String> current = null;
                    for (int i = 0; i < array.length(); i++) {
                        current = new HashMap<String, String>();
                        // 将公共字段添加到每个广告中
                        current.put("HN", obj.getString("HN"));
                        current.put("AA", array.getJSONObject(i).getString("AA"));
                        current.put("ID", array.getJSONObject(i).getString("ID"));
                        current.put("BT", array.getJSONObject(i).getString("BT"));
                        current.put("BU", array.getJSONObject(i).getString("BU"));
                        current.put("AU", array.getJSONObject(i).getJSONObject("AU").toString());
                        idl.add(current);
                    }
                    // 将多个广告对象放入结果中
                    rc.put(k, idl);
                } else {
                    rc.put(k, obj.getString(k));
                }
            }
        } catch (JSONException e) {
            rc.clear();
        }

        return rc;
    }

    /**
     * Sends the ID under the given key and reads STEP, CF and MSG from the reply.
     */
    protected HashMap<String, String> getAdInfo(String key, String id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ID", id);

        JSONObject jobj = requestJson(key, params);
        HashMap<String, String> rc = new HashMap<String, String>();
        if (jobj == null) {
            return rc;
        }

        try {
            for (String k : bannerKeys) {
                rc.put(k, jobj.getString(k));
            }
        } catch (JSONException e) {
            rc.clear();
        }

        return rc;
    }

    /**
     * Used by AdManager3.fetchAds. An empty map there means retry after a delay.
     */
    protected HashMap<String, String> getOnlineStatus(boolean changed) {
        JSONObject obj = requestJson(changed, "online");

        HashMap<String, String> rc = new HashMap<String, String>();
        if (obj == null) {
            return rc;
        }

        try {
            for (String k : onlineKeys) {
                rc.put(k, obj.getString(k));
            }
        } catch (JSONException e) {
            rc.clear();
        }

        return rc;
    }

    /**
     * With no location known, all five fields are sent as "0".
     */
    protected String toAppJson(HashMap<String, String> locationParams) {
        JSONObject jObj = new JSONObject();
        String rc = null;

        try {
            if (locationParams == null || locationParams.isEmpty()) {
                for (String k : coordKeys) {
                    jObj.put(k, "0");
                }
                for (String k : locationKeys) {
                    jObj.put(k, "0");
                }
            } else {
                for (String k : coordKeys) {
                    jObj.put(k, locationParams.get(k));
                }
                for (String k : locationKeys) {
                    jObj.put(k, locationParams.get(k));
                }
            }
            rc = jObj.toString();
        } catch (JSONException e) {
        }

        return rc;
    }

    /**
     * Reads the same three result keys as getLongLat.
     */
    protected HashMap<String, String> getLocation(HashMap<String, String> params) {
        JSONObject jObj = requestJson("location", params);
        HashMap<String, String> rc = new HashMap<String, String>();
        if (jObj == null) {
            return rc;
        }
        try {
            for (String k : locationResultKeys) {
                rc.put(k, jObj.getString(k));
            }
        } catch (JSONException e) {
            rc.clear();
        }

        return rc;
    }

    protected HashMap<String, String> getLongLat(HashMap<String, String> params) {
        JSONObject jObj = requestJson("longLat", params);
        HashMap<String, String> rc = new HashMap<String, String>();
        if (jObj == null) {
            return rc;
        }

        try {
            for (String k : locationResultKeys) {
                rc.put(k, jObj.getString(k));
            }
        } catch (JSONException e) {
            rc.clear();
        }

        return rc;
    }

    /**
     * Returns null for empty params. params must not be null.
     */
    protected String toLocationJson(HashMap<String, String> locationParams) {
        JSONObject jObj = new JSONObject();
        String rc = null;

        if (locationParams.isEmpty()) {
            return rc;
        }

        try {
            for (String k : locationKeys) {
                jObj.put(k, locationParams.get(k));
            }
            rc = jObj.toString();
        } catch (JSONException e) {
        }

        return rc;
    }

    /**
     * Sends only LO and LA. Empty input gives null.
     */
    protected String toCoordJson(HashMap<String, String> coords) {
        JSONObject jObj = new JSONObject();
        String rc = null;

        if (coords.isEmpty()) {
            return rc;
        }

        try {
            for (String k : coordKeys) {
                jObj.put(k, coords.get(k));
            }

            rc = jObj.toString();
        } catch (JSONException e) {
        }

        return rc;
    }
}
