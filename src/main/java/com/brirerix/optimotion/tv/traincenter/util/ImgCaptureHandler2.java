/*
 * Runs a worker thread that drains a small queue of camera frames and turns them into messages for
 * a UI Handler and into calls on a frame listener. Frames queued without a time key are encoded
 * from NV21 to JPEG at the camera preview size and posted as MSG_FRAME, at most once per
 * captureInterval. Frames queued with an "h:m:s:ms" key are matched against the lesson config's
 * detect blocks. Entering a block's break point window, selecting or settling feedback units, and
 * selecting, updating, ending or settling replay units each send a message, and feedback frames
 * that fall on the frameInterval grid go to the listener. Flags written on the shared config beans
 * (isChecking, isDiscard, isSettled) keep each event from firing twice, and release() ends the
 * loop and detaches the handler.
 */
package com.brirerix.optimotion.tv.traincenter.util;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.brirerix.opticatch.usbcamera.UVCCameraHelper;
import com.brirerix.optimotion.tv.traincenter.bean.LessonConfig;
import com.xiao.nicevideoplayer.NiceVideoPlayer4;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 辅助截取视频图片并分配流程任务的处理器
 *
 */

public class ImgCaptureHandler2 extends Thread {

    private static final String LOG_TAG = "ImgCaptureHandler";
    private int counter;
    /**
     * Held softly, so the listener may be cleared under memory pressure and dispatchFrame then
     * skips the call; setOnFramCheckListener must run before a keyed frame lands in a feedback
     * window, since dispatchFrame reads this reference directly.
     */
    private SoftReference<OnFramCheckListener> listenerRef;
    /**
     * Receives every MSG_* message; release() nulls it, and sendToHandler checks for that.
     */
    private Handler handler;
    /**
     * Shared between the enqueue methods (producers) and run() (the single consumer); frames past
     * the size caps in enqueueFrame and enqueueTask are dropped, not blocked on.
     */
    private Queue<Task> taskQueue;
    private boolean stopped = false;
    /**
     * Last key actually queued by enqueueTask, used to drop exact duplicates and frames less than
     * 100 ms after it.
     */
    private String lastTaskKey;
    private LessonConfig.DetectRedisBean detectConfig;
    /**
     * Feedback unit most recently announced with MSG_FEEDBACK_SELECTED, compared by reference so
     * each switch to a new unit is announced once.
     */
    private LessonConfig.FeedbacksBean currentFeedback;
    /**
     * Set by sendReplaySelected and cleared once the player position passes its endTime, which
     * also sends MSG_REPLAY_END.
     */
    private LessonConfig.ReplaysBean currentReplay;
    private NiceVideoPlayer4 videoPlayer;

    /**
     * Overwritten in the constructor by the first block's breakPoint.interval; it is the step of
     * the grid on which feedback frames are handed to the listener.
     */
    private int frameInterval = 500;   //多少毫秒绘制一次的间隔时间
    private int captureInterval = 500; //多少毫秒进行一次拍照的间隔时间
    /**
     * Zero means no MSG_FRAME has been posted yet, so the first encoded frame always goes out.
     */
    private long lastCaptureTime;
    /**
     * Set by setPosition; a feedback or replay unit whose time window contains this value is
     * marked discarded and never selected again.
     */
    private long position;
    private boolean detecting;
    private boolean checkEnabled;
    private LessonConfig.DetectBlockRedissBean currentBlock;
    private LessonConfig.FeedbacksBean pendingFeedback;

    //接收视频播放器传递的监听包括： 选择了反馈单元，回放单元，反馈单元待汇总，回放单元待汇总，帧有效
    public static final int MSG_RESERVED_1 = 1;
    public static final int MSG_FEEDBACK_SELECTED = 2;
    public static final int MSG_REPLAY_SELECTED = 3;
    public static final int MSG_FEEDBACK_SETTLED = 4;
    public static final int MSG_REPLAY_SETTLED = 5;
    /**
     * obj is a CameraHelper2.FramInfo built from the JPEG bytes on the unkeyed path.
     */
    public static final int MSG_FRAME = 6;
    public static final int MSG_BLOCK_CHECKING = 7;
    public static final int MSG_RESERVED_8 = 8;
    public static final int MSG_FEEDBACK_DISCARDED = 9;
    public static final int MSG_RESET = 10;
    /**
     * obj is the String unitId + blockId of the replay unit.
     */
    public static final int MSG_REPLAY_UPDATE = 11;
    public static final int MSG_REPLAY_END = 12;

    /**
     * Reads detectBlockRediss.get(0), so the config must contain at least one detect block.
     */
    public ImgCaptureHandler2(Context context, Handler handler, LessonConfig.DetectRedisBean detectConfig, NiceVideoPlayer4 videoPlayer) {
        super();
        taskQueue = new LinkedBlockingQueue<>();
        this.handler = handler;
        this.detectConfig = detectConfig;
        frameInterval = this.detectConfig.detectBlockRediss.get(0).breakPoint.interval;
        this.videoPlayer = videoPlayer;
    }

    public void setCheckEnabled(boolean checking) {
        this.checkEnabled = checking;
    }

    @Override
    public void run() {
        // Polls the queue and sleeps 50 ms whenever it is empty, until release() sets stopped.
        while (stopped == false) {
            if (taskQueue.size() > 0) {
                // run() is the only consumer, so after the size check the poll returns a task.
                Task task = taskQueue.poll();
                // A null key marks a plain camera frame queued by enqueueFrame.
                if (task.timeKey == null) {
                    byte[] data = task.frameData;
                    try {
                        // The bytes must be an NV21 frame of the current preview size; a size
                        // mismatch throws inside the try, and that frame is skipped.
                        YuvImage image = new YuvImage(data, ImageFormat.NV21, UVCCameraHelper.getInstance().getPreviewWidth(), UVCCameraHelper.getInstance().getPreviewHeight(), null);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        image.compressToJpeg(new Rect(0, 0, UVCCameraHelper.getInstance().getPreviewWidth(), UVCCameraHelper.getInstance().getPreviewHeight()), 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        long currentTimeMillis = System.currentTimeMillis();
                        // Every frame is compressed, but only one per captureInterval is posted:
                        // with 500 ms, frames arriving at 0, 200, 450 and 520 ms post at 0 and
                        // 520.
                        if (lastCaptureTime == 0 || currentTimeMillis - lastCaptureTime >= captureInterval) {
                            lastCaptureTime = currentTimeMillis;
                            sendFrame(new CameraHelper2.FramInfo(byteArray, null));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    String timeKey = task.timeKey;
                    // enqueueTask does not check the key format, so a key without four
                    // colon-separated parts throws here, outside any catch, and run() ends.
                    int time = parseTimeToMillis(timeKey);

                    List<LessonConfig.DetectBlockRedissBean> detectBlocks = detectConfig.detectBlockRediss;
                    // Every block is examined for every keyed frame, so one frame can raise events
                    // in several blocks.
                    for (int i = 0; i < detectBlocks.size(); i++) {
                        LessonConfig.DetectBlockRedissBean block = detectBlocks.get(i);
                        //先处理前段识别，若有
                        if (block.isChecking == false
                                && time > block.breakPoint.startTimeD.intValue()
                                && time < block.breakPoint.endTimeD.intValue()) {
                            // The bounds are strict, so a frame exactly at startTimeD or endTimeD
                            // does not trigger; the flag limits MSG_BLOCK_CHECKING to once per
                            // block.
                            block.isChecking = true;
                            sendBlockChecking();
                        }

                        //再处理每个反馈单元
                        List<LessonConfig.FeedbacksBean> feedbacks = block.feedbacks;
                        for (int j = 0; j < feedbacks.size(); j++) {
                            LessonConfig.FeedbacksBean feedbackUnit = feedbacks.get(j);
                            double endTime = feedbackUnit.endTime;
                            double startTime = feedbackUnit.startTime;

                            // A position of 0 never discards a feedback unit; a discarded unit
                            // gets no selection and no frames, but it is still settled below once
                            // time passes its end.
                            if (!feedbackUnit.isDiscard && position != 0 && position >= startTime && position < endTime) {
                                Log.w("lqr", "废弃反馈单元" + feedbackUnit.unitId);
                                feedbackUnit.isDiscard = true;

                                // 废弃的是最后一个反馈单元时通知
                                if (j == feedbacks.size() - 1) {
                                    sendFeedbackDiscarded();
                                }
                            }

                            if (!feedbackUnit.isDiscard) {
                                // The window is half open: for start 10000 and end 20000, time
                                // 20000 is already outside.
                                if (time >= startTime && time < endTime) {
                                    // null never equals a unit, so this sends only when the unit
                                    // differs from the last one announced.
                                    if (currentFeedback == null || currentFeedback != feedbackUnit) {
                                        sendFeedbackSelected(feedbackUnit);
                                    }
                                    // Only exact multiples pass: start 10000, interval 500, time
                                    // 11000 gives 1000 % 500 == 0 and is dispatched, while 11100
                                    // is not; enqueueTask shifts keys ending in 50 back by 50 ms
                                    // so they can land on this grid.
                                    if ((time - startTime) % (double) frameInterval == 0) {
                                        byte[] data = task.frameData;
                                        // A width of 0 means the preview size is not yet known, so
                                        // the frame is not sent on.
                                        if (UVCCameraHelper.getInstance().getPreviewWidth() > 0) {
                                            dispatchFrame(feedbackUnit, data, timeKey);
                                        }
                                    }
                                }
                            }

                            // Sent once per unit, after time passes endTime; the flags are set
                            // before sending because the bean itself is the message obj that the
                            // handler reads.
                            if (time > feedbackUnit.endTime && !feedbackUnit.isSettled) {
                                if (j == feedbacks.size() - 1) {
                                    Log.d(LOG_TAG, "最后一个反馈汇总:" + feedbackUnit.endTime);
                                    if (i == detectBlocks.size() - 1) {
                                        feedbackUnit.isLastBlock = true;
                                    }
                                    feedbackUnit.isLastFeedback = true;
                                } else {
                                    Log.d(LOG_TAG, "反馈汇总" + feedbackUnit.endTime);
                                }
                                feedbackUnit.isSettled = true;
                                sendFeedbackSettled(feedbackUnit);
                            }
                        }

                        //再处理每个回放单元
                        List<LessonConfig.ReplaysBean> replays = block.replays;
                        for (int k = 0; k < replays.size(); k++) {
                            LessonConfig.ReplaysBean replayUnit = replays.get(k);
                            double startTime = replayUnit.startTime;
                            double endTime = replayUnit.endTime;

                            // Unlike feedback units, this has no position != 0 guard, so a replay
                            // unit starting at 0 is discarded while position is still 0.
                            if (!replayUnit.isDiscard && (position >= startTime && position < endTime)) {
                                replayUnit.isDiscard = true;
                                Log.w("lqr", "废弃回放单元" + replayUnit.unitId);
                            }

                            // Replay units follow the player's own clock rather than the frame
                            // key, and the position is read again for each replay unit.
                            int playerPosition = (int) videoPlayer.getCurrentPosition();

                            // This window is closed at both ends, unlike the feedback window.
                            if (!replayUnit.isDiscard && (playerPosition >= startTime && playerPosition <= endTime)) {
                                // sendReplaySelected stores the unit in currentReplay, so later
                                // frames in the same window send nothing until the unit changes.
                                if (currentReplay != replayUnit) {
                                    Log.d(LOG_TAG, "更新回放单元,开始录像:" + replayUnit.startTime);
                                    if (currentReplay == null || replayUnit != currentReplay) {
                                        sendReplaySelected(replayUnit);
                                    }
                                    sendReplayUpdate(replayUnit.unitId + replayUnit.blockId);
                                }
                            }

                            // Checked inside the replay loop, so the recording ends on the first
                            // replay unit examined after the player passes the current unit's end.
                            if (currentReplay != null && playerPosition > currentReplay.endTime) {
                                Log.d(LOG_TAG, "结束录像:" + currentReplay.endTime);
                                currentReplay = null;
                                sendReplayEnd();
                            }
                            // isHandleChoose is set only on the last replay unit of the last
                            // block.
                            if (playerPosition > replayUnit.endTime && !replayUnit.isSettled) {
                                //最后一个了
                                if (i == detectBlocks.size() - 1 && k == replays.size() - 1) {
                                    Log.d(LOG_TAG, "最后一个回放汇总:" + replayUnit.endTime);
                                    replayUnit.isHandleChoose = true;
                                } else {
                                    Log.d(LOG_TAG, "回放汇总" + replayUnit.endTime);
                                }
                                replayUnit.isSettled = true;
                                sendReplaySettled(replayUnit);
                            }
                        }
                    }
                }
            } else {
                try {
                    //等待50ms，再尝试读取
                    sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void sendReplayUpdate(String unitId) {
        Message message = Message.obtain();
        message.what = MSG_REPLAY_UPDATE;
        message.obj = unitId;
        sendToHandler(message);
    }

    /**
     * The field is read once into a local, so the null check and the send use the same reference
     * even if release() nulls the field from another thread.
     */
    private void sendToHandler(Message message) {
        Handler h = handler;
        if (h != null) {
            h.sendMessage(message);
        }
    }

    private void sendReplayEnd() {
        Message message = Message.obtain();
        message.what = MSG_REPLAY_END;
        sendToHandler(message);
    }

    private void sendReset() {
        Message message = Message.obtain();
        message.what = MSG_RESET;
        handler.sendMessage(message);
    }

    private void sendBlockChecking() {
        Message message = Message.obtain();
        message.what = MSG_BLOCK_CHECKING;
        sendToHandler(message);
    }

    private void sendFeedbackDiscarded() {
        Message message = Message.obtain();
        message.what = MSG_FEEDBACK_DISCARDED;
        sendToHandler(message);
    }

    /**
     * Runs on the worker thread and passes the task's bytes exactly as enqueueTask received them,
     * without encoding.
     */
    private void dispatchFrame(LessonConfig.FeedbacksBean feedbackUnit, byte[] data, String timeKey) {
        OnFramCheckListener listener = this.listenerRef.get();
        if (listener != null) {
            listener.onFrameCaptured(feedbackUnit.unitId, data, timeKey, feedbackUnit.blockSortNo);
        }
    }

    private void sendReplaySettled(LessonConfig.ReplaysBean replay) {
        Message message = Message.obtain();
        message.obj = replay;
        message.what = MSG_REPLAY_SETTLED;
        sendToHandler(message);
    }

    private void sendFeedbackSettled(LessonConfig.FeedbacksBean feedbackUnit) {
        Message message = Message.obtain();
        message.obj = feedbackUnit;
        message.what = MSG_FEEDBACK_SETTLED;
        sendToHandler(message);
    }

    private void sendFrame(CameraHelper2.FramInfo framInfo) {
        Message message = Message.obtain();
        message.obj = framInfo;
        message.what = MSG_FRAME;
        sendToHandler(message);
    }

    private void sendReplaySelected(LessonConfig.ReplaysBean replay) {
        // The field is updated before the message is built, so run() sees the new unit on the next
        // frame.
        currentReplay = replay;
        Message message = Message.obtain();
        message.obj = currentReplay;
        message.what = MSG_REPLAY_SELECTED;
        sendToHandler(message);
    }

    private void sendFeedbackSelected(LessonConfig.FeedbacksBean feedbackUnit) {
        currentFeedback = feedbackUnit;
        Message message = Message.obtain();
        message.obj = currentFeedback;
        message.what = MSG_FEEDBACK_SELECTED;
        sendToHandler(message);
    }

    /**
     * Example: "01:02:03:450" gives 3600000 + 120000 + 3000 + 450 = 3723450; null or empty gives
     * 0, another part count throws RuntimeException, and a non-numeric part throws
     * NumberFormatException.
     */
    public static Integer parseTimeToMillis(String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        String[] split = key.split(":");
        int millis = 0;
        if (split.length == 4) {
            millis += Integer.parseInt(split[0]) * 60 * 60 * 1000;//时
            millis += Integer.parseInt(split[1]) * 60 * 1000;//分
            millis += Integer.parseInt(split[2]) * 1000;
            millis += Integer.parseInt(split[3]);
        } else {
            throw new RuntimeException("时间格式化异常：time = " + key);
        }
        return millis;
    }

    public void enqueueFrame(byte[] data) {
        // Frames arriving while 10 tasks are queued are dropped.
        if (taskQueue.size() < 10) {
            taskQueue.add(new Task(null, data));
        }
    }

    public void enqueueTask(String key, byte[] bytes) {
        // key must not be null; an exact repeat of the last queued key is dropped.
        if (key.equals(lastTaskKey)) {
            // 与上帧的时间戳重复，抛弃
            return;
        }

        // 毫秒数末尾为50的时刻，均往前移50ms
        if (key.endsWith("50")) {
            int end = key.lastIndexOf(":") + 1;
            // Only the part after the last colon is compared: with last "00:00:01:100",
            // "00:00:01:150" is dropped (50 < 100), and "00:00:01:250" becomes "00:00:01:200";
            // across a second boundary, last "…:01:900" and new "…:02:050" give 50 < 900, so the
            // frame is kept as "…:02:000".
            int ms = Integer.parseInt(key.substring(end));
            // 与上一帧的毫秒数相差不足100ms的均抛弃以避免重复
            if (!TextUtils.isEmpty(lastTaskKey) && lastTaskKey.contains(":")) {
                int index = lastTaskKey.lastIndexOf(":");
                if (index <= -1) {
                    return;
                }
                int last = Integer.parseInt(lastTaskKey.substring(index + 1));
                if (ms >= last && ms - last < 100) {
                    return;
                }
                // %03d keeps three digits, so 050 becomes "000".
                key = key.substring(0, end) + String.format("%03d", ms - 50);
            } else {
                key = key.substring(0, end) + String.format("%03d", ms - 50);
            }
        }

        // lastTaskKey changes only when the task is actually queued, so a frame dropped for a full
        // queue leaves the duplicate check tied to the previous accepted key.
        if (taskQueue.size() < 5) {
            taskQueue.add(new Task(key, bytes));
            lastTaskKey = key;
        }
    }

    /**
     * The handler is nulled at the end, so a second call would fail on removeCallbacksAndMessages;
     * call it once.
     */
    public void release() {
        Log.e("lqr", "释放imgCaptureHandler ");
        stopped = true;
        interrupt();
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    public boolean getCheckEnabled() {
        return this.checkEnabled;
    }


    /**
     * Drives the discard checks in run(); see the position field.
     */
    public void setPosition(long position) {
        this.position = position;
    }

    public interface OnFramCheckListener {
        void onFrameCaptured(String unitId, byte[] jpeg, String timeKey, String blockSortNo);
    }

    public void setOnFramCheckListener(OnFramCheckListener listener) {
        this.listenerRef = new SoftReference<>(listener);
    }

    /**
     * A null timeKey marks an unkeyed camera frame; a non-null key sends the task through the
     * detect block matching.
     */
    private static final class Task {
        public String timeKey;
        public byte[] frameData;

        public Task(String key, byte[] bytes) {
            timeKey = key;
            frameData = bytes;
        }
    }

}
