/*
 * Collects age, height and weight for the member carried in CreateUserLiveData and saves them to
 * the server. initData observes that LiveData to fill in the avatar, name, ID and any existing
 * values. The save button validates the three fields, then sends a signs log and the updated
 * member through RequestManager. targetPage, taken from the member result, picks the outcome: 0
 * opens the user centre on success and guards back with a confirm dialog, while any other value
 * returns the saved member to the caller with RESULT_OK. Saving relies on userResult having
 * arrived from the LiveData first.
 */
package com.brirerix.optimotion.tv.index.activity;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.UIManager;
import com.brirerix.optimotion.tv.base.api.RequestManager;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.http.base.BaseObserver;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.base.http.exception.ApiException;
import com.brirerix.optimotion.tv.base.util.GlideUtils;
import com.brirerix.optimotion.tv.base.util.KeyboardChangeListener;
import com.brirerix.optimotion.tv.base.util.ToastUtil;
import com.brirerix.optimotion.tv.base.view.RCImageView;
import com.brirerix.optimotion.tv.index.CreateUserLiveData;
import com.brirerix.optimotion.tv.index.bean.MemberSignsLogAppDto;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;
import com.brirerix.optimotion.tv.traincenter.util.SoundPoolUtil;
import com.brirerix.optimotion.tv.user.activity.UserSettingActivity;
import com.brirerix.optimotion.tv.view.DirectionEdittext;
import com.brirerix.optimotion.tv.view.SimpleDialog;

public class CompleteUserInfoActivity extends BaseActivity {
    /**
     * Avatar URL from the observed result, kept so it can be put back on the saved member, because
     * saveUserInfo clears it before sending.
     */
    private String picUrl ;
    public static final String KEY_WHICH_PAGE_IN = "which_page_in";
    /**
     * Copied from getToActivity of the observed result; it stays 0 until a result arrives.
     */
    private int targetPage ;


    private RCImageView avatarView ;
    private TextView nickNameView ;
    private TextView userIdView ;

    private DirectionEdittext ageEdit ;
    private DirectionEdittext heightEdit ;
    private DirectionEdittext weightEdit ;

    /**
     * Raw text last read from the three fields when save was pressed.
     */
    private String ageInput ;
    private String heightInput ;
    private String weightInput ;


    private Context context ;



    private ImageView saveView ;
    private ConstraintLayout container ;
    private SoundPoolUtil soundPool ;
    private SimpleDialog exitDialog ;
    /**
     * The same object the LiveData holds, so the setters in saveUserInfo change the shared value
     * too.
     */
    private SaveMemberAccountResult userResult ;



    @Override
    public int getLayoutId() {
        return R.layout.activity_complete_user_info;
    }

    @Override
    public void initView() {
        context = this ;
        avatarView = (RCImageView) findViewById(R.id.iv_avator) ;
        nickNameView = (TextView) findViewById(R.id.tv_nick_name);
        userIdView = findViewById(R.id.tv_user_id);
        ageEdit = findViewById(R.id.et_age);
        heightEdit = findViewById(R.id.et_height);
        weightEdit = findViewById(R.id.et_weight);
        saveView = findViewById(R.id.iv_save);
        container = findViewById(R.id.cl_container);
        soundPool = new SoundPoolUtil(context);
    }

    @Override
    public void initData() {
        // Registered with this activity as lifecycle owner, so updates arrive only while it is
        // started, and the value already held is delivered when it becomes active.
        CreateUserLiveData.getInstance().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                showUserResult((SaveMemberAccountResult) o);
            }

            public void showUserResult(@Nullable SaveMemberAccountResult result){
                if (result != null) {
                    userResult = result ;
                    picUrl = userResult.getPicUrl();
                    GlideUtils.getInstance().loadImageDefault(context, picUrl, avatarView);
                    nickNameView.setText(result.getNickname());
                    userIdView.setText("ID:" + result.getMemberCode());

                    targetPage = result.getToActivity();
                    int age = result.getAge();
                    int height = result.getHeight();
                    int weight = result.getWeight();
                    // Existing values are shown only when age is positive; height and weight are
                    // then copied as they are, even if zero.
                    if (age > 0) {
                        ageEdit.setText(age + "");
                        heightEdit.setText(height + "");
                        weightEdit.setText(weight + "");
                    }

                    if (targetPage == 0) {
                        // When the member already has all three values, focus goes to save so a
                        // single confirm press keeps them.
                        if (age > 0 && height > 0 && weight > 0) {
                            saveView.requestFocus();
                        }
                    }
                }
            }
        });

    }

    @Override
    public void initListener() {
        new KeyboardChangeListener(this).setKeyBoardListener(new KeyboardChangeListener.CusomKeyBoardListener() {
            @Override
            public void onKeyBoardChange(boolean isOpen) {
                // Top padding is 80 with the keyboard open and 142 when it is closed, moving the
                // form up while the keyboard shows.
                container.setPadding(0,isOpen?160/2:284/2,0,0);
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundPool.playClickSound();
                //save
                ageInput = ageEdit.getText().toString();
                heightInput = heightEdit.getText().toString();
                weightInput = weightEdit.getText().toString();
                if (!TextUtils.isEmpty(ageInput)&&!TextUtils.isEmpty(heightInput)&&!TextUtils.isEmpty(weightInput)){
                    //年龄数字校验
                    int age = -1 ;
                    int height = -1 ;
                    int weight = -1 ;
                    // Text that is not all digits, such as 1.7 or -5, becomes -1 and then fails
                    // the range checks below.
                    boolean isAgeNumber = ageInput.matches("\\d+") ;
                    age = isAgeNumber?Integer.parseInt(ageInput):age;
                    boolean isHeightNumber = heightInput.matches("\\d+") ;
                    height = isHeightNumber?Integer.parseInt(heightInput):height;
                    boolean isWeightNumber = weightInput.matches("\\d+") ;
                    weight = isWeightNumber?Integer.parseInt(weightInput):weight;


                    // Checks run in order and stop at the first failure: age must be above 0,
                    // height 100 to 250 and weight 10 to 300, bounds included. Example: age 30
                    // with height 99 shows the height tip and saves nothing.
                    if (age<=0){
                        ToastUtil.showToast(context,R.string.completeuinfo_lack_age_tip,5000);
                        return;
                    }
                    else if (100 > height||height>250){
                        ToastUtil.showToast(context,R.string.completeuinfo_lack_height_tip,5000);
                        return;
                    }else if (10 > weight||weight>300){
                        ToastUtil.showToast(context,R.string.completeuinfo_lack_wight_tip,5000);
                        return;
                    }

                    // The signs log is sent first and independently; it goes out even if the
                    // member save that follows fails.
                    recordSignsLog(age,height,weight);

                    saveUserInfo(age,height,weight);




                }else {
                    ToastUtil.showToast(context,R.string.completeuinfo_lack_info_tip,5000);
                }

            }
        });
    }

    /**
     * Writes the new values into userResult and sends the whole object. picUrl is nulled for the
     * request, and the member the server returns has the kept URL restored before it is passed
     * back.
     */
    private void saveUserInfo(int age,int height,int weight){
        userResult.setAge(age);
        userResult.setHeight(height);
        userResult.setWeight(weight);
        userResult.setPicUrl(null);
        RequestManager.getInstance().setDefaultMember(new BaseObserver<SaveMemberAccountResult>() {
            @Override
            protected void onSuccess(BaseEntity<SaveMemberAccountResult> entity) throws Exception {
                ToastUtil.showToast(context,R.string.completeuinfo_save_success_tip,5000);
                // With targetPage 0 the user centre is opened and this screen stays; otherwise the
                // result is handed back and this screen finishes.
                if (targetPage==0){
                    UIManager.openUserCenter(getCurrentActivity());
                }else {
                    SaveMemberAccountResult result = entity.getData();
                    //保留原头像地址
                    result.setPicUrl(picUrl);
                    Intent intent = new Intent(CompleteUserInfoActivity.this, UserSettingActivity.class);
                    intent.putExtra("userInfo",result);
                    setResult(RESULT_OK,intent);
                    finish();
                }


            }

            @Override
            protected void onFailure(ApiException ex) throws Exception {
                ToastUtil.showToast(context,R.string.app_check_net_tip,3000);

            }

            @Override
            protected void onCodeError(BaseEntity<SaveMemberAccountResult> entity) throws Exception {
                // A response with an error code gets the superclass handling and then the server's
                // own message as a toast.
                super.onCodeError(entity);
                ToastUtil.showText(context,entity.getMsg(),5000);
            }
        },userResult);
    }

    /**
     * Builds the log from userResult's account and member codes plus the validated values; the
     * response is only logged on success and ignored on failure.
     */
    private void recordSignsLog(int age,int height,int weight){
        MemberSignsLogAppDto dto = new MemberSignsLogAppDto();
        dto.setAccountCode(userResult.getAccountInfo().getAccountCode());
        dto.setMemberCode(userResult.getMemberCode());
        dto.setAge(age);
        dto.setHeight(height);
        dto.setWeight(weight);
        RequestManager.getInstance().saveMemberSignsLog(dto, new BaseObserver() {
            @Override
            protected void onSuccess(BaseEntity entity) throws Exception {
                Log.d("qqq",entity.getMsg()+"记录日记成功");
            }

            @Override
            protected void onFailure(ApiException ex) throws Exception {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getStepType() {
        return 2;
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation only when targetPage is 0; otherwise it closes at once
        // without setting a result.
        if (targetPage==0){
            showExitDialog();
        }else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int code = event.getKeyCode();

        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog(){
        // Built once and reused; confirming opens the user centre and does not itself finish this
        // activity.
        if (exitDialog==null){
            String content = getResources().getString(R.string.completeuinfo_interrupt_current_step);
            exitDialog = new SimpleDialog(context,content).setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIManager.openUserCenter(CompleteUserInfoActivity.this);

                }
            });
        }
        exitDialog.show();
    }

}
