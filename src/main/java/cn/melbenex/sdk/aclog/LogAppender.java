package cn.melbenex.sdk.aclog;

import android.content.Context;

import cn.melbenex.sdk.SdkConstants;

import com.ejoysdk.aclog.aclog.IAcLogAppender;

import java.util.Map;

/** Adds the SDK version, the app's package and the item's time to every log item. */
public class LogAppender implements IAcLogAppender {
    private final String packageName;

    public LogAppender(Context context) {
        this.packageName = context.getPackageName();
    }

    @Override
    public void append(Map<String, String> log) {
        log.put("sdk_ver", SdkConstants.versionName);
        log.put("pkg", packageName);
        log.put("time", "" + System.currentTimeMillis());
    }
}
