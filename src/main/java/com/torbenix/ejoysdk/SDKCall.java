package com.torbenix.ejoysdk;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands unisdk results to the script layer. init("js") switches the current call object to a
 * JSCall; any other type keeps this singleton.
 */
public class SDKCall {
    private static SDKCall sInstance;

    private SDKCall mSDKCall;

    protected SDKCall() {
    }

    public static synchronized SDKCall getIntance() {
        if (sInstance == null) {
            sInstance = new SDKCall();
        }
        return sInstance;
    }

    public void init(String type, Activity activity) {
        mSDKCall = "js".equals(type) ? new JSCall() : this;
    }

    public SDKCall getSDKCall() {
        return mSDKCall;
    }

    /**
     * data already carries the "channel" field.
     */
    public void onUnisdkEvent(String channel, String event, JSONObject data, byte[] chunk) {
        EjoySDK.getInstance().onLuaCallback(event, 0, data, chunk);
    }

    public void onUnisdkAsyncCallback(String cbType, String callName, String code, JSONObject data, byte[] chunk) {
        JSONObject message = new JSONObject();
        try {
            message.put("call_name", callName);
            message.put("code", code);
            message.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EjoySDK.getInstance().onLuaCallback(cbType, 0, message, chunk);
    }
}
