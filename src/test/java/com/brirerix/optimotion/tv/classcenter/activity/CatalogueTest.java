package com.brirerix.optimotion.tv.classcenter.activity;

import static com.talveno.aifitness.AppHost.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.classcenter.bean.LessonBean;
import com.brirerix.optimotion.tv.classcenter.dialog.SelectDialog1;
import com.brirerix.optimotion.tv.user.activity.UserCenterActivity;
import com.brirerix.optimotion.tv.user.activity.UserCenterTest;
import com.owen.tab.TvTabLayout;
import com.stx.xhb.xbanner.XBanner;
import com.talveno.aifitness.AppHost;
import com.talveno.aifitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The course catalogue, reached from UserCenterActivity as a member enters it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppHost.TV)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogueTest {

    /** This TV's family with a member that has a weight, then launcher → UserCenter → enter. */
    static ClassCenterActivity classCenter() throws Exception {
        UserCenterTest.member("Anna", 60);
        new Instrumentation().setInTouchMode(false);
        AppHost.launch();
        Activity home = AppHost.until(UserCenterActivity.class, 30000);
        AppHost.run(1000);
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        ClassCenterActivity cc = (ClassCenterActivity) AppHost.until(ClassCenterActivity.class, 3000);
        AppHost.run(2000);
        return cc;
    }

    /** Down to the tab row, then along it to the tab of that name; the grid reloads. */
    static void tab(Activity a, String name) throws Exception {
        TvTabLayout tabs = a.findViewById(R.id.tablayout);
        for (int i = 0; i < 4 && focus(a) != tabs; i++) {
            View f = focus(a);
            key(a, f.getId() == R.id.view_select ? KeyEvent.KEYCODE_DPAD_LEFT
                    : f.findViewById(R.id.tv_title) != null ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN);
        }
        for (int i = 0; i < 12 && !name.equals(String.valueOf(tabs.getTabAt(tabs.getSelectedTabPosition()).getText())); i++) {
            key(a, tabs.getSelectedTabPosition() < index(tabs, name) ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
        }
        AppHost.run(1500);
    }

    static int index(TvTabLayout tabs, String name) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                return i;
            }
        }
        throw new AssertionError("no tab " + name);
    }

    /** The lesson titles the grid binds, in order (rows below the screen too). */
    @SuppressWarnings("unchecked")
    static List<String> grid(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recycerview);
        RecyclerView.Adapter ad = rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 1; i < ad.getItemCount(); i++) {
            RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
            ad.bindViewHolder(h, i);
            out.add(((TextView) h.itemView.findViewById(R.id.tv_title)).getText().toString());
        }
        return out;
    }

    /** From the tab row down into the grid (it lies under the tabs), then along it to the lesson at that place. */
    static void toLesson(Activity a, int place) throws Exception {
        RecyclerView rv = a.findViewById(R.id.recycerview);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < 8; i++) {
            int at = rv.getChildAdapterPosition(rv.findContainingItemView(focus(a))) - 1;
            if (at == place) {
                return;
            }
            key(a, at / 3 != place / 3 ? (at < place ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP)
                    : at < place ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
        }
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static View focus(Activity a) {
        return a.getWindow().getDecorView().findFocus();
    }

    @Test
    public void classCenterTabsFillTheGridAndOpenLessonsAreasAndBanner() throws Exception {
        ClassCenterActivity cc = classCenter();
        AppHost.snapshot(cc, "catalogue-01-classcenter");
        // the banner of the three home pictures plays on its own, a page every 5 s
        XBanner pictures = cc.findViewById(R.id.banner);
        assertEquals(0, pictures.getBannerCurrentItem());
        AppHost.run(5000);
        assertEquals(1, pictures.getBannerCurrentItem());
        assertEquals("Full Body Stretch", grid(cc).get(0));  // new: latest first
        tab(cc, "热门课程");
        assertEquals("HIIT Starter", grid(cc).get(0));
        tab(cc, "Beginner");
        assertEquals("[Morning Yoga, Core Basics, HIIT Starter]", grid(cc).toString());  // its sort: latest
        tab(cc, "训练记录");
        assertEquals(0, grid(cc).size());
        assertEquals(cc.getString(R.string.classcenter_list_train_record_empty),
                ((TextView) cc.findViewById(R.id.tv_empty)).getText().toString());
        assertTrue(AppHost.onScreen(cc.findViewById(R.id.tv_empty)));
        tab(cc, "Fat Burning");
        assertEquals("[HIIT Starter, Dance Aerobics, VIP Cardio Blast]", grid(cc).toString());
        started();
        key(cc, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent area = started();
        assertEquals(ClassAreaActivity.class.getName(), area.getComponent().getClassName());
        assertEquals("1", area.getStringExtra("areaId"));
        // down to the first lesson of the grid: its course detail
        toLesson(cc, 0);
        AppHost.snapshot(cc, "catalogue-02-classcenter-grid");
        key(cc, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent lesson = started();
        assertEquals(SportActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("1", lesson.getStringExtra("courseId"));
        // up past the tabs to the banner's first picture: the click is counted on the server, the course opens
        key(cc, KeyEvent.KEYCODE_DPAD_UP);
        key(cc, KeyEvent.KEYCODE_DPAD_UP);
        key(cc, KeyEvent.KEYCODE_DPAD_LEFT);
        for (int i = 0; i < 30 && pictures.getBannerCurrentItem() != 0; i++) {
            AppHost.run(500);
        }
        key(cc, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent banner = started();
        assertEquals(SportActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("1", banner.getStringExtra("courseId"));
        AppHost.run(500);
        assertEquals("{picId=1, clickNum=2.0}", String.valueOf(MRetrofitFactory.getInstance().getMainApi()
                .addProductIntruBannerClickCount_GET("1").blockingFirst().getData()));
    }

    @Test
    public void classAreaCatalogTabsAndFilterRequery() throws Exception {
        ClassCenterActivity cc = classCenter();
        tab(cc, "Fat Burning");
        key(cc, KeyEvent.KEYCODE_DPAD_CENTER);
        Activity area = AppHost.next();
        AppHost.run(2000);
        assertEquals(ClassAreaActivity.class, area.getClass());
        assertEquals("Fat Burning", ((TextView) area.findViewById(R.id.tv_right_title)).getText().toString());
        assertEquals("[HIIT Starter, VIP Cardio Blast]", grid(area).toString());
        assertTrue(AppHost.onScreen(area.findViewById(R.id.tablayout)));
        AppHost.snapshot(area, "catalogue-03-classarea");
        tab(area, "Aerobics");
        assertEquals("[Dance Aerobics]", grid(area).toString());
        tab(area, "HIIT");
        // the filter (up to the banner row, right to its 筛选 tile): type "paid" chosen with the remote, closed with Back
        key(area, KeyEvent.KEYCODE_DPAD_UP);
        key(area, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.rl_lesson, focus(area).getId());
        key(area, KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog filter = ShadowDialog.getLatestDialog();
        assertTrue(filter instanceof SelectDialog1);
        // its last row (mode) as tall as the first: not squeezed
        assertEquals(filter.findViewById(R.id.crg_type).getHeight(), filter.findViewById(R.id.crg_mode).getHeight());
        for (int k : new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER}) {
            key(filter.getWindow(), k);
        }
        AppHost.snapshot(area, "catalogue-04-classarea-filter");
        key(filter.getWindow(), KeyEvent.KEYCODE_BACK);
        AppHost.run(1500);
        assertEquals("[VIP Cardio Blast]", grid(area).toString());
        // the 筛选 button right of the tabs opens it too and leaves the focus on a live control: OK opens it again
        tab(area, "Aerobics");
        key(area, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.view_select, focus(area).getId());
        key(area, KeyEvent.KEYCODE_DPAD_CENTER);
        key(filter.getWindow(), KeyEvent.KEYCODE_BACK);
        key(area, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(filter.isShowing());
    }

    @Test
    public void sportFavouriteShowsUnderCollection() throws Exception {
        ClassCenterActivity cc = classCenter();
        SportActivity sport = lesson(cc, "HIIT Starter");
        AppHost.snapshot(sport, "catalogue-05-sport");
        assertEquals("HIIT Starter", ((TextView) sport.findViewById(R.id.tv_class_name)).getText().toString());
        assertEquals("9min", ((TextView) sport.findViewById(R.id.tv2)).getText().toString());
        assertEquals(3, ((RecyclerView) sport.findViewById(R.id.recycerview)).getAdapter().getItemCount());
        assertTrue(AppHost.onScreen(((RecyclerView) sport.findViewById(R.id.recycerview)).getChildAt(2)));
        // down to the button row, left to "collect", press it: saved on the server
        key(sport, KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < 5 && focus(sport).getId() != R.id.ll_get; i++) {
            key(sport, KeyEvent.KEYCODE_DPAD_LEFT);
        }
        key(sport, KeyEvent.KEYCODE_DPAD_CENTER);
        AppHost.run(1000);
        AppHost.snapshot(sport, "catalogue-06-sport-collected");
        assertEquals(sport.getString(R.string.sport_collect_cancel), ((TextView) sport.findViewById(R.id.tv_get)).getText().toString());
        String member = SPUtils.getInstance().getString("cur_member_code");
        List<LessonBean> mine = MRetrofitFactory.getInstance().getMainApi().getMyCourse_Post(member).blockingFirst().getData();
        assertEquals("HIIT Starter", mine.get(0).getCourseName());
        // back to the catalogue: the collection tab shows it
        key(sport, KeyEvent.KEYCODE_BACK);
        assertTrue(sport.isFinishing());
        tab(cc, "我的收藏");
        AppHost.snapshot(cc, "catalogue-07-classcenter-collection");
        assertEquals("[HIIT Starter]", grid(cc).toString());
    }

    /** From the hot tab, the lesson of that name, reached and opened with the remote. */
    static SportActivity lesson(ClassCenterActivity cc, String name) throws Exception {
        tab(cc, "热门课程");
        toLesson(cc, grid(cc).indexOf(name));
        key(cc, KeyEvent.KEYCODE_DPAD_CENTER);
        SportActivity sport = (SportActivity) AppHost.next();
        AppHost.run(2000);
        return sport;
    }

    /** On the detail page: up to the top row, down to the buttons, left to normal mode, right to start, press it. */
    static void start(SportActivity sport) throws Exception {
        for (int i = 0; i < 3 && focus(sport).getId() != R.id.ll_heart && focus(sport).getId() != R.id.ll_camera; i++) {
            key(sport, KeyEvent.KEYCODE_DPAD_UP);
        }
        key(sport, KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < 5 && focus(sport).getId() != R.id.rl_mode_normal; i++) {
            key(sport, KeyEvent.KEYCODE_DPAD_LEFT);
        }
        // normal mode's right neighbour is start, not the interactive tile (whose focus would switch the mode)
        key(sport, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.tv_start, focus(sport).getId());
        key(sport, KeyEvent.KEYCODE_DPAD_CENTER);
        AppHost.run(1000);
    }

    @Test
    public void unpaidCourseStartLeadsToGoodsNotPlay() throws Exception {
        ClassCenterActivity cc = classCenter();
        SportActivity sport = lesson(cc, "Glute Builder Pack");
        assertEquals("Glute Builder Pack", ((TextView) sport.findViewById(R.id.tv_class_name)).getText().toString());
        assertEquals(sport.getString(R.string.sport_train_to_pay), ((TextView) sport.findViewById(R.id.tv_start)).getText().toString());
        AppHost.snapshot(sport, "catalogue-08-sport-unpaid");
        // The second lesson's number gives way to a lock that shows.
        ImageView lock = sport.<RecyclerView>findViewById(R.id.recycerview).getChildAt(1).findViewById(R.id.iv_lock);
        assertTrue(lock.isShown() && lock.getDrawable() != null);
        start(sport);
        Intent goods = started();
        assertEquals("com.brirerix.optimotion.tv.mall.activity.GoodsDetailActivity", goods.getComponent().getClassName());
        assertEquals("3", goods.getStringExtra("id"));
        assertEquals(null, started());
    }

    /** Start, then "continue" on the no-band tip: the course check's dialog. */
    static Dialog startWithoutBand(SportActivity sport) throws Exception {
        start(sport);
        Dialog noBand = ShadowDialog.getLatestDialog();
        AppHost.snapshot(sport, "catalogue-09-sport-noband");
        key(noBand.getWindow(), KeyEvent.KEYCODE_DPAD_DOWN);
        key(noBand.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
        AppHost.run(1500);
        Dialog check = ShadowDialog.getLatestDialog();
        return check == noBand ? null : check;
    }

    @Test
    public void vipCourseCheckedByServerPlaysThenOrderOpensMall() throws Exception {
        ClassCenterActivity cc = classCenter();
        SportActivity sport = lesson(cc, "VIP Cardio Blast");
        // member level 1: the server's free plays are offered, with the order button
        Dialog check = startWithoutBand(sport);
        assertEquals(String.format(sport.getString(R.string.sport_freeplay_explain), "5"),
                ((TextView) check.findViewById(R.id.tv_msg)).getText().toString());
        AppHost.snapshot(sport, "catalogue-10-sport-vip-check");
        key(check.getWindow(), KeyEvent.KEYCODE_DPAD_RIGHT);
        key(check.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("com.brirerix.optimotion.tv.mall.activity.MallActivity", started().getComponent().getClassName());
        assertEquals(null, started());
        // the training screen uses a play (operType 1) each time: five normal-mode plays use them up
        for (int i = 0; i < 5; i++) {
            MRetrofitFactory.getInstance().getMainApi().queryVideoAnalyseState_Post(
                    SPUtils.getInstance().getString("account_code"), 1, 1, "6", 1).blockingFirst();
        }
        Dialog ranOut = startWithoutBand(sport);
        AppHost.snapshot(sport, "catalogue-14-sport-ran-out");
        assertEquals(sport.getString(R.string.sport_ranout_explain), ((TextView) ranOut.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(View.GONE, ranOut.findViewById(R.id.btn_cancle).getVisibility());
        key(ranOut.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("com.brirerix.optimotion.tv.mall.activity.MallActivity", started().getComponent().getClassName());
        assertEquals(null, started());
    }

    @Test
    public void introductionGuideAndCameraDebug() throws Exception {
        ClassCenterActivity cc = classCenter();
        SportActivity sport = lesson(cc, "HIIT Starter");
        key(sport, KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < 5 && focus(sport).getId() != R.id.ll_course_introduction; i++) {
            key(sport, KeyEvent.KEYCODE_DPAD_LEFT);
        }
        key(sport, KeyEvent.KEYCODE_DPAD_CENTER);
        Activity intro = AppHost.next();
        AppHost.run(1000);
        assertEquals(ClassIntroduceActivity.class, intro.getClass());
        String html = shadowOf((WebView) intro.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.startsWith("<p>Warm up, three intervals, cool down.</p>"));
        AppHost.snapshot(intro, "catalogue-11-introduce");
        // (Back here would end the process: onDestroy calls System.exit.) The band state on the
        // detail page opens the band scan, the camera state the camera help page
        key(sport, KeyEvent.KEYCODE_DPAD_UP);
        key(sport, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("com.brirerix.optimotion.tv.traincenter.activity.BandScanActivity", started().getComponent().getClassName());
        key(sport, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(sport, KeyEvent.KEYCODE_DPAD_CENTER);
        Activity debug = AppHost.next();
        assertEquals(CameraDebugActivity.class, debug.getClass());
        AppHost.snapshot(debug, "catalogue-12-camera-debug");
        // help: the equipment guide with the server's info for config 3
        key(debug, KeyEvent.KEYCODE_DPAD_CENTER);
        Activity guide = AppHost.next();
        AppHost.run(2000);
        assertEquals(MachineGuideActivity.class, guide.getClass());
        assertTrue(shadowOf((WebView) guide.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
                .contains("Wear the band tight to your arm."));
        AppHost.snapshot(guide, "catalogue-13-machine-guide");
        assertTrue(AppHost.onScreen(guide.findViewById(R.id.iv_back)) && AppHost.onScreen(guide.findViewById(R.id.tv_buy)));
        // buy: the mall, and the camera page closes
        key(debug, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(debug, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("com.brirerix.optimotion.tv.mall.activity.MallActivity", started().getComponent().getClassName());
        assertTrue(debug.isFinishing());
    }

    @Test
    public void levelThreeMemberPlaysVipCourseWithoutAsking() throws Exception {
        ClassCenterActivity cc = classCenter();
        SPUtils.getInstance().put("member_level", 3);
        SportActivity sport = lesson(cc, "VIP Cardio Blast");
        assertEquals(null, startWithoutBand(sport));
        Intent play = started();
        assertEquals("com.brirerix.optimotion.tv.traincenter.activity.TrainningActivity", play.getComponent().getClassName());
        assertEquals("6", play.getStringExtra("courseId"));
        assertEquals(1, play.getIntExtra("mode", 0));  // normal mode, no camera needed
        assertEquals(false, play.getBooleanExtra("isTrial", true));
        // the play is recorded: the course is in the member's training history
        String member = SPUtils.getInstance().getString("cur_member_code");
        Map<String, String> q = new HashMap<>();
        q.put("memberCode", member);
        assertEquals("VIP Cardio Blast", MRetrofitFactory.getInstance().getMainApi().getCourseListHis_GET(q)
                .blockingFirst().getData().get(0).getCourseName());
    }
}
