/*
 * Singleton that ties the host Activity, the unisdk layer (SDKProxy and SDKCall) and an embedded
 * Lua state driven through native methods. init serves a Lua host. initWithJS serves a JS host:
 * once EjoysdkInit reports success, it creates the Lua state, runs the loader script and then the
 * optional init script. The listener fields turn login, pay, exit and async SDK results into JSON
 * and pass them to SDKCall.onUnisdkEvent, while several Activity lifecycle calls are forwarded to
 * SDKProxy and some also become APP_EVENT callbacks into Lua. Callbacks that arrive while luaState
 * is 0 wait in actionQueue until tick delivers them, and each native call can be redirected per
 * method through IEjoysdkJniHandler.
 */
package com.torbenix.ejoysdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.torbenix.ejoysdk.push.LocalNotificationManager;
import com.torbenix.ejoysdk.utils.LogUtil;
import com.torbenix.unisdk.AuthListener;
import com.torbenix.unisdk.ExitListener;
import com.torbenix.unisdk.PayListener;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.UserInfo;
import com.torbenix.unisdk.privacy.AgreementCheck;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ejoysdk-android 外部接口
 */
public class EjoySDK {
    public static final String SDK_NAME = "EJOYSDK";
    public static final String INIT_PARAMS_SCRIPT = "init_params_script";

    /**
     * cbid values sent with APP_EVENT through onLuaCallback: 0 for an opened URL, 1 for onStop and
     * 2 for onBackPress.
     */
    private final static int APP_ON_URL = 0;
    private final static int APP_ON_STOP = 1;
    private final static int APP_ON_BACK_PRESS = 2;
    /**
     * Channel reported for the "init" events built in initUnisdk, since initialisation is not tied
     * to one channel.
     */
    private final static String CHANNEL_ALL = "ALL";

    private final static String ADS_EVENT = "ADS_EVENT";
    private final static String APP_EVENT = "APP_EVENT";

    private final static String TAG = "EjoySDK";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile EjoySDK _gSDK;

    /**
     * When null, every invokeEjoysdkJni* wrapper falls back to the built-in static native method.
     */
    private IEjoysdkJniHandler mEjoysdkJniHandler;

    private Activity mActivity = null;
    /**
     * 0 means no usable Lua state. While it is 0, doString and doBuffer only log an error and
     * onLuaCallback queues instead of delivering. luaInit sets it, and luaClose and luaFree reset
     * it.
     */
    private long luaState = 0;

    /**
     * Holds the arguments of one deferred Lua callback so tick can replay it later with the same
     * type, id, message and byte chunk.
     */
    public class LuaCallbackAction {
        public String cb_type;
        public int cbid;
        public String msg;
        public byte[] chunk;

        public LuaCallbackAction(String cb_type, int cbid, String msg, byte[] chunk) {
            this.cb_type = cb_type;
            this.cbid = cbid;
            this.msg = msg;
            this.chunk = chunk;
        }
    }

    /**
     * A concurrent queue lets SDK callbacks add actions while tick polls them, without extra
     * locking.
     */
    private Queue<LuaCallbackAction> actionQueue = new ConcurrentLinkedQueue<LuaCallbackAction>();
    /**
     * Overwritten by each doString or doBuffer when its posted runnable runs. If those are called
     * off the UI thread, getLastResult can still return the previous result right after the call.
     */
    private String lastRet = "";

    /**
     * When set, Lua callbacks are posted through it instead of being called on the caller's
     * thread. init takes it from the caller, and initWithJS replaces it with a UI-thread poster.
     */
    private LuaCallbackHandler mLuaCallbackHandler;

    /**
     * Async results and events arrive with data as a JSON string. Text that does not parse throws
     * JSONException, which is printed, and the result is dropped.
     */
    private SDKDelegate mDelegateImpl = new SDKDelegate() {
        @Override
        public void onAsyncCallResult(String callName, int code, String data, byte[] byteParam) {
            try {
                JSONObject json = new JSONObject(data);
                SDKCall.getIntance().onUnisdkAsyncCallback("ASYNC_CALL", callName, String.valueOf(code), json, byteParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onEvent(String channel, String event, String data, byte[] byteParam) {
            try {
                JSONObject json = new JSONObject(data);

                JSONObject dataJson = new JSONObject();
                dataJson.put("channel", channel);
                dataJson.put("type", event);
                dataJson.put("body", json);
                SDKCall.getIntance().onUnisdkEvent(channel, "event", dataJson, byteParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Success and failure are both reported under the event name "login" and told apart by "succ".
     * Switching accounts uses "switch" with the same fields as a successful login.
     */
    private AuthListener mAuthListener = new AuthListener() {
        @Override
        public void onLoginSuccess(UserInfo userinfo, JSONObject extParams) {
            Log.d(TAG, "unisdk login success");

            JSONObject message = new JSONObject();
            try {
                message.put("succ", true);
                message.put("channel", userinfo.channel);
                message.put("channel_product_code", userinfo.channelProductCode);
                message.put("user_id", userinfo.userId);
                message.put("token", userinfo.token);
                message.put("ext_params", extParams == null ? new JSONObject() : extParams);

                SDKCall.getIntance().onUnisdkEvent(userinfo.channel, "login", message, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoginFailure(String channel, AUTH_ERROR errLevel, String message, JSONObject extParams) {
            Log.d(TAG, "unisdk login failure");

            JSONObject dataJson = new JSONObject();
            try {
                dataJson.put("succ", false);
                dataJson.put("channel", channel);
                // The code is the negated enum ordinal, so ordinal 3 is sent as -3 and ordinal 0
                // as 0. The pay failure path further down sends the ordinal unnegated.
                dataJson.put("code", -errLevel.ordinal());
                dataJson.put("msg", message);
                
                dataJson.put("ext_params", extParams == null ? new JSONObject() : extParams);

                SDKCall.getIntance().onUnisdkEvent(channel, "login", dataJson, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLogout(String channel, JSONObject extParams) {
            JSONObject dataJson = new JSONObject();
            try {
                dataJson.put("channel", channel);
                // extParams is put as is. org.json drops a key whose value is null, so ext_params
                // is absent here when null, while the other handlers substitute an empty object.
                dataJson.put("ext_params", extParams);
                SDKCall.getIntance().onUnisdkEvent(channel, "logout", dataJson, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSwitch(UserInfo userinfo, JSONObject extParams) {
            Log.d(TAG, "unisdk switch success");

            JSONObject message = new JSONObject();
            try {
                message.put("succ", true);
                message.put("channel", userinfo.channel);
                message.put("channel_product_code", userinfo.channelProductCode);
                message.put("user_id", userinfo.userId);
                message.put("token", userinfo.token);
                message.put("ext_params", extParams == null ? new JSONObject() : extParams);

                SDKCall.getIntance().onUnisdkEvent(userinfo.channel, "switch", message, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The payment message string is reported as "order_id", and extra parameters go under "ext"
     * rather than "ext_params".
     */
    private PayListener mPayListener = new PayListener() {
        @Override
        public void onSuccess(String channel, String message, JSONObject extParams) {
            JSONObject dataJson = new JSONObject();
            try {
                dataJson.put("succ", true);
                dataJson.put("channel", channel);
                dataJson.put("order_id", message);
                dataJson.put("ext", extParams == null ? new JSONObject() : extParams);
                SDKCall.getIntance().onUnisdkEvent(channel, "pay", dataJson,null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String channel, String message, PAY_ERROR errLevel, String errorInfo, JSONObject extParams) {
            JSONObject dataJson = new JSONObject();
            try {
                dataJson.put("succ", false);
                dataJson.put("channel", channel);
                dataJson.put("order_id", message);
                dataJson.put("code", errLevel.ordinal());
                dataJson.put("msg", errorInfo);
                dataJson.put("ext", extParams == null ? new JSONObject() : extParams);
                SDKCall.getIntance().onUnisdkEvent(channel, "pay", dataJson,null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Both the confirm and cancel outcomes use the event name "exit". Only "succ" distinguishes
     * them.
     */
    private ExitListener mExitListener = new ExitListener() {
        @Override
        public void onExit(String channel) {
            try {
                JSONObject dataJson = new JSONObject();
                dataJson.put("channel", channel);
                dataJson.put("succ", true);
                SDKCall.getIntance().onUnisdkEvent(channel, "exit", dataJson, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel(String channel) {
            try {
                JSONObject dataJson = new JSONObject();
                dataJson.put("channel", channel);
                dataJson.put("succ", false);
                SDKCall.getIntance().onUnisdkEvent(channel, "exit", dataJson, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private EjoySDK() {
    }
    
    /**
     * Needs mActivity set by init or initWithJS. Before that, the call throws
     * NullPointerException.
     */
    private void runOnUiThread(Runnable action) {
        mActivity.runOnUiThread(action);
    }

    /**
     * 初始化
     *
     * @param act      传入EjoySDK类的Activity
     * @param callback Lua层回调处理
     */
    public void init(final Activity act, LuaCallbackHandler callback) {
        // Stores the Activity and handler synchronously, then does the unisdk work on the UI
        // thread. luaInit is not called here, so luaState stays 0 and callbacks queue until the
        // host creates a state.
        long beginTime, endTime;
        beginTime = System.currentTimeMillis();
        mActivity = act;
        mLuaCallbackHandler = callback;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starts unisdk and reports the outcome to Lua as the "init" event.
                initUnisdk();
                // Listeners are registered after initUnisdk has set the init listener, so login,
                // pay and exit results flow to the Lua SDKCall set up on this line.
                SDKCall.getIntance().init("lua", mActivity);
                SDKProxy.getInstance().setAuthListener(mActivity, mAuthListener);
                SDKProxy.getInstance().setPayListener(mActivity, mPayListener);
                SDKProxy.getInstance().setExitListener(mActivity, mExitListener);
            }
        });

        // Measures only the synchronous part. The posted runnable is included only when init is
        // already running on the UI thread.
        endTime = System.currentTimeMillis();
        LogUtil.i(TAG, "init cost=" + (endTime - beginTime));
    }

    /**
     * 初始化JavaScript
     *
     * @param act           传入EjoySDK类的Activity
     * @param callback      JS层回调处理
     */
    public void initWithJS(final Activity act, JSHandler callback) {
        // Each shorter overload passes one more default to the next: params null, loadBuffer
        // false, listener null and LuaCodeDir null.
        initWithJS(act, null, callback);
    }

    /**
     * 初始化JavaScript
     *
     * @param act           传入EjoySDK类的Activity
     * @param params        初始化参数
     * @param callback      JS层回调处理
     */
    public void initWithJS(final Activity act, final HashMap<String, String> params, JSHandler callback) {
        initWithJS(act, params, callback, false);
    }

    /**
     * 初始化JavaScript
     *
     * @param act           传入EjoySDK类的Activity
     * @param params        初始化参数
     * @param callback      JS层回调处理
     * @param loadBuffer    是否以buffer方式加载loader
     */
    public void initWithJS(final Activity act, final HashMap<String, String> params, JSHandler callback, final boolean loadBuffer) {
        initWithJS(act, params, callback, loadBuffer, null);
    }

    /**
     * 初始化JavaScript
     *
     * @param act           传入EjoySDK类的Activity
     * @param params        初始化参数
     * @param callback      JS层回调处理
     * @param loadBuffer    是否以buffer方式加载loader
     * @param listener      初始化监听
     */
    public void initWithJS(final Activity act, final HashMap<String, String> params, JSHandler callback, final boolean loadBuffer,
                           final EjoysdkInit.InitListener listener) {
        initWithJS(act, params, callback, loadBuffer, listener, null);
    }

    /**
     * 初始化JavaScript
     *
     * @param act           传入EjoySDK类的Activity
     * @param params        初始化参数
     * @param callback      JS层回调处理
     * @param loadBuffer    是否以buffer方式加载loader
     * @param listener      初始化监听
     * @param LuaCodeDir    Lua代码所在的assets目录
     */
    public void initWithJS(final Activity act, final HashMap<String, String> params, JSHandler callback, final boolean loadBuffer,
                           final EjoysdkInit.InitListener listener, final String LuaCodeDir) {
        // The Lua state, loader and init script are deferred to the EjoysdkInit success callback.
        // The SDK call, its JS handler and the listeners are wired immediately.
        long beginTime, endTime;
        beginTime = System.currentTimeMillis();
        mActivity = act;

        EjoysdkInit.init(mActivity, mDelegateImpl);
        EjoysdkInit.setInitListener(new EjoysdkInit.InitListener() {
            @Override
            public void onSuccess() {
                // Order matters here. The state must exist before the loader runs, because
                // doString and doBuffer only log an error while luaState is 0. The init script
                // then runs after the loader. A loader asset that cannot be read is reported as
                // a failure.
                EjoySDK.getInstance().luaInit(0, false);
                if (!initLuaLoader(LuaCodeDir, loadBuffer)) {
                    onFailure(0, "ejoysdk loader unreadable");
                    return;
                }
                initParams(params);
                Log.d(TAG, "initWithJS all native onSuccess");
                // The caller's listener is told of success only after the loader and init script
                // have been handed to doString or doBuffer. Because those post to the UI thread,
                // the scripts need not have finished yet.
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Log.d(TAG, "initWithJS all native onFailure, code:"+code+", message:"+message);
                if (listener != null) {
                    listener.onFailure(code, message);
                }
            }
        });

        // The cast on the next line relies on init("js") having made the current SDK call a
        // JSCall.
        SDKCall.getIntance().init("js", mActivity);
        ((JSCall) SDKCall.getIntance().getSDKCall()).setHandler(callback);

        //Login, Pay, Exit
        SDKProxy.getInstance().setAuthListener(mActivity, mAuthListener);
        SDKProxy.getInstance().setPayListener(mActivity, mPayListener);
        SDKProxy.getInstance().setExitListener(mActivity, mExitListener);

        // Posting to the UI thread puts Lua callbacks on the same thread that doString and
        // doBuffer use, so these native Lua calls stay on one thread.
        mLuaCallbackHandler = new LuaCallbackHandler() {
            @Override
            public void post(Runnable action) {
                EjoySDK.this.runOnUiThread(action);
            }
        };
        endTime = System.currentTimeMillis();
        LogUtil.i(TAG, "initWithJS cost=" + (endTime - beginTime));
    }

    /**
     * Only the INIT_PARAMS_SCRIPT key is used, and other keys are ignored. A null map, a missing
     * key or an empty script runs nothing.
     */
    private void initParams(final HashMap<String, String> params) {
        if (params == null) {
            return;
        }

        String lua_script;

        lua_script = params.get(INIT_PARAMS_SCRIPT);
        if ((lua_script != null) && (lua_script.length() > 0)) {
            LogUtil.i("do lua-script: " + lua_script);
            doString(lua_script);
        }
    }

    /**
     * 初始化后 可调用此方法从native向js发送消息 native(Lua/Java) -> JS
     * @param data
     */
    public void onJSMessage(String data) {
        // The null check covers calls made before an SDK call has been created by init("js").
        JSCall jsCall = (JSCall) SDKCall.getIntance().getSDKCall();
        if (jsCall != null) {
            jsCall.onJSMessage(data);
        }
    }

    /**
     * 执行 unisdk 相关初始化。
     */
    void initUnisdk() {
        // Uses the same EjoysdkInit entry as initWithJS, but reports the outcome as an "init"
        // event. On failure, only the message is sent and the numeric code is dropped.
        EjoysdkInit.init(mActivity, mDelegateImpl);
        EjoysdkInit.setInitListener(new EjoysdkInit.InitListener() {
            @Override
            public void onSuccess() {
                JSONObject message = new JSONObject();
                try {
                    message.put("succ", true);
                    message.put("channel", CHANNEL_ALL);
                    SDKCall.getIntance().onUnisdkEvent(CHANNEL_ALL, "init", message,null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                JSONObject dataJson = new JSONObject();
                try {
                    dataJson.put("succ", false);
                    dataJson.put("channel", CHANNEL_ALL);
                    dataJson.put("msg", message);

                    SDKCall.getIntance().onUnisdkEvent(CHANNEL_ALL, "init", dataJson, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化Lua环境
     *
     * @param state         传入luaState, 为0时新建
     * @param useSelfState  true时不保存为内部luaState
     */
    public void luaInit(long state, final boolean useSelfState) {
        // A zero state makes a new one first. The state returned by the init call is the one kept,
        // which may differ from the input. With useSelfState true, the internal luaState is left
        // untouched and only the local copy is set. For example, luaInit(0, false) creates a
        // state, initialises it and stores it. Queued callbacks are not drained here and wait for
        // tick.
        long beginTime, endTime;
        long luaState;
        beginTime = System.currentTimeMillis();
        if (0 == state) {
            state = invokeEjoysdkJniLuaNewState();
        }

        luaState = invokeEjoysdkJniInit(state, mActivity.getAssets());
        if (!useSelfState) {
            this.luaState = luaState;
            Log.d(TAG, "setup luaState: " + this.luaState + "/" + state);
        }
        endTime = System.currentTimeMillis();
        LogUtil.i(TAG, "luaInit cost=" + (endTime - beginTime));

        // Runs after the state setup on every call, whether or not the state was stored.
        AgreementCheck.getInstance().check();
    }

    /**
     * 关闭Lua环境
     */
    public void luaClose() {
        // 避免重复调用
        if (0 == luaState) {
            LogUtil.d(TAG, "luaClose already closed, return");
            return;
        }

        // The native state is closed before the field is reset. Afterwards, callbacks queue again
        // instead of reaching the closed state.
        invokeEjoysdkJniLuaClose(luaState);

        //释放luaState
        luaFree();
    }

    /**
     * 释放luaState
     */
    public void luaFree() {
        // Only forgets the reference and does not close the native state. From then on, doString
        // and doBuffer refuse, and callbacks queue.
        luaState = 0;
    }

    /**
     * 获取LuaState
     *
     * @return
     */
    public long getLuaState() {
        return luaState;
    }

    /**
     * 获取EjoySDK单例引用
     *
     * @return
     */
    public static EjoySDK getInstance() {
        // The first null check avoids locking once the instance exists. The second, under the
        // lock, stops two threads from both creating one.
        if (null == _gSDK) {
            synchronized (EjoySDK.class) {
                if (null == _gSDK) {
                    _gSDK = new EjoySDK();
                }
            }
        }
        return _gSDK;
    }

    /**
     * onCreate的对应接口
     *
     * @param activity
     */
    public void onCreate(final Activity activity) {
        // Runs on the UI thread. A URL in the launching intent is passed to Lua as APP_ON_URL
        // after SDKProxy.onCreate.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocalNotificationManager.onCreate(activity);
                SDKProxy.getInstance().onCreate(activity);
                Uri uri = activity.getIntent().getData();
                if (uri != null) {
                    String url = uri.toString();
                    Log.d(TAG, url);
                    handleOpenUrl(url);
                }
            }
        });
    }

    /**
     * onStop的对应接口
     *
     * @param activity
     */
    public void onStop(Activity activity) {
        SDKProxy.getInstance().onStop(activity);

        // Sent as an empty JSON object. If no Lua state exists yet, it is queued for tick.
        onLuaCallback(APP_EVENT, APP_ON_STOP, "{}", null);
    }

    /**
     * onDestroy的对应接口
     *
     * @param activity
     */
    public void onDestroy(Activity activity) {
        SDKProxy.getInstance().onDestroy(activity);
    }

    /**
     * onResume的对应接口
     *
     * @param activity
     */
    public void onResume(Activity activity) {
        LocalNotificationManager.onResume();
        SDKProxy.getInstance().onResume(activity);
    }

    /**
     * onPause的对应接口
     *
     * @param activity
     */
    public void onPause(Activity activity) {
        LocalNotificationManager.onPause();
        SDKProxy.getInstance().onPause(activity);
    }

    /**
     * onStart的对应接口
     *
     * @param activity
     */
    public void onStart(Activity activity) {
        SDKProxy.getInstance().onStart(activity);
    }

    /**
     * onRestart的对应接口
     *
     * @param activity
     */
    public void onRestart(Activity activity) {
        SDKProxy.getInstance().onRestart(activity);
    }

    /**
     * onNewIntent的对应接口
     * 
     * @param activity
     * @param intent
     */
    public void onNewIntent(Activity activity, Intent intent) {
        // The URL is read from the new intent, not from the activity's old one.
        Uri uri = intent.getData();
        if (uri != null) {
            String url = uri.toString();
            Log.d(TAG, url);
            handleOpenUrl(url);
        }
        SDKProxy.getInstance().onNewIntent(activity, intent);
    }

    /**
     * onConfigurationChanged的对应接口
     * 
     * @param activity
     * @param conf
     */
    public void onConfigurationChanged(Activity activity, Configuration conf) {
        SDKProxy.getInstance().onConfigurationChanged(activity, conf);
    }

    /**
     * onSaveInstanceState的对应接口
     * 
     * @param activity
     * @param outState
     */
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        SDKProxy.getInstance().onSaveInstanceState(activity, outState);
    }

    public void onBackPress(Intent intent) {
        // Only notifies Lua. Nothing is forwarded to SDKProxy.
        onLuaCallback(APP_EVENT, APP_ON_BACK_PRESS, "{}", null);
    }

    /**
     * onActivityResult 的对应接口
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // The request code identifies the SDK's permission request. Its results are not passed
        // to SDKProxy.
        if (requestCode == EjoyPermissionHelper.REQUEST_PERMISSION_CODE) {
            return;
        }

        SDKProxy.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
    }

    /**
     * 获取上次执行的结果
     *
     * @return
     */
    public String getLastResult() {
        // Holds the value most recently written by a doString or doBuffer runnable, or "" if none
        // has run.
        return lastRet;
    }

    /**
     * 执行Lua明文代码
     *
     * @param luaCode
     */
    public void doString(final String luaCode) {
        // luaState is checked on the calling thread, but the runnable reads the field again when
        // it runs on the UI thread.
        if (luaState != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lastRet = invokeEjoysdkJniNativeDoString(luaState, luaCode);
                    LogUtil.i("doString, luaState:" + luaState + " ,lastRet: " + lastRet);
                }
            });
        } else {
            Log.e(TAG, "luaState == 0, luaCode=" + luaCode);
        }
    }

    /**
     * 读取Lua字节码并执行
     *
     * @param luaCode
     * @param name
     */
    public void doBuffer(final byte[] luaCode, final String name) {
        if (luaState != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The whole array length is passed as the size, so every byte of the array is
                    // run as one chunk named by name.
                    lastRet = invokeEjoysdkJniNativeDoBuffer(luaState, luaCode, luaCode.length, name);
                    LogUtil.i("doByteArray, luaState:" + luaState + " ,lastRet: " + lastRet);
                }
            });
        } else {
            // Concatenating the array prints its identity, not its contents.
            Log.e(TAG, "luaState == 0, luaCode=" + luaCode);
        }
    }

    /**
     * 输出信息至logcat
     * @param s
     */
    public static void output(String s) {
        LogUtil.i(TAG, s);
    }

    /**
     * The loader path is relative to the assets folder. For LuaCodeDir "game", it becomes
     * "game/ejoysdk_lua/ejoysdk_loader.lua", and the first ${LUA_ASSETS_DIR} in the loader text
     * becomes "game". It returns false only when reading the asset throws IOException. A true
     * result means the code was handed to doString or doBuffer, which still refuse while luaState
     * is 0.
     */
    public boolean initLuaLoader(String LuaCodeDir, boolean loadBuffer) {
        String loaderLuaPath = "ejoysdk_lua/ejoysdk_loader.lua";
        if (!TextUtils.isEmpty(LuaCodeDir)) {
            loaderLuaPath = LuaCodeDir + "/ejoysdk_lua/ejoysdk_loader.lua";
            LogUtil.d(TAG, "initLuaLoader loaderLuaPath:" + loaderLuaPath);
        }
        try {
            InputStream is = mActivity.getAssets().open(loaderLuaPath);
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();

            String luaCode = new String(buffer);
            if (!TextUtils.isEmpty(LuaCodeDir)) {
                luaCode = luaCode.replaceFirst("\\$\\{LUA_ASSETS_DIR\\}", LuaCodeDir);
            }
            if (!loadBuffer) {
                doString(luaCode);
            } else {
                // In buffer mode, the possibly rewritten text is encoded back to bytes, with the
                // asset path as the buffer name.
                byte[] data = luaCode.getBytes();
                doBuffer(data, loaderLuaPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Loads the loader from the default path with no directory substitution.
     */
    public boolean initLuaLoader(boolean loadBuffer) {
        return initLuaLoader(null, loadBuffer);
    }

    /**
     * 获取上下文
     *
     * @return
     */
    public Activity getCtx() {
        return mActivity;
    }

    /**
     * Lua层回调统一接口
     *
     * @param cb_type
     * @param cbid
     * @param msg
     * @param chunk
     */
    public void onLuaCallback(String cb_type, int cbid, JSONObject msg, byte[] chunk) {
        // Serialises the JSON and uses the string overload, so the same queuing rules apply.
        onLuaCallback(cb_type, cbid, msg.toString(), chunk);
    }

    /**
     * Lua层回调统一接口; luaState未就绪时先入队
     *
     * @param cb_type
     * @param cbid
     * @param msg
     * @param chunk
     */
    public void onLuaCallback(String cb_type, int cbid, String msg, byte[] chunk) {
        // Callbacks arriving before a Lua state exists are kept in order in actionQueue rather
        // than lost. tick delivers them later.
        if (0 == luaState) {
            actionQueue.add(new LuaCallbackAction(cb_type, cbid, msg, chunk));
        } else {
            onLuaCallbackWithInnerState(cb_type, cbid, msg, chunk);
        }
    }

    /**
     * 在EjoySDK内部完成回调
     *
     * @param cb_type
     * @param cbid
     * @param msg
     * @param chunk
     */
    private void onLuaCallbackWithInnerState(final String cb_type, final int cbid, final String msg, final byte[] chunk) {
        // The state is checked again inside the posted runnable because it may be closed or freed
        // between posting and running. In that case, the action is queued instead. Without a
        // handler, the native call runs at once on the caller's thread.
        if (null != mLuaCallbackHandler) {
            mLuaCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (0 == luaState) {
                        actionQueue.add(new LuaCallbackAction(cb_type, cbid, msg, chunk));
                    } else {
                        invokeEjoysdkJniLuaCallback(luaState, cb_type, cbid, msg, chunk);
                    }
                }
            });
        } else {
            invokeEjoysdkJniLuaCallback(luaState, cb_type, cbid, msg, chunk);
        }
    }

    /**
     * 将回调信息传递到EjoySdk
     *
     * @param luaState
     * @param cb_type
     * @param cbid
     * @param msg
     * @param chunk
     */
    private void onLuaCallback(final long luaState, final String cb_type, final int cbid, final String msg, final byte[] chunk) {
        // Used by tick with an explicit state supplied by the caller. There is no zero check here,
        // unlike the inner-state path.
        if (null != mLuaCallbackHandler) {
            mLuaCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    invokeEjoysdkJniLuaCallback(luaState, cb_type, cbid, msg, chunk);
                }
            });
        } else {
            invokeEjoysdkJniLuaCallback(luaState, cb_type, cbid, msg, chunk);
        }
    }

    /**
     * 回调轮询
     *
     * @return
     */
    public LuaCallbackAction pollAction() {
        // Returns the oldest queued action, or null when the queue is empty.
        return actionQueue.poll();
    }

    /**
     * 消息下发
     *
     * @param luaState LuaState
     * @param poll     true:单次下发; false:多次下发
     * @return
     */
    public boolean tick(long luaState, boolean poll) {
        // With poll true, it delivers at most one action and returns true if one was sent. With
        // poll false, it drains the queue and always ends by returning false. For example, with 3
        // queued actions, poll true sends 1 and returns true, while poll false sends all 3 and
        // returns false.
        while (true) {
            LuaCallbackAction action = pollAction();
            if (null == action) {
                return false;
            } else {
                // Delivery uses the luaState argument, not the field, so actions queued before the
                // field was set can go to a state the caller owns.
                onLuaCallback(luaState, action.cb_type, action.cbid, action.msg, action.chunk);
            }

            if (poll) {
                return true;
            }
        }
    }

    /**
     * If building the JSON throws, the exception is printed and the partly filled message is still
     * sent as APP_ON_URL.
     */
    private void handleOpenUrl(String url) {
        JSONObject message = new JSONObject();

        try {
            message.put("type", "handleOpenUrl");
            message.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        onLuaCallback(APP_EVENT, APP_ON_URL, message, null);
    }

    /**
     * 执行login操作
     */
    public void login(String channel, JSONObject extParams) {
        // These account and payment calls forward straight to SDKProxy with the stored Activity,
        // and their results come back through the listener fields.
        SDKProxy.getInstance().login(channel, mActivity, extParams);
    }

    /**
     * 执行logout操作
     */
    public void logout(String channel) {
        // Logout always sends null extra parameters.
        SDKProxy.getInstance().logout(channel, mActivity, null);
    }

    public void pay(String channel, String goodsInfo, JSONObject extParams) {
        SDKProxy.getInstance().pay(channel, mActivity, goodsInfo, extParams);
    }

    public void exit(String channel) {
        SDKProxy.getInstance().exit(channel, mActivity);
    }

    public void setPlayerInfo(String channel, String info, JSONObject extParams) {
        SDKProxy.getInstance().setPlayerInfo(channel, mActivity, info, extParams);
    }


    /**
     * Decodes bytes from C as UTF-8 and returns null when the conversion throws. On failure, the
     * bytes are listed in the log only for inputs under 1024 bytes, and longer ones log just their
     * length.
     */
    public static String convertCStringToJniSafeString(byte[] arrCStyleString) {
        try {
            return new String(arrCStyleString, "UTF-8");
        } catch (Exception e) {
            if (arrCStyleString.length < 1024) {
                Log.e(TAG, "Couldn't convert the jbyteArray to jstring input=" + Arrays.toString(arrCStyleString));
            } else {
                Log.e(TAG, "Couldn't convert the jbyteArray to jstring input.length=" + arrCStyleString.length);
            }
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Built-in native implementations. Each invokeEjoysdkJni* wrapper below calls one of these
     * unless the handler claims that method.
     */
    private static native String nativeDoString(long state, String s);

    private static native void luaCallback(long luaState, String cb_type, int cbid, String msg, byte[] chunk);

    private static native long luaNewState();

    private static native void luaClose(long nativeState);

    private static native long ejoySDKinit(long state, AssetManager am);

    private static native String nativeDoBuffer(long state, byte[] b, long size, String name);

    /**
     * The handler is used only when it is set and isImplementJniMethod returns true for this
     * method's name. Otherwise, the built-in native runs. The same rule repeats in each wrapper
     * below.
     */
    private long invokeEjoysdkJniLuaNewState() {
        LogUtil.d(TAG, "invokeEjoysdkJniLuaNewState begin");
        if (null != mEjoysdkJniHandler && mEjoysdkJniHandler.isImplementJniMethod(IEjoysdkJniHandler.METHOD_LUA_NEW_STATE)) {
            LogUtil.d(TAG, "invokeEjoysdkJniLuaNewState call handler " + IEjoysdkJniHandler.METHOD_LUA_NEW_STATE);
            return mEjoysdkJniHandler.luaNewState();
        }
        LogUtil.d(TAG, "invokeEjoysdkJniLuaNewState call ejoysdk " + IEjoysdkJniHandler.METHOD_LUA_NEW_STATE);
        return luaNewState();
    }

    private void invokeEjoysdkJniLuaClose(long nativeState) {
        LogUtil.d(TAG, "invokeEjoysdkJniLuaClose begin");
        if (null != mEjoysdkJniHandler && mEjoysdkJniHandler.isImplementJniMethod(IEjoysdkJniHandler.METHOD_LUA_CLOSE)) {
            LogUtil.d(TAG, "invokeEjoysdkJniLuaClose call handler " + IEjoysdkJniHandler.METHOD_LUA_CLOSE);
            mEjoysdkJniHandler.luaClose(nativeState);
        } else {
            LogUtil.d(TAG, "invokeEjoysdkJniLuaClose call ejoysdk " + IEjoysdkJniHandler.METHOD_LUA_CLOSE);
            luaClose(nativeState);
        }
    }

    private void invokeEjoysdkJniLuaCallback(long luaState, String cb_type, int cbid, String msg, byte[] chunk) {
        if (null != mEjoysdkJniHandler && mEjoysdkJniHandler.isImplementJniMethod(IEjoysdkJniHandler.METHOD_LUA_CALLBACK)) {
            mEjoysdkJniHandler.luaCallback(luaState, cb_type, cbid, msg, chunk);
        } else {
            luaCallback(luaState, cb_type, cbid, msg, chunk);
        }
    }

    private String invokeEjoysdkJniNativeDoString(long luaState, String luaCode) {
        if (null != mEjoysdkJniHandler && mEjoysdkJniHandler.isImplementJniMethod(IEjoysdkJniHandler.METHOD_LUA_NATIVE_DO_STRING)) {
            return mEjoysdkJniHandler.nativeDoString(luaState, luaCode);
        } else {
            return nativeDoString(luaState, luaCode);
        }
    }

    private String invokeEjoysdkJniNativeDoBuffer(long luaState, byte[] luaCode, long length, String name) {
        if (null != mEjoysdkJniHandler && mEjoysdkJniHandler.isImplementJniMethod(IEjoysdkJniHandler.METHOD_LUA_NATIVE_DO_BUFFER)) {
            return mEjoysdkJniHandler.nativeDoBuffer(luaState, luaCode, length, name);
        } else {
            return nativeDoBuffer(luaState, luaCode, length, name);
        }
    }

    /**
     * Returns the state that luaInit stores, whichever implementation produced it.
     */
    private long invokeEjoysdkJniInit(long luaState, AssetManager am) {
        LogUtil.d(TAG, "invokeEjoysdkJniInit begin");
        if (null != mEjoysdkJniHandler && mEjoysdkJniHandler.isImplementJniMethod(IEjoysdkJniHandler.METHOD_LUA_NATIVE_EJOYSDK_INIT)) {
            LogUtil.d(TAG, "invokeEjoysdkJniInit call handler " + IEjoysdkJniHandler.METHOD_LUA_NATIVE_EJOYSDK_INIT);
            return mEjoysdkJniHandler.ejoySDKinit(luaState, am);
        } else {
            LogUtil.d(TAG, "invokeEjoysdkJniInit call ejoysdk " + IEjoysdkJniHandler.METHOD_LUA_NATIVE_EJOYSDK_INIT);
            return ejoySDKinit(luaState, am);
        }
    }

    /**
     * Takes effect on the next native call. Setting it before luaInit lets the handler also create
     * and initialise the state.
     */
    public void setEjoysdkJniHandler(IEjoysdkJniHandler handler) {
        mEjoysdkJniHandler = handler;
    }

    /**
     * Lets a host supply its own implementation of selected native Lua operations. The METHOD_*
     * names are the keys passed to isImplementJniMethod, one per operation, so methods the handler
     * does not claim fall back to the built-in natives.
     */
    public interface IEjoysdkJniHandler {
        boolean isImplementJniMethod(String methodName);

        long ejoySDKinit(long state, AssetManager am);

        void luaCallback(long luaState, String cb_type, int cbid, String msg, byte[] chunk);

        long luaNewState();

        void luaClose(long nativeState);

        String nativeDoString(long state, String luaCode);

        String nativeDoBuffer(long state, byte[] luaCode, long size, String name);

        String METHOD_LUA_NATIVE_EJOYSDK_INIT = "ejoySDKinit";
        String METHOD_LUA_NEW_STATE = "luaNewState";
        String METHOD_LUA_CLOSE = "luaClose";
        String METHOD_LUA_NATIVE_DO_STRING = "nativeDoString";
        String METHOD_LUA_NATIVE_DO_BUFFER = "nativeDoBuffer";
        String METHOD_LUA_CALLBACK = "luaCallback";
    }
}
