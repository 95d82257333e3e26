/*
 * Reads the name of the current network in a way that depends on the Android API level. On O_MR1
 * it uses the active connection's extra info with a configured substring removed. At O or below,
 * and on P, it uses the Wi-Fi SSID, trimming one character from each end on JELLY_BEAN_MR1 and
 * later when it starts and ends with configured markers. Any other level returns an empty string.
 */
package security.network;

import app.collector.StringDecryptor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class NetworkNameHelper {
    public NetworkNameHelper(Context context) {
    }
    public static String getNetworkName(Context ctx) {
        String networkName = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(StringDecryptor.decrypt(""));
                assert (connManager != null);

                NetworkInfo netInfo = connManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected() && netInfo.getExtraInfo() != null) {
                    networkName = netInfo.getExtraInfo();
                    networkName = networkName.replace(StringDecryptor.decrypt(""), "");
                }
            }
        } else {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(StringDecryptor.decrypt(""));
            assert (wifiManager != null);

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            networkName = wifiInfo.getSSID();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (networkName.startsWith(StringDecryptor.decrypt("")) && networkName.endsWith(StringDecryptor.decrypt(""))) {
                    // Removes exactly one character from each end, so a seven-character value
                    // keeps its middle five.
                    networkName = networkName.substring(1, networkName.length() - 1);
                }
            }
        }
        return networkName;
    }

}
