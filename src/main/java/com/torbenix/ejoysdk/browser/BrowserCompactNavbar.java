package com.torbenix.ejoysdk.browser;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * The compact navbar: a "Close" button alone, floated over the page. It has no title.
 */
public class BrowserCompactNavbar extends Button implements BrowserNavbar {
    public BrowserCompactNavbar(Context context, BrowserOption option) {
        super(context);
        setText("Close");
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void showCloseBtn(boolean show) {
        setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}
