/*
 * Shows a short message screen with two titles and a circular countdown. When the countdown ends,
 * OK is clicked or Enter/centre is pressed, it opens the next step given by the page type in the
 * intent's SplashCommonParamBean. Type 1 opens product instructions, type 2 opens user creation
 * with account data that the loading screen stored in SPUtils, and type 3 opens the user-info
 * form. Each path then closes this screen.
 */
package com.brirerix.optimotion.tv.index.activity;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.UIManager;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.util.ActivityUtils;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;
import com.brirerix.optimotion.tv.index.bean.SplashCommonParamBean;
import com.brirerix.optimotion.tv.traincenter.util.SoundPoolUtil;
import com.brirerix.optimotion.tv.view.CommonTextView;
import com.brirerix.optimotion.tv.view.CounterDownProgressView;

public class SplashCommonActivity extends BaseActivity {
    private Context context;
    public static final String CONTENT_TITLE = "content_title";
    private SoundPoolUtil soundPlayer;
    private TextView firstTextView;
    private TextView secondTextView;
    private LinearLayout container;
    private CounterDownProgressView progressView;
    private CommonTextView changeTextView;
    private CountDownTimer countDownTimer;
    /**
     * Page type from the intent bean; it picks the hint text in initData and the destination in
     * goToNextPage.
     */
    private int pageType;
    @Override
    public void initViews() {
        context = this;
        firstTextView = (TextView) findViewById(R.id.tv_first);
        secondTextView = (TextView) findViewById(R.id.tv_second);
        container = (LinearLayout) findViewById(R.id.ll);
        progressView = (CounterDownProgressView) findViewById(R.id.progress);
        changeTextView = (CommonTextView) findViewById(R.id.ctv_change_text);

        soundPlayer = new SoundPoolUtil(context);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initData() {
        SplashCommonParamBean changeModeParamBean =
                (SplashCommonParamBean) getIntent().getSerializableExtra(CONTENT_TITLE);
        // The bean is read from the CONTENT_TITLE extra, which callers such as
        // ProductInstructionActivity set.
        pageType = changeModeParamBean.getWhichPage();
        // Only types 2 and 3 change the hint text; type 1 keeps the text from the layout.
        if (pageType == 3) {
            changeTextView.setText(getResources().getString(R.string.splashcommon_enter_sign_filling_page));
        } else if (pageType == 2) {
            changeTextView.setText(getResources().getString(R.string.splashcommon_enter_create_user_page));
        }

        if (TextUtils.isEmpty(changeModeParamBean.getFirstTitle())
                ||
                TextUtils.isEmpty(changeModeParamBean.getSencondTitle())) {
            // If either title is empty, neither is set and both keep their layout text.
            return;
        }
        firstTextView.setText(changeModeParamBean.getFirstTitle());
        secondTextView.setText(changeModeParamBean.getSencondTitle());


    }

    @Override
    public void initListeners() {
        // 倒计时结束后进入下一页
        progressView.startCountDown();
        progressView.setOnCounterDownFinished(new CounterDownProgressView.OnCounterDownFinished() {
            @Override
            public void onFinished() {
                goToNextPage();
            }
        });
        findViewById(R.id.iv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextPage();
            }
        });
    }

    private void goToNextPage() {
        switch (pageType) {
            case 1:
                ActivityUtils.startActivity(new Intent(this, ProductInstructionActivity.class));
                break;
            case 2:
                // Builds a non-master member whose account info is read from the SPUtils keys
                // written while the family account was loaded or created.
                SaveMemberAccountResult memberAccountResult = new SaveMemberAccountResult();
                memberAccountResult.setIsMaster(0);
                SaveMemberAccountResult.AccountInfoBean accountInfoBean =
                        new SaveMemberAccountResult.AccountInfoBean();
                accountInfoBean.setHardwareCode(SPUtils.getInstance().getString("hardware_code"));
                accountInfoBean.setAccountCode(SPUtils.getInstance().getString("account_code"));
                accountInfoBean.setMemberLevel(SPUtils.getInstance().getInt("member_level"));
                accountInfoBean.setOperatorAccount(SPUtils.getInstance().getString("operator_account"));
                memberAccountResult.setAccountInfo(accountInfoBean);
                // Records that the agreement and product pages have been read before user creation
                // opens.
                SPUtils.getInstance().put("read_agreement_production", true);
                UIManager.openCreateUser(SplashCommonActivity.this,
                        memberAccountResult);
                break;
            case 3:
                UIManager.openCompleteUserInfo(this, null, 0);
                break;
            // Unknown page types open nothing, but the screen still closes below.
            default:
                break;
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back only plays a sound here; the default handler below still closes the screen.
                soundPlayer.playDefaultSound();
                break;

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Countdown end, OK and Enter/centre all call goToNextPage, which finishes this
                // screen after opening the next page.
                soundPlayer.playClickSound();
                goToNextPage();
                break;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash_common;
    }

    @Override
    public int getPageType() {
        return 2;
    }
}
