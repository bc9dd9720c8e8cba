/*
 * Tests the hidden host settings screen under Robolectric on the TV configuration. Each test
 * creates a member, opens that member's settings from home and types the key sequence that starts
 * the host screen. One test saves a catch host and checks the stored setting and both HTTP base
 * URLs, then reopens the screen and resets it to defaults. The other checks that an empty motion
 * ip or port is refused and nothing is stored.
 */
package com.brirerix.optimotion.tv.global.activity;

import static com.brirerix.optimotion.tv.user.activity.UserCenterTest.home;
import static com.talveno.aifitness.AppHost.key;
import static com.brirerix.optimotion.tv.user.activity.UserCenterTest.member;
import static com.brirerix.optimotion.tv.user.activity.UserSettingTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.brirerix.optimotion.tv.base.http.config.HttpConfig;
import com.brirerix.optimotion.tv.global.util.GlobalSettingManager;
import com.talveno.aifitness.AppHost;
import com.talveno.aifitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The hidden host settings, opened by the keys 9-5-2-7 on a member's settings screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostSettinsActivityTest {

    /** The key sequence typed on the remote on a member's settings screen. */
    private static Activity hostSettings(Activity setting) throws Exception {
        for (int code : new int[]{KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_7}) {
            key(setting, code);
        }
        // Checking the started class before AppHost.start makes a launch of any other screen fail
        // here with a clear message.
        Intent open = shadowOf(setting).getNextStartedActivity();
        assertEquals(HostSettinsActivity.class.getName(), open.getComponent().getClassName());
        return AppHost.start(open);
    }

    private static EditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void savesHostThenClearsToDefault() throws Exception {
        member("Anna", 60);
        Activity setting = settings(home(), "Anna");
        Activity host = hostSettings(setting);
        // The motion port shown equals the local server's port, so it is read from AppHost.server
        // rather than fixed.
        String port = String.valueOf(AppHost.server());
        assertEquals("127.0.0.1", field(host, R.id.et_motion_ip).getText().toString());
        assertEquals(port, field(host, R.id.et_motion_port).getText().toString());
        field(host, R.id.et_catch_ip).setText("localhost");
        field(host, R.id.et_catch_port).setText(port);
        AppHost.snapshot(host, "host-settings");
        host.findViewById(R.id.btn_ok).performClick();
        assertTrue(host.isFinishing());
        assertEquals("localhost", GlobalSettingManager.getInstance().getCatchIp());
        assertEquals("http://127.0.0.1:" + port + "/api/", HttpConfig.BASE_URL);
        assertEquals("http://localhost:" + port + "/api/", HttpConfig.SECONDARY_BASE_URL);

        // The settings screen is still there under the finished host screen, so the same keys open
        // a new host screen.
        host = hostSettings(setting);
        host.findViewById(R.id.btn_default).performClick();
        assertTrue(host.isFinishing());
        assertNull(GlobalSettingManager.getInstance().getMotionIp());
        assertEquals("http://api.example:19527/api/", HttpConfig.BASE_URL);
        assertEquals("http://api.example:19527/api/", HttpConfig.SECONDARY_BASE_URL);
    }

    @Test
    public void emptyMotionIpOrPortIsRefused() throws Exception {
        member("Anna", 60);
        Activity host = hostSettings(settings(home(), "Anna"));
        field(host, R.id.et_motion_ip).setText("");
        host.findViewById(R.id.btn_ok).performClick();
        assertEquals("motion ip 不能为空", ShadowToast.getTextOfLatestToast());
        // The ip is checked before the port, so it must be filled again to reach the empty-port
        // toast.
        field(host, R.id.et_motion_ip).setText("10.0.0.9");
        field(host, R.id.et_motion_port).setText("");
        host.findViewById(R.id.btn_ok).performClick();
        assertEquals("motion port 不能为空", ShadowToast.getTextOfLatestToast());
        // Neither refused press finished the screen or replaced the stored motion ip.
        assertFalse(host.isFinishing());
        assertEquals("127.0.0.1", GlobalSettingManager.getInstance().getMotionIp());
    }
}
