/*
 * Shows a URL in a full-screen, borderless dialog built around a BrowserWebView, with either a
 * floating compact navbar or a simple top navbar. onCreate reads the url, option, injection and
 * fragment-mode flag from the arguments, and onCreateView builds the layout from them. While the
 * view exists, a local broadcast receiver lets other code run script in the WebView or answer a JS
 * callback, optionally aimed at one WebView by its hash code. Page-load events drive the progress
 * bar and a delayed task that decides whether the close button shows. Fullscreen video swaps the
 * content for a separate container and forces landscape until it is hidden. Dismissal destroys the
 * WebView, clears the static showing instance and, outside fragment mode, finishes the host
 * activity.
 */
package com.torbenix.ejoysdk.browser;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.torbenix.ejoysdk.utils.LogUtil;

public class BrowserDialogFragment extends DialogFragment {
    public static final String ACTION_WEBVIEW_CALLBACK_JS = "com.torbenix.ejoysdk.browser.CALLBACK_JS";
    public static final String ACTION_WEBVIEW_CALL_JS = "com.torbenix.ejoysdk.browser.CALL_JS";
    public static final String KEY_WEBVIEW_CALLBACK_ID = "webviewCallbackId";
    public static final String KEY_WEBVIEW_CALLBACK_MSG = "webviewCallbackMsg";
    public static final String KEY_WEBVIEW_HASH = "webviewHash";
    public static final String KEY_WEBVIEW_SCRIPT = "webviewScript";
    private static final String TAG = "BrowserDialogFragment";
    /**
     * Set in show and cleared in onDismiss. Because it is static, only the most recently shown
     * dialog is tracked, and capture returns null while it is null.
     */
    private static BrowserDialogFragment showingInstance;
    private Activity mActivity;
    private Context mAppContext;
    private int mOriginalOrientation;
    private String url = "about:blank";
    private BrowserOption option = null;
    private BrowserInjection injection = null;
    private boolean mOpenWithFragmentMode = false;
    private FrameLayout mainLayout = null;
    private FrameLayout contentLayout = null;
    private FrameLayout flVideoContainer = null;
    private BrowserWebView webView = null;
    private BrowserNavbar navbar = null;
    private ProgressBar progressBar = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean pageDidLoaded = false;
    private boolean pageLoadErr = false;
    /**
     * Shows the close button unless the option hides it and the page has loaded. With hideCloseBtn
     * true, the 5-second fallback runs with pageDidLoaded false and shows the button, while a
     * finished load sets pageDidLoaded true and hides it. A null option always shows it.
     */
    private Runnable pageFinishedTask = new Runnable() {
        @Override
        public void run() {
            if (navbar != null) {
                boolean showClose = false;
                if (option == null || !option.hideCloseBtn || !pageDidLoaded) {
                    showClose = true;
                }
                navbar.showCloseBtn(showClose);
            }
        }
    };
    private BroadcastReceiver mBrowserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (webView == null) {
                LogUtil.w(TAG, "receive and webview is null, do nothing");
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                LogUtil.w(TAG, "action is not recognized, do nothing");
                return;
            }
            String webview_hash = intent.getStringExtra(KEY_WEBVIEW_HASH);
            // A non-empty hash that differs from this WebView's hashCode marks a message for
            // another browser, so it is dropped. A missing or empty hash is acted on by every
            // dialog whose receiver is registered. For example, hash "12345" reaches only the
            // WebView whose hashCode is 12345.
            if (!TextUtils.isEmpty(webview_hash) && !TextUtils.equals(webview_hash, String.valueOf(webView.hashCode()))) {
                LogUtil.w(TAG, "could not find webview, do nothing and return, webview_hash:" + webview_hash);
            } else if (ACTION_WEBVIEW_CALL_JS.equals(action)) {
                LogUtil.d(TAG, "handled ACTION_WEBVIEW_CALL_JS");
                String script = intent.getStringExtra(KEY_WEBVIEW_SCRIPT);
                BrowserWebView.callJS(webView, script);
            } else if (ACTION_WEBVIEW_CALLBACK_JS.equals(action)) {
                LogUtil.d(TAG, "handled ACTION_WEBVIEW_CALLBACK_JS");
                String callbackId = intent.getStringExtra(KEY_WEBVIEW_CALLBACK_ID);
                String msg = intent.getStringExtra(KEY_WEBVIEW_CALLBACK_MSG);
                // The message is wrapped by createJsPromptText with an empty second argument, and
                // callbackJs then delivers it under the given callback id.
                String jsResult = BrowserWebView.createJsPromptText(msg, "");
                BrowserWebView.callbackJs(webView, jsResult, callbackId);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
    }

    /**
     * Needs non-null arguments. A missing "useFragment" reads as false, so the host activity is
     * finished on dismiss.
     */
    private void initArguments() {
        Bundle arguments = getArguments();
        this.url = arguments.getString("url");
        this.option = new BrowserOption(arguments.getString("option"));
        this.injection = new BrowserInjection(arguments.getString("injection"));
        this.mOpenWithFragmentMode = arguments.getBoolean("useFragment");
    }

    public Activity getAttachActivity() {
        return this.mActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 the platform calls only this Activity overload. From 23 on, the Context
        // overload sets mActivity, so the check keeps this one from setting it as well.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.mActivity = activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a dismiss after detach does not finish an activity.
        this.mActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        // Applied on each start, once the dialog exists.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // FEATURE_NO_TITLE must be requested before content is set, so it happens here. The window
        // gets a transparent background and no dim, and ADJUST_RESIZE shrinks it for the keyboard.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        this.mAppContext = activity.getApplicationContext();
        IntentFilter filter = new IntentFilter(ACTION_WEBVIEW_CALL_JS);
        filter.addAction(ACTION_WEBVIEW_CALLBACK_JS);
        // The receiver lives as long as the view: it is registered here and unregistered in
        // onDestroyView, both on the application context.
        LocalBroadcastManager.getInstance(this.mAppContext).registerReceiver(this.mBrowserReceiver, filter);
        this.progressBar = new ProgressBar(activity);
        this.progressBar.setIndeterminate(true);
        // Reads option, so initArguments must already have run in onCreate.
        this.webView = new BrowserWebView(this, this.option.compactMode, this.option.closeEventData);
        this.webView.setInjection(this.injection);
        this.webView.setOnPageChangeStatusListener(new BrowserWebView.onPageStatusChangeListener() {
            @Override
            public void onStarted(String url) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                navbar.setTitle(webView.getTitle());
                pageDidLoaded = false;
                pageLoadErr = false;
                // Fallback: if no finish or error arrives within 5000 ms, the task runs with
                // pageDidLoaded false and shows the close button.
                handler.postDelayed(pageFinishedTask, 5000L);
            }

            @Override
            public void onFinished(String url) {
                finish(url);
                if (navbar != null && webView != null) {
                    navbar.setTitle(webView.getTitle());
                }
                // Cleared after finish, so the next load starts without an error mark.
                pageLoadErr = false;
            }

            @Override
            public void onError(String url) {
                finish(url);
                pageLoadErr = true;
                navbar.showCloseBtn(true);
            }

            // Unless an error was already marked, this cancels the fallback, marks the page loaded
            // and runs the task at once. onError calls it before setting pageLoadErr, so the
            // error's own call still runs the task. A later onFinished in the same load skips it,
            // and onError has already forced the close button on.
            private void finish(String url) {
                if (!pageLoadErr) {
                    handler.removeCallbacks(pageFinishedTask);
                    pageDidLoaded = true;
                    pageFinishedTask.run();
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        this.progressBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        this.webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.webView.loadUrl(this.url);
        this.webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On back-key release, the webView goes back in history if it can. The
                // step is posted and re-checks webView, which dismiss may have cleared. Returning
                // false lets the dialog handle back itself.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack()) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) {
                                webView.goBack();
                            }
                        }
                    });
                    return true;
                }
                return false;
            }
        });
        // In compact mode the navbar is added last, so it floats over the WebView at the top right
        // with 10 dp margins. Otherwise the navbar sits above the WebView in a vertical
        // LinearLayout, with the progress bar laid over both.
        if (this.option.compactMode) {
            BrowserCompactNavbar compactNavbar = new BrowserCompactNavbar(activity, this.option);
            this.navbar = compactNavbar;
            FrameLayout.LayoutParams navbarLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
            int margin = BrowserUtils.dp2px(activity, 10.0f);
            navbarLp.setMargins(0, margin, margin, 0);
            compactNavbar.setLayoutParams(navbarLp);
            this.contentLayout = new FrameLayout(activity);
            this.contentLayout.addView(this.progressBar);
            this.contentLayout.addView(this.webView);
            this.contentLayout.addView(compactNavbar);
        } else {
            BrowserSimpleNavbar simpleNavbar = new BrowserSimpleNavbar(activity, this.option);
            this.navbar = simpleNavbar;
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(simpleNavbar);
            linearLayout.addView(this.webView);
            this.contentLayout = new FrameLayout(activity);
            this.contentLayout.addView(linearLayout);
            this.contentLayout.addView(this.progressBar);
        }
        this.navbar.setOnCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        LogUtil.d(TAG, "是否硬件加速：" + this.webView.isHardwareAccelerated());
        this.mainLayout = new FrameLayout(activity);
        this.mainLayout.addView(this.contentLayout);
        return this.mainLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(this.mAppContext).unregisterReceiver(this.mBrowserReceiver);
    }

    public static BrowserDialogFragment getShowingInstance() {
        return showingInstance;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Recorded before super.show, so getShowingInstance returns this dialog as soon as showing
        // is requested.
        showingInstance = this;
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.webView != null) {
            // The close event is sent while the WebView still exists, before it is emptied and
            // destroyed.
            this.webView.sendCloseBrowserEvent();
            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        }
        this.progressBar = null;
        this.navbar = null;
        this.contentLayout.removeAllViews();
        this.mainLayout.removeAllViews();
        if (this.flVideoContainer != null) {
            this.flVideoContainer.removeAllViews();
        }
        showingInstance = null;
        super.onDismiss(dialog);
        LogUtil.d(TAG, "onDismiss received, mActivity:" + this.mActivity + ", mOpenWithFragmentMode:" + this.mOpenWithFragmentMode);
        // In fragment mode the host activity keeps running. Otherwise the activity exists only to
        // host this dialog and is finished with it.
        if (this.mActivity != null && !this.mOpenWithFragmentMode) {
            LogUtil.d(TAG, "onDismiss need finish Activity ");
            this.mActivity.finish();
        }
    }

    public void dismissDialog() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
    }

    /**
     * Draws the current WebView into an ARGB_8888 bitmap of its own size. A 1080x1920 WebView
     * gives 1080 × 1920 × 4 = 8,294,400 bytes. Returns null when no dialog is showing or the
     * WebView has already been destroyed.
     */
    public Bitmap capture() {
        BrowserDialogFragment instance = getShowingInstance();
        if (instance == null || this.webView == null) {
            return null;
        }
        Bitmap cropBitmap = Bitmap.createBitmap(this.webView.getWidth(), this.webView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropBitmap);
        this.webView.draw(canvas);
        return cropBitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the file-chooser request is forwarded, so the WebView can complete its pending file
        // pick.
        if (requestCode == BrowserWebView.REQUEST_FILE_CHOOSER) {
            this.webView.onFileChooserActivityClose(resultCode, data);
        }
    }

    public void onWebViewShowCustomView(View view) {
        LogUtil.d(TAG, "onWebViewShowCustomView");
        // Created on first use on the application context and added to mainLayout after the
        // content, so it draws over it.
        if (this.flVideoContainer == null) {
            this.flVideoContainer = new FrameLayout(this.mAppContext);
            this.mainLayout.addView(this.flVideoContainer);
        }
        this.contentLayout.setVisibility(View.GONE);
        this.flVideoContainer.setVisibility(View.VISIBLE);
        this.flVideoContainer.addView(view);
        if (this.mActivity != null) {
            // Saves the requested orientation for onWebViewHideCustomView, then forces sensor
            // landscape.
            this.mOriginalOrientation = this.mActivity.getRequestedOrientation();
            LogUtil.d(TAG, "onWebViewHideCustomView mOriginalOrientation=" + this.mOriginalOrientation);
            if (this.mOriginalOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                this.mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }

    /**
     * Assumes onWebViewShowCustomView ran first, since that creates flVideoContainer and saves
     * mOriginalOrientation.
     */
    public void onWebViewHideCustomView() {
        LogUtil.d(TAG, "onWebViewHideCustomView");
        this.contentLayout.setVisibility(View.VISIBLE);
        this.flVideoContainer.setVisibility(View.GONE);
        this.flVideoContainer.removeAllViews();
        if (this.mActivity != null) {
            this.mActivity.setRequestedOrientation(this.mOriginalOrientation);
        }
    }
}
