/*
 * Connects an Activity to the shared EjoySDK object. onCreate installs a LuaJniHandler and starts
 * JS mode with a handler that prints each JS message to standard output. Every other lifecycle
 * callback passes its arguments on to the SDK after the framework's own step.
 */
package com.torbenix.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.lua.LuaJniHandler;

/**
 * The game's side: hands EjoySDK the Lua engine, starts it in JS mode and forwards the lifecycle.
 */
public class GameActivity extends Activity {
    /**
     * Taken once when the activity is built; every lifecycle call below goes to this one object.
     */
    private final EjoySDK mSdk = EjoySDK.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each override calls super first, so the SDK sees the activity after the framework has
        // finished its part of the step.
        super.onCreate(savedInstanceState);
        mSdk.setEjoysdkJniHandler(new LuaJniHandler());
        mSdk.initWithJS(this, data -> System.out.println("JS <- " + data));
        mSdk.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSdk.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mSdk.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSdk.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSdk.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSdk.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mSdk.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mSdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mSdk.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mSdk.onSaveInstanceState(this, outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed by default finishes the activity, so the SDK is told after that; it
        // gets the launching intent from getIntent(), not a key event.
        mSdk.onBackPress(getIntent());
    }
}
