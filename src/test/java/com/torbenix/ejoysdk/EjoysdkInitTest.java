/*
 * Tests EjoysdkInit's privacy-gated start: init shows an agreement dialog, and only acceptance
 * runs channel init. The result then reaches the listener whether it was set before or after init.
 * The delegate is a dynamic proxy that logs the first two arguments of any SDKDelegate call, and
 * answer clicks a dialog button and then idles the main looper.
 */
package com.torbenix.ejoysdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Looper;

import com.torbenix.ejoysdk.broadcast.BroadcastManager;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.TestChannel;
import com.torbenix.unisdk.privacy.AgreementCheck;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class EjoysdkInitTest {
    private final List<String> log = new ArrayList<>();
    private final EjoysdkInit.InitListener listener = new EjoysdkInit.InitListener() {
        public void onSuccess() { log.add("ok"); }
        public void onFailure(int code, String msg) { log.add("fail " + msg); }
    };
    private final SDKDelegate delegate = (SDKDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {SDKDelegate.class}, (p, m, a) -> log.add(a[0] + " " + a[1]));
    private Activity act;

    @Before
    public void setUp() throws Exception {
        SdkState.reset();
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreeThenInitReachesEarlyAndLateListener() {
        EjoysdkInit.setInitListener(listener);
        EjoysdkInit.init(act, delegate);
        // Nothing is reported while the dialog is still open.
        assertTrue(log.isEmpty());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[ok]", log.toString());
        // Acceptance also sets the device id and starts the broadcast manager, whose send now
        // returns true.
        assertNotNull(EjoySysinfo.getUtdid());
        assertTrue(BroadcastManager.getInstance().sendBroadcast("", null));

        // A repeat init shows no second dialog, and a listener set afterwards is told ok straight
        // away.
        EjoysdkInit.init(act, delegate);
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        EjoysdkInit.setInitListener(listener);
        assertEquals("[ok, ok]", log.toString());
    }

    @Test
    public void disagreeThenCheckAsksAgain() {
        EjoysdkInit.init(act, delegate);
        answer(AlertDialog.BUTTON_NEGATIVE);
        // Two checks after a decline show only one more dialog, two in all.
        AgreementCheck.getInstance().check();
        AgreementCheck.getInstance().check();
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
        answer(AlertDialog.BUTTON_POSITIVE);
        EjoysdkInit.setInitListener(listener);
        assertEquals("[ok]", log.toString());
    }

    @Test
    public void failingChannelGivesFailureOthersStillStart() {
        TestChannel.failInit = true;
        EjoysdkInit.setInitListener(listener);
        EjoysdkInit.init(act, delegate);
        answer(AlertDialog.BUTTON_POSITIVE);
        // TEST fails with its exception message, while the local channel still answers:
        // setPlayerInfo reaches the delegate as "setPlayerInfo 0".
        assertEquals("[fail test init failure]", log.toString());
        SDKProxy.getInstance().setPlayerInfo("local", act, "{}", null);
        assertEquals("setPlayerInfo 0", log.get(1));
    }
}
