/*
 * Checks SDKProxy routing. rec is one dynamic proxy that stands in for every listener and the
 * delegate. It logs each call as the method name, the first argument (the user id for a UserInfo)
 * and any enum or Integer argument. Named channels match without regard to case: the local channel
 * answers on its own, and TEST records lifecycle calls and broadcasts.
 */
package com.torbenix.unisdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.*;

import com.torbenix.ejoysdk.SdkState;
import com.torbenix.ejoysdk.broadcast.BroadcastManager;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SDKProxyTest {
    private final List<String> log = new ArrayList<>();
    private Activity act;
    private SDKProxy proxy;

    @Before
    public void setUp() throws Exception {
        SdkState.reset();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // Logs: name, first argument (UserInfo: user id), codes.
        Object rec = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AuthListener.class,
                PayListener.class, ExitListener.class, InitListener.class, SDKDelegate.class}, (p, m, a) -> {
            String s = m.getName() + " " + (a[0] instanceof UserInfo ? ((UserInfo) a[0]).userId : a[0]);
            for (Object o : a) {
                s += o instanceof Enum || o instanceof Integer ? " " + o : "";
            }
            log.add(s);
            return null;
        });
        proxy = SDKProxy.getInstance();
        proxy.init(act, (InitListener) rec, (SDKDelegate) rec);
        proxy.setAuthListener(act, (AuthListener) rec);
        proxy.setPayListener(act, (PayListener) rec);
        proxy.setExitListener(act, (ExitListener) rec);
        // Init-time calls are cleared so each test sees only its own.
        log.clear();
    }

    @Test
    public void namedChannelAnswersThroughListeners() {
        proxy.login("local", act, null);
        // A second login on the same channel reports onSwitch instead of onLoginSuccess.
        proxy.login("Local", act, null);
        proxy.logout("LOCAL", act, null);
        proxy.pay("local", act, "{}", null);
        proxy.exit("local", act);
        proxy.setPlayerInfo("local", act, "{}", null);
        // 15 is the length of "onLoginSuccess ", which leaves the random user id to build the
        // other expected lines.
        String user = log.get(0).substring(15);
        assertEquals(List.of("onLoginSuccess " + user, "onSwitch " + user, "onLogout LOCAL",
                "onFailure LOCAL NOT_PAID", "onExit LOCAL", "onAsyncCallResult setPlayerInfo 0"), log);
    }

    @Test
    public void unknownChannelFailsThroughListeners() {
        // An unknown channel fails through the listener rather than throwing. Login and logout
        // both give onLoginFailure with CHANNEL_NOT_FOUND, pay gives onFailure, exit gives
        // onCancel, and setPlayerInfo gives code -1.
        proxy.login("nope", act, null);
        proxy.logout("nope", act, null);
        proxy.pay("nope", act, "{}", null);
        proxy.exit("nope", act);
        proxy.setPlayerInfo("nope", act, "{}", null);
        assertEquals(List.of("onLoginFailure nope CHANNEL_NOT_FOUND", "onLoginFailure nope CHANNEL_NOT_FOUND",
                "onFailure nope CHANNEL_NOT_FOUND", "onCancel nope", "onAsyncCallResult setPlayerInfo -1"), log);
    }

    @Test
    public void lifecycleReachesEveryChannel() {
        proxy.onStart(act);
        proxy.onResume(act);
        proxy.onPause(act);
        proxy.onActivityResult(act, 7, 0, null);
        proxy.onDestroy(act);
        // Only TEST records calls, so these lines show each call reaching it, in order.
        assertEquals(List.of("onStart", "onResume", "onPause", "onActivityResult 7", "onDestroy"), TestChannel.calls);
    }

    @Test
    public void broadcastReachesChannelOrCallbackOnce() throws Exception {
        BroadcastManager bm = BroadcastManager.getInstance();
        bm.init(act);
        // A second init must not register again; the single onBroadcastReceiver entry below
        // depends on that.
        bm.init(act); // a second start
        List<String> got = new ArrayList<>();
        Bundle req = new Bundle();
        req.putString("function", "f");
        // Sent to "test", the bundle goes to the channel rather than to this callback.
        bm.sendBroadcast("test", req, new BroadcastManager.BroadcastCallback(new String[] {"f"}) {
            public void onSuccess(Bundle b) { got.add(b.getString("function")); }
            public void onFailed(int code, String msg, Throwable t) { }
        });
        // A JSON broadcast naming an unknown channel is logged with the name upper-cased.
        bm.sendBroadcast(new JSONObject("{channel:'nope'}"));
        shadowOf(Looper.getMainLooper()).idle();
        // TEST gets it once, NOPE reaches SDKProxy upper-cased.
        assertTrue(got.isEmpty());
        assertEquals(List.of("onBroadcastReceiver"), TestChannel.calls);
        assertEquals(List.of("channel not found: NOPE"),
                ShadowLog.getLogsForTag("SDKProxy").stream().map(l -> l.msg).toList());
        // Null and empty targets together yield exactly one onSuccess, carrying the function name
        // from the bundle.
        bm.sendBroadcast(null, req);
        bm.sendBroadcast("", req);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("f"), got);
    }
}
