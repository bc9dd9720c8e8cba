/*
 * Watches digit key presses and calls a listener once the configured digit sequence is typed with
 * no gap over ten seconds. handleKeyEvent passes keys 0 to 9 to checkKeyWithTime, which times the
 * gap and asks matchKey to advance or restart the match position. A complete match fires the
 * listener and resets the state. Non-digit keys are ignored and leave progress unchanged.
 */
package com.brirerix.optimotion.tv.user.util;

import android.util.Log;
import android.view.KeyEvent;

/**
 * 实时判断多按键
 */

public class MultKeyTrigger {
    private static final boolean ENABLED = true;
    private static String TAG = "MultKeyTrigger";
    private static final int MAX_DELAY_MS = 10000;
    private final int[] keyCodes;
    private final OnMultiKeyTriggerListener listener;

    private int matchedCount = 0;
    private long lastEventTime = 0L;

    public MultKeyTrigger(int[] keys, OnMultiKeyTriggerListener listener) {
        this.keyCodes = keys;
        this.listener = listener;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        boolean isKeyFound = false;
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 && isEnabled()) {
            isKeyFound = checkKeyWithTime(keyCode, event.getEventTime());
            if (isKeyFound && isComplete()) {
                fireTrigger();
                reset();
            }
        }
        return isKeyFound;
    }


    private boolean checkKeyWithTime(int keyCode, long keyEventTime) {
        boolean isKeyFound;
        int num = keyCode - KeyEvent.KEYCODE_0;
        Log.i(TAG, "checkKey lastEventTime=" + lastEventTime);
        Log.i(TAG, "checkKey num= " + num + " , eventTime = " + keyEventTime);
        // The first press, or the first press after a miss, counts as zero delay. Presses at 1000
        // and 12500 ms give 11500, which is over MAX_DELAY_MS and restarts matching.
        int delayed = lastEventTime == 0L ? 0 : (int) (keyEventTime - lastEventTime);
        isKeyFound = matchKey(num, delayed);
        // A miss clears lastEventTime, so the next press is not timed against an older one.
        lastEventTime = isKeyFound ? keyEventTime : 0L;
        Log.i(TAG, "checkKey check key valid = " + isKeyFound);
        return isKeyFound;
    }

    private boolean matchKey(int num, int delayed) {
        Log.i(TAG, "checkKey num= " + num + " , delayed = " + delayed);
        if (delayed > MAX_DELAY_MS) {
            matchedCount = 0;
        }
        if (matchedCount < keyCodes.length && keyCodes[matchedCount] == num) {
            matchedCount++;
            return true;
        } else {
            // A mismatched press may still start a new match. For keys {1,2,3} typed as 1,1,2,3,
            // the second 1 fails position 1 but restarts the count at 1, and the trigger fires on
            // the 3. With an empty key array no press ever matches.
            matchedCount = keyCodes.length > 0 && keyCodes[0] == num ? 1 : 0;
            return matchedCount == 1;
        }
    }

    private boolean isComplete() {
        return matchedCount == keyCodes.length;
    }


    private void reset() {
        lastEventTime = 0L;
        matchedCount = 0;
    }

    private void fireTrigger() {
        if (isComplete() && listener != null) {
            listener.onMultiKeyTrigger();
        }
    }

    private boolean isEnabled() {
        return ENABLED;
    }


    public interface OnMultiKeyTriggerListener {
        void onMultiKeyTrigger();
    }
}
