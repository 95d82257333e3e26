package com.torbenix.ejoysdk;

/**
 * Runs Lua callbacks on the thread the Lua state belongs to.
 */
public interface LuaCallbackHandler {
    void post(Runnable action);
}
