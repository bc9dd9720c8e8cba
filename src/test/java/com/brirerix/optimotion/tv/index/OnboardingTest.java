/*
 * Walks a new installation through the whole onboarding chain under Robolectric on the TV
 * configuration, pressing buttons and keys as a user would and saving a PNG of each screen. Each
 * step waits for the next activity with AppHost.until or nextScreen and asserts the texts, toasts
 * and refusals on the way. Through the app's own API client, it then checks that the server holds
 * exactly the one created member. A second launch must go from the loading screen straight to the
 * user center.
 */
package com.brirerix.optimotion.tv.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.index.activity.AgreementActivity;
import com.brirerix.optimotion.tv.index.activity.CompleteUserInfoActivity;
import com.brirerix.optimotion.tv.index.activity.CreateUserActivity;
import com.brirerix.optimotion.tv.index.activity.LoadingInternetActivity;
import com.brirerix.optimotion.tv.index.activity.ProductInstructionActivity;
import com.brirerix.optimotion.tv.index.activity.SplashCommonActivity;
import com.brirerix.optimotion.tv.index.activity.TakePhotoActivity;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;
import com.brirerix.optimotion.tv.user.activity.UserCenterActivity;
import com.brirerix.optimotion.tv.view.CounterDownProgressView;
import com.owen.focus.FocusBorder;
import com.talveno.aifitness.AppHost;
import com.talveno.aifitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** A new family from the launcher through onboarding to the user center; its member then skips onboarding. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnboardingTest {

    @Test
    public void newFamilyRunsOnboardingToUserCenterAndSecondStartSkipsIt() throws Exception {
        // The app is pointed at the local server before launch, so every request below goes there,
        // including the final member list.
        AppHost.pointAtServer();
        AppHost.launch();
        Activity a = AppHost.until(LoadingInternetActivity.class, 10000);
        AppHost.run(1500);
        AppHost.snapshot(a, "onb-01-loading");
        // OK while the network check runs: only the wait toast, no next screen
        AppHost.key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        AppHost.run(1000);
        assertEquals(a.getString(R.string.loading_net_checking), ShadowToast.getTextOfLatestToast());
        // A null from AppHost.next means no further screen was started; the later refusals are
        // checked the same way.
        assertNull(AppHost.next());
        // the check done (10 s), the countdown ring shows while it counts down to the next screen
        AppHost.run(8500);
        assertTrue(((CounterDownProgressView) a.findViewById(R.id.pb_circle)).running);
        assertTrue(AppHost.onScreen(a.findViewById(R.id.pb_circle)));
        // nextScreen polls in 200 ms steps, so the countdown may end at any moment within 20 s.
        a = nextScreen(20000);
        assertEquals(AgreementActivity.class, a.getClass());
        AppHost.run(500);
        AppHost.snapshot(a, "onb-02-agreement");
        assertEquals("By using this app you agree to train safely.\nCamera frames are analysed only during training.\n",
                text(a, R.id.tv_content));
        a.findViewById(R.id.iv_ok).performClick();
        a = AppHost.until(SplashCommonActivity.class, 2000);
        AppHost.snapshot(a, "onb-03-splash1");
        a = AppHost.until(ProductInstructionActivity.class, 12000);
        AppHost.run(1000);
        AppHost.snapshot(a, "onb-04-product");
        assertEquals("Train with AI", text(a, R.id.tv_title));
        a.findViewById(R.id.iv_ok).performClick();
        a = AppHost.until(SplashCommonActivity.class, 2000);
        AppHost.snapshot(a, "onb-05-splash2");
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        a = AppHost.until(CreateUserActivity.class, 2000);
        AppHost.run(1000);

        // The default member has no nickname yet: saving is refused.
        a.findViewById(R.id.iv_save).performClick();
        // The short run lets the click's work finish before the toast is read.
        AppHost.run(200);
        assertEquals("请输入用户昵称", ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.next());

        a.findViewById(R.id.iv_random_nick).performClick();
        AppHost.run(1000);
        // The random nickname is kept to compare on CompleteUserInfo and in the server's member
        // list.
        String nick = text(a, R.id.et_nick_name);
        a.findViewById(R.id.iv_avator).performClick();
        AppHost.run(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        snapshotBottomDialog(a, dialog, "onb-06-avatars");
        ((android.view.ViewGroup) dialog.findViewById(R.id.rc_view)).getChildAt(0).performClick();
        // Item 0 only has its started intent checked; the test stays on CreateUser and reopens the
        // same dialog to pick item 2.
        assertEquals(TakePhotoActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.iv_avator).performClick();
        AppHost.run(500);
        ((android.view.ViewGroup) dialog.findViewById(R.id.rc_view)).getChildAt(2).performClick();
        AppHost.run(1000);
        AppHost.snapshot(a, "onb-07-createuser");
        // The avatar dialog's focus frame went with the dialog: none is left on CreateUser.
        assertEquals(0, borders(a.getWindow().getDecorView()));
        a.findViewById(R.id.iv_save).performClick();
        a = AppHost.until(SplashCommonActivity.class, 3000);
        AppHost.snapshot(a, "onb-08-splash3");
        a = AppHost.until(CompleteUserInfoActivity.class, 12000);
        AppHost.run(500);
        assertEquals(nick, text(a, R.id.tv_nick_name));
        ((EditText) a.findViewById(R.id.et_age)).setText("30");
        ((EditText) a.findViewById(R.id.et_weight)).setText("70");
        // Heights just outside both ends, 99 and 251, are each refused with the height toast and
        // no next screen; 175 is accepted below.
        for (String height : new String[] {"99", "251"}) {
            ((EditText) a.findViewById(R.id.et_height)).setText(height);
            a.findViewById(R.id.iv_save).performClick();
            AppHost.run(200);
            assertEquals("请填写身高", ShadowToast.getTextOfLatestToast());
            assertNull(AppHost.next());
        }
        ((EditText) a.findViewById(R.id.et_height)).setText("175");
        AppHost.snapshot(a, "onb-09-complete");
        a.findViewById(R.id.iv_save).performClick();
        a = AppHost.until(UserCenterActivity.class, 3000);
        AppHost.run(1500);
        AppHost.snapshot(a, "onb-10-usercenter");

        // A blocking call on the operator account stored in SPUtils fetches the server's own
        // record of the member, not what the screen shows.
        List<SaveMemberAccountResult> members = MRetrofitFactory.getInstance().getMainApi()
                .getGetMemberList_GET(SPUtils.getInstance().getString("operator_account")).blockingFirst().getData();
        assertEquals(1, members.size());
        assertEquals(nick, members.get(0).getNickname());
        assertEquals(175, members.get(0).getHeight());

        // A second start: LoadingInternet finds the member and opens the user center.
        AppHost.launch();
        // No onboarding screen comes in between: the first activity started after loading is the
        // user center.
        AppHost.until(LoadingInternetActivity.class, 10000);
        assertEquals(UserCenterActivity.class, nextScreen(20000).getClass());
    }

    /** Runs the app until it starts an activity, and brings that one up. */
    private static Activity nextScreen(long ms) throws Exception {
        // The loop checks every 200 ms, so the wait can exceed ms by less than one step; a timeout
        // fails the test.
        for (long t = 0; t < ms; t += 200) {
            AppHost.run(200);
            Activity a = AppHost.next();
            if (a != null) {
                return a;
            }
        }
        throw new AssertionError("no screen started within " + ms + " ms");
    }

    /** The screen with a bottom dialog over it, both as laid out on the TV (AppHost.snapshot re-measures dialogs). */
    private static void snapshotBottomDialog(Activity a, Dialog dialog, String name) throws Exception {
        // The bitmap has the TV's full size, so the screen and dialog are drawn at their own
        // laid-out sizes.
        Bitmap bitmap = Bitmap.createBitmap(AppHost.WIDTH, AppHost.HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        a.getWindow().getDecorView().draw(canvas);
        View view = dialog.getWindow().getDecorView();
        // Shifting by HEIGHT minus the dialog's height puts the dialog on the bottom edge: a 1080
        // high screen and a 400 high dialog draw it from y 680.
        canvas.translate(0, AppHost.HEIGHT - view.getHeight());
        view.draw(canvas);
        // Files go to the screens.dir system property, or to target/screens when it is unset. The
        // folder must already exist, since FileOutputStream does not create it.
        File file = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** How many focus borders the view tree holds. */
    private static int borders(View view) {
        // Counts this view, then recurses into its children only when it is a ViewGroup; for plain
        // views the loop condition stops at once.
        int n = view instanceof FocusBorder ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += borders(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void key(Activity a, int code) {
        // A down then an up event make one press on the remote, sent straight to the activity
        // rather than through AppHost.key.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }
}
