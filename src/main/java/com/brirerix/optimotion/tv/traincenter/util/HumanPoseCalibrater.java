/*
 * Decides from pose landmarks, one frame per call, when a user has held both wrist y values more
 * than 10 below the shoulder y values long enough to save a skeleton id. A qualifying frame starts
 * or continues a 3000 ms hold; the frame that reaches it saves the id, reports through
 * ICalibrateGetCallback and starts a 2000 ms cooldown in which frames are ignored. Every third
 * failing frame in a row cancels the hold and calls onInterrupted. All timing state lives in the
 * instance, so one calibrater follows one stream of frames.
 */
package com.brirerix.optimotion.tv.traincenter.util;

import android.util.Log;

public class HumanPoseCalibrater {
	private final static String TAG = HumanPoseCalibrater.class.getSimpleName();
	private static final int DISTANCE_THRESHOLD = 10;
	/**
	 * With the post-increment at the check, the third failing frame in a row triggers the
	 * interrupt.
	 */
	private static final int MAX_ERRORS = 2;
	/**
	 * Hold and cooldown are milliseconds, compared with differences of System.currentTimeMillis.
	 */
	private static final int HOLD_MS = 3000;
	private static final int COOLDOWN_MS = 2000;
	public boolean logEnabled = false;
	public void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}
	private String skeletonId;
	private long holdStartTime = 0;
	private boolean holding = false;
	private int errorCount = 0;

	private ICalibrateGetCallback callback;
	public void setCallback(ICalibrateGetCallback callback) {
		this.callback = callback;
	}

	/**
	 * Null when no cooldown runs; set to the completion time once a skeleton is saved.
	 */
	private Long cooldownStart = null;

	public void judgeCalibration(String skeletonId, float[][] landmarks) {
		if (cooldownStart != null && System.currentTimeMillis() - cooldownStart < COOLDOWN_MS) {
			log("标定判断：冷却中..." );
			return;
		}
		// The cooldown is over or never started, so the marker is cleared before judging this
		// frame.
		cooldownStart = null;
		if (!isAllJointsVisible(landmarks)) {
			log("标定判断：骨架点不全" );
		} else {
			log("标定判断：骨架点齐全");
			// Only indices 2, 4, 5 and 7 are read, but isAllJointsVisible has already required all
			// 18 points.
			float rightWristY = landmarks[4][1];
			float rightShoulderY = landmarks[2][1];
			float leftWristY = landmarks[7][1];
			float leftShoulderY = landmarks[5][1];
			// Negated so a positive value means wrist y is smaller than shoulder y, e.g. shoulder
			// 200 and wrist 150 give 50, which passes the threshold of 10.
			float rightDiff = -(rightWristY - rightShoulderY);
			float leftDiff = -(leftWristY - leftShoulderY);
			log("标定判断：右手到右肩的距离：" + rightDiff + " , 左手到左肩的距离：" + leftDiff );
			boolean condition = rightDiff > DISTANCE_THRESHOLD && leftDiff > DISTANCE_THRESHOLD;
			if (condition) {
				errorCount = 0;
				long now = System.currentTimeMillis();
				if (!holding) {
					holdStartTime = now;
					holding = true;
					// State 3 marks the start of a hold; state 0 is sent on completion.
					if (callback!=null) callback.onStateChanged(3);
					log( "标定判断：满足标定条件，开始计时");
				} else {
					long elapsed = now - holdStartTime;
					if (elapsed >= HOLD_MS) {
						holding = false;
						holdStartTime = 0;
						this.skeletonId = skeletonId;
						cooldownStart = now;
						if (callback!=null){
							callback.onStateChanged(0);
							callback.onSkeletonSaved(this.skeletonId);
						}

						log( "标定判断：标定完成，保存骨架编号"  );
					} else {
						// Whole seconds left, truncated, e.g. 1200 ms elapsed gives 1800 / 1000 =
						// 1.
						int remaining = (int) ((HOLD_MS - elapsed) / 1000);
						log( "标定判断：满足标定条件，计时中..." + remaining );
					}
				}
				// A qualifying frame returns here and is never counted as an error.
				return;
			}
		}
		log( "标定判断：判断标定出错次数"  );
		// Compares the old count, then increments: counts 0 and 1 pass, and at 2 the hold resets
		// and onInterrupted fires even when no hold was running.
		if (errorCount++ >= MAX_ERRORS) {
			log( "标定判断：标定出错次数达到阈值，中断标定计时，重置计时标记&时间"  );
			holding = false;
			holdStartTime = 0;
			errorCount = 0;
			if (callback!=null) callback.onInterrupted();
		}
	}

	private boolean isAllJointsVisible(float[][] landmarks) {
		// Needs at least 18 landmarks; only the first 18 are checked, and any negative x or y
		// marks the frame as incomplete.
		if (landmarks == null || landmarks.length < 18) return false;
		for (int i = 0; i < 18; i++) {
			float[] pt = landmarks[i];
			if (pt[0] < 0 || pt[1] < 0) return false;
		}
		return true;
	}

	private void log(String msg) {
		// Logs at error level, and only when logEnabled is set.
		if (!logEnabled) return;
		Log.e(TAG,(msg));
	}
}
