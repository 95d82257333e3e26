/*
 * Starts the SDK once the user agreement check passes, and hands the init outcome to a listener
 * that may be registered before or after init finishes. setInitListener and setInitResult form a
 * rendezvous. Whichever of them is called second delivers the callback, then clears both the
 * stored counterpart and isIniting, so each result reaches at most one listener. isIniting makes
 * repeated init calls no-ops until the outcome is delivered. Inside the agreement callback, device
 * info is initialized first, then the proxy SDK, then the broadcast manager.
 */
package com.torbenix.ejoysdk;

import android.app.Activity;
import android.util.Log;

import com.torbenix.ejoysdk.broadcast.BroadcastManager;
import com.torbenix.unisdk.SDKDelegate;
import com.torbenix.unisdk.SDKProxy;
import com.torbenix.unisdk.privacy.AgreementCheck;

public class EjoysdkInit {
    private static final String TAG = "EjoysdkInit";

    public interface InitListener {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    public static class InitResult {
        boolean isSucc;
        int errorCode;
        String errorMsg;
    }

    /**
     * This stays true after an unheard result until a listener arrives, so init cannot run again
     * before the outcome is delivered.
     */
    private static boolean isIniting = false;
    private static InitListener initListener;
    private static InitResult initResult;

    /**
     * If a result is already stored, it is delivered immediately. Otherwise the listener waits,
     * and a later call replaces an earlier waiting listener.
     */
    static void setInitListener(InitListener listener) {
        if (initResult != null) {
            if (initResult.isSucc) {
                listener.onSuccess();
            } else {
                listener.onFailure(initResult.errorCode, initResult.errorMsg);
            }
            initResult = null;
            isIniting = false;
        } else {
            initListener = listener;
        }
    }

    /**
     * The result is parked when no listener is registered yet. A second result overwrites the
     * first one.
     */
    private static void setInitResult(InitResult res) {
        if (initListener != null) {
            if (res.isSucc) {
                initListener.onSuccess();
            } else {
                initListener.onFailure(res.errorCode, res.errorMsg);
            }
            initListener = null;
            isIniting = false;
        } else {
            initResult = res;
        }
    }

    static void init(final Activity activity, final SDKDelegate delegate) {
        if(isIniting){
            return;
        }
        isIniting = true;
        // All startup work runs inside the agreement callback. If that callback never runs,
        // isIniting stays true and no result is produced.
        AgreementCheck.getInstance().checkShowAgreement(activity, () -> {
            Log.i(TAG , "ejoysdk utdid="+ EjoySysinfo.getUtdid());
            EjoySysinfo.init(activity);
            SDKProxy.getInstance().init(activity, new com.torbenix.unisdk.InitListener() {
                @Override
                public void onInitSuccess(String channels) {
                    InitResult res = new InitResult();
                    res.isSucc = true;
                    setInitResult(res);
                }
                @Override
                public void onInitFailure(String error, String detail) {
                    InitResult res = new InitResult();
                    res.isSucc = false;
                    // The proxy failure gives only strings, so the error code is always 0 and the
                    // detail text becomes the message.
                    res.errorCode = 0;
                    res.errorMsg = detail;
                    setInitResult(res);
                }
            },delegate);

            // set up the broadcast manager with the activity
            BroadcastManager.getInstance().init(activity);
        });


    }
}
