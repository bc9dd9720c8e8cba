// Stand-in for the unpublished TvFocusBorder library (com.owen.focus): only the members this app calls.
package com.owen.focus;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * A border drawn over the focused view. {@link #onFocus} moves it onto a view (scaling the view
 * by the options); {@link #boundGlobalFocusListener} asks a callback on every focus change in the
 * window and moves the border when the callback returns options.
 */
public interface FocusBorder {
    void setVisible(boolean visible);

    boolean isVisible();

    void onFocus(@NonNull View focusView, @Nullable Options options);

    void boundGlobalFocusListener(@NonNull OnFocusCallback callback);

    void unBoundGlobalFocusListener();

    interface OnFocusCallback {
        /** Options to move the border onto newFocus with, or null to leave the border as it is. */
        @Nullable
        Options onFocus(@Nullable View oldFocus, @Nullable View newFocus);
    }

    /** How the focused view is shown: its scale and the corner radius of the border (px). */
    class Options {
        public final float scaleX;
        public final float scaleY;
        public final float roundRadius;

        Options(float scaleX, float scaleY, float roundRadius) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.roundRadius = roundRadius;
        }
    }

    final class OptionsFactory {
        private OptionsFactory() {
        }

        public static Options get(float scaleX, float scaleY) {
            return new Options(scaleX, scaleY, 0f);
        }

        public static Options get(float scaleX, float scaleY, float roundRadius) {
            return new Options(scaleX, scaleY, roundRadius);
        }
    }

    /** Starts building a border. */
    class Builder {
        /** A border drawn as a coloured outline with an optional glow. */
        public ColorFocusBorder.Builder asColor() {
            return new ColorFocusBorder.Builder();
        }
    }
}
