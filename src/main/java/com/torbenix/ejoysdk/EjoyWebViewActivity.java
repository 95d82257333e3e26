/*
 * Launches a full-screen host activity whose only job is to show a web page in a
 * BrowserDialogFragment. A caller passes a bundle to start, and onCreate copies the url, injection
 * and option strings from it into the fragment's arguments. Before showing the fragment, onCreate
 * requests a screen orientation from the injection JSON and turns on hardware acceleration for the
 * window. The remaining lifecycle overrides only call through to the superclass and log under TAG.
 */
package com.torbenix.ejoysdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.torbenix.ejoysdk.browser.BrowserDialogFragment;
import com.torbenix.ejoysdk.utils.LogUtil;

import org.json.JSONObject;

// Hosts a BrowserDialogFragment that shows a web page
public class EjoyWebViewActivity extends Activity {
    static  final String TAG     ="EJOYSDK_WEB";

    /**
     * CLEAR_TOP with SINGLE_TOP means that if an instance of this activity is already on top of
     * the task, it gets onNewIntent (which only logs here) instead of a new onCreate. In that case
     * the new bundle is not shown. setFlags on the first line replaces any earlier flags before
     * the others are added.
     */
    public static void start(Activity activity,  Bundle bundle){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClassName(activity, EjoyWebViewActivity.class.getName());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without extras there is nothing to load, so the activity closes itself and no fragment
        // is created.
        if( intent.getExtras() == null )
        {
            finish();
        }
        else {
            // Only these three keys are passed on to the fragment. A key absent from the caller's
            // bundle is stored as a null string.
            Bundle arguments = new Bundle();
            arguments.putString("url", getIntent().getExtras().getString("url"));
            arguments.putString("injection", getIntent().getExtras().getString("injection"));
            arguments.putString("option", getIntent().getExtras().getString("option"));

            // Orientation is read from the "injection" JSON. A null or malformed injection
            // throws, and the catch below logs it without requesting any orientation.
            String injection = getIntent().getExtras().getString("injection");
            try {
                JSONObject jsonInjection = new JSONObject(injection);
                LogUtil.d("ejoysdk","ejoy web view activity parse injection ok");
                if( jsonInjection.has("screen_orientation") ){
                    // Lowercasing makes the match case-insensitive, so "Landscape" or "LANDSCAPE"
                    // both select the landscape branch.
                    String screenOr = jsonInjection.getString("screen_orientation").toLowerCase();
                    if( screenOr.equals("all") ||  screenOr.equals("sensor")){
                        // rotate freely with the sensor
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                    else if(screenOr.equals("portrait")) {
                        // SENSOR_PORTRAIT still lets the device flip between normal and
                        // upside-down portrait.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                    else if(screenOr.equals("landscape")) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                    else {
                        // follow the activity below
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
                    }
                }
                else{
                    // default follows the activity below
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                LogUtil.d(TAG,"ejoy web view activity parse injection error "+injection);
            }


            // Hardware acceleration is enabled on this activity's window before the dialog
            // fragment is shown.
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

            // The page is shown in a dialog fragment. This activity only hosts it and passes the
            // copied arguments through. A recreated activity keeps the fragment it restored.
            if (savedInstanceState == null) {
                BrowserDialogFragment fragment = new BrowserDialogFragment();
                fragment.setArguments(arguments);
                // The fragment is attached by tag through the platform FragmentManager. After a
                // configuration change the restored fragment reappears without this branch running
                // again.
                fragment.show(getFragmentManager(), "Browser DialogFragment");
            }
        }

    }
    @Override
    protected void onStart() {
        super.onStart();

        LogUtil.i(TAG,"onStart");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG,"onActivityResult");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG,"onDestroy");
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.i(TAG,"onRestart");
    }
    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.i(TAG,"onPause");
    }
    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i(TAG,"onStop");
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.i(TAG,"onNewIntent");
    }
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(TAG,"onResume");

    }
}
