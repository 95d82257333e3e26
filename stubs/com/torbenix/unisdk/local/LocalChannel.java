/*
 * Stand-in for a store's sign-in and billing service, which cannot be had here: channel LOCAL.
 * Login answers with a user id kept per install and a fresh token, pay always answers unpaid.
 */
package com.torbenix.unisdk.local;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.torbenix.unisdk.AuthListener;
import com.torbenix.unisdk.ChannelSDK;
import com.torbenix.unisdk.ExitListener;
import com.torbenix.unisdk.PayListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class LocalChannel extends ChannelSDK {
    public static final String CHANNEL = "LOCAL";

    private SDKDelegate mDelegate;
    private boolean mLoggedIn;

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void init(Activity activity, SDKDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void login(Activity activity, JSONObject extParams, AuthListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences("local_channel", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", userId).apply();
        }
        UserInfo info = new UserInfo();
        info.channel = CHANNEL;
        info.channelProductCode = CHANNEL;
        info.userId = userId;
        info.token = UUID.randomUUID().toString();
        if (mLoggedIn) {
            listener.onSwitch(info, extParams);
        } else {
            mLoggedIn = true;
            listener.onLoginSuccess(info, extParams);
        }
    }

    @Override
    public void logout(Activity activity, JSONObject extParams, AuthListener listener) {
        mLoggedIn = false;
        listener.onLogout(CHANNEL, extParams);
    }

    @Override
    public void pay(Activity activity, String goodsInfo, JSONObject extParams, PayListener listener) {
        listener.onFailure(CHANNEL, UUID.randomUUID().toString(), PayListener.PAY_ERROR.NOT_PAID, "not paid", extParams);
    }

    @Override
    public void exit(Activity activity, ExitListener listener) {
        listener.onExit(CHANNEL);
    }

    @Override
    public void setPlayerInfo(Activity activity, String info, JSONObject extParams) {
        JSONObject data = new JSONObject();
        try {
            data.put("channel", CHANNEL);
            data.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mDelegate.onAsyncCallResult("setPlayerInfo", 0, data.toString(), null);
    }
}
