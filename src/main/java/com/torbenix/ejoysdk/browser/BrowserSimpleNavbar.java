/*
 * Builds a white horizontal bar in code, with a single-line title that is cut with an ellipsis at
 * its end, followed by a wrap-sized Close button. The BrowserNavbar methods only forward to these
 * two child views.
 */
package com.torbenix.ejoysdk.browser;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The full navbar above the page: the page title on the left and a "Close" button on the right,
 * dark text on white.
 */
public class BrowserSimpleNavbar extends LinearLayout implements BrowserNavbar {
    private TextView mTitleView;
    private Button mCloseBtn;

    public BrowserSimpleNavbar(Context context, BrowserOption option) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 8 dp goes through dp2px, so at density 2.0 this is 16 px. Only the left edge is padded,
        // because the button closes the row on the right.
        int padding = BrowserUtils.dp2px(context, 8.0f);
        setPadding(padding, 0, 0, 0);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.BLACK);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 gives the title all the space the button leaves, so a long title
        // is cut instead of pushing the button off the bar.
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        mCloseBtn = new Button(context);
        mCloseBtn.setText("Close");
        addView(mCloseBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    @Override
    public void showCloseBtn(boolean show) {
        // GONE rather than INVISIBLE frees the button's space, and the weighted title then
        // stretches into it.
        mCloseBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        mCloseBtn.setOnClickListener(listener);
    }
}
