package com.alpha.mp4cutter;

import android.content.Context;
import android.media.MediaScannerConnection;

public class Util {

    /** True for a path with the .mp4 extension, in any letter case. */
    public static boolean isMp4(String file) {
        return file != null && file.toLowerCase().endsWith(".mp4");
    }

    /** Asks the media scanner to scan a saved file, so that galleries list it. */
    public static void reScan(String file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file}, null, null);
    }
}
