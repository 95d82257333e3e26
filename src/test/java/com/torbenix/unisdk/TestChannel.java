/*
 * Gives tests a channel whose effects they can read without an instance. Every field is static,
 * and calls holds the lifecycle and broadcast callbacks in the order received. The auth, pay, exit
 * and player-info methods do nothing, so TEST never answers their listeners.
 */
package com.torbenix.unisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-only channel TEST: init throws while failInit is set; keeps the delegate it is handed and
 * records the lifecycle and broadcast calls it gets.
 */
public class TestChannel extends ChannelSDK {
    public static boolean failInit;
    /**
     * The last delegate handed to any instance, kept so tests can raise channel events through it.
     */
    public static SDKDelegate delegate;
    /**
     * Shared by every instance and emptied only by SdkState.reset.
     */
    public static final List<String> calls = new ArrayList<>();

    @Override
    public String getChannel() {
        // The name the SDK routes by; tests also reach it as "test".
        return "TEST";
    }

    @Override
    public void init(Activity activity, SDKDelegate sdkDelegate) throws Exception {
        // Assigned before the failInit check, so a failing init still leaves the delegate in
        // place.
        delegate = sdkDelegate;
        if (failInit) {
            throw new Exception("test init failure");
        }
    }

    @Override
    public void login(Activity activity, JSONObject extParams, AuthListener listener) {
    }

    @Override
    public void logout(Activity activity, JSONObject extParams, AuthListener listener) {
    }

    @Override
    public void pay(Activity activity, String goodsInfo, JSONObject extParams, PayListener listener) {
    }

    @Override
    public void exit(Activity activity, ExitListener listener) {
    }

    @Override
    public void setPlayerInfo(Activity activity, String info, JSONObject extParams) {
    }

    @Override
    public void onStart(Activity activity) {
        calls.add("onStart");
    }

    @Override
    public void onRestart(Activity activity) {
        calls.add("onRestart");
    }

    @Override
    public void onResume(Activity activity) {
        calls.add("onResume");
    }

    @Override
    public void onPause(Activity activity) {
        calls.add("onPause");
    }

    @Override
    public void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        calls.add("onActivityResult " + requestCode);
    }

    @Override
    public void onBroadcastReceiver(Context context, Intent intent) {
        calls.add("onBroadcastReceiver");
    }
}
