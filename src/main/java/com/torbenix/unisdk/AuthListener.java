/*
 * Login results from a channel. SDKProxy reports an unknown channel through onLoginFailure with
 * CHANNEL_NOT_FOUND, on logout too.
 */
package com.torbenix.unisdk;

import org.json.JSONObject;

public interface AuthListener {
    enum AUTH_ERROR {
        CHANNEL_NOT_FOUND
    }

    void onLoginSuccess(UserInfo userinfo, JSONObject extParams);

    void onLoginFailure(String channel, AUTH_ERROR errLevel, String message, JSONObject extParams);

    void onLogout(String channel, JSONObject extParams);

    void onSwitch(UserInfo userinfo, JSONObject extParams);
}
