/*
 * Shows one scored item as a row with a name, a score text, a second info text and a
 * ScoreProgressView bar. The constructors inflate the layout and cache the child views, and
 * setData fills them.
 */
package com.brirerix.optimotion.tv.traincenter.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.view.CommonTextView;

public class ScorItemView extends FrameLayout {
    private ScoreProgressView progressView;
    private CommonTextView infoView;
    private CommonTextView info2View;
    private CommonTextView nameView;

    public ScorItemView(@NonNull Context context) {
        this(context, null);
    }

    public ScorItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScorItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_score_progress, this);
        initViews();
    }
    private void initViews() {
        progressView = (ScoreProgressView) findViewById(R.id.progress);
        infoView = (CommonTextView) findViewById(R.id.tv_info);
        info2View = (CommonTextView) findViewById(R.id.tv_info2);
        nameView = (CommonTextView) findViewById(R.id.tv_name);
    }

    public void setData(String name, String info, int score, int totalScore) {
        nameView.setText(name);
        // The text always uses 100 as the denominator, whatever totalScore is.
        infoView.setText(score + "/100");
        // The bar uses totalScore instead, e.g. 30 of 40 gives 0.75. A zero totalScore gives
        // infinity or NaN without throwing, and setRatio limits values above 1 to 1.
        progressView.setRatio((score + 0.0f) / (totalScore + 0.f));
        info2View.setText(info);
    }
}
