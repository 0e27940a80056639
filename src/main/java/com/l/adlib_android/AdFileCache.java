package com.l.adlib_android;

import java.io.File;

/**
 * The ad files under AppKeys.cachePath. Their names start with "adlib_", so the host's own files
 * there are left alone.
 */
final class AdFileCache {
    static void clear() {
        File[] files = new File(AppKeys.cachePath).listFiles();
        // listFiles is null when the path is missing or not a directory; there is then nothing to
        // clear.
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith("adlib_")) {
                    file.delete();
                }
            }
        }
    }
}
