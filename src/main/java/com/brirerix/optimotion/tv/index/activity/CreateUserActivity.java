/*
 * Screen for creating or editing one member profile with a nickname, an avatar and a gender.
 * initData asks the server for the operator account's member list; if the first entry has no
 * member code it posts a blank member first and puts the screen into edit mode. Either way
 * showUserInfo then fills the fields from memberAccount. Avatar picks arrive as AvatorImageBean
 * events. The save button routes to updateMemberInfo or createMember, and both end in
 * onMemberSaved or return the result to the caller.
 */
package com.brirerix.optimotion.tv.index.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.api.RequestManager;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.dialog.ProgressDialog;
import com.brirerix.optimotion.tv.base.http.base.BaseObserver;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.http.exception.ApiException;
import com.brirerix.optimotion.tv.base.util.ActivityUtils;
import com.brirerix.optimotion.tv.base.util.GlideUtils;
import com.brirerix.optimotion.tv.base.util.KeyBoardUtils;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.base.util.ToastUtil;
import com.brirerix.optimotion.tv.base.view.RCImageView;
import com.brirerix.optimotion.tv.index.CreateUserLiveData;
import com.brirerix.optimotion.tv.index.bean.AvatorImageBean;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;
import com.brirerix.optimotion.tv.index.bean.SplashCommonParamBean;
import com.brirerix.optimotion.tv.index.dialog.SelectAvatorBottomDialog;
import com.brirerix.optimotion.tv.traincenter.util.SoundPoolUtil;
import com.brirerix.optimotion.tv.user.activity.UserSettingActivity;
import com.brirerix.optimotion.tv.view.CustomRadioGroup;
import com.brirerix.optimotion.tv.view.DirectionEdittext;
import com.brirerix.optimotion.tv.view.SimpleDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateUserActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    //avator bottom dialog
    private SelectAvatorBottomDialog avatorDialog;
    //show img
    private RCImageView avatorImage;
    //pic url
    private String picUrl;
    //change avator text
    private TextView avatorText;
    //randomNick
    private ImageView randomNickButton;
    //random input text
    private TextView toGoneText;
    //random input icon
    private ImageView toGoneIcon;
    //finish button
    private ImageView saveButton;

    private DirectionEdittext etNickName;
    private Context context;
    private SoundPoolUtil soundPoolUtil;
    private View frameView;
    private int unusedCount = 0;

    private LinearLayout genderLayout;
    private CustomRadioGroup genderGroup;

    /**
     * Picture id of the avatar chosen on this screen, set only by setAvatorImage; 0 means none was
     * chosen, and both save paths then keep the account's existing id.
     */
    private int avatorPicId;

    private SimpleDialog interruptDialog;
    /**
     * Shared profile state: first the "userInfo" intent extra, possibly replaced by initData's
     * result, then changed in place by the save methods before it is sent.
     */
    private SaveMemberAccountResult memberAccount;

    /**
     * Set only when initData's fallback save of a blank member succeeds; showUserInfo then moves
     * focus to the save button.
     */
    private boolean accountCreated = false;

    @Override
    protected void onDestroy() {
        // avatorDialog is created in initView, so this relies on initView having run; the
        // unregister pairs with the register there.
        super.onDestroy();
        if (avatorDialog.isShowing()) {
            avatorDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * dispatch back key
     */
    @Override
    public void onBackPressed() {
        // The dialog is built once and reused. super.onBackPressed is never called, so only the
        // dialog's confirm button closes the screen, without saving.
        if (interruptDialog == null) {
            interruptDialog = new SimpleDialog(context, getResources().getString(R.string.createuser_interrupt_current_step))
                    .setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }
        interruptDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_avator:
                avatorDialog.show();
                break;

            // The hint icon and text are hidden at once, before the random nickname request
            // returns.
            case R.id.iv_random_nick:
                fetchRandomNick();
                toGoneIcon.setVisibility(View.INVISIBLE);
                toGoneText.setVisibility(View.INVISIBLE);
                break;

            case R.id.iv_save:
                Editable text = etNickName.getText();
                // Both a nickname and an avatar URL are required. The nickname message wins: with
                // both empty, only the nickname toast shows.
                if (TextUtils.isEmpty(text) || TextUtils.isEmpty(picUrl)) {
                    if (TextUtils.isEmpty(text)) {
                        ToastUtil.show(context, getResources().getString(R.string.createuser_write_username_please), 5000);
                    } else if (TextUtils.isEmpty(picUrl)) {
                        ToastUtil.show(context, getResources().getString(R.string.createuser_choose_avator_please), 5000);
                    }
                    break;
                }
                // Edit mode is marked by getIsEditInfo == 1, which initData sets on a blank member
                // it created itself, so saving updates that member rather than creating a second
                // one.
                if (memberAccount != null && memberAccount.getIsEditInfo == 1) {
                    updateMemberInfo();
                } else {
                    createMember();
                }
                break;

            default:
                soundPoolUtil.playClickSound();
                avatorDialog.show();
                break;
        }
    }

    /**
     * update member info
     */
    private void updateMemberInfo() {
        if (memberAccount != null) {
            // Gender index 0 is sent as sex 1 and any other index as sex 2, the same mapping that
            // createMember and showUserInfo use.
            memberAccount.setSex(genderGroup.checkedIndex == 0 ? 1 : 2);
            // The URL is cleared before sending, so the request carries the avatar by picId only;
            // the local picUrl is restored on the returned data below.
            memberAccount.setPicUrl(null);
            memberAccount.setNickname(etNickName.getText().toString());
            if (avatorPicId != 0) {
                memberAccount.setPicId(avatorPicId);
            }
        }
        RequestManager.getInstance().setDefaultMember(new BaseObserver<SaveMemberAccountResult>() {
            @Override
            protected void onError(ApiException responeThrowable) throws Exception {
                ToastUtil.show(context, getResources().getString(R.string.app_check_net_tip), 5000);
            }

            @Override
            protected void onSuccess(BaseEntity<SaveMemberAccountResult> responeBody) throws Exception {
                // A toActivity of 0 finishes the same way a new member does: the primary member
                // code is stored and the splash is shown. Any other value hands the edited account
                // back to the caller as a result.
                if (memberAccount.getToActivity() == 0) {
                    SaveMemberAccountResult data = responeBody.getData();
                    if (data != null) {
                        String memberCode = data.getMemberCode();
                        SPUtils.getInstance().putBoolean("have_user_count", true);

                        SPUtils.getInstance().putString("primary_member_code", memberCode);
                    }
                    onMemberSaved(data);
                } else {
                    SaveMemberAccountResult data = responeBody.getData();
                    // Without data from the server, the account as sent goes back.
                    if (data == null) {
                        data = memberAccount;
                    }
                    // The response may lack the URL, so the one shown on this screen is copied
                    // onto what goes back.
                    data.setPicUrl(picUrl);
                    Intent intent = new Intent(CreateUserActivity.this, UserSettingActivity.class);
                    // The result goes under the same "userInfo" key this screen reads in initData.
                    intent.putExtra("userInfo", data);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }, memberAccount);
    }

    /**
     * fetch a random nick
     */
    private void fetchRandomNick() {
        RequestManager.getInstance().getRandomUser(new BaseObserver<String>() {
            @Override
            protected void onError(ApiException responeThrowable) throws Exception {
                ToastUtil.show(context, getResources().getString(R.string.app_check_net_tip), 5000);;
            }

            @Override
            protected void onSuccess(BaseEntity<String> responeBody) throws Exception {
                String data = responeBody.getData();
                // An empty or null server nickname leaves the current text unchanged.
                if (!TextUtils.isEmpty(data)) {
                    etNickName.setText(data);
                }
            }
        });
    }

    /**
     * create new member
     */
    private void createMember() {
        // Reached when the account is not in edit mode. The account info is built from the same
        // stored preference values that initData uses for its blank member.
        String nickname = etNickName.getText().toString();

        if (memberAccount == null) {
            memberAccount = new SaveMemberAccountResult();

            SaveMemberAccountResult.AccountInfoBean accountInfo = new SaveMemberAccountResult.AccountInfoBean();
            accountInfo.setHardwareCode(SPUtils.getInstance().getString("hardware_code"));
            accountInfo.setAccountCode(SPUtils.getInstance().getString("account_code"));
            accountInfo.setMemberLevel(SPUtils.getInstance().getInt("member_level"));
            accountInfo.setOperatorAccount(SPUtils.getInstance().getString("operator_account"));

            memberAccount.setAccountInfo(accountInfo);
        }

        memberAccount.setSex(genderGroup.checkedIndex == 0 ? 1 : 2);
        memberAccount.setNickname(nickname);
        // If no avatar was picked on this screen, the account's existing pic id is kept.
        if (avatorPicId != 0) {
            memberAccount.setPicId(avatorPicId);
        }

        RequestManager.getInstance().saveMember(new BaseObserver<SaveMemberAccountResult>() {
            @Override
            protected void onError(ApiException responeThrowable) throws Exception {
                ToastUtil.show(context, getResources().getString(R.string.app_check_net_tip), 5000);
            }

            @Override
            protected void onSuccess(BaseEntity<SaveMemberAccountResult> responeBody) throws Exception {
                SaveMemberAccountResult data = responeBody.getData();
                if (data != null) {
                    String memberCode = data.getMemberCode();
                    // The "have_user_count" flag and primary member code are stored only when the
                    // server returns data, but onMemberSaved runs either way.
                    SPUtils.getInstance().putBoolean("have_user_count", true);

                    SPUtils.getInstance().putString("primary_member_code", memberCode);

                }
                onMemberSaved(data);
            }

            @Override
            protected void onCodeError(BaseEntity<SaveMemberAccountResult> responeBody) throws Exception {
                super.onCodeError(responeBody);
                ToastUtil.show(context, responeBody.getMsg(), 5000);
            }
        }, memberAccount);
    }

    /**
     * Operation after successful storage of member information
     * @param result
     */
    private void onMemberSaved(SaveMemberAccountResult result) {
        // The splash is started with type 3 and a title formatted with the current nickname,
        // before this screen finishes.
        SplashCommonParamBean paramBean = new SplashCommonParamBean(3, getResources().getString(R.string.createuser_improve_personal_info_title, etNickName.getText().toString()), getResources().getString(R.string.createuser_improve_personal_info_subtitle));
        Intent splashIntent = new Intent(CreateUserActivity.this, SplashCommonActivity.class);
        splashIntent.putExtra("content_title", paramBean);
        ActivityUtils.startActivity(splashIntent);
        // The server result may carry no URL, so the locally chosen one fills it in. A null result
        // is still published as null.
        if (result != null && result.getPicUrl() == null && picUrl != null) {
            result.setPicUrl(picUrl);
        }
        // Observers of CreateUserLiveData receive the saved member this way; this screen returns
        // no activity result on this path.
        CreateUserLiveData.getInstance().setValue(result);

        finish();
    }

    @Override
    public void onFocusChange(View view, boolean b){
        // The nickname field closes the keyboard on both gaining and losing focus. The avatar's
        // frame is visible only while the avatar has focus, and any other registered view hides
        // the frame and closes the keyboard.
        switch (view.getId()) {
            case R.id.et_nick_name:
                KeyBoardUtils.closeKeyboard(etNickName, context);
                break;
            case R.id.iv_avator:
                frameView.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
                break;
            default:
                frameView.setVisibility(View.INVISIBLE);
                KeyBoardUtils.closeKeyboard(etNickName, context);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_user;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // May be null when the screen is opened to create a member; the flatMap below checks for
        // that.
        memberAccount = (SaveMemberAccountResult) intent.getSerializableExtra("userInfo");

        compositeDisposable.add(MRetrofitFactory.getInstance().getMainApi()
                .getGetMemberList_GET(SPUtils.getInstance().getString("operator_account"))
                        .flatMap((Function<BaseEntity<List<SaveMemberAccountResult>>, ObservableSource<SaveMemberAccountResult>>) saveResult -> {
                            List<SaveMemberAccountResult> data = saveResult.getData();
                            // A first member with a code means a profile already exists. The
                            // passed account is kept, or, if there is none, the stream completes
                            // with no item so onLoadComplete still runs.
                            if (data.size() > 0 && !TextUtils.isEmpty(data.get(0).getMemberCode())) {
                                return memberAccount != null ? Observable.just(memberAccount) : Observable.empty();
                            } else {
                                // The dialog is posted to the UI thread because this mapping may
                                // run off it; onLoadError and onLoadComplete dismiss it.
                                runOnUiThread(() -> {
                                    ProgressDialog.show(getActivity(), false, getResources().getString(R.string.createuser_default_account_preparing));
                                });

                                SaveMemberAccountResult result = new SaveMemberAccountResult();

                                SaveMemberAccountResult.AccountInfoBean accountInfo = new SaveMemberAccountResult.AccountInfoBean();
                                accountInfo.setHardwareCode(SPUtils.getInstance().getString("hardware_code"));
                                accountInfo.setAccountCode(SPUtils.getInstance().getString("account_code"));
                                accountInfo.setMemberLevel(SPUtils.getInstance().getInt("member_level"));
                                accountInfo.setOperatorAccount(SPUtils.getInstance().getString("operator_account"));
                                result.setAccountInfo(accountInfo);
                                return MRetrofitFactory.getInstance().getMainApi()
                                        .saveMember_POST(result)
                                        .flatMap((Function<BaseEntity<SaveMemberAccountResult>, ObservableSource<SaveMemberAccountResult>>) saveResultBaseEntity -> {
                                            if (saveResultBaseEntity.isSuccess()) {
                                                accountCreated = true;
                                                SaveMemberAccountResult result1 = saveResultBaseEntity.getData();
                                                // Marks the new blank member for edit mode, so the
                                                // later save goes through updateMemberInfo.
                                                result1.getIsEditInfo = 1;
                                                return Observable.just(result1);
                                            } else {
                                                // When the blank member cannot be saved, the screen
                                                // falls back to the passed account, or to nothing.
                                                return memberAccount != null ? Observable.just(memberAccount) : Observable.empty();
                                            }
                                        });
                            }
                        }).compose(applySchedulers()).subscribe(result -> {
            setMemberAccount(result);
        }, throwable -> {
            onLoadError(throwable);
        }, () -> {
            onLoadComplete();
        }));
    }

    private void setMemberAccount(SaveMemberAccountResult result) throws Exception {
        memberAccount = result;
    }

    /**
     * Even after a load failure, the fields are filled from whatever memberAccount holds, such as
     * the intent extra.
     */
    private void onLoadError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        ProgressDialog.dismiss();
        showUserInfo();
    }

    private void onLoadComplete() throws Exception {
        ProgressDialog.dismiss();
        showUserInfo();
    }

    /**
     * Does nothing when no account is known, leaving the fields blank.
     */
    private void showUserInfo() {
        if (memberAccount != null) {
            String picUrl = memberAccount.getPicUrl();
            if (!TextUtils.isEmpty(picUrl)) {
                // The loaded URL is copied into the field so the save check passes without the
                // user picking an avatar again.
                this.picUrl = picUrl;
                GlideUtils.getInstance().loadImageDefault(context, picUrl, avatorImage);
            }

            String nickname = memberAccount.getNickname();
            if (!TextUtils.isEmpty(nickname)) {
                etNickName.setText(nickname);
            }

            int sex = memberAccount.getSex();
            genderGroup.setCurrentCheckedID(sex == 1 ? 0 : 1);
            memberAccount.setSex(genderGroup.checkedIndex == 0 ? 1 : 2);

            if (accountCreated && saveButton != null) {
                // Posted so that the focus request runs from the view's message queue rather than
                // during this call.
                saveButton.post(() -> focusSaveButton());
            }
        }
    }

    private void focusSaveButton() {
        saveButton.requestFocus();
    }

    @Override
    public void initView() {
        context = CreateUserActivity.this;
        // Registered before the avatar dialog is created, so avatar events can reach
        // setAvatorImage while the screen lives.
        EventBus.getDefault().register(this);

        etNickName = findViewById(R.id.et_nick_name);
        etNickName.disableBackspace();
        avatorImage = findViewById(R.id.iv_avator);
        avatorText = findViewById(R.id.tv_avator);

        randomNickButton = findViewById(R.id.iv_random_nick);
        toGoneText = findViewById(R.id.tv_to_gone);
        toGoneIcon = findViewById(R.id.iv_to_gone);
        saveButton = findViewById(R.id.iv_save);

        frameView = findViewById(R.id.view_frame);

        genderLayout = findViewById(R.id.ll_sex);
        initGenderGroup();

        avatorDialog = new SelectAvatorBottomDialog(context);
        soundPoolUtil = new SoundPoolUtil(context);
    }

    /**
     * The gender group is built in code and added to the ll_sex layout. Its labels come from a
     * string array whose first item maps to sex 1.
     */
    private void initGenderGroup() {
        genderGroup = new CustomRadioGroup(this);
        genderGroup.setItems(getResources().getStringArray(R.array.createuser_gender), null);
        genderLayout.addView(genderGroup);
    }

    @Override
    public int getPageType() {
        return 2;
    }

    /**
     * Runs on the main thread, so the avatar image can be loaded here directly. The URL and
     * picture id replace any earlier choice, including one loaded by showUserInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setAvatorImage(AvatorImageBean mImageBean) {
        picUrl = mImageBean.getPicUrl();
        avatorPicId = mImageBean.getPicId();
        GlideUtils.getInstance().loadImageDefault(context, picUrl, avatorImage);
    }

    @Override
    public void initListener() {
        // Click handling covers the avatar, save and random-nickname views. Focus handling adds
        // the nickname field, which has no click listener.
        avatorImage.setOnFocusChangeListener(this);
        etNickName.setOnFocusChangeListener(this);
        avatorImage.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        randomNickButton.setOnClickListener(this);

        randomNickButton.setOnFocusChangeListener(this);
        saveButton.setOnFocusChangeListener(this);
    }
}
