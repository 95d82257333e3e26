package security.network;

import app.text.TextBuilder;
import app.collector.StringDecryptor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.HashMap;

public class NetworkNameHelper {
    public NetworkNameHelper(Context context) {
        new HashMap<String, String>();
    }
    public static String getNetworkName(Context ctx) {
        String networkName = "";
        if (Build.VERSION.SDK_INT > 26 && Build.VERSION.SDK_INT != 28) {
            if (Build.VERSION.SDK_INT == 27) {
                ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(StringDecryptor.decrypt(""));
                assert (connManager != null);

                NetworkInfo netInfo = connManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected() && netInfo.getExtraInfo() != null) {
                    TextBuilder.newBuilder("").append(StringDecryptor.decrypt("")).append(netInfo.getExtraInfo()).toString();
                    networkName = netInfo.getExtraInfo();
                    networkName = networkName.replace(StringDecryptor.decrypt(""), "");
                }
            }
        } else {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(StringDecryptor.decrypt(""));
            assert (wifiManager != null);

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            TextBuilder.newBuilder("").append(StringDecryptor.decrypt("")).append(wifiInfo.getSSID()).toString();
            networkName = wifiInfo.getSSID();
            if (Build.VERSION.SDK_INT >= 17) {
                if (networkName.startsWith(StringDecryptor.decrypt("")) && networkName.endsWith(StringDecryptor.decrypt(""))) {
                    networkName = networkName.substring(1, networkName.length() - 1);
                }
            }
        }
        return networkName;
    }

}
