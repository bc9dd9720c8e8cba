/*
 * Manages one Bluetooth LE heart-rate band through the ViseBle library and passes its state and
 * readings to a single listener. A connection starts with startScan, or with startAutoConnect,
 * which scans for one MAC and then calls connectDevice. The shared connect callback subscribes to
 * heart-rate notifications, and the notification callback decodes each reading and posts it as a
 * Message to eventHandler, which forwards it to the softly held OnBandEventListener. While
 * recording is on and both managers are set, every readInterval-th reading is also stored in the
 * HeartRateManager, whose totals uploadExerciseRecord later sends with the marked start and stop
 * times.
 */
package com.brirerix.optimotion.tv.traincenter.util;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.brirerix.optimotion.tv.MyApplication;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.traincenter.bean.HeartParamBean;
import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.IBleCallback;
import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.callback.scan.IScanCallback;
import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.callback.scan.SingleFilterScanCallback;
import com.vise.baseble.common.PropertyType;
import com.vise.baseble.core.BluetoothGattChannel;
import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.exception.TimeoutException;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BandHelper {

    /**
     * These event ids are used both as Message.what on eventHandler and as the eventId given to
     * OnBandEventListener.onBandEvent; only heartRateEvent and heartPointLogEvent carry data.
     */
    public static final int connectedEvent = 1;
    public static final int disconnectedEvent = 2;
    public static final int scanTimeoutEvent = 3;
    public static final int heartRateEvent = 4;
    public static final int heartPointLogEvent = 5;
    public static final int serviceNotFoundEvent = 6;

    /**
     * stopScan swaps this no-op callback into a stopped ScanCallback by reflection, so results the
     * library still delivers after stopping reach nothing instead of the caller's callback.
     */
    private static final IScanCallback emptyScanCallback = new IScanCallback() {
        @Override
        public void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore) {

        }

        @Override
        public void onScanTimeout() {

        }

        @Override
        public void onDeviceFound(BluetoothLeDevice bluetoothLeDevice) {

        }
    };
    public enum Event {

    }

    /**
     * Must run before any scan or connect, because it configures and initialises the shared
     * ViseBle instance: 10 s connect timeout, 5 s operation timeout, up to 3 retries 1 s apart for
     * both connecting and operations, and at most 3 connections.
     */
    public static void configureBle(Context context) {
        ViseBle.config().setScanTimeout(-1).setConnectTimeout(10000).setOperateTimeout(5000).setConnectRetryCount(3).setConnectRetryInterval(1000).setOperateRetryCount(3).setOperateRetryInterval(1000).setMaxConnectCount(3);
        ViseBle.getInstance().init(context);
    }

    public void clearListener() {
        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }
    }

    /**
     * Asks ViseBle to disconnect the current device, then drops the channel and heart callbacks so
     * the next connection builds a fresh heart callback, whose reading counter starts again from
     * zero.
     */
    public void disconnectDevice() {
        if (deviceMirror != null) {
            ViseBle.getInstance().disconnect(deviceMirror.getBluetoothLeDevice());
            deviceMirror = null;
        }
        channelCallback = null;
        heartCallback = null;
    }

    /**
     * Only while recording is true does the heart callback count readings and store every
     * readInterval-th one in the HeartRateManager.
     */
    public void startRecording() {
        recording = true;
    }

    public void stopRecording() {
        recording = false;
    }

    /**
     * Replaces any previous manager, so readings, zone counts and calories gathered earlier are no
     * longer reachable from this helper.
     */
    public void initHeartRateManager(HeartParamBean heartParamBean) {
        heartRateManager = new HeartRateManager(heartParamBean);
    }

    /**
     * Builds a two-part request from the HeartRateManager's totals and sampled readings; the
     * manager must be set, and markStartTime and markStopTime should have run, because the times
     * are formatted from the stored millisecond values and zero formats as the epoch.
     */
    public void uploadExerciseRecord(String memberId) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, Object> reqMap = new HashMap<>();
        Map<String, Object> segmentMap = new HashMap();
        segmentMap.put("exerciseAverage", heartRateManager.getAverageRate());
        segmentMap.put("exerciseCal", heartRateManager.getTotalCalorie());
        // The create time and the start time both come from startTime.
        segmentMap.put("exerciseCreateTime", simpleDateFormat.format(startTime));
        segmentMap.put("exerciseStartTime", simpleDateFormat.format(startTime));
        segmentMap.put("exerciseStopTime", simpleDateFormat.format(stopTime));
        segmentMap.put("memberId", memberId);
        segmentMap.put("exerciseMax", heartRateManager.getPeakRate());
        // Zone counts 0 to 4 map to stages 1 to 5, so getZoneCounts must return at least five
        // entries.
        segmentMap.put("exerciseStage1", heartRateManager.getZoneCounts()[0]);
        segmentMap.put("exerciseStage2", heartRateManager.getZoneCounts()[1]);
        segmentMap.put("exerciseStage3", heartRateManager.getZoneCounts()[2]);
        segmentMap.put("exerciseStage4", heartRateManager.getZoneCounts()[3]);
        segmentMap.put("exerciseStage5", heartRateManager.getZoneCounts()[4]);
        reqMap.put("heartDeviceLog", segmentMap);
        Map<String, Object> logMap = new HashMap<>();
        // Ratio of the manager's save interval to its read interval; for example, 10 and 5 give 2.
        logMap.put("intervalSec", heartRateManager.getSaveInterval() / heartRateManager.getReadInterval());
        List<Integer> heartList = heartRateManager.getSampledRates();
        StringBuilder arrayBuilder = new StringBuilder();
        // Joins the samples with commas and no spaces, so [70, 72, 75] becomes "70,72,75" and an
        // empty list becomes an empty string.
        for (int i = 0; i < heartList.size(); i++) {
            arrayBuilder.append(heartList.get(i));
            if (i != heartList.size() - 1)
                arrayBuilder.append(",");
        }
        logMap.put("heartNumArray", arrayBuilder.toString());
        reqMap.put("heartPointLog", logMap);

        // The request is subscribed on the io scheduler, the success value goes to EmptyConsumer
        // and a failure is only logged, so callers get no result back.
        MRetrofitFactory.getInstance().getMainApi().saveHeartDeviceLog_Post(reqMap)
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logDebug("upload fail:" + throwable);
                    }
                });
    }

    public void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    public void markStopTime() {
        stopTime = System.currentTimeMillis();
    }

    public void clearHeartRateManager() {
        heartRateManager = null;
    }

    public boolean isHeartRateActive() {
        return (heartRateManager != null) && heartRateManager.hasRates();
    }

    public void pauseHeartRate() {
        if (heartRateManager != null) {
            heartRateManager.pause();
        }
    }

    public void resumeHeartRate() {
        if (heartRateManager != null) {
            heartRateManager.resume();
        }
    }

    /**
     * Unlike the neighbouring methods, this one does not check for a null manager, so
     * initHeartRateManager must have run first.
     */
    public int getCalorie() {
        return heartRateManager.getTotalCalorie();
    }

    /**
     * Commits the band's pending calories so a later resetPendingCalorie keeps them.
     */
    public void flushCalorie() {
        if (heartRateManager != null) heartRateManager.commitCalorie();
    }


    /**
     * Delivers posted events to the listener on the looper of the thread that created this helper.
     * A message is dropped when no listener is set or the listener has been garbage-collected, and
     * only heart-rate and point-log events pass msg.obj on.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (listenerRef == null) return;
            OnBandEventListener listener = listenerRef.get();
            if (listener == null) return;
            if (msg.what == connectedEvent) {
                listener.onBandEvent(connectedEvent, null);
            } else if (msg.what == disconnectedEvent) {
                listener.onBandEvent(disconnectedEvent, null);
            } else if (msg.what == scanTimeoutEvent) {
                listener.onBandEvent(scanTimeoutEvent, null);
            } else if (msg.what == heartRateEvent) {
                listener.onBandEvent(heartRateEvent, msg.obj);
            } else if (msg.what == heartPointLogEvent) {
                listener.onBandEvent(heartPointLogEvent, msg.obj);
            } else if (msg.what == serviceNotFoundEvent) {
                listener.onBandEvent(serviceNotFoundEvent, null);
            }
        }
    };

    /**
     * Null until initHeartRateManager runs; while it is null, readings still go out as
     * heartRateEvent but are never stored.
     */
    private HeartRateManager heartRateManager;

    private ScanCallback scanCallback;
    private DeviceMirror deviceMirror;
    private IConnectCallback connectCallback;
    private IBleCallback channelCallback;
    private IBleCallback heartCallback;
    /**
     * Notify channel bound for the heart-rate characteristic; subscribeHeartRate unbinds the
     * previous channel before it binds a new one.
     */
    private BluetoothGattChannel gattChannel;
    /**
     * The heart callback reads each reading's value from this characteristic.
     */
    private BluetoothGattCharacteristic heartCharacteristic;

    private static BandHelper instance;

    private TrainingTimeManager trainingTimeManager;
    private boolean recording;
    private long startTime;
    private long stopTime;

    /**
     * Under memory pressure the listener behind this soft reference can be collected, after which
     * events are silently dropped, so callers must keep their own strong reference.
     */
    public SoftReference<OnBandEventListener> listenerRef;

    private BandHelper(Context context) {

    }

    /**
     * Lazily creates the shared instance with the application context; the context passed on later
     * calls is ignored.
     */
    public static BandHelper getInstance(Context context) {
        if (instance == null)
            instance = new BandHelper(context.getApplicationContext());
        return instance;
    }

    /**
     * The heart callback needs this for the training time; while it is null, no readings are
     * stored.
     */
    public void setTrainingTimeManager(TrainingTimeManager trainingTimeManager) {
        this.trainingTimeManager = trainingTimeManager;
    }

    /**
     * 位置服务是否开启,Android 6.0以下始终返回true
     */
    public boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        int locationMode = 0;
        try {
            // If reading the setting throws, locationMode stays 0, which equals LOCATION_MODE_OFF,
            // so the method reports location as off.
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Exception e) {
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }


    /**
     * Stops any earlier scan first so only one ScanCallback is active, then sends results to the
     * given callback wrapped in a plain ScanCallback.
     */
    public void startScan(IScanCallback callback) {
        stopScan();
        scanCallback = new ScanCallback(callback);
        ViseBle.getInstance().startScan(scanCallback);
    }

    //自动扫描+连接
    public void startAutoConnect(String mac) {
        logDebug("开始自动连接心率带："+mac);
        boolean isLocation = isLocationEnabled(MyApplication.getInstance());
        // Without location services the method returns quietly: no scan starts and no event is
        // posted.
        if (!isLocation) return;
        stopScan();
        // The scan is filtered to the given MAC. When it finishes, the first matching device is
        // connected on the main thread, while an empty result or a timeout is reported through the
        // shared connect callback as a failure, which the listener sees as scanTimeoutEvent.
        scanCallback = new SingleFilterScanCallback(new IScanCallback() {
            @Override
            public void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore) {
                if (bluetoothLeDeviceStore.getDeviceList().size() > 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            connectDevice(bluetoothLeDeviceStore.getDeviceList().get(0));
                        }
                    });
                } else {
                    getConnectCallback().onConnectFailure(new TimeoutException());
                }
            }

            @Override
            public void onScanTimeout() {
                getConnectCallback().onConnectFailure(new TimeoutException());
            }

            @Override
            public void onDeviceFound(BluetoothLeDevice bluetoothLeDevice) {

            }
        }).setDeviceMac(mac);
        ViseBle.getInstance().startScan(scanCallback);
    }

    public void connectDevice(BluetoothLeDevice device) {
        ViseBle.getInstance().connect(device, getConnectCallback());
    }

    /**
     * Created once and reused for every connection, so all connect results pass through the same
     * three handlers.
     */
    private IConnectCallback getConnectCallback() {
        if (connectCallback == null) {
            connectCallback = new IConnectCallback() {
                @Override
                public void onConnectSuccess(DeviceMirror deviceMirror) {//连接成功
                    // The mirror is stored before subscribing because subscribeHeartRate unbinds
                    // the old channel through this field.
                    BandHelper.this.deviceMirror = deviceMirror;
                    Message outMsg = Message.obtain();
                    boolean serviceFound = subscribeHeartRate(deviceMirror);
                    // A device without the heart-rate service is disconnected and reported as
                    // serviceNotFoundEvent instead of connectedEvent.
                    if (!serviceFound) {
                        outMsg.what = serviceNotFoundEvent;
                        BandHelper.this.disconnectDevice();
                    } else
                        outMsg.what = connectedEvent;
                    if (eventHandler != null) eventHandler.sendMessage(outMsg);
                }

                @Override
                public void onConnectFailure(BleException e) {//连接失败
                    Message outMsg = Message.obtain();
                    // Every connect failure is reported as scanTimeoutEvent, including a scan that
                    // found no device.
                    outMsg.what = scanTimeoutEvent;
                    if (eventHandler != null) eventHandler.sendMessage(outMsg);
                    deviceMirror = null;
                }

                @Override
                public void onDisconnect(boolean b) {//断开连接
                    Message outMsg = Message.obtain();
                    outMsg.what = disconnectedEvent;
                    if (eventHandler != null) eventHandler.sendMessage(outMsg);
                    deviceMirror = null;
                }
            };
        }
        return connectCallback;
    }

    /**
     * Searches the GATT services for the standard Bluetooth heart-rate service and its heart-rate
     * measurement characteristic, binds a notify channel for the first match and registers for
     * notifications. It returns false if either is missing, which makes the caller disconnect.
     */
    private boolean subscribeHeartRate(DeviceMirror deviceMirror) {
        Iterator<BluetoothGattService> serviceIterator = deviceMirror.getBluetoothGatt().getServices().iterator();
        while (serviceIterator.hasNext()) {
            BluetoothGattService service = serviceIterator.next();
            if (!service.getUuid().toString().equals("0000180d-0000-1000-8000-00805f9b34fb"))
                continue;
            Iterator<BluetoothGattCharacteristic> characteristicIterator = service.getCharacteristics().iterator();
            while (characteristicIterator.hasNext()) {
                BluetoothGattCharacteristic characteristic = characteristicIterator.next();
                if (!characteristic.getUuid().toString().equals("00002a37-0000-1000-8000-00805f9b34fb"))
                    continue;
                if (gattChannel != null) this.deviceMirror.unbindChannel(gattChannel);
                gattChannel = new BluetoothGattChannel.Builder()
                        .setBluetoothGatt(deviceMirror.getBluetoothGatt())
                        .setPropertyType(PropertyType.PROPERTY_NOTIFY)
                        .setServiceUUID(service.getUuid())
                        .setCharacteristicUUID(characteristic.getUuid())
                        .setDescriptorUUID(null)
                        .builder();
                deviceMirror.bindChannel(createChannelCallback(characteristic), gattChannel);
                deviceMirror.registerNotify(false);
                return true;
            }
        }
        return false;
    }

    private IBleCallback createChannelCallback(BluetoothGattCharacteristic characteristic) {
        // When the library reports success with non-null data, this attaches the heart callback as
        // the notify listener for the channel; a failure is only logged and leaves the band
        // without heart readings.
        channelCallback = new IBleCallback() {
            @Override
            public void onSuccess(byte[] bytes, BluetoothGattChannel channel, BluetoothLeDevice device) {
                if (bytes == null) return;
                logDebug("callback success");
                deviceMirror.setNotifyListener(channel.getGattInfoKey(), createHeartCallback(characteristic));
            }

            @Override
            public void onFailure(BleException e) {
                logDebug("callback fail:" + e.getDescription());
            }
        };
        return channelCallback;
    }

    /**
     * Stores the characteristic to read from and reuses any existing heart callback, so its
     * reading counter keeps running across subscriptions until disconnectDevice clears it.
     */
    private IBleCallback createHeartCallback(BluetoothGattCharacteristic characteristic) {
        this.heartCharacteristic = characteristic;
        if (heartCallback == null) {
            heartCallback = new IBleCallback() {
                private int readCount;

                @Override
                public void onSuccess(byte[] bytes, BluetoothGattChannel channel, BluetoothLeDevice device) {
                    //心率值紧跟标志位（偏移 1），标志位确定其格式
                    int offset = 1;
                    // Bit 0 of the flags byte selects the width of the value: clear means 8-bit
                    // and set means 16-bit, so flags 0x00 followed by 72 reads as 72 bpm.
                    int format = (bytes[0] & 1) == 0 ? BluetoothGattCharacteristic.FORMAT_UINT8 : BluetoothGattCharacteristic.FORMAT_UINT16;
                    int bpm = heartCharacteristic.getIntValue(format, offset);
                    logDebug("heartbeat:" + bpm + " bpm " + recording);
                    Message outMsg = Message.obtain();
                    outMsg.what = heartRateEvent;
                    outMsg.obj = bpm;
                    // readCount advances only when the earlier conditions hold, so only readings
                    // taken while recording are counted. With readInterval 5, the 5th, 10th and
                    // 15th such readings become heartPointLogEvent with band info for the training
                    // time and are added to the manager, while all other readings go out as
                    // heartRateEvent with the bpm.
                    if (heartRateManager != null && trainingTimeManager != null && recording
                            && ++readCount % heartRateManager.getReadInterval() == 0) {
                        outMsg.what = heartPointLogEvent;
                        outMsg.obj = heartRateManager.createBandInfo(bpm, (int) trainingTimeManager.getTotalTime());
                        heartRateManager.addRate(bpm);
                    }
                    if (eventHandler != null) eventHandler.sendMessage(outMsg);
                }

                @Override
                public void onFailure(BleException bleException) {

                }
            };
        }
        return heartCallback;
    }

    /**
     * 停止搜索设备
     */
    public void stopScan() {
        // Scanning is stopped through both the adapter and the library callback, and then the
        // wrapped callback is replaced so late results are swallowed. The reflection needs
        // ScanCallback to have a field named scanCallback, and if it fails the error is only
        // printed.
        if (scanCallback != null) {
            if (ViseBle.getInstance().getBluetoothAdapter() != null) {
                ViseBle.getInstance().getBluetoothAdapter().stopLeScan(scanCallback);
            }
            scanCallback.stopScan();
            //通过反射把内部的scanCallback替换为空回调
            try{
                Field field = ScanCallback.class.getDeclaredField("scanCallback");
                field.setAccessible(true);
                field.set(scanCallback, emptyScanCallback);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
        scanCallback = null;
    }

    /**
     * Asks ViseBle for the live connection state instead of relying on a non-null mirror alone.
     */
    public boolean isConnected() {
        if (deviceMirror == null) return false;
        return ViseBle.getInstance().isConnect(deviceMirror.getBluetoothLeDevice());
    }

    public DeviceMirror getDeviceMirror() {
        return deviceMirror;
    }

    /**
     * Stops scanning, drops the listener and removes queued messages so no pending event reaches a
     * later listener; the connection itself stays open.
     */
    public void release() {
        stopScan();
        setOnBandEventListener(null);
        clearListener();
        if (eventHandler != null) eventHandler.removeCallbacksAndMessages(null);
    }

    public HeartRateManager getHeartRateManager() {
        return heartRateManager;
    }

    private void logDebug(String text){
        Log.d("BandHelper",text);
    }

    public interface OnBandEventListener {
        public void onBandEvent(int eventId, Object data);
    }

    /**
     * Replaces the listener; passing null only clears it.
     */
    public void setOnBandEventListener(OnBandEventListener listener) {
        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }
        if (listener != null) {
            listenerRef = new SoftReference<>(listener);
        }
    }
}
