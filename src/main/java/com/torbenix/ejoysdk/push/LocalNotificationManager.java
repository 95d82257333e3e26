package com.torbenix.ejoysdk.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Clears this app's notifications when the game comes back to the front.
 */
public class LocalNotificationManager {
    private static Context mContext;

    public static void onCreate(Activity activity) {
        mContext = activity.getApplicationContext();
    }

    public static void onResume() {
        if (mContext == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * Nothing to do while no API posts notifications.
     */
    public static void onPause() {
    }
}
