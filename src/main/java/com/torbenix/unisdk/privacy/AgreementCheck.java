/*
 * Stores acceptance as a boolean in private SharedPreferences. While it is unset, one pending
 * callback and its activity are kept on the singleton. The dialog runs on that activity's UI
 * thread, and only Agree stores the flag and releases the callback, once. Disagree closes the
 * dialog but leaves the callback pending, so a later check() reopens it.
 */
package com.torbenix.unisdk.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Asks the player once to accept the privacy agreement and remembers the answer. A refusal keeps
 * the check pending; check() asks again.
 */
public class AgreementCheck implements Checker {
    private static final String PREFS_NAME = "unisdk_privacy";
    private static final String KEY_ACCEPTED = "agreement_accepted";

    private static AgreementCheck sInstance;

    /**
     * Set only by a check that finds no acceptance. Until then check() does nothing, because
     * mPendingCallback is still null.
     */
    private Activity mActivity;
    private CheckCallback mPendingCallback;
    private AlertDialog mDialog;

    private AgreementCheck() {
    }

    public static synchronized AgreementCheck getInstance() {
        if (sInstance == null) {
            sInstance = new AgreementCheck();
        }
        return sInstance;
    }

    public void checkShowAgreement(Activity activity, CheckCallback callback) {
        // If the player already accepted, the callback runs at once on the caller's thread, and no
        // activity or callback is stored.
        if (prefs(activity).getBoolean(KEY_ACCEPTED, false)) {
            callback.onCheckPassed();
            return;
        }
        mActivity = activity;
        // A second check before the player answers replaces the first callback, which then never
        // runs.
        mPendingCallback = callback;
        showDialog();
    }

    /**
     * Shows the agreement again while a check is pending and not accepted.
     */
    public void check() {
        // The null test must come first, because its short circuit keeps prefs from being reached
        // with a null mActivity before any check.
        if (mPendingCallback != null && !prefs(mActivity).getBoolean(KEY_ACCEPTED, false)) {
            showDialog();
        }
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void showDialog() {
        final Activity activity = mActivity;
        // mDialog is read and written only inside this runnable, on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One dialog at a time: a check() while it is up shows no second one.
                if (mDialog != null && mDialog.isShowing()) {
                    return;
                }
                // Not cancelable, so Back and outside taps cannot close it; only the two buttons
                // can.
                mDialog = new AlertDialog.Builder(activity)
                        .setTitle("Privacy agreement")
                        .setMessage("Please read and accept the privacy agreement to continue.")
                        .setCancelable(false)
                        .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is stored before the callback runs, so a check() made
                                // from the callback already sees acceptance. The callback is
                                // cleared first, so it runs only once.
                                prefs(activity).edit().putBoolean(KEY_ACCEPTED, true).apply();
                                CheckCallback callback = mPendingCallback;
                                mPendingCallback = null;
                                if (callback != null) {
                                    callback.onCheckPassed();
                                }
                            }
                        })
                        .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The pending callback stays set, which is what lets check() show
                                // the dialog again.
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }
}
