/*
 * Bridges a security library's unified security component and its flow-control component to this
 * SDK's own listener and data types. initSecurityComponent must run first: it fetches both
 * components from SecurityGuardManager, sets up the flow-control one and initializes the security
 * one, clearing both on any failure. processFcRequest asks the flow-control component whether a
 * request needs processing and, if so, starts it with a callback that converts each outcome into
 * DataCollector's action enum. fetchSecurityFactors requests a factor map and adds account, extra,
 * plugin version, device info and SDK level entries. Map keys are decrypted once when the class
 * loads.
 */
package security.fc;

import app.collector.StringDecryptor;
import device.info.DeviceInfo;

import android.content.Context;
import android.util.Log;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.middletier.IUnifiedSecurityComponent;
import com.alibaba.wireless.security.open.middletier.fc.FCAction;
import com.alibaba.wireless.security.open.middletier.fc.IFCActionCallback;
import com.alibaba.wireless.security.open.middletier.fc.IFCComponent;
import com.gamesec.DataCollector;
import com.gamesec.IFCProcessListener;

import java.util.HashMap;

public class FcComponentHelper {


    /**
     * Both components are set only by initSecurityComponent; null means it has not run or failed,
     * and the other methods check for that.
     */
    public static IUnifiedSecurityComponent securityComponent = null;
    public static IFCComponent fcComponent = null;
    /**
     * Keeps the listener of the latest processFcRequest call; the callback itself uses that call's
     * listener parameter directly.
     */
    public static IFCProcessListener processListener;


    /**
     * Decrypted once during class initialization and reused for every request.
     */
    public static final String initParamKey = StringDecryptor.decrypt("");
    public static final String accountKey = StringDecryptor.decrypt("");
    public static final String typeKey = StringDecryptor.decrypt("");
    public static final String countKey = StringDecryptor.decrypt("");
    public static final String extraKey = StringDecryptor.decrypt("");
    public static final String flagKey;

    public static final String pluginVersionKey;

    static {
        flagKey = StringDecryptor.decrypt("");
        pluginVersionKey = StringDecryptor.decrypt("");
    }

    /**
     * Returns true only when fcComponent exists, reports that processing is needed and starts it
     * without a SecException; otherwise returns false and the listener gets no callbacks.
     */
    public static synchronized boolean processFcRequest(int reqType, HashMap contentMap, IFCComponent.ResponseHeaderType responseHeaderType, IFCProcessListener listener) {
        processListener = listener;
        boolean isNeedFC = false;
        try {
            if (null != fcComponent && fcComponent.needFCProcessOrNot(reqType, contentMap, responseHeaderType)) {
                //发送,等待回调
                IFCActionCallback callback = new IFCActionCallback() {

                    @Override
                    public void onAction(long preAction, FCAction.FCMainAction mainAction, long postAction, HashMap extraInfo) {
                        // Maps each library action to the DataCollector value of the same name;
                        // any other action is ignored and the listener hears nothing.
                        switch (mainAction) {
                            case SUCCESS:
                                listener.onFCProcessOrNotOnAction(preAction, DataCollector.WUA_RESPONSE_FCMainAction.SUCCESS, postAction, extraInfo);
                                break;
                            case FAIL:
                                listener.onFCProcessOrNotOnAction(preAction, DataCollector.WUA_RESPONSE_FCMainAction.FAIL, postAction, extraInfo);
                                break;
                            case CANCEL:
                                listener.onFCProcessOrNotOnAction(preAction, DataCollector.WUA_RESPONSE_FCMainAction.CANCEL, postAction, extraInfo);
                                break;
                            case RETRY:
                                listener.onFCProcessOrNotOnAction(preAction, DataCollector.WUA_RESPONSE_FCMainAction.RETRY, postAction, extraInfo);
                                break;
                            case TIMEOUT:
                                listener.onFCProcessOrNotOnAction(preAction, DataCollector.WUA_RESPONSE_FCMainAction.TIMEOUT, postAction, extraInfo);
                                break;
                            default:
                                break;
                        }
                    }
                    @Override
                    public void onPreAction(long preAction, boolean isPass) {
                        listener.onFCProcessOrNotPreAction(preAction, isPass);
                    }
                };
                fcComponent.processFCContent(reqType, contentMap, callback, responseHeaderType);
                // Set only after processFCContent returns, so a SecException thrown while starting
                // leaves the result false.
                isNeedFC = true;

            }
        } catch (SecException e) {
            e.printStackTrace();
        }
        return isNeedFC;
    }

    /**
     * Returns immediately once securityComponent is set, so only the first successful call does
     * the work; a failure resets both components to null so a later call can retry.
     */
    public static synchronized void initSecurityComponent(Context context) {
        try {
            if (securityComponent != null) {
                return;
            }
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(context);
            securityComponent = securityGuardManager.getInterface(IUnifiedSecurityComponent.class);

            HashMap<String, Object> setUpParam = new HashMap<String, Object>();
            setUpParam.put(StringDecryptor.decrypt(""), true);
            // The flow-control component is set up before the security component is initialized.
            fcComponent = securityGuardManager.getInterface(IFCComponent.class);
            fcComponent.setUp(context, setUpParam);
            HashMap<String, Object> initParam = new HashMap<String, Object>();
            initParam.put(initParamKey, "");
            securityComponent.init(initParam);
        } catch (SecException se) {
            securityComponent = null;
            fcComponent = null;
            Log.e(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + se.getErrorCode());
        } catch (Exception e) {
            securityComponent = null;
            fcComponent = null;
            Log.e(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""));
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the component is not initialized, when the library yields no factors, or
     * on a SecException; otherwise returns the library's map with extra entries added.
     */
    public static HashMap<String, String> fetchSecurityFactors(boolean retry) {
        String account = StringDecryptor.decrypt("");
        String type = StringDecryptor.decrypt("");
        String extra = StringDecryptor.decrypt("");

        HashMap<String, String> result;
        try {
            if (securityComponent == null) {
                return null;
            }

            HashMap<String, Object> factorParam = new HashMap<String, Object>();
            factorParam.put(accountKey, account);
            // The count is always 0, and the caller's retry choice goes in under flagKey.
            factorParam.put(countKey, 0);
            factorParam.put(typeKey, type);
            factorParam.put(extraKey, "");
            factorParam.put(flagKey, retry);
            result = securityComponent.getSecurityFactors(factorParam);

            if (null == result || result.isEmpty()) {
                return null;
            }
            // Entries are added only after the emptiness check, so an empty library result is
            // never padded into a non-empty one.
            result.put(accountKey, account);
            result.put(StringDecryptor.decrypt(""), extra);
            String version = fcComponent.getFCPluginVersion();
            result.put(pluginVersionKey, version);
            result.put(StringDecryptor.decrypt(""), DeviceInfo.getDeviceInfo());

            result.put(StringDecryptor.decrypt(""), String.valueOf(DataCollector.sdkLevel()));
        } catch (SecException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }
}
