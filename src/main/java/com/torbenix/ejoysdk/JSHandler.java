package com.torbenix.ejoysdk;

/**
 * Implemented by the game's JS layer to receive messages from native (Lua/Java).
 */
public interface JSHandler {
    void onJSMessage(String data);
}
