/*
 * The constructor builds the whole frame in code and sets it as the content view, so the later
 * setters only change views it created and rely on it having run. Every size goes through dp,
 * which scales by the display density, so the frame keeps its proportions on any screen. The title
 * and message TextViews are not kept in fields; subclasses reach them through the two protected
 * rows.
 */
package com.welrirel.fxc.sharpaccountimpl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base dialog of the account module. Its frame is built in code, top to bottom: a top view (title
 * row), a message view, the custom view area filled by {@link #setCustomView}, and one button.
 * Subclasses hide the parts they do not use.
 */
public class FxcDialog extends Dialog {

    /**
     * The context the dialog was created with (Dialog's own field is not visible to subclasses).
     */
    protected Context mContext;
    protected LinearLayout mLinearLayoutTopView;
    protected LinearLayout mLinearLayoutMsgView;

    private final LinearLayout mMainLayout;
    private final FrameLayout mCustomViewLayout;
    private final Button mButton1;

    public FxcDialog(Context context, int themeRes) {
        super(context, themeRes);
        // This must be set before the first dp call, because dp reads the display density from
        // this context.
        mContext = context;
        // At density 2.0 pad is 48 px: the message row gets 24 px above and below, and the button
        // gets a 24 px top margin.
        int pad = dp(24);

        mMainLayout = new LinearLayout(context);
        mMainLayout.setOrientation(LinearLayout.VERTICAL);
        mMainLayout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#F0262A33"));
        bg.setCornerRadius(dp(8));
        mMainLayout.setBackground(bg);

        mLinearLayoutTopView = new LinearLayout(context);
        mLinearLayoutTopView.setOrientation(LinearLayout.HORIZONTAL);
        mLinearLayoutTopView.setGravity(Gravity.CENTER);
        // This title view is not stored in a field; it is only reachable as the first child of the
        // top row.
        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(22);
        mLinearLayoutTopView.addView(title);
        mMainLayout.addView(mLinearLayoutTopView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mLinearLayoutMsgView = new LinearLayout(context);
        mLinearLayoutMsgView.setOrientation(LinearLayout.VERTICAL);
        mLinearLayoutMsgView.setPadding(0, pad / 2, 0, pad / 2);
        TextView msg = new TextView(context);
        msg.setTextColor(Color.WHITE);
        msg.setTextSize(18);
        mLinearLayoutMsgView.addView(msg);
        mMainLayout.addView(mLinearLayoutMsgView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The frame is empty until setCustomView fills it, and it sits between the message row and
        // the button.
        mCustomViewLayout = new FrameLayout(context);
        mMainLayout.addView(mCustomViewLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mButton1 = new Button(context);
        mButton1.setFocusable(true);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonParams.topMargin = pad / 2;
        mMainLayout.addView(mButton1, buttonParams);

        setContentView(mMainLayout);
        // The button is focused only after the content is set, so D-pad input starts on it when
        // the dialog opens.
        mButton1.requestFocus();
    }

    /**
     * Inflates the layout into the custom view area, replacing an earlier custom view.
     */
    public void setCustomView(int layoutRes, Context context) {
        // The frame is cleared first so that repeated calls replace the custom view instead of
        // stacking views.
        mCustomViewLayout.removeAllViews();
        // With attachToRoot true, the inflated root is added to the FrameLayout and gets that
        // layout's params.
        LayoutInflater.from(context).inflate(layoutRes, mCustomViewLayout, true);
    }

    /**
     * Fixes the width of the frame, in pixels.
     */
    public void setMainLayoutWidth(int width) {
        ViewGroup.LayoutParams lp = mMainLayout.getLayoutParams();
        // If the frame has no params yet, new ones with wrap-content height are made; otherwise
        // only the width changes and the height is kept.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp.width = width;
        }
        mMainLayout.setLayoutParams(lp);
    }

    public void setButton1Click(View.OnClickListener listener) {
        mButton1.setOnClickListener(listener);
    }

    /**
     * It returns this so the call can be chained after construction.
     */
    public FxcDialog withButton1Text(CharSequence text) {
        mButton1.setText(text);
        return this;
    }

    private int dp(int value) {
        // Values are rounded, not truncated: dp(24) at density 1.33 is 31.92, which becomes 32 px.
        return Math.round(value * mContext.getResources().getDisplayMetrics().density);
    }
}
