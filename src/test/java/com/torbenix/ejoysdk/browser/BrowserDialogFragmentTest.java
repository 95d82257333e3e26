/*
 * Tests the in-app browser. EjoyWebViewActivity.start launches the activity, which shows a
 * BrowserDialogFragment holding a BrowserWebView, a navbar, a progress bar, a title and a close
 * button. open builds that chain from an "injection" JSON string and an "option" JSON string. The
 * checks then drive the shadow WebView's clients and local broadcasts to see how page status, the
 * close button, orientation and JavaScript calls respond.
 */
package com.torbenix.ejoysdk.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.EjoyWebViewActivity;
import com.torbenix.ejoysdk.SdkState;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BrowserDialogFragmentTest {
    private static final String URL = "https://example.com/";
    private Intent started;
    private Activity activity;
    private BrowserDialogFragment fragment;
    private BrowserWebView web;

    @Before
    public void setUp() throws Exception {
        SdkState.reset();
    }

    /**
     * The launching intent is taken from the game activity's shadow and replayed into a new
     * EjoyWebViewActivity. Idling lets the fragment show before it is looked up by tag.
     */
    private void open(String injection, String option) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("url", URL);
        extras.putString("injection", injection);
        extras.putString("option", option);
        EjoyWebViewActivity.start(game, extras);
        started = shadowOf(game).getNextStartedActivity();
        activity = Robolectric.buildActivity(EjoyWebViewActivity.class, started).setup().get();
        idle();
        fragment = (BrowserDialogFragment) activity.getFragmentManager().findFragmentByTag("Browser DialogFragment");
        web = find(BrowserWebView.class);
    }

    private <T> T find(Class<T> type) {
        // Returns null when the fragment has no view, as after its dialog is gone.
        return fragment.getView() == null ? null : find(fragment.getView(), type);
    }

    /**
     * Searches the view tree depth-first; the first match in child order wins, so
     * find(Button.class) gets the first button.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageOpens() {
        open(null, null);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION, started.getFlags());
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertNotNull(find(BrowserSimpleNavbar.class));
        // A second open builds a new activity, and compact_mode swaps the simple navbar for the
        // compact one.
        open(null, "{\"compact_mode\":true}");
        assertNotNull(find(BrowserCompactNavbar.class));
        assertNull(find(BrowserSimpleNavbar.class));
    }

    @Test
    public void recreatedActivityShowsThePageOnce() {
        open(null, null);
        // After recreate exactly one fragment remains, still showing and still loading URL, so
        // restoring does not add a second copy.
        Activity recreated = Robolectric.buildActivity(EjoyWebViewActivity.class, started).setup().recreate().get();
        idle();
        assertEquals(1, recreated.getFragmentManager().getFragments().size());
        fragment = (BrowserDialogFragment) recreated.getFragmentManager().getFragments().get(0);
        assertTrue(fragment.getDialog().isShowing());
        assertEquals(URL, shadowOf(find(BrowserWebView.class)).getLastLoadedUrl());
    }

    @Test
    public void noExtrasFinishes() {
        // An intent without extras makes the activity finish at once.
        Intent intent = new Intent().setClassName("com.torbenix.ejoysdk", EjoyWebViewActivity.class.getName());
        assertTrue(Robolectric.buildActivity(EjoyWebViewActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void orientationFollowsInjection() {
        String[] values = {"all", "Sensor", "portrait", "LANDSCAPE", "other"};
        int[] expected = {4, 4, 7, 6, 3};
        for (int i = 0; i < values.length; i++) {
            // The injection decides the orientation. Matching ignores case ("Sensor",
            // "LANDSCAPE"), "all" gives the same 4 as "Sensor", and an unknown value gives 3. The
            // option's portrait is never used, or "other" would give 7.
            open("{\"screen_orientation\":\"" + values[i] + "\"}", "{\"screen_orientation\":\"portrait\"}");
            assertEquals(values[i], expected[i], activity.getRequestedOrientation());
        }
        open("{}", null);
        // An injection without screen_orientation and a null option also give 3.
        assertEquals(3, activity.getRequestedOrientation());
    }

    @Test
    public void pageStatus() {
        open("{\"script\":\"init()\"}", "{\"hide_close_btn\":true}");
        WebViewClient client = shadowOf(web).getWebViewClient();
        ProgressBar progress = find(ProgressBar.class);
        Button close = find(Button.class);
        // onPageStarted shows the progress bar. onPageFinished hides it, sets the title to URL and
        // runs the injected script.
        client.onPageStarted(web, URL, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(web, URL);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(URL, find(TextView.class).getText().toString());
        assertEquals("init()", shadowOf(web).getLastEvaluatedJavascript());
        // With hide_close_btn, the button hides when a page finishes and comes back within five
        // seconds of a start that has not finished. It hides again on the next finish and shows
        // again on an error.
        assertEquals(View.GONE, close.getVisibility());
        client.onPageStarted(web, URL, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, close.getVisibility());
        client.onPageFinished(web, URL);
        assertEquals(View.GONE, close.getVisibility());
        client.onReceivedError(web, -2, "fail", URL);
        assertEquals(View.VISIBLE, close.getVisibility());
    }

    @Test
    public void closeButtonStaysWithoutHideCloseBtn() {
        open(null, null);
        // Without hide_close_btn, the button stays visible after the page finishes.
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        assertEquals(View.VISIBLE, find(Button.class).getVisibility());
    }

    @Test
    public void closeSendsEventAndFinishes() {
        open(null, "{\"close_event_data\":\"bye\"}");
        // Clicking close dismisses the dialog and finishes the activity. With no Lua state, the
        // BROWSER_EVENT carrying close_event_data waits in the SDK queue.
        find(Button.class).performClick();
        idle();
        assertNull(fragment.getDialog());
        EjoySDK.LuaCallbackAction action = EjoySDK.getInstance().pollAction();
        assertEquals("BROWSER_EVENT", action.cb_type);
        assertEquals("bye", action.msg);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void broadcastsReachOnlyTheirPage() {
        open(null, null);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity.getApplicationContext());
        // An intent with no hash reaches this page, and its script runs.
        manager.sendBroadcast(new Intent(BrowserDialogFragment.ACTION_WEBVIEW_CALL_JS)
                .putExtra(BrowserDialogFragment.KEY_WEBVIEW_SCRIPT, "a()"));
        idle();
        assertEquals("a()", shadowOf(web).getLastEvaluatedJavascript());
        // Both actions with a foreign hash are dropped, so the last script stays a().
        manager.sendBroadcast(new Intent(BrowserDialogFragment.ACTION_WEBVIEW_CALL_JS)
                .putExtra(BrowserDialogFragment.KEY_WEBVIEW_HASH, "other").putExtra(BrowserDialogFragment.KEY_WEBVIEW_SCRIPT, "b()"));
        manager.sendBroadcast(new Intent(BrowserDialogFragment.ACTION_WEBVIEW_CALLBACK_JS)
                .putExtra(BrowserDialogFragment.KEY_WEBVIEW_HASH, "other").putExtra(BrowserDialogFragment.KEY_WEBVIEW_CALLBACK_ID, "cb"));
        idle();
        assertEquals("a()", shadowOf(web).getLastEvaluatedJavascript());
        // The matching hash is the web view's hashCode as a string. The callback runs as
        // window["cb"] with a JSON string whose data is the message.
        manager.sendBroadcast(new Intent(BrowserDialogFragment.ACTION_WEBVIEW_CALLBACK_JS)
                .putExtra(BrowserDialogFragment.KEY_WEBVIEW_HASH, String.valueOf(web.hashCode()))
                .putExtra(BrowserDialogFragment.KEY_WEBVIEW_CALLBACK_ID, "cb").putExtra(BrowserDialogFragment.KEY_WEBVIEW_CALLBACK_MSG, "m"));
        idle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("window[\"cb\"](\"{\\\"data\\\":\\\"m\\\""));
    }

    @Test
    public void captureFileChooserAndVideo() {
        open(null, null);
        // Robolectric's WebView ignores layout(), so its frame is set directly.
        web.setRight(200);
        web.setBottom(300);
        // capture returns a bitmap of the web view's frame, here 200 × 300.
        Bitmap bitmap = fragment.capture();
        assertEquals(200, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        Uri[][] picked = new Uri[1][];
        // The chooser is started for a result with request code 10001. The data URI of an OK
        // result comes back as a one-element array.
        chrome.onShowFileChooser(web, value -> picked[0] = value, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        });
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, request.requestCode);
        Uri file = Uri.parse("content://files/1");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);

        View video = new View(activity);
        // A custom view such as fullscreen video joins the view tree and sets orientation 6;
        // hiding it removes the view and sets -1.
        chrome.onShowCustomView(video, null);
        assertNotNull(video.getParent());
        assertEquals(6, activity.getRequestedOrientation());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(-1, activity.getRequestedOrientation());
    }
}
