/*
 * Static helpers that each open one screen with an explicit Intent. Extras are added under fixed
 * string keys, which the target activity must read with exactly the same spelling. Each helper
 * starts the screen either plainly or for a result, using the caller's request code or a fixed
 * one. Some helpers also finish the calling activity. The complete-user-info helpers hand the user
 * record to CreateUserLiveData instead of putting it in the Intent.
 */
package com.brirerix.optimotion.tv;

import android.app.Activity;
import android.content.Intent;

import com.brirerix.optimotion.tv.classcenter.activity.CameraDebugActivity;
import com.brirerix.optimotion.tv.classcenter.activity.ClassAreaActivity;
import com.brirerix.optimotion.tv.classcenter.activity.ClassCenterActivity;
import com.brirerix.optimotion.tv.classcenter.activity.ClassIntroduceActivity;
import com.brirerix.optimotion.tv.classcenter.activity.MachineGuideActivity;
import com.brirerix.optimotion.tv.classcenter.activity.SportActivity;
import com.brirerix.optimotion.tv.classcenter.bean.LessonDetailBean;
import com.brirerix.optimotion.tv.global.activity.HostSettinsActivity;
import com.brirerix.optimotion.tv.index.CreateUserLiveData;
import com.brirerix.optimotion.tv.index.activity.CompleteUserInfoActivity;
import com.brirerix.optimotion.tv.index.activity.CreateUserActivity;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;
import com.brirerix.optimotion.tv.mall.activity.GoodsDetailActivity;
import com.brirerix.optimotion.tv.mall.activity.MallActivity;
import com.brirerix.optimotion.tv.traincenter.activity.BandScanActivity;
import com.brirerix.optimotion.tv.traincenter.activity.NormalFinishActivity;
import com.brirerix.optimotion.tv.traincenter.activity.TrainningActivity;
import com.brirerix.optimotion.tv.traincenter.activity.TrainningFinishActivity;
import com.brirerix.optimotion.tv.traincenter.bean.FinishSettleBean;
import com.brirerix.optimotion.tv.user.activity.HelpCenterActivity;
import com.brirerix.optimotion.tv.user.activity.HelpcenterQandADetailActivity;
import com.brirerix.optimotion.tv.user.activity.SystemInfoAboutActivity;
import com.brirerix.optimotion.tv.user.activity.TrainningReportActivity;
import com.brirerix.optimotion.tv.user.activity.UserCenterActivity;
import com.brirerix.optimotion.tv.user.activity.UserInteractSettingActivity;
import com.brirerix.optimotion.tv.user.activity.UserSettingActivity;

public class UIManager {

    /**
     * Finishes the caller after starting the user center, so pressing back does not return to the
     * caller.
     */
    public static void openUserCenter(Activity activity) {
        activity.startActivity(new Intent(activity, UserCenterActivity.class));
        activity.finish();
    }

    public static void openTrainningReport(Activity activity) {
        activity.startActivity(new Intent(activity, TrainningReportActivity.class));
    }

    public static void openHelpCenter(Activity activity) {
        activity.startActivity(new Intent(activity, HelpCenterActivity.class));
    }

    /**
     * The result comes back to the caller's onActivityResult with the request code rq.
     */
    public static void openUserSettingForResult(Activity activity, SaveMemberAccountResult userInfo, int rq) {
        Intent intent = new Intent(activity, UserSettingActivity.class);
        intent.putExtra("userInfo", userInfo);
        activity.startActivityForResult(intent, rq);
    }

    public static void openUserInteractSetting(Activity activity) {
        activity.startActivity(new Intent(activity, UserInteractSettingActivity.class));
    }

    public static void openSystemInfoAbout(Activity activity) {
        activity.startActivity(new Intent(activity, SystemInfoAboutActivity.class));
    }

    public static void openHostSettings(Activity activity) {
        activity.startActivity(new Intent(activity, HostSettinsActivity.class));
    }

    public static void openMall(Activity activity) {
        activity.startActivity(new Intent(activity, MallActivity.class));
    }

    /**
     * The machine id travels under the key ARGS_CONFIG_ID, not under a key named after the
     * machine.
     */
    public static void openMachineGuide(Activity activity, String machineId) {
        Intent it = new Intent(activity, MachineGuideActivity.class);
        it.putExtra("ARGS_CONFIG_ID", machineId);
        activity.startActivity(it);
    }

    public static void openClassCenterForResult(Activity activity, int request_code) {
        activity.startActivityForResult(new Intent(activity, ClassCenterActivity.class), request_code);
    }


    public static void openHelpCenterQandADetail(Activity activity, String id) {
        activity.startActivity(new Intent(activity, HelpcenterQandADetailActivity.class).putExtra("id", id));
    }

    public static void openGoodsDetail(Activity activity, String id) {
        activity.startActivity(new Intent(activity, GoodsDetailActivity.class).putExtra("id", id));
    }

    public static void openCreateUser(Activity activity, SaveMemberAccountResult userInfo) {
        activity.startActivity(new Intent(activity, CreateUserActivity.class)
                .putExtra("userInfo", userInfo));
    }

    public static void openCreateUserForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CreateUserActivity.class), requestCode);
    }

    /**
     * The request code is always 999, whatever the caller needs. With a null userInfo, the extra
     * is still added as null and toActivity is dropped.
     */
    public static void openCreateUserWithInfoForResult(Activity activity, SaveMemberAccountResult userInfo, int toActivity) {
        if (userInfo != null) {
            userInfo.setToActivity(toActivity);
        }
        activity.startActivityForResult(new Intent(activity, CreateUserActivity.class)
                .putExtra("userInfo", userInfo), 999);
    }

    /**
     * The key isNomal is spelled as shown; the receiving screen must read the same spelling.
     */
    public static void openTrainningFinishForResult(Activity activity, boolean isNomal, FinishSettleBean data, int requestCode) {
        activity.startActivityForResult(new Intent(activity, TrainningFinishActivity.class)
                .putExtra("data", data)
                .putExtra("isNomal", isNomal), requestCode);
    }

    public static void openNormalFinish(Activity activity) {
        activity.startActivity(new Intent(activity, NormalFinishActivity.class));
    }

    public static void startIntentAndFinish(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Uses request code 1, so a caller's onActivityResult must check for 1 to handle the scan
     * result.
     */
    public static void openBandScan(Activity activity) {
        openBandScanForResult(activity, 1);
    }

    public static void openBandScanForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, BandScanActivity.class), requestCode);
    }


    /**
     * Passes eight extras: the course id under courseId, the lesson data under videos, and mode,
     * position and the three flags under their own names.
     */
    public static void openTrainningForResult(Activity activity, String courseID, int mode, LessonDetailBean videos, int position, boolean isSingle, boolean isTrial, boolean isPayCourse, int requestCode) {
        activity.startActivityForResult(
                new Intent(activity, TrainningActivity.class)
                        .putExtra("isSingle", isSingle)
                        .putExtra("courseId", courseID)
                        .putExtra("videos", videos)
                        .putExtra("mode", mode)
                        .putExtra("isTrial", isTrial)
                        .putExtra("isPayCourse", isPayCourse)
                        .putExtra("position", position), requestCode);
    }

    public static void openSportActivity(Activity activity, String lessonId) {
        activity.startActivity(new Intent(activity, SportActivity.class).putExtra("courseId", lessonId));
    }

    /**
     * The user record goes to the CreateUserLiveData holder, not into the Intent. With a null
     * userInfo nothing is set, so the screen gets only what the holder already contained.
     */
    public static void openCompleteUserInfo(Activity activity, SaveMemberAccountResult userInfo, int toActivity) {
        if (userInfo != null) {
            userInfo.setToActivity(toActivity);
            CreateUserLiveData.getInstance().setValue(userInfo);
        }
        activity.startActivity(new Intent(activity, CompleteUserInfoActivity.class));
    }

    public static void openCompleteUserInfoForResult(Activity activity, SaveMemberAccountResult userInfo, int toActivity) {
        if (userInfo != null) {
            userInfo.setToActivity(toActivity);
            CreateUserLiveData.getInstance().setValue(userInfo);
        }
        // The request code is fixed at 999, the same one openCreateUserWithInfoForResult uses, so
        // the caller cannot tell the two results apart by code.
        activity.startActivityForResult(new Intent(activity, CompleteUserInfoActivity.class), 999);
    }

    public static void openClassIntroduce(Activity activity, String introduction) {
        activity.startActivity(new Intent(activity, ClassIntroduceActivity.class).putExtra("introduction", introduction));
    }

    public static void openClassArea(Activity activity, String cycleId, String areaName) {
        Intent intent = new Intent(activity, ClassAreaActivity.class);
        // The cycle id is stored under areaId.
        intent.putExtra("areaId", cycleId);
        intent.putExtra("areaName", areaName);
        activity.startActivity(intent);
    }

    public static void openCameraDebugForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CameraDebugActivity.class), requestCode);
    }

    /**
     * Uses the same courseId key as openSportActivity and adds areaId, so SportActivity can tell
     * an area launch by whether areaId is present.
     */
    public static void openSportActivityForArea(Activity activity, String accessId, String cycleId) {
        Intent intent = new Intent(activity, SportActivity.class);
        intent.putExtra("courseId", accessId);
        intent.putExtra("areaId", cycleId);
        activity.startActivity(intent);
    }
}
