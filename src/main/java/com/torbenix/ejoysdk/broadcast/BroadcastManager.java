/*
 * Routes messages over a process-local broadcast bus under one fixed action, with an upper-cased
 * channel string carried in the extras. A singleton registers a single receiver in init, and
 * sendBroadcast uses the context that init saved, which uninit clears. When a callback is passed,
 * sendBroadcast stores it under its hash code and adds that id to the extras. The receiver hands
 * any message with a non-empty channel to SDKProxy. A message with an empty channel is treated as
 * a reply: its "callback_id" and "function" pick a stored callback, which gets onSuccess once and
 * is then removed.
 */
package com.torbenix.ejoysdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.torbenix.ejoysdk.utils.LogUtil;
import com.torbenix.unisdk.SDKProxy;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class BroadcastManager {
    private static final String TAG = "Ejoysdk#BroadcastManager";
    private InnerBroadcastReceiver mBroadcastReceiver;
    private Context mContext;
    /**
     * Pending callbacks keyed by their hashCode; a second callback with the same hash code
     * replaces the first.
     */
    private Map<Integer, BroadcastCallback> mCallbackList = new ConcurrentHashMap<>();
    /**
     * Fallback for ids with no stored callback: its empty match list makes isMatchFunction return
     * false, so a reply meant for it fires nothing.
     */
    private static BroadcastCallback NULL_CALLBACK = new BroadcastCallback(new String[0]) {
        @Override
        public void onSuccess(Bundle data) {
        }

        @Override
        public void onFailed(int code, String msg, Throwable t) {
        }
    };

    public static abstract class BroadcastCallback {
        protected List<String> matchFunctions;

        /**
         * Matching is an exact, case-sensitive contains check against the names given here.
         */
        public BroadcastCallback(String[] matchFun) {
            this.matchFunctions = Arrays.asList(matchFun);
        }

        public boolean isMatchFunction(String function) {
            if (this.matchFunctions == null) {
                return false;
            }
            return this.matchFunctions.contains(function);
        }

        public abstract void onFailed(int code, String msg, Throwable t);

        public abstract void onSuccess(Bundle bundle);
    }

    private static class SingletonHolder {
        private static final BroadcastManager INSTANCE = new BroadcastManager();
    }

    private BroadcastManager() {
    }

    public static final BroadcastManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        // A repeated init replaces the receiver instead of registering a second one.
        uninit();
        this.mContext = context;
        this.mBroadcastReceiver = new InnerBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torbenix.ejoysdk.broadcast");
        LocalBroadcastManager.getInstance(this.mContext).registerReceiver(this.mBroadcastReceiver, intentFilter);
    }

    /**
     * Does nothing unless init has run, because mContext is null until then; clearing it makes a
     * second uninit a no-op.
     */
    public void uninit() {
        if (this.mContext != null) {
            LocalBroadcastManager.getInstance(this.mContext).unregisterReceiver(this.mBroadcastReceiver);
            this.mContext = null;
        }
    }

    public void removeBroadcastCallback(int callbackId) {
        this.mCallbackList.remove(callbackId);
    }

    public BroadcastCallback getBroadcastCallback(int callbackId) {
        return this.mCallbackList.get(callbackId);
    }

    /**
     * Bundle.getInt returns 0 when "callback_id" is absent, so such a bundle looks up key 0.
     */
    public BroadcastCallback getBroadcastCallback(Bundle data) {
        int callbackId = data.getInt("callback_id");
        return this.mCallbackList.get(callbackId);
    }

    public boolean sendBroadcast(String channel, Bundle data) {
        return sendBroadcast(channel, data, null);
    }

    /**
     * The caller's bundle is changed in place: "channel" is always written, and "callback_id" is
     * written when a callback is given. A null or empty channel becomes "", which the receiver
     * treats as a callback reply rather than a channel message.
     */
    public boolean sendBroadcast(String channel, Bundle data, BroadcastCallback callback) {
        if (data == null) {
            data = new Bundle();
        }
        String upperChannel = TextUtils.isEmpty(channel) ? "" : channel.toUpperCase();
        Intent intent = new Intent();
        intent.setAction("com.torbenix.ejoysdk.broadcast");
        data.putString("channel", upperChannel);
        if (callback != null) {
            // For example, a callback whose hashCode is 12345 is stored under 12345 and sent as
            // callback_id 12345, and the receiver later finds it by that number.
            int callbackId = callback.hashCode();
            this.mCallbackList.put(callbackId, callback);
            data.putInt("callback_id", callbackId);
        }
        intent.putExtras(data);
        // The result is true only when LocalBroadcastManager has a receiver registered for this
        // action.
        return LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(intent);
    }

    public boolean sendBroadcast(JSONObject jsObj) {
        if (jsObj == null) {
            return false;
        }
        Bundle data = new Bundle();
        data.putString("params", jsObj.toString());
        // The JSON text travels as "params". optString gives "" for a missing "channel", so such a
        // message takes the callback-reply path.
        return sendBroadcast(jsObj.optString("channel"), data);
    }

    static class InnerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            if (intent.getAction().equals("com.torbenix.ejoysdk.broadcast") && intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    LogUtil.i(TAG, "onBroadcastReceiver bundle=" + bundle);
                    String channel = bundle.getString("channel");
                    if (!TextUtils.isEmpty(channel)) {
                        // A non-empty channel ends handling here, so the callback lookup below is
                        // skipped.
                        SDKProxy.getInstance().onBroadcastReceiver(channel, context, intent);
                        return;
                    }
                    LogUtil.w(TAG, "sendBroadcast channel is empty.");
                    String function = bundle.getString("function");
                    int callbackId = bundle.getInt("callback_id");
                    BroadcastCallback callback = BroadcastManager.getInstance().getBroadcastCallback(callbackId);
                    if (callback == null) {
                        callback = NULL_CALLBACK;
                        LogUtil.w(TAG, "onBroadcastReceiver callback is empty");
                    }
                    // Only a callback that lists this function fires. It is removed right after
                    // onSuccess, so a second reply with the same id falls back to NULL_CALLBACK.
                    // This receiver never calls onFailed.
                    if (callback.isMatchFunction(function)) {
                        callback.onSuccess(bundle);
                        BroadcastManager.getInstance().removeBroadcastCallback(callbackId);
                        return;
                    }
                    LogUtil.w(TAG, "onBroadcastReceiver callback not match");
                }
            }
        }
    }
}
