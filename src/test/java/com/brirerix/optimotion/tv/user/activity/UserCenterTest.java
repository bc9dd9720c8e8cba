/*
 * Holds the helpers that the other user-activity classes import statically, as well as the home
 * screen's own checks. member and find work on the server through the app's API, keyed by this
 * device's MAC-derived operator account. home launches the app and waits for UserCenterActivity.
 * select presses right until the nickname the home screen stored for the focused head matches.
 * click performs a view click and takes the start request it recorded. The checks then compare the
 * head adapter's data, the SPUtils values stored for the current member, and the activities and
 * request codes each button asks for.
 */
package com.brirerix.optimotion.tv.user.activity;

import static com.talveno.aifitness.AppHost.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brirerix.optimotion.tv.base.api.APIRequest;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.classcenter.activity.ClassCenterActivity;
import com.brirerix.optimotion.tv.index.activity.CompleteUserInfoActivity;
import com.brirerix.optimotion.tv.index.activity.CreateUserActivity;
import com.brirerix.optimotion.tv.index.bean.SaveFamilyAccountResult;
import com.brirerix.optimotion.tv.index.bean.SaveFamilyCountRequest;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;
import com.brirerix.optimotion.tv.mall.activity.MallActivity;
import com.brirerix.optimotion.tv.user.adapter.UserCenterHeadAdapter;
import com.brirerix.payment.utils.MacUtil;
import com.talveno.aifitness.AppHost;
import com.talveno.aifitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The home screen: member heads from the server, adding a member, the screens it opens, the exit dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCenterTest {

    /**
     * The family of this TV's operator account (the MAC-derived id the app signs in with) on the
     * server, with a member of that nickname added when it is not there yet.
     */
    public static void member(String nick, int weight) throws Exception {
        // Must come before any API call here: it starts the local server and saves the app's host
        // setting pointing at it.
        AppHost.pointAtServer();
        APIRequest api = MRetrofitFactory.getInstance().getMainApi();
        SaveFamilyCountRequest fr = new SaveFamilyCountRequest();
        fr.setOperatorAccount(MacUtil.getMacAddress2());
        fr.setMemberLevel(1);
        // The family is saved on every call, even when the member already exists; its accountCode
        // is what a new member is attached to.
        SaveFamilyAccountResult fam = api.saveFamily_Post(fr).blockingFirst().getData();
        // When the nickname already exists, nothing is added, so the weight argument is ignored
        // and the earlier member keeps its weight.
        if (find(nick) != null) {
            return;
        }
        SaveMemberAccountResult m = new SaveMemberAccountResult();
        m.setNickname(nick);
        // Age and height are fixed; only the nickname and weight differ between calls, and weight
        // 0 gives the member whose enter and report buttons lead to CompleteUserInfoActivity.
        m.setAge(30);
        m.setHeight(170);
        m.setWeight(weight);
        SaveMemberAccountResult.AccountInfoBean info = new SaveMemberAccountResult.AccountInfoBean();
        info.setAccountCode(fam.accountCode);
        m.setAccountInfo(info);
        api.saveMember_POST(m).blockingFirst();
    }

    /** The member of that nickname as the server lists it, or null. */
    public static SaveMemberAccountResult find(String nick) {
        // Returns the first listed member whose nickname equals nick, so a duplicate nickname
        // yields the earlier entry; a null nick throws NullPointerException.
        for (SaveMemberAccountResult m : MRetrofitFactory.getInstance().getMainApi()
                .getGetMemberList_GET(MacUtil.getMacAddress2()).blockingFirst().getData()) {
            if (nick.equals(m.getNickname())) {
                return m;
            }
        }
        return null;
    }

    /** Launcher to UserCenterActivity on a TV (not in touch mode), along the app's start chain. */
    public static UserCenterActivity home() throws Exception {
        // Leaves touch mode so that the D-pad key helpers move focus as on a TV.
        new Instrumentation().setInTouchMode(false);
        AppHost.launch();
        // until brings up, one by one, each activity the start chain asks for, and returns the
        // first UserCenterActivity; it fails after 30 s of app time.
        UserCenterActivity home = (UserCenterActivity) AppHost.until(UserCenterActivity.class, 30000);
        // One more second lets the member-list request answer and fill the head row.
        AppHost.run(1000);
        // The activity-level record still holds the screens of the start chain.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
        }
        return home;
    }

    /** Moves right along the head row to the member of that nickname (null: an empty slot). */
    public static void select(UserCenterActivity home, String nick) throws Exception {
        // Presses right at most five times, checking the stored nickname before each press;
        // TextUtils.equals treats two nulls as equal, so null is reached only while the stored
        // nickname reads as null.
        for (int i = 0; i < 5 && !TextUtils.equals(nick, SPUtils.getInstance().getString("cur_member_nick")); i++) {
            key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        // Fails when five presses did not reach the member, as for a sixth or later head.
        assertEquals(nick, SPUtils.getInstance().getString("cur_member_nick"));
    }

    /** Clicks a view of the screen and returns the activity that asked to start, with its request code. */
    public static IntentForResult click(Activity a, int id) throws Exception {
        // performClick runs the listener at once; the 300 ms of app time lets work it posted run
        // before the record is read.
        a.findViewById(id).performClick();
        AppHost.run(300);
        // Returns null when the click asked for no activity, as the settings button does with an
        // empty slot chosen.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /**
     * Lists nicknames in the adapter's data order, so heads that are not laid out on screen count
     * too.
     */
    private static List<String> heads(UserCenterActivity home) {
        List<String> names = new ArrayList<>();
        for (SaveMemberAccountResult m : ((UserCenterHeadAdapter) ((RecyclerView) home.findViewById(R.id.rc_view)).getAdapter()).getData()) {
            names.add(m.getNickname());
        }
        return names;
    }

    @Test
    public void homeShowsServerMembersAndOpensEachScreen() throws Exception {
        member("Anna", 60);
        UserCenterActivity home = home();
        AppHost.snapshot(home, "user-center");
        // Anna heads the row and is also the nickname shown for the current member.
        assertEquals("Anna", heads(home).get(0));
        assertEquals("Anna", ((TextView) home.findViewById(R.id.tv_nick_name)).getText().toString());
        String code = find("Anna").getMemberCode();
        // The home screen stores the current member in SPUtils: its code, its nickname and weight
        // 60, the value member posted.
        assertEquals(code, SPUtils.getInstance().getString("cur_member_code"));
        assertEquals("Anna", SPUtils.getInstance().getString("cur_member_nick"));
        assertEquals(60, SPUtils.getInstance().getInt("cur_user_weight"));

        IntentForResult enter = click(home, R.id.view_enter);
        assertEquals(ClassCenterActivity.class.getName(), enter.intent.getComponent().getClassName());
        // Request codes tell returning results apart: 3 for the class center, 2 for settings, and
        // 1 for creating a user, as checked below.
        assertEquals(3, enter.requestCode);
        assertEquals(TrainningReportActivity.class.getName(), click(home, R.id.view_report).intent.getComponent().getClassName());
        IntentForResult setting = click(home, R.id.view_setting);
        assertEquals(UserSettingActivity.class.getName(), setting.intent.getComponent().getClassName());
        assertEquals(2, setting.requestCode);
        // Settings receives the chosen member as the Serializable extra userInfo.
        assertEquals(code, ((SaveMemberAccountResult) setting.intent.getSerializableExtra("userInfo")).getMemberCode());
        assertEquals(MallActivity.class.getName(), click(home, R.id.view_mall).intent.getComponent().getClassName());
        assertEquals(HelpCenterActivity.class.getName(), click(home, R.id.view_service).intent.getComponent().getClassName());
    }

    /** A control the remote reaches draws differently while it has focus. */
    @Test
    public void focusedButtonDrawsApartFromUnfocused() throws Exception {
        member("Anna", 60);
        UserCenterActivity home = home();
        // One press down focuses the enter button; the press right below moves focus off it.
        key(home, KeyEvent.KEYCODE_DPAD_DOWN);
        View enter = home.findViewById(R.id.view_enter);
        assertTrue(enter.isFocused());
        Bitmap focused = AppHost.drawn(enter);
        key(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFalse(enter.isFocused());
        // Compares the pixels drawn in both states; equal bitmaps would mean that focus has no
        // visible style.
        assertFalse(focused.sameAs(AppHost.drawn(enter)));
    }

    @Test
    public void emptySlotAddsMemberThroughCreateUser() throws Exception {
        member("Anna", 60);
        UserCenterActivity home = home();
        // The empty slot comes after the heads; the center key on it asks for CreateUserActivity.
        select(home, null);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        IntentForResult create = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CreateUserActivity.class.getName(), create.intent.getComponent().getClassName());
        assertEquals(1, create.requestCode);

        Activity form = AppHost.start(create.intent);
        AppHost.run(1000);
        // The random button fills the name field, and the nickname is read back from the field
        // rather than chosen here.
        form.findViewById(R.id.iv_random_nick).performClick();
        AppHost.run(1000);
        String nick = ((TextView) form.findViewById(R.id.et_nick_name)).getText().toString();
        form.findViewById(R.id.iv_avator).performClick();
        AppHost.run(1000);
        Dialog avatars = ShadowDialog.getLatestDialog();
        ((RecyclerView) avatars.findViewById(R.id.rc_view)).getChildAt(1).performClick();
        AppHost.run(500);
        form.findViewById(R.id.iv_save).performClick();
        AppHost.run(1000);
        assertTrue(form.isFinishing());
        // Robolectric does not deliver a finished activity's result to its caller, so the form's
        // result code and intent are handed to home under the original request.
        shadowOf(home).receiveResult(create.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        AppHost.run(1000);
        AppHost.snapshot(home, "user-center-added");
        // Checks both sides: the server lists the new nickname, and the head row was rebuilt with
        // it.
        assertTrue(find(nick) != null);
        assertTrue(heads(home).contains(nick));
    }

    @Test
    public void missingWeightEmptySlotAndExitDialog() throws Exception {
        member("Anna", 60);
        // Bo's weight 0 makes both enter and report ask for CompleteUserInfoActivity instead of
        // their own screens.
        member("Bo", 0);
        UserCenterActivity home = home();
        select(home, "Bo");
        assertEquals(CompleteUserInfoActivity.class.getName(), click(home, R.id.view_enter).intent.getComponent().getClassName());
        assertEquals(CompleteUserInfoActivity.class.getName(), click(home, R.id.view_report).intent.getComponent().getClassName());

        select(home, null);
        // With an empty slot chosen, settings asks for nothing and the choose-user toast shows
        // instead.
        assertNull(click(home, R.id.view_setting));
        assertEquals(home.getString(R.string.usercenter_choose_user), ShadowToast.getTextOfLatestToast());

        // Back on home opens a confirm dialog instead of finishing; cancel closes it and leaves
        // home running.
        key(home, KeyEvent.KEYCODE_BACK);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(home.getString(R.string.usercenter_exit_app_whether_or_not),
                ((TextView) exit.findViewById(R.id.tv_msg)).getText().toString());
        AppHost.snapshot(home, "user-center-exit");
        exit.findViewById(R.id.btn_cancle).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
    }
}
