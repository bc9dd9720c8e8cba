/*
 * Starts MainEntry with the help target extra and checks the chain that follows. The entry must
 * reach UserCenterActivity within 5 s of app time and be finishing by then. After two more
 * seconds, the application's start record must hold HelpCenterActivity. The server must then list
 * exactly one member for the operator account the app saved, attached to the saved account code
 * and stored as the current member.
 */
package com.talveno.aifitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;
import com.brirerix.optimotion.tv.user.activity.HelpCenterActivity;
import com.brirerix.optimotion.tv.user.activity.UserCenterActivity;
import com.talveno.aifitness.opera.IEntryParameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** MainEntry launched as an account entry: family and member resolved on the server, then the target. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
public class AccountEntryTest {

    @Test
    public void accountEntryRegistersFamilyAndMemberThenOpensTarget() throws Exception {
        Application app = AppHost.pointAtServer();
        Activity entry = AppHost.start(new Intent(Intent.ACTION_MAIN).setClassName(app, MainEntry.class.getName())
                .putExtra(IEntryParameter.EXTRA_TARGET, IEntryParameter.TARGET_HELP));
        // until brings up each activity started on the way and fails when the home screen is not
        // reached in time.
        AppHost.until(UserCenterActivity.class, 5000);
        assertTrue(entry.isFinishing());
        AppHost.run(2000);
        // The help center start is taken from the application-level record instead of the home
        // activity's.
        assertEquals(HelpCenterActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        String account = SPUtils.getInstance().getString("operator_account");
        List<SaveMemberAccountResult> members = MRetrofitFactory.getInstance().getMainApi()
                .getGetMemberList_GET(account).blockingFirst().getData();
        // Exactly one member: the entry made a single member for the family it registered.
        assertEquals(1, members.size());
        // The member is attached to the account code that the entry stored in SPUtils.
        assertEquals(SPUtils.getInstance().getString("account_code"), members.get(0).getAccountInfo().getAccountCode());
        assertEquals(members.get(0).getMemberCode(), SPUtils.getInstance().getString("cur_member_code"));
    }
}
