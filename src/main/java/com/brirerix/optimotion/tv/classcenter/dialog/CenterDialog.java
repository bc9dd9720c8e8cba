/*
 * Base class for full-width dialog fragments that subclasses fill in through three hooks. The
 * layout id is inflated in onCreateView, after the window is made transparent, sized to the
 * activity's visible height and given its animation. initViews and then initData run once the
 * activity is created, when getView() is already set. A shown flag is set after a successful show
 * and cleared in onDismiss. Both show and dismiss catch exceptions, so a failed call is only
 * printed.
 */
package com.brirerix.optimotion.tv.classcenter.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.talveno.aifitness.R;

public abstract class CenterDialog extends DialogFragment {

    /**
     * True only between a show that did not throw and the next onDismiss; a show that throws
     * leaves it false.
     */
    private boolean shown = false;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation and reads getDialog(), so it relies on the dialog already existing
        // when onCreateView is called.
        setupWindow();
        return inflater.inflate(getLayoutId(), container, false);
    }

    private void setupWindow() {
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(R.color.transparent)));

        // A zero height falls back to MATCH_PARENT; otherwise a visible frame 1080 pixels tall
        // gives a window 1080 pixels tall.
        int visibleHeight = getVisibleHeight(getActivity());
        window
                .setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        visibleHeight == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : visibleHeight);
        window.setWindowAnimations(R.style.DialogIOSAnim);

        window.clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
    }

    @Override
    public void dismiss() {
        try {
            // An unattached fragment is skipped, and any exception from the framework dismiss is
            // only printed.
            if (!isAdded()) return;
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShown() {
        return shown;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
            shown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        shown = false;
        super.onDismiss(dialog);
    }

    private int getVisibleHeight(Activity activity) {
        Rect r = new Rect();
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(r);
        // Height of the part of the activity window not covered by system decorations such as the
        // status bar.
        return r.height();
    }
}
