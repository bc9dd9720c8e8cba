package com.talveno.aifitness.opera;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.brirerix.optimotion.tv.UIManager;

/**
 * Launch parameters of an "account entry": a launch of MainEntry whose intent names a target
 * screen. MainEntry then signs in silently (family account, member account) and enters the target
 * instead of running the normal start (Welcome, onboarding).
 * <p>
 * Intent extras (all strings):
 * <ul>
 *     <li>{@link #EXTRA_TARGET} "target": the target screen, one of {@link #TARGET_USER_CENTER},
 *     {@link #TARGET_COURSE}, {@link #TARGET_GOODS}, {@link #TARGET_MALL}, {@link #TARGET_REPORT},
 *     {@link #TARGET_HELP}. A launch without it (or with an empty one) is a normal launch.</li>
 *     <li>{@link #EXTRA_TARGET_ID} "targetId": the id the target needs: the course id for
 *     "course", the goods id for "goods"; unused by the others.</li>
 * </ul>
 * Entering happens in two steps. {@link #enterTarget} (MainEntry, after the member account was
 * stored) opens the user center, because the user center is what writes the current member that
 * the other screens read. The user center calls {@link #handleEntry} once its member list is
 * loaded; that opens the target screen, once per account entry.
 */
public interface IEntryParameter {

    String EXTRA_TARGET = "target";
    String EXTRA_TARGET_ID = "targetId";

    String TARGET_USER_CENTER = "userCenter";
    String TARGET_COURSE = "course";
    String TARGET_GOODS = "goods";
    String TARGET_MALL = "mall";
    String TARGET_REPORT = "report";
    String TARGET_HELP = "help";

    /**
     * The one handler of the app.
     */
    IEntryParameter ARGS_HANDLER = new DefaultHandler();

    /**
     * Reads the launch parameters from the activity's intent and resets the entry state.
     */
    void init(Activity activity);

    /**
     * True when the launch read by {@link #init} names a target screen.
     */
    boolean isAccountEntry();

    /**
     * True once the target has been entered, so the launching activity can finish.
     */
    boolean shouldClose(Activity activity);

    /**
     * Step 1 of an account entry: opens the user center (which finishes the given activity).
     */
    void enterTarget(Activity activity);

    /**
     * Step 2, called by the user center after it stored the current member: opens the target
     * screen of an entered account entry. Does nothing on a normal launch or when the target was
     * already opened.
     */
    void handleEntry(Activity activity);

    class DefaultHandler implements IEntryParameter {

        private String target;
        private String targetId;
        private boolean entered;
        private boolean handled;

        @Override
        public void init(Activity activity) {
            Intent intent = activity.getIntent();
            target = intent == null ? null : intent.getStringExtra(EXTRA_TARGET);
            targetId = intent == null ? null : intent.getStringExtra(EXTRA_TARGET_ID);
            entered = false;
            handled = false;
        }

        @Override
        public boolean isAccountEntry() {
            return !TextUtils.isEmpty(target);
        }

        @Override
        public boolean shouldClose(Activity activity) {
            return entered;
        }

        @Override
        public void enterTarget(Activity activity) {
            if (!isAccountEntry()) {
                return;
            }
            entered = true;
            UIManager.openUserCenter(activity);
        }

        @Override
        public void handleEntry(Activity activity) {
            if (!entered || handled) {
                return;
            }
            handled = true;
            switch (target) {
                case TARGET_COURSE:
                    if (!TextUtils.isEmpty(targetId)) {
                        UIManager.openSportActivity(activity, targetId);
                    }
                    break;
                case TARGET_GOODS:
                    if (!TextUtils.isEmpty(targetId)) {
                        UIManager.openGoodsDetail(activity, targetId);
                    }
                    break;
                case TARGET_MALL:
                    UIManager.openMall(activity);
                    break;
                case TARGET_REPORT:
                    UIManager.openTrainningReport(activity);
                    break;
                case TARGET_HELP:
                    UIManager.openHelpCenter(activity);
                    break;
                default:
                    // TARGET_USER_CENTER or an unknown name: the user center is the target.
                    break;
            }
        }
    }
}
