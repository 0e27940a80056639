package com.brivatec;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.HashMap;

/**
 * Reads the device and app fields of the online request, and whether the SIM can dial and text.
 */
class DeviceInfo {
    private Activity activity;
    private TelephonyManager phone;

    DeviceInfo(BrivaTec ad) {
        activity = ad.activity;
        phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        AdManager2.simReady = phone.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * AI the APPID, SID the Android ID, SV the system version, SA "1" when the SIM is ready, FV the
     * stored image-set version, CA the carrier, SH and SW the screen's pixels, AN and AV the app's
     * label and version, D the model, SM the SIM's operator, O the network's operator, SY the
     * system, V the maker and PN the package; an unknown one is an empty string.
     */
    HashMap<String, String> collectParams() {
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        String version = null;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        HashMap<String, String> rc = new HashMap<String, String>();
        put(rc, "AI", AdManager2.currentCity);
        put(rc, "SID", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        put(rc, "SV", Build.VERSION.RELEASE);
        put(rc, "SA", AdManager2.simReady ? "1" : "0");
        put(rc, "FV", PrefsStore.getInstance(activity).getString("FV"));
        put(rc, "CA", phone.getNetworkOperatorName());
        put(rc, "SH", String.valueOf(screen.heightPixels));
        put(rc, "SW", String.valueOf(screen.widthPixels));
        put(rc, "AN", activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
        put(rc, "AV", version);
        put(rc, "D", Build.MODEL);
        put(rc, "SM", phone.getSimOperator());
        put(rc, "O", phone.getNetworkOperator());
        put(rc, "SY", "Android");
        put(rc, "V", Build.MANUFACTURER);
        put(rc, "PN", activity.getPackageName());
        return rc;
    }

    private static void put(HashMap<String, String> map, String key, String value) {
        map.put(key, value == null ? "" : value);
    }
}
