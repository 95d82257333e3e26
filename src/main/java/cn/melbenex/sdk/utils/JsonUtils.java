/*
 * Shares one Gson instance, created at class load, across all callers.
 */
package cn.melbenex.sdk.utils;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
