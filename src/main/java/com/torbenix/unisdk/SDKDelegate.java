package com.torbenix.unisdk;

/**
 * Receives what channels report outside a call's own listener: async call results and events.
 */
public interface SDKDelegate {
    void onAsyncCallResult(String callName, int code, String data, byte[] byteParam);

    void onEvent(String channel, String event, String data, byte[] byteParam);
}
