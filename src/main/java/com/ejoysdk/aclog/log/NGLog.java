/*
 * A thin wrapper over android.util.Log that binds a tag at creation. d, e and w write under that
 * tag, but isDebug checks the shared NGLog tag, not the instance's tag.
 */
package com.ejoysdk.aclog.log;

import android.util.Log;

public class NGLog {
    /** Turns on the debug output of every NGLog: adb shell setprop log.tag.NGLog DEBUG */
    private static final String DEBUG_TAG = "NGLog";

    private final String tag;

    private NGLog(String tag) {
        this.tag = tag;
    }

    public static NGLog createNGLog(String name) {
        return new NGLog(name);
    }

    public boolean isDebug() {
        return Log.isLoggable(DEBUG_TAG, Log.DEBUG);
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }

    public void w(String msg) {
        Log.w(tag, msg);
    }

    /**
     * Writes under the tag passed here, not the one bound at creation.
     */
    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public void w(Throwable tr) {
        Log.w(tag, tr);
    }
}
