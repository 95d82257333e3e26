package com.torbenix.ejoysdk.browser;

import android.view.View;

/**
 * The bar the fragment shows with the page: a title and a close button.
 */
public interface BrowserNavbar {
    void setTitle(String title);

    void showCloseBtn(boolean show);

    void setOnCloseButtonClickListener(View.OnClickListener listener);
}
