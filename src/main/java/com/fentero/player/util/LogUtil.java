package com.fentero.player.util;

import android.util.Log;

public class LogUtil {
    public static String TAG = "videoplayer";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
