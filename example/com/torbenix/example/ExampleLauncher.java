package com.torbenix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.torbenix.ejoysdk.EjoySDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs GameActivity under Robolectric and prints what comes back; run with `mvn -Pexample test`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ExampleLauncher {
    @Test
    public void run() {
        Robolectric.buildActivity(GameActivity.class).setup();
        // The player reads the privacy agreement and taps Agree.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        EjoySDK sdk = EjoySDK.getInstance();
        sdk.doString("return 'Lua is ' .. _VERSION");
        System.out.println("doString -> " + sdk.getLastResult());

        // The game's Lua keeps the last login and pay results; the host passes them on to its JS layer.
        sdk.doString("last = {} ejoysdk_handlers.login = function(id, msg) last.login = msg end "
                + "ejoysdk_handlers.pay = function(id, msg) last.pay = msg end");
        sdk.login("LOCAL", null);
        sdk.pay("LOCAL", "{\"goods\":\"gem\",\"price\":6}", null);
        for (String type : new String[]{"login", "pay"}) {
            sdk.doString("return last." + type);
            sdk.onJSMessage(type + " -> " + sdk.getLastResult());
        }
    }
}
