/*
 * Keeps one channel list, filled on the first init from the ServiceLoader entries, and matches
 * each call's channel name against it. Routed calls report through the listeners set beforehand,
 * except setPlayerInfo, which reports through the SDKDelegate given to init. The lifecycle methods
 * loop over the whole list in load order. Before init the list is null, so every routed call takes
 * its channel-not-found path and the lifecycle calls do nothing.
 */
package com.torbenix.unisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Entry of the channel layer: loads the channel plug-ins once, routes each call to the channel
 * named by the caller (case ignored) and fans the activity lifecycle out to every channel.
 */
public class SDKProxy {
    private static final String TAG = "SDKProxy";
    private static final String NOT_FOUND = "channel not found: ";

    /**
     * Created lazily; only getInstance is synchronized, and the other methods take no lock.
     */
    private static SDKProxy sInstance;

    /**
     * Stays null until the first init. A later init reuses the same instances, so it calls init on
     * them again without loading new ones.
     */
    private List<ChannelSDK> mChannels;
    private SDKDelegate mDelegate;
    /**
     * These three listeners are called directly when a channel is not found, so set them before
     * calling login, logout, pay or exit.
     */
    private AuthListener mAuthListener;
    private PayListener mPayListener;
    private ExitListener mExitListener;

    private SDKProxy() {
    }

    public static synchronized SDKProxy getInstance() {
        if (sInstance == null) {
            sInstance = new SDKProxy();
        }
        return sInstance;
    }

    public void init(Activity activity, InitListener listener, SDKDelegate delegate) {
        mDelegate = delegate;
        if (mChannels == null) {
            mChannels = new ArrayList<ChannelSDK>();
            // The order of the services file sets the list order. That order fixes the order of
            // init, the lifecycle fan-out and which channel findChannel returns when two names
            // match.
            for (ChannelSDK channel : ServiceLoader.load(ChannelSDK.class, SDKProxy.class.getClassLoader())) {
                mChannels.add(channel);
            }
        }
        // Every channel is inited even after one fails; the first failure is the one reported.
        StringBuilder names = new StringBuilder();
        // Only the first failure is kept. With channels a, b and c where b and c throw, the
        // listener gets b and b's message.
        String failedChannel = null;
        String failure = null;
        for (ChannelSDK channel : mChannels) {
            try {
                channel.init(activity, delegate);
            } catch (Exception e) {
                Log.e(TAG, "init " + channel.getChannel() + " failed", e);
                if (failedChannel == null) {
                    failedChannel = channel.getChannel();
                    failure = e.getMessage();
                }
                // Skipping the append keeps a failed channel out of the joined names.
                continue;
            }
            // The comma goes in front of every name except the first, so a and c give "a,c".
            names.append(names.length() == 0 ? "" : ",").append(channel.getChannel());
        }
        // An empty list reports success with an empty string.
        if (failedChannel != null) {
            listener.onInitFailure(failedChannel, failure);
        } else {
            listener.onInitSuccess(names.toString());
        }
    }

    public void setAuthListener(Activity activity, AuthListener listener) {
        mAuthListener = listener;
    }

    public void setPayListener(Activity activity, PayListener listener) {
        mPayListener = listener;
    }

    public void setExitListener(Activity activity, ExitListener listener) {
        mExitListener = listener;
    }

    /**
     * The comparison ignores case and the first match wins. A null name matches nothing, because
     * equalsIgnoreCase(null) is false, so it is logged and null is returned.
     */
    private ChannelSDK findChannel(String name) {
        if (mChannels != null) {
            for (ChannelSDK channel : mChannels) {
                if (channel.getChannel().equalsIgnoreCase(name)) {
                    return channel;
                }
            }
        }
        Log.w(TAG, NOT_FOUND + name);
        return null;
    }

    public void login(String channel, Activity activity, JSONObject extParams) {
        ChannelSDK sdk = findChannel(channel);
        if (sdk == null) {
            // The error goes to the listener on the caller's thread, and the channel itself never
            // sees the call.
            mAuthListener.onLoginFailure(channel, AuthListener.AUTH_ERROR.CHANNEL_NOT_FOUND, NOT_FOUND + channel, extParams);
        } else {
            sdk.login(activity, extParams, mAuthListener);
        }
    }

    /**
     * An unknown channel has no session to end; it is answered as a failure.
     */
    public void logout(String channel, Activity activity, JSONObject extParams) {
        ChannelSDK sdk = findChannel(channel);
        if (sdk == null) {
            mAuthListener.onLoginFailure(channel, AuthListener.AUTH_ERROR.CHANNEL_NOT_FOUND, NOT_FOUND + channel, extParams);
        } else {
            sdk.logout(activity, extParams, mAuthListener);
        }
    }

    public void pay(String channel, Activity activity, String goodsInfo, JSONObject extParams) {
        ChannelSDK sdk = findChannel(channel);
        if (sdk == null) {
            mPayListener.onFailure(channel, "", PayListener.PAY_ERROR.CHANNEL_NOT_FOUND, NOT_FOUND + channel, extParams);
        } else {
            sdk.pay(activity, goodsInfo, extParams, mPayListener);
        }
    }

    public void exit(String channel, Activity activity) {
        ChannelSDK sdk = findChannel(channel);
        if (sdk == null) {
            // An unknown channel counts as a cancelled exit, so the game keeps running.
            mExitListener.onCancel(channel);
        } else {
            sdk.exit(activity, mExitListener);
        }
    }

    /**
     * Player info has no listener of its own: results, and an unknown channel, reach the
     * SDKDelegate as the async call "setPlayerInfo".
     */
    public void setPlayerInfo(String channel, Activity activity, String info, JSONObject extParams) {
        ChannelSDK sdk = findChannel(channel);
        // If there is no channel and no delegate, nothing is reported. An unknown "x" gives code
        // -1 and {"channel":"x","msg":"channel not found: x"}.
        if (sdk != null) {
            sdk.setPlayerInfo(activity, info, extParams);
        } else if (mDelegate != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("channel", channel);
                data.put("msg", NOT_FOUND + channel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mDelegate.onAsyncCallResult("setPlayerInfo", -1, data.toString(), null);
        }
    }

    /**
     * Only the named channel gets the broadcast. An unknown name is only logged.
     */
    public void onBroadcastReceiver(String channel, Context context, Intent intent) {
        ChannelSDK sdk = findChannel(channel);
        if (sdk != null) {
            sdk.onBroadcastReceiver(context, intent);
        }
    }

    /**
     * A fresh empty list before init lets the lifecycle loops run zero times instead of throwing.
     */
    private List<ChannelSDK> channels() {
        return mChannels == null ? new ArrayList<ChannelSDK>() : mChannels;
    }

    /**
     * None of the fan-out loops catch anything, so an exception from one channel skips the
     * channels after it in the list.
     */
    public void onCreate(Activity activity) {
        for (ChannelSDK channel : channels()) {
            channel.onCreate(activity);
        }
    }

    public void onStart(Activity activity) {
        for (ChannelSDK channel : channels()) {
            channel.onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        for (ChannelSDK channel : channels()) {
            channel.onRestart(activity);
        }
    }

    public void onResume(Activity activity) {
        for (ChannelSDK channel : channels()) {
            channel.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        for (ChannelSDK channel : channels()) {
            channel.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        for (ChannelSDK channel : channels()) {
            channel.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (ChannelSDK channel : channels()) {
            channel.onDestroy(activity);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (ChannelSDK channel : channels()) {
            channel.onNewIntent(activity, intent);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration conf) {
        for (ChannelSDK channel : channels()) {
            channel.onConfigurationChanged(activity, conf);
        }
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        for (ChannelSDK channel : channels()) {
            channel.onSaveInstanceState(activity, outState);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        for (ChannelSDK channel : channels()) {
            channel.onActivityResult(activity, requestCode, resultCode, intent);
        }
    }
}
