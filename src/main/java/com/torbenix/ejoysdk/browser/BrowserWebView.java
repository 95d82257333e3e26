package com.torbenix.ejoysdk.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * The WebView of a BrowserDialogFragment, with JavaScript on. It reports page start, finish and
 * error to its listener, runs the injection's script after each load, hands full-screen video
 * to the fragment and starts the file chooser for the page.
 */
public class BrowserWebView extends WebView {
    /**
     * Cb_type of the close event sent to the script layer; its cbid is 0.
     */
    public static final String BROWSER_EVENT = "BROWSER_EVENT";
    /**
     * Request code of the file chooser; the fragment passes its result to onFileChooserActivityClose.
     */
    public static final int REQUEST_FILE_CHOOSER = 10001;
    private static final String TAG = "BrowserWebView";
    private BrowserDialogFragment mFragment;
    private String mCloseEventData;
    private BrowserInjection mInjection;
    private onPageStatusChangeListener mListener;
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Page status, reported on the main thread with the page's url.
     */
    public interface onPageStatusChangeListener {
        void onStarted(String url);

        void onFinished(String url);

        void onError(String url);
    }

    /**
     * compactMode is part of the caller's signature; the page is shown the same in both modes.
     */
    public BrowserWebView(BrowserDialogFragment fragment, boolean compactMode, String closeEventData) {
        super(fragment.getActivity());
        this.mFragment = fragment;
        this.mCloseEventData = closeEventData;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mListener != null) {
                    mListener.onStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mInjection != null) {
                    callJS(view, mInjection.script);
                }
                if (mListener != null) {
                    mListener.onFinished(url);
                }
            }

            // This overload covers every API level: from 23 on, the default of the newer one
            // calls it for main-frame errors only.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.w(TAG, "page error " + errorCode + " " + description + ", url:" + failingUrl);
                if (mListener != null) {
                    mListener.onError(failingUrl);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                mFragment.onWebViewShowCustomView(view);
            }

            @Override
            public void onHideCustomView() {
                mFragment.onWebViewHideCustomView();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A chooser still open is answered with nothing before the new one starts.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                try {
                    mFragment.startActivityForResult(fileChooserParams.createIntent(), REQUEST_FILE_CHOOSER);
                } catch (ActivityNotFoundException e) {
                    LogUtil.w(TAG, "no file chooser: " + e);
                    mFilePathCallback = null;
                    return false;
                }
                return true;
            }
        });
    }

    public void setInjection(BrowserInjection injection) {
        this.mInjection = injection;
    }

    public void setOnPageChangeStatusListener(onPageStatusChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Evaluates script in the page; a null view or empty script does nothing.
     */
    public static void callJS(WebView webView, String script) {
        if (webView == null || TextUtils.isEmpty(script)) {
            return;
        }
        webView.evaluateJavascript(script, null);
    }

    /**
     * The JSON text a page callback receives: {"data": data, "error": error}.
     */
    public static String createJsPromptText(String data, String error) {
        JSONObject object = new JSONObject();
        try {
            object.put("data", data == null ? "" : data);
            object.put("error", error == null ? "" : error);
        } catch (Exception e) {
            LogUtil.w(TAG, "createJsPromptText: " + e);
        }
        return object.toString();
    }

    /**
     * Calls the page's global function named callbackId, if there is one, with jsResult as a
     * string.
     */
    public static void callbackJs(WebView webView, String jsResult, String callbackId) {
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        String fn = "window[" + JSONObject.quote(callbackId) + "]";
        callJS(webView, "typeof " + fn + " === 'function' && " + fn + "(" + JSONObject.quote(jsResult) + ")");
    }

    /**
     * Hands closeEventData to the script layer as a BROWSER_EVENT callback.
     */
    public void sendCloseBrowserEvent() {
        EjoySDK.getInstance().onLuaCallback(BROWSER_EVENT, 0, mCloseEventData == null ? "" : mCloseEventData, null);
    }

    /**
     * Answers the pending file chooser with the picked files, or with null when cancelled.
     */
    public void onFileChooserActivityClose(int resultCode, Intent data) {
        if (mFilePathCallback == null) {
            return;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                result = new Uri[clipData.getItemCount()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        }
        mFilePathCallback.onReceiveValue(result);
        mFilePathCallback = null;
    }
}
