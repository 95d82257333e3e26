/*
 * init must run before getUtdid, which returns null until then. The id is read from private
 * preferences, or generated and stored there the first time.
 */
package com.torbenix.ejoysdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Device id of this install, kept in SharedPreferences and made once as a random UUID.
 */
public class EjoySysinfo {
    private static final String PREFS_NAME = "ejoysdk_sysinfo";
    private static final String KEY_UTDID = "utdid";

    /**
     * Static, so the whole process shares this one value.
     */
    private static String mUtdid;

    public static void init(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String utdid = prefs.getString(KEY_UTDID, null);
        if (utdid == null) {
            utdid = UUID.randomUUID().toString();
            // apply saves in the background; mUtdid is set right away either way.
            prefs.edit().putString(KEY_UTDID, utdid).apply();
        }
        mUtdid = utdid;
    }

    public static String getUtdid() {
        return mUtdid;
    }
}
