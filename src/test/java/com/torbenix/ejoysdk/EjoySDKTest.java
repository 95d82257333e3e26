/*
 * Drives EjoySDK end to end, with LuaJniHandler running a real Lua state. setUp wipes static SDK
 * state, builds an Activity and installs the handler. The helper agree accepts the privacy dialog,
 * record installs a catch-all Lua handler, and recorded reads its lines back. Callbacks from
 * channels, the lifecycle and init land in Lua as "cb_type cbid msg" lines, or in a queue read by
 * pollAction when no state exists, so most tests compare the recorded text.
 */
package com.torbenix.ejoysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.torbenix.ejoysdk.lua.LuaJniHandler;
import com.torbenix.unisdk.TestChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EjoySDKTest {
    private final List<String> js = new ArrayList<>();
    private Activity activity;
    private EjoySDK sdk;

    @Before
    public void setUp() throws Exception {
        SdkState.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = EjoySDK.getInstance();
        // Installing the handler before any init lets doString, doBuffer and the other Lua calls
        // run inside this JVM.
        sdk.setEjoysdkJniHandler(new LuaJniHandler());
    }

    /**
     * The first idle lets the agreement dialog appear, the click accepts it, and the second idle
     * runs the init work that acceptance starts.
     */
    private void agree() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lua(String code) {
        sdk.doString(code);
        return sdk.getLastResult();
    }

    /** A Lua handler for every cb_type, recording "cb_type cbid msg" lines. */
    private void record() {
        // The metatable's __index supplies a recorder for any missing key, so a callback of any
        // type lands in the global got.
        lua("got = {} setmetatable(ejoysdk_handlers, {__index = function(_, t) return function(id, msg) "
                + "got[#got + 1] = t .. ' ' .. id .. ' ' .. msg end end})");
    }

    private String recorded() {
        // Double quotes become single quotes so the expected JSON can be written without escapes.
        return lua("return table.concat(got, '\\n')").replace('"', '\'');
    }

    /**
     * record runs Lua code, so it must come after luaInit has created the state.
     */
    private void startLua(LuaCallbackHandler handler) {
        sdk.init(activity, handler);
        sdk.luaInit(0, false);
        sdk.initLuaLoader(false);
        record();
    }

    private void startJs() {
        // Messages the SDK sends to JavaScript collect in js.
        sdk.initWithJS(activity, js::add);
        agree();
        record();
    }

    @Test
    public void initReportsInitEventOnceStateExists() {
        // Runnable::run as the handler runs each posted callback at once, on the calling thread.
        sdk.init(activity, Runnable::run);
        agree();
        sdk.luaInit(0, false);
        sdk.initLuaLoader(false);
        record();
        // The init result was raised before a state existed, so it waits until tick delivers it
        // and returns true.
        assertTrue(sdk.tick(sdk.getLuaState(), true));
        assertEquals("init 0 {'succ':true,'channel':'ALL'}", recorded());
    }

    @Test
    public void initWithJsRunsLoaderThenScriptThenListener() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put(EjoySDK.INIT_PARAMS_SCRIPT, "found = package.searchpath('ejoysdk_loader', package.path)");
        List<String> results = new ArrayList<>();
        EjoysdkInit.InitListener listener = new EjoysdkInit.InitListener() {
            public void onSuccess() {
                results.add(lua("return found"));
            }

            public void onFailure(int code, String message) {
                results.add(code + " " + message);
            }
        };
        // The script param runs after the loader, so found holds the loader's path when onSuccess
        // reads it.
        sdk.initWithJS(activity, params, js::add, true, listener, null);
        agree();
        sdk.onJSMessage("to js");

        SdkState.reset();
        // After a reset, a failing TEST channel makes the second init report code 0 with the
        // channel's exception message. js still holds only the one message from onJSMessage.
        TestChannel.failInit = true;
        EjoySDK.getInstance().initWithJS(activity, null, js::add, false, listener);
        assertEquals(Arrays.asList("ejoysdk_lua/ejoysdk_loader.lua", "0 test init failure"), results);
        assertEquals(Arrays.asList("to js"), js);
    }

    @Test
    public void luaStateRunsCodeUntilClosed() {
        // The nil read later shows that x, set before init, is not in the state that luaInit
        // builds.
        sdk.doString("x = 1");
        sdk.init(activity, null);
        sdk.luaInit(0, false);
        long state = sdk.getLuaState();
        sdk.doBuffer("return x".getBytes(), "buffer");
        assertEquals("nil", sdk.getLastResult());
        assertEquals("3", lua("return 1 + 2"));
        // A Lua error does not throw; its message becomes the last result.
        assertTrue(lua("error('boom')").contains("boom"));
        // With true, luaInit keeps the existing state, and the pointer stays the same.
        sdk.luaInit(0, true);
        assertEquals(state, sdk.getLuaState());
        sdk.luaClose();
        assertEquals(0, sdk.getLuaState());
        // After luaClose, doString runs nothing, so the last result is still the earlier error.
        assertTrue(lua("return 4").contains("boom"));
        sdk.luaInit(0, false);
        sdk.luaFree();
        assertEquals(0, sdk.getLuaState());
    }

    @Test
    public void channelResultsReachLua() {
        startJs();
        // Channel names match without regard to case. The first login reports login and the second
        // reports switch, both as channel LOCAL.
        sdk.login("local", null);
        sdk.login("LOCAL", null);
        sdk.logout("LOCAL");
        sdk.pay("LOCAL", "gem", null);
        sdk.exit("LOCAL");
        sdk.setPlayerInfo("LOCAL", "lv1", null);
        // The delegate that TestChannel kept lets a channel event be raised directly; its JSON
        // body arrives parsed, not as a string.
        TestChannel.delegate.onEvent("TEST", "kick", "{\"a\":1}", null);
        String user = "'channel':'LOCAL','channel_product_code':'LOCAL','user_id':'U','token':'U','ext_params':{}}\n";
        assertEquals("login 0 {'succ':true," + user + "switch 0 {'succ':true," + user
                + "logout 0 {'channel':'LOCAL'}\n"
                + "pay 0 {'succ':false,'channel':'LOCAL','order_id':'U','code':1,'msg':'not paid','ext':{}}\n"
                + "exit 0 {'channel':'LOCAL','succ':true}\n"
                + "ASYNC_CALL 0 {'call_name':'setPlayerInfo','code':'0','data':{'channel':'LOCAL','info':'lv1'}}\n"
                + "event 0 {'channel':'TEST','type':'kick','body':{'a':1}}",
                recorded().replaceAll("[0-9a-f]{8}-[-0-9a-f]{27}", "U"));
    }

    @Test
    public void lifecycleReachesLuaAndChannels() {
        // Set before startJs so the launch URL is reported as the first handleOpenUrl event.
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game:first")));
        startJs();
        sdk.onCreate(activity);
        sdk.onNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("game:next")));
        // This sequence must yield only two further APP_EVENT callbacks, with cbid 1 and 2 and
        // empty bodies.
        sdk.onStop(activity);
        sdk.onBackPress(null);
        sdk.onStart(activity);
        sdk.onRestart(activity);
        sdk.onResume(activity);
        sdk.onPause(activity);
        sdk.onDestroy(activity);
        // With the permission request code as requestCode, the result stays out of the channels;
        // only the call with request code 7 reaches TEST.
        sdk.onActivityResult(activity, EjoyPermissionHelper.REQUEST_PERMISSION_CODE, 0, null);
        sdk.onActivityResult(activity, 7, EjoyPermissionHelper.REQUEST_PERMISSION_CODE, null);
        assertEquals("APP_EVENT 0 {'type':'handleOpenUrl','url':'game:first'}\n"
                + "APP_EVENT 0 {'type':'handleOpenUrl','url':'game:next'}\nAPP_EVENT 1 {}\nAPP_EVENT 2 {}", recorded());
        assertEquals(Arrays.asList("onStart", "onRestart", "onResume", "onPause", "onDestroy", "onActivityResult 7"),
                TestChannel.calls);
    }

    @Test
    public void outputLogsAndCStringsDecodeAsUtf8() {
        EjoySDK.output("hello");
        assertEquals("hello", ShadowLog.getLogsForTag("EjoySDK").get(0).msg);
        assertEquals("h\u00e9", EjoySDK.convertCStringToJniSafeString("h\u00e9".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void callbacksQueueWithoutStateAndGoThroughTheHandlerWithOne() {
        sdk.init(activity, null);
        // There is no Lua state yet, so the callback is queued: one poll returns it and the next
        // returns null.
        sdk.onLuaCallback("queued", 1, "m", null);
        EjoySDK.LuaCallbackAction action = sdk.pollAction();
        assertEquals("queued 1 m", action.cb_type + " " + action.cbid + " " + action.msg);
        assertNull(sdk.pollAction());

        List<Runnable> posted = new ArrayList<>();
        // A handler that only collects runnables delays delivery. Freeing the state before the
        // runnable runs sends the callback to the queue instead.
        startLua(posted::add);
        sdk.onLuaCallback("posted", 2, "n", null);
        assertEquals("", recorded());
        sdk.luaFree();
        posted.get(0).run();
        assertEquals("posted", sdk.pollAction().cb_type);

        // A null handler delivers straight into Lua on the calling thread.
        startLua(null);
        sdk.onLuaCallback("direct", 3, "o", null);
        assertEquals("direct 3 o", recorded());
    }

    @Test
    public void tickDeliversOneWhenPollingAndAllOtherwise() {
        startLua(null);
        long state = sdk.getLuaState();
        // Nothing is pending, so tick reports false.
        assertFalse(sdk.tick(state, true));
        sdk.luaFree();
        sdk.onLuaCallback("a", 1, "x", null);
        sdk.onLuaCallback("b", 2, "y", null);
        sdk.onLuaCallback("c", 3, "z", null);
        // With polling, one queued callback goes out and tick returns true. Without polling, the
        // remaining two go out and tick returns false.
        assertTrue(sdk.tick(state, true));
        assertFalse(sdk.tick(state, false));
        // Passing the old state back in lets recorded() read the same got table.
        sdk.luaInit(state, false);
        assertEquals("a 1 x\nb 2 y\nc 3 z", recorded());
    }

    @Test
    public void handlerTakesOnlyTheMethodsItReports() {
        sdk.setEjoysdkJniHandler(new LuaJniHandler() {
            @Override
            public boolean isImplementJniMethod(String methodName) {
                // The handler declines doString, so that call falls through to the native method,
                // which is not loaded here. doBuffer still runs through the handler.
                return !methodName.equals(EjoySDK.IEjoysdkJniHandler.METHOD_LUA_NATIVE_DO_STRING);
            }
        });
        sdk.init(activity, null);
        sdk.luaInit(0, false);
        sdk.doBuffer("return 1".getBytes(), "buffer");
        assertEquals("1", sdk.getLastResult());
        assertThrows(UnsatisfiedLinkError.class, () -> sdk.doString("return 1"));
    }
}
