/*
 * Returns brand, model and OS release, joined by single spaces.
 */
package device.info;

import android.os.Build;

public class DeviceInfo {

    public static String getDeviceInfo() {
        return Build.BRAND + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
    }
}
