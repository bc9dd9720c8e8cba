/*
 * Drives a member's settings screen and the screens it opens. settings selects a member on the
 * home screen, clicks the settings button and brings up the activity asked for. Each check changes
 * one thing through a screen and reads the effect on the server through find, or in the activities
 * and request codes a row asks for. The coach-voice flag and the page style are read back per
 * member, and the renamed profile is read from CreateUserLiveData.
 */
package com.brirerix.optimotion.tv.user.activity;

import static com.brirerix.optimotion.tv.user.activity.UserCenterTest.click;
import static com.brirerix.optimotion.tv.user.activity.UserCenterTest.find;
import static com.brirerix.optimotion.tv.user.activity.UserCenterTest.home;
import static com.brirerix.optimotion.tv.user.activity.UserCenterTest.member;
import static com.brirerix.optimotion.tv.user.activity.UserCenterTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Checkable;
import android.widget.TextView;

import com.brirerix.optimotion.tv.index.CreateUserLiveData;
import com.brirerix.optimotion.tv.index.activity.CompleteUserInfoActivity;
import com.brirerix.optimotion.tv.index.activity.CreateUserActivity;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;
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

/** A member's settings, reached from the home screen's settings button, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserSettingTest {

    /** The settings screen of the member of that nickname, opened from the home screen. */
    public static Activity settings(UserCenterActivity home, String nick) throws Exception {
        // select fails here when the member is not within five heads of the start.
        select(home, nick);
        Activity setting = AppHost.start(click(home, R.id.view_setting).intent);
        // Half a second lets the settings screen fill in its status rows.
        AppHost.run(500);
        return setting;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void coachVoiceSavedOnServer() throws Exception {
        member("Anna", 60);
        Activity setting = settings(home(), "Anna");
        // Read on the server before the click: 1 shows as the open status, and one click on the
        // coach row turns it to 0 and the text to close.
        assertEquals(1, (int) find("Anna").isTipVoice);
        assertEquals(setting.getString(R.string.setting_status_open), text(setting, R.id.tv_coach_noti_status));
        setting.findViewById(R.id.layout_coach_noti).performClick();
        AppHost.run(500);
        AppHost.snapshot(setting, "user-setting-voice-off");
        assertEquals(setting.getString(R.string.setting_status_close), text(setting, R.id.tv_coach_noti_status));
        assertEquals(0, (int) find("Anna").isTipVoice);
    }

    @Test
    public void deleteMemberLeavesHomeRow() throws Exception {
        member("Anna", 60);
        member("Cleo", 55);
        UserCenterActivity home = home();
        select(home, "Cleo");
        // Keeps the start request so that the settings result can be returned to home under it.
        IntentForResult open = click(home, R.id.view_setting);
        Activity setting = AppHost.start(open.intent);
        // Delete asks first with a warning dialog; after confirm the member is gone from the
        // server and settings finishes.
        setting.findViewById(R.id.layout_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(setting.getString(R.string.setting_delete_account_warning), ((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString());
        confirm.findViewById(R.id.btn_confirm).performClick();
        AppHost.run(1000);
        assertNull(find("Cleo"));
        assertTrue(setting.isFinishing());
        // The result intent is null, so home has only the result code to go on when it rebuilds
        // its head row.
        shadowOf(home).receiveResult(open.intent, shadowOf(setting).getResultCode(), null);
        AppHost.run(1000);
        AppHost.snapshot(home, "user-center-deleted");
        // Checks the adapter's data rather than laid-out rows, so Cleo must be absent even from
        // heads off screen.
        for (SaveMemberAccountResult m : ((UserCenterHeadAdapter) ((RecyclerView) home.findViewById(R.id.rc_view)).getAdapter()).getData()) {
            assertFalse("Cleo".equals(m.getNickname()));
        }
    }

    @Test
    public void profileAndBodyEditsComeBackWith999() throws Exception {
        // Uses a member that no other check edits, since this one renames it to Dan Two.
        member("Dan", 80);
        Activity setting = settings(home(), "Dan");
        IntentForResult profile = click(setting, R.id.layout_user_info);
        assertEquals(CreateUserActivity.class.getName(), profile.intent.getComponent().getClassName());
        // The profile edit and the body edit share request code 999.
        assertEquals(999, profile.requestCode);
        Activity form = AppHost.start(profile.intent);
        AppHost.run(1000);
        ((TextView) form.findViewById(R.id.et_nick_name)).setText("Dan Two");
        form.findViewById(R.id.iv_save).performClick();
        AppHost.run(1000);
        // The rename is on the server as soon as the form saves, before its result reaches
        // settings.
        assertEquals("Dan Two", find("Dan Two").getNickname());
        // Hands the form's result back to settings under the profile request, since Robolectric
        // does not deliver it.
        shadowOf(setting).receiveResult(profile.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        IntentForResult body = click(setting, R.id.layout_body_info);
        assertEquals(CompleteUserInfoActivity.class.getName(), body.intent.getComponent().getClassName());
        assertEquals(999, body.requestCode);
        // CreateUserLiveData, shared across the app, holds the renamed member when body info is
        // asked for.
        assertEquals("Dan Two", CreateUserLiveData.getInstance().getValue().getNickname());
    }

    @Test
    public void pageStyleSavedOnServer() throws Exception {
        member("Anna", 60);
        Activity setting = settings(home(), "Anna");
        Activity interact = AppHost.start(click(setting, R.id.layout_interact).intent);
        AppHost.run(300);
        // Mirror mode starts checked; choosing private mode unchecks it, and the server's
        // pageStyle becomes 2.
        assertTrue(((Checkable) interact.findViewById(R.id.cb_mirror_mode)).isChecked());
        interact.findViewById(R.id.layout_priv_mode).performClick();
        AppHost.run(500);
        AppHost.snapshot(interact, "user-interact-setting");
        assertTrue(((Checkable) interact.findViewById(R.id.cb_priv_mode)).isChecked());
        assertFalse(((Checkable) interact.findViewById(R.id.cb_mirror_mode)).isChecked());
        assertEquals(2, (int) find("Anna").pageStyle);
    }

    @Test
    public void aboutShowsVersionModelMacAndIp() throws Exception {
        member("Anna", 60);
        Activity setting = settings(home(), "Anna");
        Activity about = AppHost.start(click(setting, R.id.layout_about).intent);
        AppHost.run(1000);
        AppHost.snapshot(about, "system-info-about");
        // The expected text carries the version code in parentheses and ends with a space.
        assertEquals("1.0.1485793 (1485793) ", text(about, R.id.tv_version_name_code));
        assertEquals(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL, text(about, R.id.tv_system_model));
        assertEquals(MacUtil.getMacAddress2(), text(about, R.id.tv_mac_address));
        // The public IP line shows the loopback address.
        assertEquals("127.0.0.1", text(about, R.id.tv_public_ip));
        // The version, model and MAC lines must each fit on a single line at TV size.
        for (int id : new int[]{R.id.tv_version_name_code, R.id.tv_system_model, R.id.tv_mac_address}) {
            assertEquals(1, ((TextView) about.findViewById(id)).getLineCount());
        }
    }
}
