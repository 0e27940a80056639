package com.brivatec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Keeps the images of the banner and of MultiAD in the app's files and loads them into AdManager2.
 */
class ImageCache {
    private static final String FILE = "brivatec";
    private Context context;
    private PrefsStore prefs;

    private ImageCache(BrivaTec ad) {
        context = ad.activity.getApplicationContext();
        prefs = PrefsStore.getInstance(context);
    }

    static ImageCache getInstance(BrivaTec ad) {
        return new ImageCache(ad);
    }

    /**
     * RL names the images under HN, comma-separated, in the order bannerFgIcon, bannerBgIcon,
     * adCornerIcon, closeIcon. They are fetched only when FV differs from the stored version, which
     * is stored once all have been kept; an image not kept stays null.
     */
    void updateFromJson(String version, String list, String host) {
        String[] names = list.split(",");
        if (!version.equals(prefs.getString("FV"))) {
            try {
                for (int i = 0; i < names.length; i++) {
                    InputStream in = new URL(host + names[i]).openStream();
                    Bitmap image = BitmapFactory.decodeStream(in);
                    in.close();
                    OutputStream out = context.openFileOutput(FILE + i, Context.MODE_PRIVATE);
                    image.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                }
                prefs.put("FV", version);
            } catch (Exception e) {
                AdLogger.logError("images: " + e);
            }
        }
        Bitmap[] images = new Bitmap[4];
        for (int i = 0; i < images.length; i++) {
            try {
                InputStream in = context.openFileInput(FILE + i);
                images[i] = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
            }
        }
        AdManager2.bannerFgIcon = images[0];
        AdManager2.bannerBgIcon = images[1];
        AdManager2.adCornerIcon = images[2];
        AdManager2.closeIcon = images[3];
    }
}
