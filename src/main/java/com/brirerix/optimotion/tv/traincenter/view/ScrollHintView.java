/*
 * Scrolls a column of hint images in step with a video's playback and flashes each hint's image as
 * the scroll reaches it. The caller sets the player, the hints and a duration, then calls
 * startScroll, and setDuration sizes the list container to the total scroll distance. startScroll
 * adds up to six image views and starts a Timer whose 40 ms ticks pass through the Handler to
 * updateScroll. updateScroll moves the container by the share of the video already played.
 * showHint then rebinds passed views to later hints, so at most six image views exist.
 */
package com.brirerix.optimotion.tv.traincenter.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.util.SizeUtils;
import com.brirerix.optimotion.tv.traincenter.bean.HintBean;
import com.brirerix.optimotion.tv.traincenter.view.ssi.SSIUtil;
import com.xiao.nicevideoplayer.NiceVideoPlayer4;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScrollHintView extends FrameLayout {
    private NiceVideoPlayer4 player;

    /**
     * While paused, the timer keeps ticking and updateScroll simply returns.
     */
    public int state = STATE_STOPPED;

    /** 时间间隔 */
    private int interval;

    /** 同时显示的条数 */
    private static final int VISIBLE_COUNT = 6;

    /** 记录滚动了多少距离 */
    private int scrollOffset;

    private FrameLayout currentFrame;
    private ImageView currentImage;
    private FrameLayout listContainer;
    /**
     * Stored as passed to setDatas, not copied, so reset empties the caller's list too.
     */
    List<HintBean> hints;
    /**
     * Index of the next hint whose position has not yet been scrolled past.
     */
    private int hintIndex = 0;

    private Timer scrollTimer;

    /**
     * Built without a Looper, so messages run on the thread that created the view; the Timer
     * thread only sends messages here, and the view changes happen in updateScroll.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateScroll();
        }
    };

    private int titleHeight = SizeUtils.dp2px(75f);
    private int imageHeight = SizeUtils.dp2px(130f);
    private final int imagePadding = SizeUtils.dp2px(10f);
    /** 整体滚动的距离 */
    private int distance;
    /** 每40毫秒向上移动的距离 */
    private int velocity;
    /** 画面切换间隔 */
    private static final double TICK_MS = 40;

    /** 第一个view的位置 */
    private int topViewPosition;

    private AlphaAnimation fadeAnimation;

    private void showFadeAnimation() {
        currentFrame.setVisibility(VISIBLE);
        fadeAnimation = new AlphaAnimation(1f, 0f);
        fadeAnimation.setDuration(500);
        // Keeps the frame transparent after the 500 ms fade instead of snapping back to opaque.
        fadeAnimation.setFillAfter(true);
        currentFrame.setAnimation(fadeAnimation);
    }


    public ScrollHintView(Context context) {
        this(context, null);
    }

    public ScrollHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInterval(1000);
        setBackgroundResource(R.drawable.tips_bg);
        setPadding(SizeUtils.dp2px(17f),0, SizeUtils.dp2px(17f),0);
        // 标题
        TextView title = new TextView(context);
        title.setText(R.string.scrollhint_action_tip_title);
        // 17是全居中
        int gravity = 17;
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.dp2px(18f));
        title.setGravity(gravity);
        title.setTextColor(Color.WHITE);
        int titleWidth = FrameLayout.LayoutParams.MATCH_PARENT;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(titleWidth, titleHeight);
        title.setLayoutParams(layoutParams);
        addView(title);

        // 当前展示动作
        currentFrame = new FrameLayout(context);
        currentFrame.setBackgroundResource(R.drawable.tips_image_bg_current);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageHeight);
        lp.topMargin = titleHeight;
        currentFrame.setLayoutParams(lp);
        currentImage = new ImageView(context);
        currentImage.setBackgroundResource(R.drawable.tips_image_bg);
        currentImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        currentImage.setPadding(0, imagePadding, 0, imagePadding);
        currentImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        currentFrame.addView(currentImage);
        currentFrame.setVisibility(INVISIBLE);
        addView(currentFrame);

        // 整体容器
        listContainer = new FrameLayout(context);
        addView(listContainer);
    }
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;

    private void initHints() {
        hints.add(new HintBean(200));
        hints.add(new HintBean(500));
        hints.add(new HintBean(800));
        hints.add(new HintBean(1000));
        hints.add(new HintBean(1200));
        hints.add(new HintBean(1400));
        hints.add(new HintBean(1700));
        hints.add(new HintBean(1900));
        hints.add(new HintBean(2100));
        hints.add(new HintBean(2300));
    }

    /**
     * Reuses the given view if there is one, otherwise builds a new image view. The old bitmap is
     * cleared before Glide loads the new image. The top margin is set to the hint's position, so
     * the image sits at that offset inside the scrolling container.
     */
    private View bindHintView(View view, HintBean hint) {
        FrameLayout.LayoutParams lp;
        ImageView imageView;
        if (view == null) {
            imageView = new ImageView(getContext());
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageHeight);
            imageView.setLayoutParams(lp);
            imageView.setBackgroundResource(R.drawable.tips_image_bg);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setPadding(0, imagePadding, 0, imagePadding);
        } else {
            imageView = (ImageView) view;
            lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        }
        imageView.setImageBitmap(null);
        Glide.with(getContext()).load(hint.imgUrl).into(imageView);
        lp.topMargin = hint.position;
        imageView.requestLayout();
        return (View) imageView;
    }

    /**
     * Does nothing without hints or while running. From paused it only flips the state, because
     * the timer and views were kept. From stopped it binds hints from hintIndex up to index five,
     * or fewer for a short list, and starts ticking at once.
     */
    public void startScroll() {
        if (hints == null) return;
        if (state == STATE_RUNNING) return;
        if (state == STATE_PAUSED) {
            state = STATE_RUNNING;
            return;
        }
        Log.d("ScrollHintView", "开始滚动");
        state = STATE_RUNNING;
        for (int i = hintIndex; i < VISIBLE_COUNT && i < hints.size(); i++) {
            HintBean hint = hints.get(i);
            View item = bindHintView(null, hint);
            listContainer.addView(item);
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        scrollTimer = new Timer();
        // No initial delay, then one tick every 40 ms; the handler ignores the message's value.
        scrollTimer.schedule(task, 0, (long) TICK_MS);
    }

    /**
     * Returns to the initial stopped state: views removed, timer cancelled, counters and
     * translation zeroed and queued ticks dropped. The hint list is cleared as well, so
     * startScroll shows nothing until setDatas supplies a new list.
     */
    public void reset() {
        listContainer.removeAllViews();
        state = STATE_STOPPED;
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }

        //滚动重置
        scrollOffset = 0;

        // 滚动索引重置
        hintIndex = 0;
        listContainer.setTranslationY(0);

        // 开始的View重置
        topViewPosition = 0;
        // 移除所有还在执行的runnable
        handler.removeCallbacksAndMessages(null);

        if (hints != null) hints.clear();
    }

    public void pause() {
        if (state == STATE_STOPPED) return;
        state = STATE_PAUSED;
    }
    public void updateScroll() {
        if (state == STATE_PAUSED) return;
        // The offset follows playback, not elapsed ticks: position 30 s of a 120 s video with
        // distance 2000 gives 500. With a zero duration the quotient is NaN or infinity, which the
        // int cast turns into 0 or Integer.MAX_VALUE.
        scrollOffset = (int) ((player.getCurrentPosition() + 0f) / (player.getDuration() + 0F) * distance);
        if (scrollOffset >= distance) {
            reset();
            return;
        }
        listContainer.setTranslationY(-scrollOffset);
        if (hintIndex >= hints.size()) return;
        HintBean hint = hints.get(hintIndex);
        // At most one hint is passed per tick, so hints crossed together are handled over the
        // following ticks.
        if (scrollOffset >= hint.position) {
            int position = hint.position;
            hintIndex ++;
            showHint(position, hint);
        }
    }

    /**
     * Shows the hint in the current frame with a fade and recycles one list view. topViewPosition
     * walks the children in a ring of six, and hintIndex has already been advanced, so the view
     * goes to hint hintIndex + 5. After the first hint, for example, child 0 is rebound to hint 6.
     * Near the end of the list the child is hidden instead.
     */
    private void showHint(int position, HintBean hint){
        if (topViewPosition >= VISIBLE_COUNT) {
            topViewPosition = 0;
        }
        int nextPosition = hintIndex + VISIBLE_COUNT - 1;
        View topView = listContainer.getChildAt(topViewPosition);
        Log.d("ScrollHintView", "mTopViewPosition " + topViewPosition);
        // Cleared even when nothing is loaded below, so a missing child leaves the frame empty
        // rather than showing the previous hint.
        currentImage.setImageBitmap(null);
        if (topView != null) {
            Glide.with(getContext()).load(hint.imgUrl).into(currentImage);
            Log.d("ScrollHintView", "开始动画  " + SSIUtil.getInstance().formatTime((int) player.getCurrentPosition()) + " " + hint.time + " " + hint.imgUrl);
        }
        if (fadeAnimation == null) {
            showFadeAnimation();

        } else {
            currentFrame.clearAnimation();
            currentFrame.startAnimation(fadeAnimation);
        }
        if (nextPosition < hints.size()) {
            HintBean h = hints.get(nextPosition);
            bindHintView(topView, h);
            topViewPosition ++;
            Log.d("ScrollHintView", "追加View " + h.position);
        } else {
            if (topView!= null) {
                topView.setVisibility(INVISIBLE);
                topViewPosition ++;
                Log.d("ScrollHintView", "移除view " + position);
            }
        }
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * 设置总时间
     * @param play 精度秒
     */
    public void setDuration(int play) {
        // One image slot, image height plus padding, per interval of duration: with interval 1000
        // and play 20000 the distance is 20 slots.
        distance = (int) (((play + 0f) / (interval + 0F)) * ((imageHeight + 0f) + imagePadding));
        // Pixels per 40 ms tick, e.g. a distance of 2600 over a play of 20000 gives 5.
        velocity = (int) (TICK_MS * ((distance + 0f) / (play + 0f)));
        //初始化背景高度
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, distance);
                lp.topMargin = titleHeight;
                listContainer.setLayoutParams(lp);
            }
        });
    }

    /**
     * 设置提示数据
     */
    public void setDatas(List<HintBean> hints) {
        this.hints = hints;
    }

    public void setPlayer(NiceVideoPlayer4 player) {
        this.player = player;
    }

    public double getVelocity() {
        return velocity;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * Besides resetting, drops the player and the Handler, which the timer ticks and updateScroll
     * rely on.
     */
    public void release() {
        reset();
        player = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
