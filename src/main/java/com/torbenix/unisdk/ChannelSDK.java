package com.torbenix.unisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * A channel plug-in. SDKProxy loads the implementations listed in
 * META-INF/services/com.torbenix.unisdk.ChannelSDK and calls them by channel name.
 */
public abstract class ChannelSDK {
    public abstract String getChannel();

    /**
     * Throws when the channel cannot start; the message becomes the failure detail.
     */
    public abstract void init(Activity activity, SDKDelegate delegate) throws Exception;

    public abstract void login(Activity activity, JSONObject extParams, AuthListener listener);

    public abstract void logout(Activity activity, JSONObject extParams, AuthListener listener);

    public abstract void pay(Activity activity, String goodsInfo, JSONObject extParams, PayListener listener);

    public abstract void exit(Activity activity, ExitListener listener);

    /**
     * The result goes to the SDKDelegate handed to init.
     */
    public abstract void setPlayerInfo(Activity activity, String info, JSONObject extParams);

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onConfigurationChanged(Activity activity, Configuration conf) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
    }

    public void onBroadcastReceiver(Context context, Intent intent) {
    }
}
