/*
 * Decides at launch whether to open a target screen with a family and member account, or to fall
 * back to the welcome screen. When the parameter handler reports an account entry, onCreate builds
 * one RxJava chain: get the device UUID, look up the family account, register it if absent,
 * persist its fields to SPUtils, look up or create a member account, then save that member and
 * enter the target. The chain runs on the io scheduler and delivers on the main thread, and any
 * error in it leads to the welcome screen. Steps hand data along through the operatorAccount field
 * and through SPUtils keys written earlier, so the flatMap order matters.
 */
package com.talveno.aifitness;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.talveno.aifitness.opera.IEntryParameter;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.index.activity.WelcomeActivity;
import com.brirerix.optimotion.tv.index.bean.SaveFamilyAccountResult;
import com.brirerix.optimotion.tv.index.bean.SaveFamilyCountRequest;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;
import com.brirerix.optimotion.tv.user.util.MUserInfoManager;
import com.brirerix.payment.ICommonApi;
import com.brirerix.payment.utils.MacUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MainEntry extends AppCompatActivity {

    /**
     * Holds the UUID set by fetchFamilyAccount so that ensureFamilyAccount, which runs after it in
     * the same chain, can put it in the registration request; it stays empty until then.
     */
    private String operatorAccount = "";
    /**
     * The running account chain, kept so that onDestroy can dispose it.
     */
    private Disposable subscription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is initialized with this activity before isAccountEntry is asked, and the
        // same handler later answers shouldClose and performs enterTarget.
        IEntryParameter.ARGS_HANDLER.init(this);
        if (IEntryParameter.ARGS_HANDLER.isAccountEntry()) {
            // Network calls are subscribed on the io scheduler and results are delivered on the
            // main thread, because the success path enters the target screen and the error path
            // starts an activity and finishes this one.
            subscription = checkFamilyAccount()
                    .flatMap(this::saveFamilyAccount)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onMemberAccountResult, this::onMemberAccountError);
        } else {
            goToWelcome();
        }
    }

    /**
     * Persists the family account's four fields under fixed SPUtils keys before the member lookup,
     * because fetchMemberAccount and ensureMemberAccount read them back from there rather than
     * from this result.
     */
    private ObservableSource<SaveMemberAccountResult> saveFamilyAccount(SaveFamilyAccountResult result) throws Exception {
        String accountCode = result.accountCode;
        int memberLevel = result.memberLevel;
        String operatorAccount = result.operatorAccount;
        String hardwareCode = result.hardwareCode;
        SPUtils.getInstance().putString("account_code", accountCode);
        SPUtils.getInstance().putInt("member_level", memberLevel);
        SPUtils.getInstance().putString("operator_account", operatorAccount);
        SPUtils.getInstance().putString("hardware_code", hardwareCode);
        logInfo("保存必要的账户信息");
        return fetchMemberAccount();
    }

    private void onMemberAccountResult(SaveMemberAccountResult result) throws Exception {
        logInfo("使用的成员账号进入目标界面，ID为 " + result.getMemberCode());
        storeMemberAccount(result);
    }

    /**
     * Any failure in the chain, whether from the network or from the error Observables built
     * below, ends here and sends the user to the welcome screen.
     */
    private void onMemberAccountError(Throwable t) throws Exception {
        logInfo("获取成员账号失败，走正常流程");
        t.printStackTrace();
        goToWelcome();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so that coming back from the target screen can close this entry
        // activity when the handler says so.
        if (IEntryParameter.ARGS_HANDLER.shouldClose(this)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending chain so that neither callback starts an activity after this
        // one is destroyed; setting it to null makes a second call do nothing.
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    /**
     * 检查家庭账户，过程：
     * <pre>
     *     1. 获取家庭账户ID
     *     2. 查询该账户是否已注册过
     *     3. 未注册过则进行默认注册
     * </pre>
     */
    private Observable<SaveFamilyAccountResult> checkFamilyAccount() {
        logInfo("检查当前家庭账户begin");
        return ICommonApi.getInstance().getUuid(this)
                .flatMap(this::fetchFamilyAccount)
                .flatMap(this::ensureFamilyAccount);
    }

    private ObservableSource<BaseEntity<SaveFamilyAccountResult>> fetchFamilyAccount(String uuid) throws Exception {
        // The UUID is kept both in the field and in SPUtils as operator_account; the lookup
        // request reuses the result bean type with only operatorAccount and hardwareCode filled
        // in.
        operatorAccount = uuid;
        logInfo("家庭账户ID是 : " + uuid);
        SPUtils.getInstance().putString("operator_account", uuid);
        SaveFamilyAccountResult accountRequest = new SaveFamilyAccountResult();
        accountRequest.operatorAccount = uuid;
        accountRequest.hardwareCode = MacUtil.getMacAddress2();
        return MRetrofitFactory.getInstance().getMainApi().selectSingleFamily_Post(accountRequest);
    }

    private ObservableSource<SaveFamilyAccountResult> ensureFamilyAccount(BaseEntity<SaveFamilyAccountResult> result) throws Exception {
        // A missing body and a null or empty accountCode both count as not registered and take the
        // registration branch.
        if (result.getData() == null || TextUtils.isEmpty(result.getData().accountCode)) {
            logInfo("未注册过的家庭账户，进行默认注册");
            SaveFamilyCountRequest request = new SaveFamilyCountRequest();
            request.setHardwareCode(MacUtil.getMacAddress2());
            request.setOperatorAccount(operatorAccount);
            // New family accounts are registered with memberLevel 1, and the resolution field
            // carries only the display height as a string, e.g. a display 1080 pixels high sends
            // "1080".
            request.setMemberLevel(1);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            request.setResolution("" + displayMetrics.heightPixels);
            return MRetrofitFactory.getInstance().getMainApi().saveFamily_Post(request)
                    .flatMap(this::onFamilyAccountRegistered);
        }
        logInfo("已经注册过的家庭账户: " + result.getData().accountCode);
        return Observable.just(result.getData());
    }

    private ObservableSource<SaveFamilyAccountResult> onFamilyAccountRegistered(BaseEntity<SaveFamilyAccountResult> baseResult) throws Exception {
        // Registration counts as successful only when the response reports success and also
        // carries data; otherwise an error Observable carrying the server message ends the chain
        // in onMemberAccountError.
        if (baseResult.getData() != null && baseResult.isSuccess()) {
            logInfo("注册家庭账户成功");
            return Observable.just(baseResult.getData());
        }

        String errorInfo = "注册家庭账户失败 " + baseResult.getMsg();
        logInfo(errorInfo);
        return Observable.error(new Exception(errorInfo));
    }

    private Observable<SaveMemberAccountResult> fetchMemberAccount() {
        logInfo("获取成员账号信息begin");
        // Reads the operator account from SPUtils, which saveFamilyAccount has just written, so
        // this step must stay after that one.
        String account = SPUtils.getInstance().getString("operator_account");
        return MRetrofitFactory.getInstance().getMainApi().getGetMemberList_GET(account)
                .flatMap(resultBaseEntity ->
                        ensureMemberAccount(resultBaseEntity));
    }

    private ObservableSource<SaveMemberAccountResult> ensureMemberAccount(BaseEntity<List<SaveMemberAccountResult>> listBaseEntity) throws Exception {
        // An unsuccessful response, null data and an empty list all lead to creating a default
        // member rather than to an error.
        if (listBaseEntity.isSuccess() && listBaseEntity.getData() != null && listBaseEntity.getData().size() > 0) {
            // 默认使用第一个账号
            SaveMemberAccountResult memberAccountResult = listBaseEntity.getData().get(0);
            logInfo("该账户已有成员账号");
            return Observable.just(memberAccountResult);
        }

        logInfo("该账户没有成员账号，创建一个默认的");
        // The default member is built from the family values that saveFamilyAccount stored in
        // SPUtils.
        SaveMemberAccountResult accountResult = new SaveMemberAccountResult();
        SaveMemberAccountResult.AccountInfoBean infoBean = new SaveMemberAccountResult.AccountInfoBean();
        infoBean.setHardwareCode(SPUtils.getInstance().getString("hardware_code"));
        infoBean.setAccountCode(SPUtils.getInstance().getString("account_code"));
        infoBean.setMemberLevel(SPUtils.getInstance().getInt("member_level"));
        infoBean.setOperatorAccount(SPUtils.getInstance().getString("operator_account"));
        accountResult.setAccountInfo(infoBean);
        return MRetrofitFactory.getInstance().getMainApi().saveMember_POST(accountResult)
                .flatMap(memberAccount -> onMemberAccountCreated(memberAccount));
    }

    private ObservableSource<SaveMemberAccountResult> onMemberAccountCreated(BaseEntity<SaveMemberAccountResult> result) throws Exception {
        // Same rule as family registration: success plus data continues the chain, anything else
        // becomes an error that routes to the welcome screen.
        if (result.isSuccess() && result.getData() != null) {
            logInfo("创建默认成员账号成功");
            return Observable.just(result.getData());
        }

        String errorInfo = "创建默认成员账号失败 " + result.getMsg();
        logInfo(errorInfo);
        return Observable.error(new Exception(errorInfo));
    }

    private void goToWelcome() {
        // Finishing after starting the welcome screen removes this entry activity from the back
        // stack.
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }

    private void storeMemberAccount(SaveMemberAccountResult result) {
        // 未设置的选项使用默认值
        if (result.pageStyle == null) {
            // Only null values are replaced, e.g. a member with pageStyle 2 and isTipVoice null is
            // saved with pageStyle 2 and isTipVoice 0.
            result.pageStyle = 1;
        }
        if (result.isTipVoice == null) {
            result.isTipVoice = 0;
        }
        if (result.isTipHeart == null) {
            result.isTipHeart = 1;
        }
        // Saved before enterTarget runs, so the stored member already holds the defaults above
        // when the target is entered.
        MUserInfoManager.getInstance().save(result);
        IEntryParameter.ARGS_HANDLER.enterTarget(this);
    }

    private void logInfo(String message) {
        // Writes every step message at error level under the tag MainEntry.
        Log.e("MainEntry", message);
    }
}
