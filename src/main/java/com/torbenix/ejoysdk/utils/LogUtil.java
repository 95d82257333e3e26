/*
 * Each method passes its tag and message unchanged to the Log method of the same letter.
 */
package com.torbenix.ejoysdk.utils;

import android.util.Log;

import com.torbenix.ejoysdk.EjoySDK;

/**
 * Thin wrapper over android.util.Log; the one-argument form logs under EjoySDK.SDK_NAME.
 */
public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Only info has a form without a tag.
     */
    public static void i(String msg) {
        Log.i(EjoySDK.SDK_NAME, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
