/*
 * Checks that the report screen shows the figures the server holds for the member chosen on the
 * home screen. Two members are made sure of, and a played course and its settlement are posted for
 * the second one through the app's own API. The home screen's head row is then moved to that
 * member and the report button's intent is brought up. The name, the id line and the report grid's
 * cells are read back by position.
 */
package com.brirerix.optimotion.tv.user.activity;

import static com.brirerix.optimotion.tv.user.activity.UserCenterTest.click;
import static com.brirerix.optimotion.tv.user.activity.UserCenterTest.find;
import static com.brirerix.optimotion.tv.user.activity.UserCenterTest.home;
import static com.brirerix.optimotion.tv.user.activity.UserCenterTest.member;
import static com.brirerix.optimotion.tv.user.activity.UserCenterTest.select;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brirerix.optimotion.tv.base.api.APIRequest;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.talveno.aifitness.AppHost;
import com.talveno.aifitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

/** The training report of the member chosen in the head row, from the home screen's report button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrainningReportTest {

    @Test
    public void reportShowsServerFigures() throws Exception {
        member("Anna", 60);
        member("Cleo", 55);
        // The code comes from the server's member list, so the posted logs and the report's ID
        // line refer to the same member.
        String code = find("Cleo").getMemberCode();
        // A finished 20-minute course and its settlement, stored on the server as training stores them.
        APIRequest api = MRetrofitFactory.getInstance().getMainApi();
        Map<String, Object> play = new HashMap<>();
        play.put("memberCode", code);
        play.put("courseId", "1");
        play.put("videoId", "101");
        // playTime is in milliseconds: 1200000 / 60000 = 20, the minutes the report's first cell
        // is expected to show.
        play.put("playTime", 1200000);
        play.put("playStyle", 1);
        // blockingFirst waits for the server's answer, so the log is stored before the home screen
        // and the report load.
        api.saveCoursePlayLogAndCompleteLog_Post(play).blockingFirst();
        Map<String, Object> settle = new HashMap<>();
        settle.put("memberCode", code);
        settle.put("videoId", "101");
        settle.put("calorieDevice", 120);
        api.settle_Post(settle).blockingFirst();

        // The home screen stores its first member (Anna); the report is of the member chosen after.
        UserCenterActivity home = home();
        // The home screen stores Anna first, and without this move the report would be Anna's.
        select(home, "Cleo");
        Activity report = AppHost.start(click(home, R.id.view_report).intent);
        AppHost.run(1000);
        AppHost.snapshot(report, "trainning-report");
        assertEquals("Cleo", ((TextView) report.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("ID:" + code, ((TextView) report.findViewById(R.id.tv_id)).getText().toString());
        RecyclerView cells = report.findViewById(R.id.rc_view);
        // Holds one entry per grid cell, by position, and null marks a cell whose text is not
        // compared. The 120 in cell 4 is the calorieDevice value posted above; cell 3 is checked
        // below by visibility instead.
        String[] expected = {"20", "1", "1", null, "120", null};
        for (int i = 0; i < expected.length; i++) {
            if (expected[i] != null) {
                assertEquals(expected[i], ((TextView) cells.getChildAt(i).findViewById(R.id.tv_content)).getText().toString());
            }
        }
        // No accuracy without camera training: the cell shows its hint instead of a number.
        assertEquals(View.VISIBLE, cells.getChildAt(0).findViewById(R.id.tv_content).getVisibility());
        // Cell 3's number view is GONE while its hint view carries the accuracy description
        // string.
        assertEquals(View.GONE, cells.getChildAt(3).findViewById(R.id.tv_content).getVisibility());
        assertEquals(report.getString(R.string.report_train_action_accuracy_desc),
                ((TextView) cells.getChildAt(3).findViewById(R.id.tv_hint)).getText().toString());
    }
}
