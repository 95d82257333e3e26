/*
 * For an unknown channel, SDKProxy calls onFailure with CHANNEL_NOT_FOUND, an empty message and
 * the not-found text as errorInfo.
 */
package com.torbenix.unisdk;

import org.json.JSONObject;

public interface PayListener {
    enum PAY_ERROR {
        CHANNEL_NOT_FOUND,
        NOT_PAID
    }

    void onSuccess(String channel, String message, JSONObject extParams);

    void onFailure(String channel, String message, PAY_ERROR errLevel, String errorInfo, JSONObject extParams);
}
