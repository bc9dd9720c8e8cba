/*
 * Fills the settings information screen with four facts: app version name and code, device model,
 * public IP address and MAC address. Version, model and MAC are read at once in initData. The
 * public IP comes from an observable that makes an HTTP request when subscribed and passes the
 * address to showPublicIp, or passes the failure to logError. The subscription is kept in
 * disposables and composed with lifecycleTransformer, both from BaseActivity, and the back arrow
 * and the back key both lead to onBackPressed.
 */
package com.brirerix.optimotion.tv.user.activity;

import android.view.View;
import android.widget.ImageView;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.util.AppUtils;
import com.brirerix.optimotion.tv.view.CommonTextView;
import com.brirerix.payment.utils.MacUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.subjects.PublishSubject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置里面信息详情展示界面
 */
public class SystemInfoAboutActivity extends BaseActivity {

    /**
     * 版本号和版本名
     */
    private CommonTextView versionText;
    /**
     * 系统型号
     */
    private CommonTextView modelText;
    /**
     * 公网IP
     */
    private CommonTextView publicIpText;
    /**
     * 物理地址
     */
    private CommonTextView macText;

    private ImageView backButton;

    @Override
    public void initViews() {
        versionText = findViewById(R.id.tv_version_name_code);
        modelText = findViewById(R.id.tv_system_model);
        publicIpText = findViewById(R.id.tv_public_ip);
        macText = findViewById(R.id.tv_mac_address);
        backButton = findViewById(R.id.iv_back);
    }

    @Override
    public void initData() {
        //获取版本名和版本号
        int versionCode = AppUtils.getVersionCode(this);
        String versionName = AppUtils.getVersionName(this);
        // For example, a version name "n" with code 12 is shown as "n (12) ", with a trailing
        // space.
        versionText.setText(String.format("%s (%d) ", versionName, versionCode));

        //获取系统型号
        String deviceName = AppUtils.getDeviceModel();
        modelText.setText(deviceName);

        //获取公网IP地址
        disposables.add(createIpObservable()
                .compose(lifecycleTransformer())
                .subscribe(this::showPublicIp, SystemInfoAboutActivity::logError));

        //获取机器的物理地址
        String macAddress = MacUtil.getMacAddress2();
        macText.setText(macAddress);
    }

    /**
     * Receives the address emitted by createIpObservable; it writes to the view only while the
     * view reference is set.
     */
    private void showPublicIp(String s) throws Exception {
        if (publicIpText != null) {
            publicIpText.setText(s);
        }
    }

    /**
     * Static so it can be passed as a method reference for the error path; the failure is only
     * printed and the IP field keeps its layout text.
     */
    private static void logError(Throwable e) throws Exception {
        e.printStackTrace();
    }

    /**
     * The back arrow takes the same path as the back key.
     */
    private void onBackClicked(View v){
        onBackPressed();
    }

    @Override
    public void initListeners() {
        //返回
        backButton.setOnClickListener(v -> onBackClicked(v));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_info_about;
    }

    /**
     * 创建一个observable,返回公网ip
     */
    private Observable<String> createIpObservable() {
        // Subscribing runs this block, which makes one GET request. On HTTP 200 it emits one value
        // through onNext, and any exception goes to onError. Any other status emits nothing and
        // raises no error.
        return PublishSubject.create((ObservableEmitter<String> emitter) -> {
            HttpURLConnection connection = null;
            try {
                //取用户ip的地址
                URL ipAdress = new URL("http://pv.sohu.com/cityjson?ie=utf-8");
                connection = (HttpURLConnection) ipAdress.openConnection();
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    //取回信息
                    InputStream in = connection.getInputStream();
                    BufferedReader re = new BufferedReader(new InputStreamReader(in, "utf-8"));
                    StringBuilder text = new StringBuilder();
                    String line = "";
                    while ((line = re.readLine()) != null) {
                        text.append(line + "\n");
                    }
                    in.close();
                    // The response wraps a JSON object in other text, so the object is cut from
                    // the first '{' to the first '}', which assumes the object has no nested
                    // braces; if no '{' is found, substring throws and the failure reaches
                    // onError.
                    int start = text.indexOf("{");
                    int end = text.indexOf("}");
                    String json = text.substring(start, end + 1);
                    String ip = null;
                    if (json != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // optString gives an empty string when the cip field is absent, while
                            // a parse failure leaves ip null; whichever value results is still
                            // passed to onNext.
                            ip = jsonObject.optString("cip");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    emitter.onNext(ip);
                }
            } catch (Exception e) {
                emitter.onError(e);
            } finally {
                if (connection != null) {
                    // Also closes the response stream if it is still open.
                    connection.disconnect();
                }
            }
        });
    }
}
