/*
 * Receives calibration state codes, the saved skeleton id and interruptions from
 * HumanPoseCalibrater.
 */
package com.brirerix.optimotion.tv.traincenter.util;

public interface ICalibrateGetCallback {
	void onStateChanged(int state);
	void onSkeletonSaved(String id);
	void onInterrupted();
}
