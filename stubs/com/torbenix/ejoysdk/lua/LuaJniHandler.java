/*
 * Stand-in for the game engine's Lua VM and the SDK's native binding, which are not part of this
 * tree: runs EjoySDK's six native calls on LuaJ. States are LuaJ globals kept by id from 1.
 */
package com.torbenix.ejoysdk.lua;

import android.content.res.AssetManager;
import android.util.Log;

import com.torbenix.ejoysdk.EjoySDK;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

public class LuaJniHandler implements EjoySDK.IEjoysdkJniHandler {
    private static final String TAG = "LuaJniHandler";
    private static final List<String> METHODS = Arrays.asList(METHOD_LUA_NATIVE_EJOYSDK_INIT, METHOD_LUA_NEW_STATE,
            METHOD_LUA_CLOSE, METHOD_LUA_NATIVE_DO_STRING, METHOD_LUA_NATIVE_DO_BUFFER, METHOD_LUA_CALLBACK);

    private final Map<Long, Globals> mStates = new ConcurrentHashMap<Long, Globals>();
    private final AtomicLong mLastId = new AtomicLong();

    @Override
    public boolean isImplementJniMethod(String methodName) {
        return METHODS.contains(methodName);
    }

    @Override
    public long luaNewState() {
        long id = mLastId.incrementAndGet();
        mStates.put(id, JsePlatform.standardGlobals());
        return id;
    }

    /**
     * Lets require read Lua files from the assets.
     */
    @Override
    public long ejoySDKinit(long state, final AssetManager am) {
        mStates.get(state).finder = name -> {
            try {
                return am.open(name);
            } catch (IOException e) {
                return null;
            }
        };
        return state;
    }

    @Override
    public String nativeDoString(long state, String luaCode) {
        Globals globals = mStates.get(state);
        return run(() -> globals.load(luaCode, "=doString"));
    }

    @Override
    public String nativeDoBuffer(long state, byte[] luaCode, long size, String name) {
        Globals globals = mStates.get(state);
        return run(() -> globals.load(new ByteArrayInputStream(luaCode, 0, (int) size), "=" + name, "bt", globals));
    }

    /**
     * Calls the global ejoysdk_callback(cb_type, cbid, msg, chunk) when it is defined.
     */
    @Override
    public void luaCallback(long luaState, String cb_type, int cbid, String msg, byte[] chunk) {
        Globals globals = mStates.get(luaState);
        LuaValue callback = globals == null ? LuaValue.NIL : globals.get("ejoysdk_callback");
        if (!callback.isfunction()) {
            return;
        }
        try {
            callback.invoke(LuaValue.varargsOf(new LuaValue[]{LuaValue.valueOf(cb_type), LuaValue.valueOf(cbid),
                    msg == null ? LuaValue.NIL : LuaValue.valueOf(msg), chunk == null ? LuaValue.NIL : LuaValue.valueOf(chunk)}));
        } catch (LuaError e) {
            Log.e(TAG, "ejoysdk_callback " + cb_type + ": " + e.getMessage());
        }
    }

    @Override
    public void luaClose(long nativeState) {
        mStates.remove(nativeState);
    }

    /**
     * Runs the chunk; returns its first result as text, "" when it returns nothing, or the error.
     */
    private static String run(Supplier<LuaValue> chunk) {
        try {
            Varargs result = chunk.get().invoke();
            return result.narg() == 0 ? "" : result.arg1().tojstring();
        } catch (LuaError e) {
            return e.getMessage();
        }
    }
}
