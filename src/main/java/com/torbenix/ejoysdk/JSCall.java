package com.torbenix.ejoysdk;

/**
 * The call object of JS mode: passes native messages on to the game's JSHandler.
 */
public class JSCall extends SDKCall {
    private JSHandler mHandler;

    public void setHandler(JSHandler handler) {
        mHandler = handler;
    }

    public void onJSMessage(String data) {
        if (mHandler != null) {
            mHandler.onJSMessage(data);
        }
    }
}
