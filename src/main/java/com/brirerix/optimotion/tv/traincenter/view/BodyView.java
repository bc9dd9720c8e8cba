/*
 * Shows a body figure made of ten image parts and colors each part green, yellow, red or gray from
 * a score for that part. The constructor inflates the layout and fills two parallel lists,
 * partViews and levelDrawables, where index i in both refers to the same body part. setParam must
 * supply the four score bands before setLevelScore is called. Each score is then scaled by 100 and
 * matched against those bands to pick a drawable. clearImages blanks every part and leaves the
 * stored bands in place.
 */
package com.brirerix.optimotion.tv.traincenter.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.util.ToastUtil;
import com.brirerix.optimotion.tv.traincenter.bean.GlobalParam;

import java.util.ArrayList;
import java.util.List;

public class BodyView extends FrameLayout {

    private ImageView part1View;
    private ImageView part2View;
    private ImageView part3bView;
    private ImageView part4bView;
    private ImageView part3aView;
    private ImageView part4aView;
    private ImageView part5bView;
    private ImageView part5aView;
    private ImageView part6bView;
    private ImageView part6aView;


    /**
     * Part views in score order; index i here must match index i in levelDrawables and in the list
     * passed to setLevelScore.
     */
    List<ImageView> partViews = new ArrayList<>();

    // per body part: green, yellow, red, gray drawables
    List<Integer[]> levelDrawables = new ArrayList<>();
    /**
     * Score bands from setParam; only a list of exactly four is accepted, and index 0 is never
     * checked.
     */
    private List<GlobalParam.AngleScoreLevelBean> angleScoreLevels;

    public BodyView(@NonNull Context context) {
        this(context, null);
    }

    public BodyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this frame before initViews, since the findViewById lookups need
     * the inflated children.
     */
    public BodyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.layout_body, this);
        initViews();
    }

    private void initViews() {

        part1View = (ImageView) findViewById(R.id.iv_part_1);
        part2View = (ImageView) findViewById(R.id.iv_part_2);
        part3bView = (ImageView) findViewById(R.id.iv_part_3_2);
        part4bView = (ImageView) findViewById(R.id.iv_part_4_2);
        part3aView = (ImageView) findViewById(R.id.iv_part_3_1);
        part4aView = (ImageView) findViewById(R.id.iv_part_4_1);
        part5bView = (ImageView) findViewById(R.id.iv_part_5_2);
        part5aView = (ImageView) findViewById(R.id.iv_part_5_1);
        part6bView = (ImageView) findViewById(R.id.iv_part_6_2);
        part6aView = (ImageView) findViewById(R.id.iv_part_6_1);

        // The sets are not in cut-number order: each is paired by position with the view added at
        // the same position below (cut 05 with part3b, cut 03 with part3a), so both lists must be
        // reordered together.
        levelDrawables.add(new Integer[]{
                R.drawable.solid_green_bodycut01,
                R.drawable.solid_yellow_bodycut01,
                R.drawable.solid_red_bodycut01,
                R.drawable.solid_gray_bodycut01
        });

        levelDrawables.add(new Integer[]{
                R.drawable.solid_green_bodycut02,
                R.drawable.solid_yellow_bodycut02,
                R.drawable.solid_red_bodycut02,
                R.drawable.solid_gray_bodycut02
        });

        levelDrawables.add(new Integer[]{
                R.drawable.solid_green_bodycut05,
                R.drawable.solid_yellow_bodycut05,
                R.drawable.solid_red_bodycut05,
                R.drawable.solid_gray_bodycut05
        });
        levelDrawables.add(new Integer[]{
                R.drawable.solid_green_bodycut06,
                R.drawable.solid_yellow_bodycut06,
                R.drawable.solid_red_bodycut06,
                R.drawable.solid_gray_bodycut06
        });
        levelDrawables.add(new Integer[]{
                R.drawable.solid_green_bodycut03,
                R.drawable.solid_yellow_bodycut03,
                R.drawable.solid_red_bodycut03,
                R.drawable.solid_gray_bodycut03
        });
        levelDrawables.add(new Integer[]{
                R.drawable.solid_green_bodycut04,
                R.drawable.solid_yellow_bodycut04,
                R.drawable.solid_red_bodycut04,
                R.drawable.solid_gray_bodycut04
        });
        levelDrawables.add(new Integer[]{
                R.drawable.solid_green_bodycut09,
                R.drawable.solid_yellow_bodycut09,
                R.drawable.solid_red_bodycut09,
                R.drawable.solid_gray_bodycut09
        });
        levelDrawables.add(new Integer[]{
                R.drawable.solid_green_bodycut07,
                R.drawable.solid_yellow_bodycut07,
                R.drawable.solid_red_bodycut07,
                R.drawable.solid_gray_bodycut07
        });
        levelDrawables.add(new Integer[]{
                R.drawable.solid_green_bodycut10,
                R.drawable.solid_yellow_bodycut10,
                R.drawable.solid_red_bodycut10,
                R.drawable.solid_gray_bodycut10
        });
        levelDrawables.add(new Integer[]{
                R.drawable.solid_green_bodycut08,
                R.drawable.solid_yellow_bodycut08,
                R.drawable.solid_red_bodycut08,
                R.drawable.solid_gray_bodycut08
        });

        partViews.add(part1View);
        partViews.add(part2View);
        partViews.add(part3bView);
        partViews.add(part4bView);
        partViews.add(part3aView);
        partViews.add(part4aView);
        partViews.add(part5bView);
        partViews.add(part5aView);
        partViews.add(part6bView);
        partViews.add(part6aView);
    }

    /**
     * Applies scores by position to the first scores.size() parts; fewer than ten leaves the rest
     * unchanged, and more than ten throws IndexOutOfBoundsException from partViews.get.
     */
    public void setLevelScore(List<Double> scores) {
        for(int i=0; i<scores.size(); i++) {
            applyLevelImage(partViews.get(i), levelDrawables.get(i), scores.get(i));
        }
    }
    /**
     * A null bitmap removes each part's image, so the views stay blank until the next
     * setLevelScore.
     */
    public void clearImages(){
        part1View.setImageBitmap(null);
        part2View.setImageBitmap(null);
        part3bView.setImageBitmap(null);
        part4bView.setImageBitmap(null);
        part3aView.setImageBitmap(null);
        part4aView.setImageBitmap(null);
        part5bView.setImageBitmap(null);
        part5aView.setImageBitmap(null);
        part6bView.setImageBitmap(null);
        part6aView.setImageBitmap(null);
    }
    private void applyLevelImage(ImageView targetView, Integer[] imageSet, double score) {


        // Without exactly four bands the part keeps its old image and a toast is shown;
        // setLevelScore calls this for each part, so one bad band list toasts once per score.
        if(angleScoreLevels == null || angleScoreLevels.size() != 4) {
            ToastUtil.show(getContext(), "全局參數異常");
            return;
        }

        // The score is multiplied by 100 before comparison, so 0.85 becomes 85.0; both band bounds
        // are inclusive.
        double scoreInt = score * 100;
        // Bands are tried from index 3 down to 1 and the first match wins: with band 3 at 80 to
        // 100, a score of 0.85 shows imageSet[0], the green image.
        if(scoreInt <= angleScoreLevels.get(3).max && scoreInt >= angleScoreLevels.get(3).min) {    //full green
            targetView.setImageResource(imageSet[0]);
        } else if (scoreInt <= angleScoreLevels.get(2).max && scoreInt >= angleScoreLevels.get(2).min) {
            targetView.setImageResource(imageSet[1]);
        } else if (scoreInt <= angleScoreLevels.get(1).max && scoreInt >= angleScoreLevels.get(1).min) {
            targetView.setImageResource(imageSet[2]);
        } else {
            // Gray covers any value that matches none of bands 3, 2 or 1, including values in band
            // 0 and gaps between bands.
            targetView.setImageResource(imageSet[3]);
        }
    }

    /**
     * Stores the given list reference with no size check; validation happens on each
     * applyLevelImage call.
     */
    public void setParam(List<GlobalParam.AngleScoreLevelBean> angleScoreLevel) {
        angleScoreLevels = angleScoreLevel;
    }
}
