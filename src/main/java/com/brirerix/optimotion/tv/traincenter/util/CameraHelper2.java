/*
 * Connects the app to a USB camera through the shared UVCCameraHelper singleton. The constructor
 * initializes it, registers this object for device events, empties the videos folder and starts
 * the capture handler. Device and permission callbacks become EVENT_* codes for one
 * OnCamEventListener; they dereference listenerRef directly, so setOnCamEventListener must be
 * called before events arrive. After permission is granted, preview starts and each frame goes to
 * ImgCaptureHandler2, either raw while recording is set or tagged with the player's playback time
 * otherwise. Recordings are MP4 files named by block id, and release detaches both callbacks from
 * the helper.
 */
package com.brirerix.optimotion.tv.traincenter.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.common.listener.EncodeResultAdapter2;
import com.serenegiant.usb.common.listener.IPreViewResultListener;
import com.serenegiant.usb.encoder.RecordParams;
import com.talveno.aifitness.R;
import com.brirerix.opticatch.usbcamera.UVCCameraHelper;
import com.brirerix.opticatch.usbcamera.constant.ScaleType;
import com.brirerix.opticatch.usbcamera.exception.NotInvokeException;
import com.brirerix.opticatch.usbcamera.listener.IUVCCameraAuthListener;
import com.brirerix.opticatch.usbcamera.listener.IUsbDeviceConnectListener;
import com.brirerix.optimotion.tv.MyApplication;
import com.brirerix.optimotion.tv.global.util.DataPathManager;
import com.brirerix.optimotion.tv.index.bean.UsbVenderID;
import com.brirerix.optimotion.tv.traincenter.view.ssi.SSIUtil;
import com.xiao.nicevideoplayer.NiceVideoPlayer4;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 摄像头辅助工具
 */
public class CameraHelper2 implements IUsbDeviceConnectListener {
    private static final String TAG = "CameraHelper";

    /**
     * Event codes passed to OnCamEventListener.notifyEvent; EVENT_DISCONNECTED is sent both when a
     * device is unplugged and on a disconnect with createNew set.
     */
    public static final int EVENT_CONNECTED = 1;
    public static final int EVENT_DISCONNECTED = 2;
    public static final int EVENT_NOT_FOUND = 3;
    public static final int EVENT_CANCELLED = 4;
    public static final int EVENT_ATTACHED = 5;

    /**
     * Every notifyEvent call in this class passes null as msg, so listeners can rely only on
     * eventId.
     */
    public interface OnCamEventListener {
        void notifyEvent(int eventId, Object msg);
    }

    /**
     * Chooses where preview frames go: true sends raw frames to enqueueFrame, false sends frames
     * tagged with the player position to enqueueTask.
     */
    private boolean recording;

    /**
     * Cleared on the first frame seen while recording and never set back in this class, so the
     * one-second recording in the preview callback runs at most once per instance.
     */
    private boolean firstFrame = true;

    long startTime = System.currentTimeMillis();

    private Activity activity;

    public void setPlayer(NiceVideoPlayer4 player) {
        this.player = player;
    }

    private NiceVideoPlayer4 player;

    private ImgCaptureHandler2 captureHandler;



    /**
     * Held softly, so the garbage collector may clear it under memory pressure; get() then returns
     * null and the event is dropped, which is why each callback checks get() before use.
     */
    private SoftReference<OnCamEventListener> listenerRef;

    public void setOnCamEventListener(OnCamEventListener onCamEventListener){
        // Clears the old reference first so a replaced listener is no longer reached through it.
        if (listenerRef!=null)
            listenerRef.clear();
        listenerRef = new  SoftReference<OnCamEventListener>(onCamEventListener);
    }

    public boolean isPreviewing(){
        return UVCCameraHelper.getInstance().isPreviewing();
    }

    @Override
    public void onAttach(Object device) {
        log("设备插入");
        // Attach is reported only when the helper's device list is non-empty; getDeviceCount may
        // initialize the helper as a side effect.
        if(getDeviceCount()>0 && listenerRef.get()!=null)
            listenerRef.get().notifyEvent(EVENT_ATTACHED, null);
    }

    @Override
    public void onDettach(Object device) {
        log("设备拨出");
        if(listenerRef.get()!=null)
            listenerRef.get().notifyEvent(EVENT_DISCONNECTED, null);
    }

    @Override
    public void onConnect(Object device, Object ctrlBlock, boolean createNew, boolean isFcc) {
        // Only a connect with isFcc true is forwarded; other connects are ignored.
        if(isFcc){
            log("设备连接");
            if(listenerRef.get()!=null)
                listenerRef.get().notifyEvent(EVENT_CONNECTED, null);
        }
    }

    @Override
    public void onDisconnect(Object device, Object ctrlBlock, boolean createNew) {
        // Only a disconnect with createNew true is forwarded as EVENT_DISCONNECTED.
        if(createNew){
            log("设备断开");
            if(listenerRef.get()!=null)
                listenerRef.get().notifyEvent(EVENT_DISCONNECTED, null);
        }
    }

    @Override
    public void onCancel(Object device) {
        log("设备取消");
        if(listenerRef.get()!=null)
            listenerRef.get().notifyEvent(EVENT_CANCELLED, null);

    }

    public boolean isCameraReady()
    {
        // Both must hold: the helper reports a connection and its device list has at least one
        // entry.
        return UVCCameraHelper.getInstance().isConnected() && getDeviceCount()>0;
    }

    public boolean hasKnownCamera(){
        // Uses the application context, so no activity is needed.
        return hasVendorDevice(MyApplication.getInstance());
    }

    /**
     * Returns 0 instead of throwing: initialization failures are only logged, and a null list or
     * NotInvokeException also gives 0.
     */
    private int getDeviceCount(){
        if(!UVCCameraHelper.getInstance().isInitialized()){
            try {
                UVCCameraHelper.getInstance().initialize();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            List deviceList = UVCCameraHelper.getInstance().getDeviceList();
            if(deviceList==null)
                return 0;
            else
                return deviceList.size();
        } catch (NotInvokeException e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Scans the system UsbManager device list and returns true at the first device whose vendor ID
     * maps to a non-empty name in UsbVenderID; with no devices attached it returns false.
     */
    public boolean hasVendorDevice(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        Map<String, UsbDevice> deviceMap = usbManager.getDeviceList();

        for (UsbDevice device : deviceMap.values()) {
            int vendorId = device.getVendorId();

            String venderName = UsbVenderID.vendorName(vendorId);
            if(!TextUtils.isEmpty(venderName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isRecordingVideo() {
        return UVCCameraHelper.getInstance().isRecording();
    }

    /**
     * Records to <data dir>/videos/<blockId>.mp4 with sound off, e.g. blockId "9999" gives
     * videos/9999.mp4, the same path getVideoFile builds; the result callback only logs the saved
     * paths.
     */
    public void startRecording(String blockId) {
        log("开始录像 unitid + blockId" + blockId);

        File videos = new File(DataPathManager.getDataDir(activity), "videos");
        if(!videos.exists())
            videos.mkdirs();
        String path = new File(videos, blockId + ".mp4").toString();
        RecordParams params = new RecordParams();
        params.setRecordPath(path);
        params.setVoiceClose(true);
        try {
            UVCCameraHelper.getInstance().startRecording(params, new EncodeResultAdapter2() {
                @Override
                public void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type) {}
                @Override
                public void onRecordResult(String[] videoPath) {
                    // Joins the paths as "[a, b]" for the log; a null or empty result logs
                    // nothing.
                    if (videoPath != null && videoPath.length > 0) {
                        StringBuilder sb = new StringBuilder();
                        sb.append('[');
                        for (int i=0; i < videoPath.length; i++) {
                            if (i !=0)
                                sb.append(", ");
                            sb.append(videoPath[i]);
                        }
                        sb.append(']');
                        Log.d(TAG,"保存成功：" + sb.toString());
                    }
                }
            });
        } catch (NotInvokeException e) {
            e.printStackTrace();
            Log.d(TAG,"保存失败！！");
        }
    }

    public void stopRecording(){
        try {
            // Stop is sent only while the helper reports recording; the log line is written either
            // way.
            if(UVCCameraHelper.getInstance().isRecording()) {
                UVCCameraHelper.getInstance().stopRecording();
            }
            log("停止录像");
        } catch (NotInvokeException e) {
            e.printStackTrace();
            log("停止录像异常："+e.getMessage());
        }

    }

    /**
     * Must stay in step with the path built in startRecording.
     */
    public File getVideoFile(String blockId) {
        return new File(DataPathManager.getDataDir(activity), "videos/" + blockId + ".mp4");
    }


    /**
     * Deletes only entries directly inside videos; File.delete fails on a non-empty subfolder,
     * which stays. The constructor calls this, so each new instance starts with an empty folder.
     */
    public void clearVideos(){
        File folder = new File(DataPathManager.getDataDir(activity), "videos");
        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Does nothing unless the helper is already initialized. When permission is granted and no
     * preview runs, mirroring is set by camera type (type 1 always mirrored, type 2 only when the
     * handler reports not facing front, other types unchanged), then preview starts, the frame
     * callback is installed and EVENT_CONNECTED is sent.
     */
    public void requestPermission() {
        try {

            if (UVCCameraHelper.getInstance().isInitialized()) {
                UVCCameraHelper.getInstance().requestPermission(new IUVCCameraAuthListener() {
                    @Override
                    public void onCameraDialogNeedShow(CameraDialog.CameraDialogParent parent) {
                        CameraDialog.showDialog(activity,parent,R.style.DialogCameraStyle);
                    }

                    @Override
                    public void onCameraSelected(Object device) {
                        log("UVCCamera选择成功");
                    }

                    @Override
                    public void onCameraAuthGranted(Object device) {
                        log("UVCCamera授权成功");
                        if (!UVCCameraHelper.getInstance().isPreviewing()) {
                            try {
                                switch (UVCCameraHelper.getCameraType()) {
                                    case 1:
                                        UVCCameraHelper.getInstance().setCameraMirror(1);
                                        break;
                                    case 2:
                                        if (!UVCCameraHelper.getInstance().getCameraHandler().isFacingFront())
                                            UVCCameraHelper.getInstance().setCameraMirror(1);
                                        break;
                                }
                                UVCCameraHelper.getInstance().startPreview();
                                log("开始预览：" + device.toString());
                                setPreviewCallback();

                                if(listenerRef.get()!=null)
                                    listenerRef.get().notifyEvent(EVENT_CONNECTED, null);
                            } catch (NotInvokeException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCameraNotFound() {
                        log("UVCCamera没有找到");

                        if(listenerRef.get()!=null)
                            listenerRef.get().notifyEvent(EVENT_NOT_FOUND, null);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the helper's single preview listener; requestPermission installs it right after
     * starting preview, and release sets it back to null.
     */
    public void setPreviewCallback(){
        UVCCameraHelper.getInstance().setPreViewResultListener(new IPreViewResultListener(){
            @Override
            public void onPreviewResult(byte[] data) {


                // Without a capture handler every frame is dropped.
                if(captureHandler==null) return;

                if(recording)
                {
                    captureHandler.enqueueFrame(data);
                    // On the first recorded frame a recording under block id "9999" starts and is
                    // stopped 1000 ms later through the player view's message queue; with no
                    // player set, nothing here stops it.
                    if(firstFrame)
                    {

                        firstFrame = false;
                        CameraHelper2.this.startRecording("9999");
                        if(player!=null)
                        {
                            player.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CameraHelper2.this.stopRecording();
                                }
                            }, 1000);
                        }

                    }
                }
                else {

                    // Outside recording, frames need a player: without one they are dropped, with
                    // one each frame is tagged with the formatted playback position.
                    if(player!=null) {
                        // Compared with 1000 * 60 * 30 = 1,800,000, so the position is treated as
                        // milliseconds.
                        long time = player.getCurrentPosition();
                        if(time> 1000 * 60 * 30)// 只处理前三十分钟
                        return;
                        String str = SSIUtil.getInstance().formatTime((int) time);
                        captureHandler.enqueueTask(str, data);
                    }

                }
            }
        });

    }

    /**
     * Pairs one frame's bytes with a tag; the constructor stores the given array reference, not a
     * copy.
     */
    public static class FramInfo {
        public FramInfo(byte[] data, String tag) {
            this.data = data;
            this.tag = tag;
        }

        public byte[] data;
        public String tag;


    }

    /**
     * Expects exactly four colon-separated integers hour:min:sec:millis, e.g. "01:02:03:004" gives
     * 3,600,000 + 120,000 + 3,000 + 4 = 3,723,004; another field count throws RuntimeException and
     * a non-number throws NumberFormatException.
     */
    public static Integer parseTimeToMillis(String time) {
        String[] partTar = time.split(":");
        if(partTar.length !=4)
            throw new RuntimeException("时间格式化异常：time = "+time);
        int hour = Integer.parseInt(partTar[0]);
        int min = Integer.parseInt(partTar[1]);
        int sec = Integer.parseInt(partTar[2]);
        int mills = Integer.parseInt(partTar[3]);

        return hour * 60 * 60 * 1000 + min * 60 * 1000 + sec * 1000 + mills;
    }

    /**
     * Static, so shared by all instances: holds the holder hash codes of surfaces added through
     * addPreviewSurface and not yet removed.
     */
    public static List<Integer> surfaceHashes = new ArrayList<>();

    public void addPreviewSurface(SurfaceView surfaceView,boolean needScale){
        // A null view is ignored. With needScale, CENTER_CROP uses the measured size, which is 0
        // until the view has been measured, so call after layout.
        if(surfaceView==null)return;
        try {
            // The holder's hashCode is the id for both add and remove. removePreviewSurface must
            // be called with the same SurfaceView.
            int hashcode = surfaceView.getHolder().hashCode();
            surfaceHashes.add(hashcode);
            UVCCameraHelper.getInstance().addPreviewSurface(hashcode ,surfaceView.getHolder().getSurface(),false);

            if(needScale)
                UVCCameraHelper.getInstance().setPreviewSurfaceScaleType(hashcode , ScaleType.CENTER_CROP,surfaceView.getMeasuredWidth(),surfaceView.getMeasuredHeight());
        } catch (NotInvokeException e) {
            e.printStackTrace();
        }
    }

    public void resetState() {
    }

    private void log(String logStr){
        Log.d(TAG,logStr);
    }

    public CameraHelper2(Activity activity1,ImgCaptureHandler2 imgCaptureHandler){
        // Order matters: the helper is initialized (failures only logged), this object registered
        // for device events, old recordings deleted, then the capture handler started, so
        // imgCaptureHandler must not be null.
        activity = activity1;
        try {
            UVCCameraHelper.getInstance().initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        UVCCameraHelper.getInstance().setUsbDeviceConnectListener(this);
        captureHandler = imgCaptureHandler;
        clearVideos();
        captureHandler.start();
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void removePreviewSurface(SurfaceView surfaceView){

        try {
            // Kept as a boxed Integer so surfaceHashes.remove(Object) removes this value; an int
            // would call remove(int) and treat it as an index.
            Integer hashCode = surfaceView.getHolder().hashCode();

            UVCCameraHelper.getInstance().removePreviewSurface(hashCode);
            surfaceHashes.remove(hashCode);
        } catch (NotInvokeException e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放并关闭相机
     */
    public void release() {
        // Both listeners are cleared before destroy so no frame or device callback reaches this
        // object afterwards; exceptions are only logged, and the activity and player references
        // are dropped after.
        try {
            UVCCameraHelper.getInstance().setPreViewResultListener(null);
            UVCCameraHelper.getInstance().setUsbDeviceConnectListener(null);
            UVCCameraHelper.getInstance().destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        activity = null;
        player = null;
        log("释放摄像头");
    }

}
