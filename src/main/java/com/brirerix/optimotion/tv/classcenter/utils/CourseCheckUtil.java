/*
 * Decides whether the user may play a course and reports the outcome as an Observable of
 * CourseCheckResult codes. Member levels that need no check get an immediate RESULT_THREE.
 * Otherwise two requests run together, and their zipped result picks one of two SimpleDialogs. The
 * buttons and cancel events of that dialog push codes into a PublishSubject, which is returned to
 * the caller. The subscription is bound to the activity's lifecycle and also stored on the
 * activity.
 */
package com.brirerix.optimotion.tv.classcenter.utils;

import android.content.DialogInterface;
import android.view.View;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.classcenter.bean.AnalyseBean;
import com.brirerix.optimotion.tv.traincenter.bean.PlayAnalyzeParam;
import com.brirerix.optimotion.tv.view.SimpleDialog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.subjects.PublishSubject;

public class CourseCheckUtil {

    public static Observable<Integer> checkCourse(final BaseActivity activity, final int courseType, String courseCode, final boolean freePlay, final boolean tryout) {
        final String accountCode = SPUtils.getInstance().getString("account_code");
        final int memberLevel = SPUtils.getInstance().getInt("member_level");
        // member level 3, and member level 2 on course type 1, need no check
        if (memberLevel == 3) return Observable.just(CourseCheckResult.RESULT_THREE);

        if (memberLevel == 2 && courseType == 1)
            return Observable.just(CourseCheckResult.RESULT_THREE);
        // Unlike the early returns, this subject is never completed and emits once per button or
        // cancel event, so a caller may receive several codes. Only subscribers present at
        // emission time see a value; emissions come from user input after both replies have
        // arrived.
        final PublishSubject<Integer> result = PublishSubject.create();
        Observable<BaseEntity<PlayAnalyzeParam>> o1 = MRetrofitFactory.getInstance()
                .getMainApi()
                .getPlayAnalyzeParam_GET();
        Observable<BaseEntity<AnalyseBean>> o2 = MRetrofitFactory.getInstance()
                .getMainApi()
                .queryVideoAnalyseState_Post(accountCode, memberLevel, courseType, courseCode, 2);
        // zip waits until both requests have emitted and pairs them into an Object[]: play
        // parameters at index 0, analyse state at index 1. An error from either request is
        // forwarded to the subject through result::onError.
        Disposable disposable = Observable
                .zip(o1, o2, new BiFunction<BaseEntity<PlayAnalyzeParam>, BaseEntity<AnalyseBean>, Object[]>() {
                    @Override
                    public Object[] apply(BaseEntity<PlayAnalyzeParam> paramBaseEntity,
                                          BaseEntity<AnalyseBean> baseEntity) throws Exception {
                        return new Object[]{paramBaseEntity, baseEntity};
                    }
                })
                .compose(activity.bindToLifecycle())
                .subscribe(results -> {
                    AnalyseBean bean = ((BaseEntity<AnalyseBean>) results[1]).getData();
                    // An ended trial builds the expired dialog: RESULT_ONE for the buy button,
                    // RESULT_FOUR for the confirm button or for cancelling. Member level 2 gets
                    // the VIP wording.
                    if (bean.isEndPlay()) {
                        // 体验过期 弹出欠费提示窗口
                        String explain = activity.getResources()
                                .getString(memberLevel == 2 ? R.string.sport_ranout_explain_vip : R.string.sport_ranout_explain);
                        String confirm = activity.getResources()
                                .getString(R.string.trainning_confirm_btn);
                        String buy = activity.getResources()
                                .getString(memberLevel == 2 ? R.string.sport_ranout_tobe_vip : R.string.sport_ranout_tobe);
                        final SimpleDialog dialog = new SimpleDialog(activity, explain)
                                .setCancelButton(confirm, view -> {
                                    // 体验过期确定按钮事件
                                    result.onNext(CourseCheckResult.RESULT_FOUR);
                                })
                                .setConfirmButton(buy, view -> {
                                    // 购买按钮点击事件
                                    result.onNext(CourseCheckResult.RESULT_ONE);
                                });
                        dialog.setOnCancelListener(dialog1 -> {
                            // 体验过期取消事件
                            result.onNext(CourseCheckResult.RESULT_FOUR);
                        });
                        dialog.setButtonVisibility(!freePlay, freePlay);
                    } else {
                        // Otherwise the free-play dialog is built: RESULT_TWO for trying out,
                        // RESULT_ONE for ordering, RESULT_FIVE when cancelled.
                        PlayAnalyzeParam param = ((BaseEntity<PlayAnalyzeParam>) results[0]).getData();
                        // Remaining count shown in the text. Course type 1 uses user0MotionNum.
                        // Type 2 uses user1CatchNum for level 2 and user0CatchNum otherwise, so
                        // type 2 at level 1 gives user0CatchNum. A null param or any other type
                        // leaves it empty.
                        String restTime = "";
                        if (param != null) {
                            switch (courseType) {
                                case 1:
                                    restTime = param.user0MotionNum;
                                    break;
                                case 2:
                                    restTime = memberLevel == 2 ? param.user1CatchNum : param.user0CatchNum;
                                    break;
                            }
                        }
                        String explain = String.format(activity.getResources().getString(memberLevel == 2 ? R.string.sport_freeplay_explain_vip : R.string.sport_freeplay_explain), restTime);
                        String freeplay = activity.getResources().getString(R.string.sport_freeplay_tryout);
                        String order = activity.getResources().getString(memberLevel == 2 ? R.string.sport_freeplay_order_vip : R.string.sport_freeplay_order);
                        final SimpleDialog dialog = new SimpleDialog(activity, explain)
                                .setCancelButton(freeplay, view -> result.onNext(CourseCheckResult.RESULT_TWO))
                                .setConfirmButton(order, view -> result.onNext(CourseCheckResult.RESULT_ONE));
                        dialog.setOnCancelListener(dialog1 -> {
                            // 免费体验取消按钮
                            result.onNext(CourseCheckResult.RESULT_FIVE);
                        });
                        // The first visibility flag is always on and the second follows tryout.
                        // Focus goes to the cancel button, which here is the free-play option.
                        dialog.setButtonVisibility(true, tryout);
                        dialog.requestCancelFocus();
                    }
                }, result::onError);
        // Stored with the activity's other subscriptions so that it can be disposed together with
        // them.
        activity.disposables.add(disposable);
        return result;
    }

}
