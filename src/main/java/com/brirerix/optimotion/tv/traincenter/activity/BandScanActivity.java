/*
 * Lets the user find, pick and link a Bluetooth LE heart-rate band. The shared BandHelper runs
 * scanning and connections and reports back through onBandEvent and the scan callbacks, while
 * selectedIndex records which adapter row holds the band in play. Start-up is a chain: one second
 * after initData, location permission is requested, Bluetooth is switched on if needed, location
 * services are checked, and only then does a scan begin. Each settings screen opened on the way
 * returns into onActivityResult, which resumes the chain. A link counts as successful only when a
 * heart-rate reading dismisses the rate dialog, which then saves the band and sets RESULT_OK.
 */
package com.brirerix.optimotion.tv.traincenter.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.owen.focus.FocusBorder;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.MyApplication;
import com.brirerix.optimotion.tv.UIManager;
import com.brirerix.optimotion.tv.base.component.BaseActivity;
import com.brirerix.optimotion.tv.base.dialog.ProgressDialog;
import com.brirerix.optimotion.tv.base.util.ToastUtil;
import com.brirerix.optimotion.tv.traincenter.adapter.BandAdapter;
import com.brirerix.optimotion.tv.traincenter.bean.BandWrap;
import com.brirerix.optimotion.tv.traincenter.dialog.DialogCheckRateService;
import com.brirerix.optimotion.tv.traincenter.util.BandHelper;
import com.brirerix.optimotion.tv.user.util.UserSettingUtil;
import com.brirerix.optimotion.tv.view.CommonTextView;
import com.brirerix.optimotion.tv.view.SimpleDialog;
import com.vise.baseble.callback.scan.IScanCallback;
import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;
import com.vise.baseble.utils.BleUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class BandScanActivity extends BaseActivity implements View.OnClickListener, BandHelper.OnBandEventListener, IScanCallback {

    private RecyclerView recyclerView;
    private BandHelper bandHelper;
    private BandAdapter bandAdapter;
    private CommonTextView statusText;
    private ProgressBar progressBar;
    private Button helpButton;
    private Button subscribeButton;
    private CommonTextView tempTextView;
    private ImageView hintImage;
    private CommonTextView hintText;
    private String tempString;
    /**
     * Created on the first connection and reused afterwards; its dismiss listener decides whether
     * the link succeeded.
     */
    private DialogCheckRateService rateDialog;
    private String userSetting;
    private SimpleDialog notPermissionDialog;
    /**
     * Request codes telling onActivityResult whether the user returns from a Bluetooth screen or
     * from location settings.
     */
    private final int BLUETOOTH_REQUEST_CODE=1;
    private final int LOCATION_REQUEST_CODE=999;
    /**
     * Adapter position of the band being linked or already linked; -1 means no row is chosen, and
     * every handler checks it before touching a row.
     */
    private int selectedIndex=-1;

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycerview);
        // The helper is a singleton built on the application context, so it outlives this screen;
        // registering here routes its events to onBandEvent until onPause clears the listener.
        bandHelper = BandHelper.getInstance(MyApplication.getInstance());
        bandHelper.setOnBandEventListener(this);
        statusText = (CommonTextView) findViewById(R.id.tv_bit);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        helpButton = (Button) findViewById(R.id.btn_help);
        subscribeButton = (Button) findViewById(R.id.btn_subscribe);
        // Hidden until startScan shows it; onScanFinish and onScanTimeout hide it again.
        progressBar.setVisibility(View.INVISIBLE);
        tempTextView=(CommonTextView)findViewById(R.id.tmp2);
        hintImage=(ImageView)findViewById(R.id.iv_hint);
        hintText=(CommonTextView)findViewById(R.id.tv_hint);
        userSetting= UserSettingUtil.getHeartMac();
    }



    /**
     * Creates the adapter that initListeners attaches its click listener to, so this must run
     * before initListeners.
     */
    @Override
    public void initData() {

        bandAdapter = new BandAdapter();
        recyclerView.setAdapter(bandAdapter);

        if(this.bandHelper.isConnected()){
            // A band that is already linked becomes row 0 and is marked connected, so
            // selectedIndex starts at 0 and a later disconnect event resets that row.
            BandWrap bandWrap=new BandWrap(bandHelper.getDeviceMirror().getBluetoothLeDevice());
            bandWrap.isConnected=true;
            bandAdapter.addBand(bandWrap);
            showConnectedHint();
            selectedIndex=0;
        }
        // The check chain starts one second later through onDelayFinished, and the subscription is
        // kept in asyncUtil with the others.
        asyncUtil.add(Observable.timer(1, TimeUnit.SECONDS).compose(applyIoMainSchedulers()).subscribe(this::onDelayFinished));

    }

    private void onDelayFinished(Long aLong) throws Exception {
        requestLocationPermission();
    }

    /**
     * Entry point of the check chain, called again after Bluetooth is switched on; RxPermissions
     * emits true only when both location permissions are granted.
     */
    private void requestLocationPermission(){
        asyncUtil.add(new RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPermissionResult,BandScanActivity::printError));
    }

    /**
     * With permission granted, Bluetooth off leads to enableBluetooth and location services on
     * leads to the scan. Anything else, a denied permission included, shows the settings dialog.
     */
    private void onPermissionResult(Boolean result) throws Exception {
        if(result){
            if(!BleUtil.isBleEnable(this)){
                enableBluetooth();
            }else if(bandHelper.isLocationEnabled(getSelf())){
                startScan();
            }else{
                showNotPermissionDialog();
            }
        }else{
            showNotPermissionDialog();
        }
    }

    private static void printError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }

    /**
     * First asks the adapter to turn on directly and feeds the boolean from enable() into
     * openBluetoothSettings. A final false means no way to switch Bluetooth on was found, and a
     * toast is shown.
     */
    private void enableBluetooth() {
        asyncUtil.add(Observable.just(((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable())
                .flatMap(result-> openBluetoothSettings(result))
                .compose(applyIoMainSchedulers())
                .subscribe(result->{
                    showBluetoothEnableFailure(result);
                },Throwable::printStackTrace));
    }

    /**
     * When enable() failed, tries the Bluetooth settings screen first and then the standard enable
     * request. Both use BLUETOOTH_REQUEST_CODE, so the return lands in onActivityResult. False
     * comes back only when neither intent resolves.
     */
    private ObservableSource<Boolean> openBluetoothSettings(Boolean result) throws Exception {
        if(result){
            // After a successful enable() the chain waits three seconds on the main thread, then
            // restarts the permission check and emits true, so no failure toast appears.
            return Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).map(this::onForceEnableBluetooth);
        }
        Intent openBT= new  Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        //验证是否存在该Activity
        if(openBT.resolveActivity(this.getPackageManager()) != null){
            Log.e("lqr", "跳转 特殊设备 蓝牙设置界面 成功");
            this.startActivityForResult(openBT, BLUETOOTH_REQUEST_CODE);
            return Observable.just(true);
        }
        //常规手机启动蓝牙的方法
        openBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        if(openBT.resolveActivity(this.getPackageManager()) != null){
            Log.e("lqr", "跳转 常规设备 蓝牙设置界面 成功");
            BleUtil.enableBluetooth(this,BLUETOOTH_REQUEST_CODE);
            return Observable.just(true);
        }
        return Observable.just(false);
    }

    private Boolean onForceEnableBluetooth(Long data) throws Exception {
        Log.e("lqr", "强制开启蓝牙 成功");
        requestLocationPermission();
        return true;
    }

    private void showBluetoothEnableFailure(Boolean result) throws Exception {
        if(!result){
            ToastUtil.showMessage(this,R.string.bandscan_bluetooth_enable_fail);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK, or Bluetooth found on, restarts the check chain. Any other result closes this screen.
        if(requestCode==this.BLUETOOTH_REQUEST_CODE){
            if(resultCode==RESULT_OK||BleUtil.isBleEnable(this)){
                requestLocationPermission();
            }else{
                pauseVideoBg();
                this.finish();
            }

        }else if(requestCode==this.LOCATION_REQUEST_CODE){
            // Back from location settings, the scan starts if location is now on. Otherwise the
            // same non-cancelable dialog reappears, so the user must either enable location or
            // cancel, which closes the screen.
            if(bandHelper.isLocationEnabled(getSelf())){
                startScan();
            }else{
                showNotPermissionDialog();
            }


        }
    }

    /**
     * Stopping first ends any scan still running before a new one starts. This method is reached
     * from the permission result, from location settings, from the timeout retry dialog and from
     * scanscan.
     */
    private void startScan(){
        progressBar.setVisibility(View.VISIBLE);
        bandHelper.stopScan();
        bandHelper.startScan(this);
    }

    private void showUnlinkedHint() {
        hintImage.setImageResource(R.drawable.exclamation_mark_unlink);
        hintText.setText(R.string.bandscan_opera_desc);
    }

    @Override
    public void initListeners() {

        bandAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BandWrap bleDev=bandAdapter.getItem(position);

                // Example: with row 0 linked, clicking row 2 marks row 0 unlinked and redraws it,
                // drops the current link and forces row 2 to unlinked, so a connection to row 2
                // starts below. Clicking the linked row itself only disconnects it.
                if(selectedIndex>-1&&selectedIndex!=position){
                BandWrap previous=bandAdapter.getData().get(selectedIndex);
                previous.isConnected=false;
                bandAdapter.notifyItemChanged(selectedIndex);
                bleDev.isConnected=false;
                bandHelper.disconnectDevice();
                }

                // Set before the connect starts, so the connected and disconnected events that
                // follow refer to this row.
                selectedIndex=position;


                // The row is not marked connected here; that happens only in the rate dialog's
                // dismiss listener.
                if(!bleDev.isConnected){
                    ProgressDialog.showLoading(getSelf(),true,getResources().getString(R.string.bandscan_linking));
                    bandHelper.connectDevice(bleDev.getBLeDevice());


                    Log.d("kk","正在连接"+bleDev.getBLeDevice().getAddress() );
                }else{
                    bandHelper.disconnectDevice();
                    bleDev.isConnected=false;


                    Log.d("kk","断开连接"+bleDev.getBLeDevice().getAddress() );
                }

            }
        });
        // The global focus listener copies focus onto each view's selected state, so the selected
        // state of every view follows D-pad focus.
        FocusBorder.Builder focusBuilder = new FocusBorder.Builder();
        focusBuilder.asColor()
                .borderWidth(1.0f)
                .noShadow()
                .noShimmer()
                .build(this).boundGlobalFocusListener(new FocusBorder.OnFocusCallback() {
            @Nullable
            @Override
            public FocusBorder.Options onFocus(View oldFocus, View newFocus) {
                if (oldFocus != null) {
                    oldFocus.setSelected(false);
                }
                if (newFocus != null) {
                    newFocus.setSelected(true);
                }
                return null;
            }
        });
        helpButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);

    }

    /**
     * Built once and reused. Back and outside touches cannot dismiss it; confirm opens location
     * settings under LOCATION_REQUEST_CODE and cancel finishes the activity.
     */
    public void showNotPermissionDialog() {
        if (notPermissionDialog == null) {
            notPermissionDialog = new SimpleDialog(getSelf(), getResources().getString(R.string.bandscan_not_permission))
                    .setConfirmButton(getResources().getString(R.string.bandscan_status_open), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            BandScanActivity.this.startActivityForResult(intent,LOCATION_REQUEST_CODE);
                        }
                    })
                    .setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BandScanActivity.this.finish();
                        }
                    });
            notPermissionDialog.setCancelable(false);
            notPermissionDialog.setCanceledOnTouchOutside(false);
        }
        notPermissionDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_band;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches this activity from the shared helper when it is left for good, before the
        // screen underneath resumes and registers its own listener (onDestroy comes after that).
        if (isFinishing()) {
            bandHelper.clearListener();
            bandHelper.release();
        }
    }

    @Override
    public void onBandEvent(int message, Object extra) {
        // The "--" written on disconnect or timeout is the marker the rate dialog's dismiss
        // listener reads as "no reading received".
        switch (message) {
            case BandHelper.connectedEvent:
                ProgressDialog.hideLoading();

                DeviceMirror deviceMirror = bandHelper.getDeviceMirror();
                // When addBand reports the device as newly added, it sits at the end of the list
                // and selectedIndex moves there; otherwise the clicked row stays selected.
                if(bandAdapter.addBand(new BandWrap(deviceMirror.getBluetoothLeDevice()))){
                    selectedIndex=bandAdapter.getData().size()-1;
                }

                // The band stays unmarked until the rate dialog is dismissed, either by the first
                // heart-rate reading or by the user.
                showRateDialog();
                break;
            case BandHelper.disconnectedEvent:
            case BandHelper.scanTimeoutEvent:
                if(selectedIndex>-1){
                    BandWrap bandWrap=bandAdapter.getData().get(selectedIndex);
                    bandWrap.isConnected=false;
                    bandAdapter.notifyItemChanged(selectedIndex);
                }
                statusText.setText("--");
                this.showUnlinkedHint();
                break;
            case BandHelper.heartRateEvent:
                // For this event extra must be an Integer; the cast unboxes it and fails on any
                // other type.
                int hr = (int) extra;
                statusText.setText(String.valueOf(hr));
                // The first reading closes the rate dialog, and its dismiss listener then takes
                // the success path because the status no longer shows "--".
                if(rateDialog!=null&&rateDialog.isShowing()){
                    rateDialog.dismiss();
                }
                break;
            case BandHelper.serviceNotFoundEvent:
                ProgressDialog.hideLoading();
                ToastUtil.show(this,R.string.bandscan_not_support_tip);
                break;
        }
    }

    private void showRateDialog() {
        // The dismiss listener is attached only when the dialog is first built and then serves
        // every later connection.
        if(rateDialog==null){
            rateDialog=new DialogCheckRateService(this);
            rateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    // "--" means no heart-rate reading since the last reset, so the link is
                    // dropped. Otherwise the selected row is marked connected, its address and
                    // name are saved as the user's heart band, and the screen reports RESULT_OK.
                    if(statusText.getText().toString().equals("--")){
                        ToastUtil.show(getSelf(),R.string.bandscan_link_fail_tip);
                        bandHelper.disconnectDevice();
                    }else{
                        if(selectedIndex>-1&&bandAdapter.getItem(selectedIndex)!=null){
                            BandWrap bandWrap=bandAdapter.getItem(selectedIndex);
                            bandWrap.isConnected=true;
                            bandAdapter.notifyItemChanged(selectedIndex);
                            UserSettingUtil.setHeartBand(bandWrap.getBLeDevice().getAddress(),bandWrap.getBLeDevice().getName());
                            showConnectedHint();
                            BandScanActivity.this.setResult(RESULT_OK);
                        }

                    }

                }
            });
        }
        rateDialog.show();
    }

    private void showConnectedHint() {
        hintText.setText(R.string.bandscan_link_success_hint);
        hintImage.setImageResource(R.drawable.exclamation_mark_connection_succeeded);
    }

    public void scanscan(View view) {
        startScan();
    }


    @Override
    public void onDeviceFound(final BluetoothLeDevice bluetoothLeDevice) {

        // Scan callbacks are posted to the UI thread before the adapter is changed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BandWrap bandWrap=new BandWrap(bluetoothLeDevice);
                bandAdapter.addBand(bandWrap);
            }
        });

    }

    @Override
    public void onScanFinish(final BluetoothLeDeviceStore bluetoothLeDeviceStore) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                // The unlinked hint is shown only when no band is connected, so a connected hint
                // set earlier stays in place.
                if(!bandHelper.isConnected()){
                    BandScanActivity.this.showUnlinkedHint();
                }
            }
        });
    }

    @Override
    public void onScanTimeout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                BandScanActivity.this.showUnlinkedHint();
                // A new dialog is built on each timeout; confirm scans again and cancel closes the
                // screen.
                SimpleDialog dialog=new SimpleDialog(getSelf(),getResources().getString(R.string.bandscan_devices_not_found));
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BandScanActivity.this.startScan();
                    }
                }).setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BandScanActivity.this.finish();
                    }
                }).show() ;

            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_help:
                UIManager.openMachineGuide(this,"2");
                break;
            case R.id.btn_subscribe:
                UIManager.openMall(this);
                break;
        }
    }


}
