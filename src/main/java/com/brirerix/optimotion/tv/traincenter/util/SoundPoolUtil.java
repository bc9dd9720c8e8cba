/*
 * Routes clicks on registered views through one shared listener that looks up each view's own
 * callback by view id and, when one is found, calls playSound before forwarding the click.
 * bindClickListener turns off the platform click sound and installs this object as both click and
 * focus listener; release detaches it from every registered view and drops both collections.
 */
package com.brirerix.optimotion.tv.traincenter.util;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 声音池管理工具
 *
 */
public class SoundPoolUtil implements View.OnClickListener, View.OnFocusChangeListener {

    public static int SOUND_DEFAULT = 0;
    public static int SOUND_FOCUS = 1;
    public static int SOUND_SELECT = 2;
    public static int SOUND_CLICK = 3;

    private View.OnClickListener clickListener;
    /**
     * Keyed by view id, so two views with the same id share whichever callback was registered
     * last.
     */
    private SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();
    private SoundPool soundPool;
    private List<View> registeredViews = new ArrayList<>();

    public SoundPoolUtil(Context context) {
    }

    /**
     * Returns the view so the call can be chained.
     */
    public View bindClickListener(View view, View.OnClickListener clickListener) {
        view.setSoundEffectsEnabled(false);
        view.setOnFocusChangeListener(this);
        view.setOnClickListener(this);
        clickListeners.append(view.getId(), clickListener);
        registeredViews.add(view);
        return view;
    }

    public void prepare() {
    }

    public void playClickSound() {
        playSound(SOUND_CLICK);
    }

    public void playFocusSound() {
        playSound(SOUND_FOCUS);
    }

    public void playDefaultSound() {
        playSound(SOUND_DEFAULT);
    }

    private void playSound(int code) {
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
    }

    @Override
    public void onClick(View clicked) {
        // A view whose id has no stored callback gets neither a sound nor an action.
        View.OnClickListener listener = clickListeners.get(clicked.getId());
        if (listener != null) {
            playSound(SOUND_CLICK);
            listener.onClick(clicked);
        }
    }

    /**
     * The collections are set to null, so bindClickListener must not be called after this.
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (registeredViews != null) {
            for (View view : registeredViews) {
                view.setOnFocusChangeListener(null);
                view.setOnClickListener(null);
            }
            registeredViews.clear();
            registeredViews = null;
        }
        if (clickListeners != null) {
            clickListeners.clear();
            clickListeners = null;
        }
    }
}
