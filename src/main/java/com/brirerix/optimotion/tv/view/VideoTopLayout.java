/*
 * Fills the top workout bar with heart rate, heart-rate percent, an intensity icon, calories and a
 * running average score, all starting as "--". setTopInfo takes one live band reading at a time,
 * and a zero rate resets the heart fields. The heart-rate text pulses only when the rate rises
 * above the previous non-zero reading. Score samples build up in a list for the life of the view,
 * and each new sample redraws the average.
 */
package com.brirerix.optimotion.tv.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.traincenter.bean.GlobalParam;
import com.brirerix.optimotion.tv.traincenter.bean.LiveBandInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoTopLayout extends FrameLayout {

    private ImageView cameraIcon;
    private ImageView watchIcon;
    private CommonTextView heartPercentText;
    private CommonTextView heartRateText;
    private ImageView intensityIcon;
    private CommonTextView calorieText;
    private CommonTextView scoreText;
    private ScaleAnimation rateAnimation;
    private int lastRate;
    private List<Double> scoreHistory;

    public VideoTopLayout(@NonNull Context context) {
        this(context, null);
    }

    public VideoTopLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTopLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates straight into this frame, so the children attach without an extra addView.
        View view = View.inflate(context, R.layout.layout_video_top, VideoTopLayout.this);
        cameraIcon = (ImageView) view.findViewById(R.id.iv_camera);
        watchIcon = (ImageView) view.findViewById(R.id.iv_watch);
        heartPercentText = (CommonTextView) view.findViewById(R.id.tv_heart_beat_percent);
        heartRateText = (CommonTextView) view.findViewById(R.id.tv_heart_beat);
        intensityIcon = (ImageView) view.findViewById(R.id.iv_intensity);
        calorieText = (CommonTextView) view.findViewById(R.id.tv_calorie);
        scoreText = (CommonTextView) view.findViewById(R.id.tv_score);
        scoreHistory = new ArrayList<>();
        calorieText.setText("--");
        heartPercentText.setText("--");
        heartRateText.setText("--");
        scoreText.setText("--");
    }

    public void setWatchEnabled(boolean enabled) {
        watchIcon.setEnabled(enabled);
    }

    public void setCameraEnabled(boolean enabled) {
        cameraIcon.setEnabled(enabled);
    }

    public void setTopInfo(LiveBandInfo liveBandInfo) {
        // A zero rate clears heart rate, percent and intensity, but leaves calories and lastRate
        // unchanged. The next non-zero rate is therefore compared with the last reading taken
        // before the zero.
        if (liveBandInfo.rate == 0) {
            resetReadings();
        } else {
            heartRateText.setText(String.valueOf(liveBandInfo.rate));
            // Pulses only on a rise. For example, going from 80 to 85 pulses, but 85 to 82 does
            // not.
            if (liveBandInfo.rate > lastRate) {
                playHeartBeatAnimation();
            }
            lastRate = liveBandInfo.rate;
            heartPercentText.setText(String.valueOf(liveBandInfo.ratePercent) + "%");
            setIntesity(liveBandInfo.intensity);
            calorieText.setText(String.valueOf(liveBandInfo.calorie));
        }
    }

    private void playHeartBeatAnimation() {
        // Built once and reused. It grows to 1.5 times size around the centre for 100 ms, then
        // reverses once. clearAnimation restarts a pulse that is still running.
        if (rateAnimation == null) {
            rateAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rateAnimation.setDuration(100);
            rateAnimation.setRepeatMode(Animation.REVERSE);
            rateAnimation.setRepeatCount(1);
        }
        heartRateText.clearAnimation();
        heartRateText.startAnimation(rateAnimation);
    }

    public void setHeartPercentText(String rate) {
        this.heartPercentText.setText(rate + "%");
    }

    public void setIntesity(int intesity) {
        // Only levels 0 to 5 have icons. Any other value leaves the current icon as it is.
        switch (intesity) {
            case 0:
                intensityIcon.setImageResource(R.drawable.exerciseintensity00);
                break;
            case 1:
                intensityIcon.setImageResource(R.drawable.exerciseintensity01);
                break;
            case 2:
                intensityIcon.setImageResource(R.drawable.exerciseintensity02);
                break;
            case 3:
                intensityIcon.setImageResource(R.drawable.exerciseintensity03);
                break;
            case 4:
                intensityIcon.setImageResource(R.drawable.exerciseintensity04);
                break;
            case 5:
                intensityIcon.setImageResource(R.drawable.exerciseintensity05);
                break;
        }
    }

    public void setCalorieText(String text) {
        this.calorieText.setText(text);
    }

    private void showScore(int score) {
        scoreText.setText(String.format("%s%%", String.valueOf(score)));
    }

    public void addScoreSample(Double sample) {
        // Null and zero samples are skipped so they do not lower the average. Negative values are
        // still counted.
        if (sample == null || sample == 0) return;
        scoreHistory.add(sample);
        double sum = 0;
        for (Double score : scoreHistory) {
            sum += score;
        }
        // The average over all stored samples is truncated. For example, samples 80 and 85 give
        // 165 / 2 = 82.5, which shows as "82%".
        int average = (int) (sum / scoreHistory.size());
        showScore(average);
    }

    public void setGlobalParam(GlobalParam globalParam) {
    }

    public void hideCamera() {
        cameraIcon.setVisibility(GONE);
    }

    public void resetReadings() {
        heartRateText.setText("--");
        heartPercentText.setText("--");
        // Intensity returns to level 0 while the calorie text keeps its last value.
        setIntesity(0);
    }

    public void setCalorie(double calorie) {
        // Truncates toward zero. For example, 12.9 shows as "12".
        calorieText.setText(String.valueOf(Double.valueOf(calorie).intValue()));
    }
}
