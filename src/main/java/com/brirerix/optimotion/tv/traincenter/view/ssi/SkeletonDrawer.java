/*
 * Draws a trainer skeleton and a user skeleton onto an Android Canvas and overlays the user's
 * skeleton on the trainer's, using two JSON maps of per-time-key pose entries. drawSkeleton looks
 * up one entry per side and falls back to the last pair it found together. parsePoints turns
 * keypoint arrays into view coordinates, and drawLines/collectLines turn those into coloured
 * segments and joint dots. A user scale, the trainer's neck-to-hip length divided by the user's,
 * is sampled by updateScale, either in the startAnalysis background thread or during drawing. The
 * scale is fixed once SCALE_SAMPLE_COUNT samples are averaged, and the scaled user points are then
 * shifted by an offset chosen by offsetMode. A single Paint is shared by every drawing step, each
 * of which sets the colour it needs first.
 */
package com.brirerix.optimotion.tv.traincenter.view.ssi;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.IntDef;
import android.support.annotation.Size;
import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 骨骼相關的繪製器
 * NOTE:
 *      this class is not thread-safe. The use scenario is as follows:
 *      case 1. Trainer ssi data is ready before drawing.
 *          1.call startAnalysis();
 *          2.call drawSkeleton() to draw;
 *      case 2. Trainer ssi data is not ready before drawing;
 *          call drawSkeleton() to draw, the user scale is then updated while drawing;
 */
public class SkeletonDrawer {
    // defaultRef resolution
    private static final int DEFAULT_WIDTH = 640;   //defaultRef dimensions of ssi data size
    /**
     * Used when an entry has no width or height; the view-to-data ratios divide the view size by
     * these, so a 1280-pixel-wide view over an entry without "width" gives a ratio of 1280 / 640 =
     * 2.
     */
    private static final int DEFAULT_HEIGHT = 480;

    // ssi key in json result
    private static final String WIDTH_KEY = "width";
    /**
     * Together with WIDTH_KEY these are the fields read from each per-time entry; keypoints is an
     * array of [x, y] arrays.
     */
    private static final String HEIGHT_KEY = "height";
    private static final String KEYPOINTS_KEY = "keypoints";

    /**
     * Maps from a time key to an entry object; set only in the constructor, and when either map is
     * null both drawing and analysis do nothing.
     */
    private JSONObject trainerSsiData;
    private JSONObject userSsiData;

    private final Paint paint;
    /**
     * The last trainer/user entry pair that was found together, reused when a later lookup misses;
     * cleared by clearCache.
     */
    private JSONObject lastUserInfo;
    private JSONObject lastTrainerInfo;
    /**
     * Created lazily by updateScale or by the analysis thread's finally block; once it reports
     * stable, ALIGN_NECK_SCALED stops moving the offset.
     */
    private OverlapUserScaleCalcState scaleState;

    /**
     * Number of same-pose scale samples summed before updateScale replaces the running value with
     * their average and marks the state stable.
     */
    private static final int SCALE_SAMPLE_COUNT = 10;
    /**
     * Most recent successfully sampled scale, reused for frames where no new sample can be taken.
     */
    private Float lastScale;

    @IntDef({
            AlignType.ALIGN_NONE,
            AlignType.ALIGN_GRAVITY,
            AlignType.ALIGN_KEYPOINTS,
            AlignType.ALIGN_NECK,
            AlignType.ALIGN_NECK_SCALED})
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    public @interface AlignType {
        // Values 0 to 4 are switched on in updateOffset; any other value leaves the offset
        // untouched.
        int ALIGN_NONE = 0;
        int ALIGN_GRAVITY = ALIGN_NONE + 1;
        int ALIGN_KEYPOINTS = ALIGN_NONE + 2;
        int ALIGN_NECK = ALIGN_NONE + 3;
        int ALIGN_NECK_SCALED = ALIGN_NONE + 4;
    }

    /**
     * offset is a cached two-element translation added to every scaled user point; it stays null
     * until the chosen mode first computes it, and it keeps its last value on frames where the
     * mode cannot compute a new one.
     */
    private int offsetMode = AlignType.ALIGN_NECK;
    private float[] offset = null;

    /**
     * Whether trainer's skeleton lines are drawn before (under) the user's skeleton,
     * otherwise they are drawn after it. Default true
     */
    private boolean drawTrainer = true;

    /**
     * Whether draw connections between trainer/user's two correspond keypoints.
     * Default false;
     */
    private boolean drawConnections = false;

    /**
     * Slow and fast colours for the trainer-to-user link lines drawn by drawSpeedLines.
     */
    @ColorInt
    private int lineColorSlow = Color.GRAY;
    @ColorInt
    private int lineColorFast = Color.RED;
    /**
     * Multiplied by the user view height to get the link threshold: with userH 480 the threshold
     * is 48 pixels, and a longer link uses lineColorFast.
     */
    private float lineSpeedRatio = .1f;
    private int lineWidth = 1;

    /**
     * Read only for JOINT_LINES segments; collectLines picks one entry per segment by index and
     * reads up to index 17, so any replacement array needs at least 18 entries.
     */
    private int jointColors[] = {
            Color.parseColor("#513EDA"),
            Color.parseColor("#4094C8"),
            Color.parseColor("#48C5CC"),
            Color.parseColor("#2F57BD"),
            Color.parseColor("#50C091"),
            Color.parseColor("#59B063"),
            Color.parseColor("#1B7B1B"),
            Color.parseColor("#4C7928"),
            Color.parseColor("#9AAB27"),
            Color.parseColor("#F6CC3E"),
            Color.parseColor("#E6AA31"),
            Color.parseColor("#E46622"),
            Color.parseColor("#E15E2B"),
            Color.parseColor("#FF507F"),
            Color.parseColor("#DE68AC"),
            Color.parseColor("#E15E2B"),
            Color.parseColor("#F94DCC"),
            Color.parseColor("#9A37C9")};
    /**
     * Stroke width used for JOINT_LINES segments; every other segment type uses strokeWidth.
     */
    private int trainerStrokeWidth = 4;

    /**
     * Scratch rectangle refilled by getTextBounds for each label before its position is computed.
     */
    private Rect textBounds = new Rect();

    /**
     * Relative spacing to the width of user skeleton.
     */
    private float labelSpacingRatio = 0.15f;
    /**
     * Label settings for drawLabels; labelRadius is halved before use, so the default dot radius
     * is 5 pixels.
     */
    private boolean drawLabels = true;
    private float labelTextSize = 14;
    private float labelRadius = 10;
    private float labelBaselineOffset = 10;
    private String trainerLabel = "教練動作";
    private String userLabel = "用戶動作";
    /**
     * The bounding box is only drawn when drawBox is true, and nothing in the class changes it
     * from false.
     */
    private int boxColor = Color.WHITE;
    private boolean drawBox = false;

    @ColorInt
    private int trainerColor = Color.parseColor("#F6CC3E");
    //user skeleton color
    @ColorInt
    private int userColor = Color.parseColor("#1B7B1B");
    //骨骼线条粗细
    private int strokeWidth = 4;
    //骨骼点线条粗细
    private int pointStrokeWidth = 6;

    /**
     * Posts the analysis callback onto the main looper, so the callback never runs on the analysis
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Once set, analysisStarted is never cleared, so drawing stops sampling the scale for the life
     * of this drawer; analysing only guards against a second concurrent analysis.
     */
    private boolean analysisStarted = false;
    private boolean analysing = false;
    private SkeletonDrawer.AnalyseCallback callback;

    /**
     * Null labels keep the built-in defaults; the two data maps may be null, in which case
     * drawSkeleton returns early.
     */
    public SkeletonDrawer(String trainerLabel, String userLabel, JSONObject trainerSsiData, JSONObject userSsiData) {
        if (trainerLabel != null) {
            this.trainerLabel = trainerLabel;
        }
        if (userLabel != null) {
            this.userLabel = userLabel;
        }
        this.trainerSsiData = trainerSsiData;
        this.userSsiData = userSsiData;

        // Round caps make drawPoint produce round joint dots and give segments round ends; round
        // joins only affect joined paths.
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Parses both strings as JSON objects, so malformed text throws JSONException before any field
     * is set.
     */
    public SkeletonDrawer(String trainerLabel, String userLabel, String trainerSsiData, String userSsiData) throws JSONException {
        this(trainerLabel, userLabel, new JSONObject(trainerSsiData), new JSONObject(userSsiData));
    }

    //region public Getters & Setters
    /**
     * Set align strategy of trainer skeleton & user skeleton:
     *      * 1. {@link AlignType#ALIGN_GRAVITY} offset between trainer's and user's gravity points
     *      * 2. {@link AlignType#ALIGN_KEYPOINTS} offset between the centers of trainer's and user's keypoints
     *      * 3. {@link AlignType#ALIGN_NECK} offset between the neck joints of both skeletons
     *      * 4. {@link AlignType#ALIGN_NECK_SCALED} offset between the neck joints, only updated
     *              until the user scale is stable.
     *      * 5. {@link AlignType#ALIGN_NONE} no offset
     *      Default {@link AlignType#ALIGN_NECK}
     *
     * @param offsetMode Align strategy, see above values.
     */
    public void setOffsetMode(int offsetMode) {
        // Clearing the cached offset makes the next frame compute it under the new mode instead of
        // keeping the old translation.
        this.offsetMode = offsetMode;
        this.offset = null;//reset offset
    }

    /**
     * Whether trainer's skeleton lines are drawn before (under) the user's skeleton. Default true
     *
     * @param drawTrainer
     */
    public void setDrawTrainer(boolean drawTrainer) {
        this.drawTrainer = drawTrainer;
    }

    /**
     * Whether draw connections between trainer/user's two correspond keypoints.
     * Default false;
     *
     * @param drawConnections
     */
    public void setDrawConnections(boolean drawConnections) {
        this.drawConnections = drawConnections;
    }

    /**
     * Line color of connected trainer skeleton point with user skeleton point
     * when speed is low
     *
     * @param lineColorSlow
     */
    @Deprecated
    public void setLineColorSlow(@ColorInt int lineColorSlow) {
        this.lineColorSlow = lineColorSlow;
    }

    /**
     * Line width of connected trainer skeleton point with user skeleton point
     *
     * @param lineWidth
     */
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Colors of the joint lines, indexed by skeleton segment.
     */
    public void setJointColors(@Size(18) int[] jointColors) {
        // Keeps the given array itself, so later changes to it show up in drawing.
        this.jointColors = jointColors;
    }

    public void setTrainerStrokeWidth(int trainerStrokeWidth) {
        this.trainerStrokeWidth = trainerStrokeWidth;
    }

    public void setTrainerColor(@ColorInt int trainerColor) {
        this.trainerColor = trainerColor;
    }

    public void setUserColor(@ColorInt int userColor) {
        this.userColor = userColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
    //endregion

    /**
     * Clear cache data of last drawing
     */
    public void clearCache() {
        // After clearing, a frame whose key lookup misses returns without drawing instead of
        // reusing old entries; the scale samples in scaleState are kept.
        lastTrainerInfo = null;
        lastUserInfo = null;
        lastScale = null;
    }

    /**
     * Calculates the user scale from the trainer and user ssi data on a background thread.
     * The callback is invoked on the main thread when done.
     *
     * @param callback
     */
    public void startAnalysis(SkeletonDrawer.AnalyseCallback callback) {
        // A call made while a run is in progress returns without replacing the callback or
        // starting another thread.
        if (analysing) {
            return; //避免重複呼叫
        }

        analysisStarted = true;
        analysing = true;
        this.callback = callback;
        // The thread walks the trainer map's keys, pairs each with the user entry under the same
        // key, and feeds unscaled points (ratio 1, no shift) to updateScale until the scale
        // becomes stable.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Returning here still runs the finally block, so the scale is fixed and the
                    // callback still fires.
                    if (trainerSsiData == null || userSsiData == null) {
                        return;
                    }

                    Iterator<String> ssiKeys = trainerSsiData.keys();
                    while (ssiKeys.hasNext()) {
                        String ssiKey = ssiKeys.next();
                        // Keys missing from the user map, or whose values are not JSON objects,
                        // are skipped rather than sampled.
                        if (!trainerSsiData.has(ssiKey) || !userSsiData.has(ssiKey)) {
                            continue;
                        }
                        JSONObject trainerInfo = trainerSsiData.optJSONObject(ssiKey);
                        JSONObject userInfo = userSsiData.optJSONObject(ssiKey);
                        if (trainerInfo == null || userInfo == null) {
                            continue;
                        }
                        Log.e("SkeletonDrawer", "ssiKey = " + ssiKey);
                        JSONArray trainerKeypoints = trainerInfo.optJSONArray(KEYPOINTS_KEY);
                        JSONArray userKeypoints = userInfo.optJSONArray(KEYPOINTS_KEY);
                        Point[] trainerPoints = parsePoints(trainerKeypoints, 1.0f, 1.0f, 0, 0);
                        Point[] userPoints = parsePoints(userKeypoints, 1.0f, 1.0f, 0, 0);
                        updateScale(trainerPoints, userPoints);
                        // already get stably 10 times of correct and same pose scale
                        if (scaleState.isStable()) {
                            return;
                        }
                    }
                } finally {
                    //transform state
                    if (scaleState == null) {
                        // With no scale state at all, the scale is fixed at 1 and marked stable;
                        // otherwise an unstable state is frozen at whatever scale it last held,
                        // which can be null.
                        scaleState = new OverlapUserScaleCalcState().configure(1.0f/*defaultRef*/, true);
                    } else {
                        if (!scaleState.isStable()) {
                            scaleState.configure(scaleState.getScale(), true);
                        }
                    }
                    // Cleared before the callback is posted, so isAnalysing already returns false
                    // by the time onAnalysisFinished runs.
                    analysing = false;
                    if (SkeletonDrawer.this.callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                SkeletonDrawer.this.callback.onAnalysisFinished();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * True from startAnalysis until the background thread's finally block ends.
     */
    public boolean isAnalysing() {
        return analysing;
    }

    /**
     * 用户骨骼和教练骨骼中心重叠（根据时间）
     *
     * @param trainerLeft 原始图片资源的左边位置
     * @param trainerTop  原始图片资源的上边位置
     * @param trainerW    原始图片资源的宽度
     * @param trainerH    原始图片资源的高度
     * @param userLeft    用户图像的左边位置
     * @param userTop     用户图像的上边位置
     * @param userW       用户图像的宽度
     * @param userH       用户图像的高度
     * @param trainerTime 教练动作位置ms数
     * @param userTime    用户图像ms数
     * @param canvas      canvas
     */
    public void drawSkeleton(float trainerLeft, float trainerTop, float trainerW, float trainerH,
                             float userLeft, float userTop, float userW, float userH,
                             int trainerTime, int userTime,
                             Canvas canvas) {
        // Skeletons are drawn in the trainer view's coordinate space: trainer points are moved to
        // the midpoint of the two view origins and user points are scaled and offset onto them.
        if (canvas == null || paint == null) {
            return;
        }

        // Both times go through SSIUtil.formatTime to build the keys used to look up entries in
        // the two maps.
        String trainerSsiKey = SSIUtil.getInstance().formatTime(trainerTime);
        String userKey = SSIUtil.getInstance().formatTime(userTime);
        if (trainerSsiData == null || userSsiData == null) {
            return;
        }
        JSONObject trainerInfo = trainerSsiData.optJSONObject(trainerSsiKey);
        JSONObject userInfo = userSsiData.optJSONObject(userKey);
        // Both found: cache and use them; either missing with a cached pair: use the cached pair
        // for both sides, discarding a freshly found one; otherwise log and draw nothing.
        if (trainerInfo != null && userInfo != null) {
            lastTrainerInfo = trainerInfo;
            lastUserInfo = userInfo;
        } else if (lastTrainerInfo != null && lastUserInfo != null) {
            trainerInfo = lastTrainerInfo;
            userInfo = lastUserInfo;
        } else {
            if (trainerInfo == null) {
                Log.e("SkeletonDrawer", trainerSsiKey + " 拿不到 教练 的ssiInfo");
            }

            if (userInfo == null) {
                Log.e("SkeletonDrawer", userKey + " 拿不到 用户 的ssiInfo");
            }
            return;
        }

        //根据实际View的大小，计算比例
        JSONArray trainerKeypoints = null;
        JSONArray userKeypoints = null;
        // Data dimensions of each entry, defaulting to 640x480 when the fields are absent.
        int tw = trainerInfo.optInt(WIDTH_KEY, DEFAULT_WIDTH);
        int th = trainerInfo.optInt(HEIGHT_KEY, DEFAULT_HEIGHT);
        int uw = userInfo.optInt(WIDTH_KEY, DEFAULT_WIDTH);
        int uh = userInfo.optInt(HEIGHT_KEY, DEFAULT_HEIGHT);

        trainerKeypoints = trainerInfo.optJSONArray(KEYPOINTS_KEY);
        userKeypoints = userInfo.optJSONArray(KEYPOINTS_KEY);
        // Returning here happens before the canvas is cleared, so whatever was drawn by the
        // previous call stays visible.
        if (trainerKeypoints == null || trainerKeypoints.length() <= 0
                || userKeypoints == null || userKeypoints.length() <= 0) {
            if (trainerKeypoints == null) {
                Log.e("SkeletonDrawer", trainerSsiKey + " 拿不到 教练 的keypoint");
            } else {
                if (trainerKeypoints.length() == 0) {
                    Log.e("SkeletonDrawer", "教练 的keypoint length 0");
                }
            }

            if (userKeypoints == null) {
                Log.e("SkeletonDrawer", userKey + " 拿不到 用户 的keypoint");
            } else {
                if (userKeypoints.length() == 0) {
                    Log.e("SkeletonDrawer", "用户 的keypoint length 0");
                }
            }

            return;
        }

        //scale for personal ratio
        float ratioTrainerW = 1 * trainerW / tw;
        float ratioTrainerH = 1 * trainerH / th;
        float ratioUserW = 1 * userW / uw;
        float ratioUserH = 1 * userH / uh;

        //實際顯示在前端的骨骼，依據教練與用戶計算中心點後，再以中心點來畫上骨骼
        float centerPointX = (trainerLeft + userLeft) / 2;
        float centerPointY = (trainerTop + userTop) / 2;

        //clear canvas
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // 画框
        drawBoundingBox(userW, userH, canvas, centerPointX, centerPointY);
        //绘制教练骨骼点
        drawTrainerPoints(canvas, trainerKeypoints, ratioTrainerW, ratioTrainerH);

        paint.setColor(trainerColor);
        // Trainer points shifted to the centre point; these are the ones used for the trainer
        // lines, the scale samples, the offset and the links.
        Point[] trainerPoints = parsePoints(trainerKeypoints,
                ratioTrainerW, ratioTrainerH,
                centerPointX - trainerLeft, centerPointY - trainerTop);
        // When drawTrainer is true the trainer lines go down first, so the user lines drawn next
        // paint over them.
        if (drawTrainer && trainerPoints != null && trainerPoints.length > 0) {
            drawLines(SKELETON_LINE_TYPE.TRAINER_LINES, trainerPoints, canvas);
        }

        //绘制用户骨骼
        Point[] userPoints = drawScaledUserPoints(canvas,
                trainerInfo, userInfo,
                trainerLeft, trainerTop,
                userW, userH, ratioTrainerW,
                ratioTrainerH, ratioUserW,
                ratioUserH, centerPointX,
                centerPointY, centerPointX - trainerLeft,
                centerPointY - trainerTop,
                trainerPoints,
                drawUserPoints(trainerLeft, trainerTop, userLeft, userTop, canvas, userKeypoints, ratioUserW, ratioUserH),
                userKeypoints);

        // The other branch: trainer lines are drawn after the user skeleton and so sit on top of
        // it.
        if (!drawTrainer && (trainerPoints != null && trainerPoints.length > 0)) {
            drawLines(SKELETON_LINE_TYPE.TRAINER_LINES, trainerPoints, canvas);
        }

        //绘制教练骨骼joint与用户骨骼对应的连线点做连线
        drawLinks(canvas, trainerPoints, userPoints, userH * lineSpeedRatio);

        //绘制底部标签
        drawLabels(canvas, userW, userH, centerPointX, centerPointY);
    }

    /**
     * 画框
     *
     * @param userW
     * @param userH
     * @param canvas
     * @param centerPointX
     * @param centerPointY
     */
    private void drawBoundingBox(float userW, float userH,
                                 Canvas canvas,
                                 float centerPointX,
                                 float centerPointY) {
        // Drawn with the paint's current style, which is FILL by default and which collectLines
        // also sets.
        if (drawBox) {
            paint.setColor(boxColor);
            canvas.drawRect(centerPointX, centerPointY,
                    centerPointX + userW,
                    centerPointY + userH,
                    paint);
        }
    }

    /**
     * 绘制教练骨骼点
     *
     * @param canvas
     * @param trainerKeypoints
     * @param ratioTrainerW
     * @param ratioTrainerH
     * @return
     */
    private Point[] drawTrainerPoints(Canvas canvas,
                                      JSONArray trainerKeypoints,
                                      float ratioTrainerW,
                                      float ratioTrainerH) {
        // No shift is applied, only the data-to-view ratios.
        Point[] trainerPoints = parsePoints(trainerKeypoints,
                ratioTrainerW, ratioTrainerH, 0, 0);
        if (trainerPoints != null && trainerPoints.length > 0) {
            drawLines(SKELETON_LINE_TYPE.TRAINER_POINTS, trainerPoints, canvas);
        }
        return trainerPoints;
    }

    /**
     * 绘制用户骨骼点
     *
     * @param trainerLeft
     * @param trainerTop
     * @param userLeft
     * @param userTop
     * @param canvas
     * @param userKeypoints
     * @param ratioUserW
     * @param ratioUserH
     * @return
     */
    private Point[] drawUserPoints(float trainerLeft, float trainerTop,
                                   float userLeft,
                                   float userTop,
                                   Canvas canvas,
                                   JSONArray userKeypoints,
                                   float ratioUserW,
                                   float ratioUserH) {
        // Shifts user points by the distance between the two view origins; userLeft 200 and
        // trainerLeft 0 add 200 to every x.
        Point[] userPoints = parsePoints(userKeypoints,
                ratioUserW, ratioUserH,
                userLeft - trainerLeft,
                userTop - trainerTop);
        if (userPoints != null && userPoints.length > 0) {
            drawLines(SKELETON_LINE_TYPE.USER_POINTS, userPoints, canvas);
        }
        return userPoints;
    }

    /**
     * 绘制按比例缩放以后的用户骨骼
     *
     * @param canvas           画布
     * @param trainerInfo
     * @param userInfo
     * @param trainerLeft      教练骨骼放左边位置
     * @param trainerTop       教练骨骼放上边位置
     * @param userW            用户比例放宽
     * @param userH            用户比例放高
     * @param ratioTrainerW    教练骨骼宽比例
     * @param ratioTrainerH    教练骨骼高比例
     * @param ratioUserW       用户骨骼宽比例
     * @param ratioUserH       用户骨骼高比例
     * @param centerPointX     教练与用户骨骼放左边的中心点
     * @param centerPointY     教练与用户骨骼放上边的中心点
     * @param originTranerLeft 放大以后，与教练重叠超出的左边位置长度
     * @param originTrainerTop 放大以后，与教练重叠超出的高边位置长度
     * @param trainerPoints    教练骨骼点
     * @param userPoints       用户骨骼点
     * @param userKeypoints
     * @return
     */
    private Point[] drawScaledUserPoints(Canvas canvas,
                                         JSONObject trainerInfo,
                                         JSONObject userInfo,
                                         float trainerLeft,
                                         float trainerTop,
                                         float userW,
                                         float userH,
                                         float ratioTrainerW,
                                         float ratioTrainerH,
                                         float ratioUserW,
                                         float ratioUserH,
                                         float centerPointX,
                                         float centerPointY,
                                         float originTranerLeft,
                                         float originTrainerTop,
                                         Point[] trainerPoints,
                                         Point[] userPoints,
                                         JSONArray userKeypoints) {
        // Produces the user skeleton that is scaled to the trainer's size, moved by the current
        // offset and drawn with USER_LINES.
        paint.setColor(userColor);
        Point[] userScaledPoints;

        // Sampling here only happens when startAnalysis was never called; once it has been, the
        // scale comes only from the analysis result.
        if (!analysisStarted) {
            updateScale(trainerPoints, userPoints);
        }
        // Null until a scale state exists; a null, zero or 1 scale all take the unscaled branch.
        Float scale = (scaleState != null ? scaleState.getScale() : null);

        //xStart,yStart 为差值，用于让放大的骨骼和缩小或正常的骨骼大小中心重叠
        if (scale != null && (scale != 0f) && (scale != 1f)) {
            // Grows the user box about its own centre: with userW 400 and scale 1.5, xStart = (400
            // - 600) / 2 + originTranerLeft, so with originTranerLeft 100 it is 0 and x maps to x
            // * 1.5 * ratioUserW.
            float xStart = (userW - scale * userW) / 2.0f + originTranerLeft;
            float yStart = (userH - scale * userH) / 2.0f + originTrainerTop;
            userScaledPoints = parsePoints(userKeypoints,
                    scale * ratioUserW, scale * ratioUserH,
                    xStart,
                    yStart);
        } else {
            userScaledPoints = parsePoints(userKeypoints,
                    ratioUserW, ratioUserH,
                    originTranerLeft,
                    originTrainerTop);
        }
        if (userScaledPoints != null && userScaledPoints.length > 0) {
            // The offset is trainer minus user, so adding it to each point moves the user's
            // alignment point onto the trainer's; each point gets a new coordinates array.
            updateOffset(trainerInfo, userInfo, ratioTrainerW, ratioTrainerH, ratioUserW, ratioUserH, scaleState, originTranerLeft, originTrainerTop, trainerPoints, originTranerLeft, originTrainerTop, userScaledPoints);
            // Offset stays null until a mode first succeeds, and until then the user points are
            // drawn without any shift.
            if (offset != null && offset.length >= 2) {
                for (Point p : userScaledPoints) {
                    p.coordinates = new float[]{p.coordinates[0] + offset[0], p.coordinates[1] + offset[1]};
                }
            }
            drawLines(SKELETON_LINE_TYPE.USER_LINES, userScaledPoints, canvas);
        }

        return userScaledPoints;
    }

    /**
     * 绘制教练骨骼joint与用户骨骼对应的连线点做连线
     *
     * @param canvas
     * @param trainerPoints
     * @param userPoints
     * @param unitSize
     */
    private void drawLinks(Canvas canvas, Point[] trainerPoints, Point[] userPoints, float unitSize) {
        // Links are drawn only when drawConnections is on and both point arrays are non-empty.
        if (drawConnections && trainerPoints != null && trainerPoints.length > 0
                && userPoints != null && userPoints.length > 0) {
            // Interleaves pairs as [trainer0, user0, trainer1, user1, ...]; 16 trainer points give
            // a 32-slot array, and userPoints must be at least as long as trainerPoints.
            Point[] correspondingKeypoints = new Point[trainerPoints.length * 2];
            for (int i = 0; i < trainerPoints.length; i++) {
                correspondingKeypoints[2 * i] = trainerPoints[i];
                correspondingKeypoints[2 * i + 1] = userPoints[i];
            }
            drawSpeedLines(correspondingKeypoints, canvas, unitSize);
        }
    }

    /**
     * 绘制底部（教练动作，用户动作）底部字
     *
     * @param canvas
     * @param userW
     * @param userH
     * @param centerPointX
     * @param centerPointY
     */
    private void drawLabels(Canvas canvas,
                            float userW,
                            float userH,
                            float centerPointX,
                            float centerPointY) {
        // Lays out the two labels side by side around the user box's horizontal centre, just above
        // its bottom edge.
        if (drawLabels) {
            paint.setTextSize(labelTextSize);
            // With userW 400 the gap is 60 pixels, half of it 30 on each side of xCenter.
            float labelSpacing = labelSpacingRatio * userW;
            float labelRadius = this.labelRadius / 2;
            // dotSep converts the text size through toPixels first: at scaledDensity 2, 14 becomes
            // 28 and the gap is about 9.3 pixels.
            float dotSep = toPixels(this.labelTextSize) / 3.0f;

            float xCenter = centerPointX + userW / 2;
            paint.getTextBounds(trainerLabel, 0, trainerLabel.length(), textBounds);
            float halfSpacing = labelSpacing / 2;
            // The trainer text is right-aligned so it ends halfSpacing left of the centre, and its
            // dot sits further left by dotSep plus the radius.
            float xCursor = xCenter - halfSpacing - textBounds.width();
            float yCursor = centerPointY + userH - labelBaselineOffset;
            //draw dot
            float dotY = yCursor - (textBounds.height() / 2.5f);
            float dotX = xCursor - dotSep - labelRadius;
            drawLabel(canvas, labelRadius, dotX, dotY, trainerLabel, xCursor, yCursor, trainerColor);

            //region Draw user color dot for user action tag
            paint.getTextBounds(userLabel, 0, userLabel.length(), textBounds);
            // The user dot starts halfSpacing right of the centre, and its text follows after the
            // radius and dotSep.
            dotX = xCenter + halfSpacing + labelRadius;
            xCursor = dotX + labelRadius + dotSep;
            drawLabel(canvas, labelRadius, dotX, dotY, userLabel, xCursor, yCursor, userColor);
            //endregion
        }
    }

    /**
     * 绘制底部标签（教练动作，用户动作）
     *
     * @param canvas
     * @param radius
     * @param x
     * @param y
     * @param userLabel
     * @param xCursor
     * @param yCursor
     * @param color
     */
    private void drawLabel(Canvas canvas, float radius, float x, float y, String userLabel, float xCursor, float yCursor, int color) {
        // Dot and text share one colour, which matches the colour of the skeleton they name.
        paint.setColor(color);
        canvas.drawCircle(x, y, radius, paint);

        canvas.drawText(userLabel, xCursor, yCursor, paint);
    }

    private void updateOffset(JSONObject trainerInfo,
                              JSONObject userInfo,
                              float ratioTrainerW,
                              float ratioTrainerH,
                              float ratioUserW,
                              float ratioUserH,
                              OverlapUserScaleCalcState scaleState,
                              float originTraienrLeft,
                              float originTrainerTop,
                              Point[] trainerPoints,
                              float originUserLeft,
                              float originUserTop,
                              Point[] userPoints) {
        // Each mode sets offset to trainer minus user at some reference point; when the needed
        // data is missing the previous offset is kept.
        switch (offsetMode) {
            case AlignType.ALIGN_NONE:
                if (offset == null) {
                    offset = new float[2];
                }
                offset[0] = 0.0f;
                offset[1] = 0.0f;
                break;
            // Uses index 1 of both point arrays, which collectLines treats as the neck, and
            // recomputes it every frame.
            case AlignType.ALIGN_NECK:
                if (trainerPoints != null) {
                    float[] trainerNeck = trainerPoints[1].coordinates;
                    float[] userNeck = userPoints[1].coordinates;
                    if (trainerNeck != null && userNeck != null) {
                        if (offset == null) {
                            offset = new float[2];
                        }
                        offset[0] = trainerNeck[0] - userNeck[0];
                        offset[1] = trainerNeck[1] - userNeck[1];
                    }
                }
                break;
            case AlignType.ALIGN_NECK_SCALED: {
                // Follows the neck like ALIGN_NECK while the scale is unsettled, then keeps the
                // last offset once scaleState is stable; a null state still updates.
                if (scaleState == null || !scaleState.isStable()) {
                    if (trainerPoints != null) {
                        float[] trainerNeck = trainerPoints[1].coordinates;
                        float[] userNeck = userPoints[1].coordinates;
                        if (trainerNeck != null && userNeck != null) {
                            if (offset == null) {
                                offset = new float[2];
                            }
                            offset[0] = trainerNeck[0] - userNeck[0];
                            offset[1] = trainerNeck[1] - userNeck[1];
                        }
                    }
                }
                break;
            }
            case AlignType.ALIGN_GRAVITY: {
                // Reads the optional "gravity" [x, y] array of each entry; at the call site both
                // origin pairs receive the trainer shift, and the user gravity uses ratioUser
                // without the scale factor.
                float[] trainerGravity = parseVector(trainerInfo.optJSONArray("gravity"), ratioTrainerW, ratioTrainerH,
                        originTraienrLeft, originTrainerTop);
                float[] userGravity = parseVector(userInfo.optJSONArray("gravity"), ratioUserW, ratioUserH,
                        originUserLeft, originUserTop);
                if (trainerGravity != null && userGravity != null) {
                    if (offset == null) {
                        offset = new float[2];
                    }
                    offset[0] = trainerGravity[0] - userGravity[0];
                    offset[1] = trainerGravity[1] - userGravity[1];
                }
                break;
            }
            case AlignType.ALIGN_KEYPOINTS: {
                // Aligns the points returned by SSIUtil.getCenter for the shifted trainer points
                // and the scaled user points.
                float[] trainerCenter = SSIUtil.getInstance().getCenter(trainerPoints);
                float[] userCenter = SSIUtil.getInstance().getCenter(userPoints);
                if (trainerCenter != null && userCenter != null) {
                    if (offset == null) {
                        offset = new float[2];
                    }
                    offset[0] = trainerCenter[0] - userCenter[0];
                    offset[1] = trainerCenter[1] - userCenter[1];
                }
                break;
            }
        }
    }

    /**
     * 计算用户骨骼放大比例
     *
     * @param trainerPoints
     * @param userPoints
     */
    private void updateScale(Point[] trainerPoints, Point[] userPoints) {
        // Builds a running scale from poses where both skeletons match, and also sets the
        // per-frame value in scaleState.
        if (scaleState == null) {
            scaleState = new OverlapUserScaleCalcState();
        }

        // After ten samples every later call recomputes the average from scaleSum and marks the
        // state stable without sampling further.
        if (scaleState.sampleCount >= SCALE_SAMPLE_COUNT) {
            float scaleAvg = scaleState.scaleSum / SCALE_SAMPLE_COUNT;
            scaleState.configure(scaleAvg/*average*/, true/*stable*/);
            return;
        }

        Float scale = null;
        if (trainerPoints != null && trainerPoints.length > 0
                && userPoints != null && userPoints.length > 0) {
            Point trainerNeckPoint = trainerPoints[1];
            Point trainerPoint1 = trainerPoints[8];
            Point trainerPoint2 = trainerPoints[11];

            Point userNeckPoint = userPoints[1];
            Point userPoint1 = userPoints[8];
            Point userPoint2 = userPoints[11];
            // Sampling needs points 1, 8 and 11 to be valid on both skeletons and PointUtil to
            // report the two poses as the same.
            if (trainerNeckPoint.valid && userNeckPoint.valid
                    && trainerPoint1.valid && trainerPoint2.valid
                    && userPoint1.valid && userPoint2.valid) {
                // only calc scale when two skeleton pose are simular
                if (PointUtil.getInstance().isSamePose(trainerPoints, userPoints)) {
                    // Length runs from point 1 to the midpoint of points 8 and 11: neck (100, 50)
                    // with points (90, 150) and (110, 150) gives midpoint (100, 150) and length
                    // 100.
                    float trainerUp2HipX = (trainerPoint1.coordinates[0] + trainerPoint2.coordinates[0]) / 2;
                    float trainerUp2HipY = (trainerPoint1.coordinates[1] + trainerPoint2.coordinates[1]) / 2;
                    float trainerLen = SSIUtil.getInstance().distance(trainerNeckPoint.coordinates[0],
                            trainerNeckPoint.coordinates[1], trainerUp2HipX, trainerUp2HipY);

                    float userUp2HipX = (userPoint1.coordinates[0] + userPoint2.coordinates[0]) / 2;
                    float userUp2HipY = (userPoint1.coordinates[1] + userPoint2.coordinates[1]) / 2;
                    float userLen = SSIUtil.getInstance().distance(userNeckPoint.coordinates[0], userNeckPoint.coordinates[1],
                            userUp2HipX, userUp2HipY);

                    //計算縮放比例
                    scale = trainerLen / userLen;
                    // Post-increment: the first sample overwrites scaleSum instead of adding to
                    // it, and sampleCount rises only on frames that produced a sample.
                    if (scaleState.sampleCount++ == 0) {
                        scaleState.scaleSum = scale;
                    } else {
                        scaleState.scaleSum += scale;
                    }
                }
            }
        }

        // Frames without a sample fall back to the last sampled scale, or to null when there has
        // never been one.
        if (scale != null) {
            lastScale = scale;
        } else {
            if (lastScale != null) {
                scale = lastScale;
            }
        }

        // Each non-final call leaves the state unstable; only the average branch marks it stable.
        scaleState.configure(scale, false/*stable*/);
    }

    /**
     * 转换为真实的像素点
     *
     * @param dp
     * @return
     */
    public static int toPixels(float dp) {
        // Rounds dp times scaledDensity to the nearest pixel: 14 at scaledDensity 3 gives 42.5,
        // truncated to 42.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * get real pixels by scale
     *
     * @param scaleWidth
     * @param scaleHeight
     * @param pointsJsonArray
     * @return
     */
    private Point[] parsePoints(JSONArray pointsJsonArray, float scaleWidth, float scaleHeight, float startPointX, float startPointY) {
        // Returns null for a null or empty array; otherwise builds one Point per entry except the
        // last two, each mapped as x * scaleWidth + startPointX.
        Point[] points = null;
        if (pointsJsonArray != null && pointsJsonArray.length() > 0) {
            points = new Point[pointsJsonArray.length() - 2];
            for (int i = 0; i < points.length; i++) {
                // A missing number reads as NaN through optDouble; validity comes from
                // SSIUtil.isNegative on the raw values, before scaling.
                JSONArray keypoint = pointsJsonArray.optJSONArray(i);
                float x = (float) keypoint.optDouble(0);
                float y = (float) keypoint.optDouble(1);
                // Example: raw x 100 with scaleWidth 2 and startPointX 100 becomes 300.
                float[] coordinates = new float[2];
                coordinates[0] = x * scaleWidth + startPointX;
                coordinates[1] = y * scaleHeight + startPointY;
                boolean valid = !SSIUtil.getInstance().isNegative(x, y);
                points[i] = new Point(coordinates, valid);
            }
        }
        return points;
    }

    private float[] parseVector(JSONArray jsonArray, float scaleWidth, float scaleHeight, float startX, float startY) {
        float[] results = null;
        // Needs at least two elements, otherwise null is returned and the gravity alignment is
        // skipped.
        if (jsonArray != null && jsonArray.length() > 1) {
            results = new float[2];
            results[0] = (float) jsonArray.optDouble(0) * scaleWidth + startX;
            results[1] = (float) jsonArray.optDouble(1) * scaleHeight + startY;
        }
        return results;
    }

    @IntDef({
            SKELETON_LINE_TYPE.JOINT_LINES,
            SKELETON_LINE_TYPE.TRAINER_LINES,
            SKELETON_LINE_TYPE.USER_LINES,
            SKELETON_LINE_TYPE.TRAINER_POINTS,
            SKELETON_LINE_TYPE.USER_POINTS})
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    private @interface SKELETON_LINE_TYPE {
        // JOINT_LINES stores a fifth value per segment, its colour; the *_POINTS types draw red
        // dots, and the *_LINES types colour their dots like their segments.
        int JOINT_LINES = 1;
        int TRAINER_LINES = 2;
        int USER_LINES = 3;
        int TRAINER_POINTS = 4;
        int USER_POINTS = 5;
    }

    /**
     * Holds the current scale, whether it is final, and the raw sample count and sum that
     * updateScale reads and writes directly.
     */
    private static class OverlapUserScaleCalcState {
        private Float scale;
        private boolean stable;
        private int sampleCount = 0;
        private float scaleSum = 0f;

        /**
         * Returns this so the analysis thread can create and configure a state in one expression.
         */
        private OverlapUserScaleCalcState configure(Float scale, boolean stable) {
            this.scale = scale;
            this.stable = stable;
            return this;
        }

        public Float getScale() {
            return scale;
        }

        public boolean isStable() {
            return stable;
        }
    }

    private void drawLines(int type,
                           Point[] points,
                           Canvas canvas) {
        // Points arrive already in view coordinates, so no extra shift is added.
        collectLines(type, points, canvas, 0, 0);
    }

    private void collectLines(int type,
                              Point[] points,
                              Canvas canvas,
                              float startPointX,
                              float startPointY) {
        // Builds up to 17 segments, appending each one only when both of its end points are valid,
        // and reads indexes 0 to 17, so the point array needs at least 18 entries.
        if (points == null) {
            return;
        }

        float neckX = 0.0f;//颈部
        float neckY = 0.0f;
        float rightShoulderX = 0.0f;//右肩膀
        float rightShoulderY = 0.0f;
        float rightElbowX = 0.0f;//右手肘
        float rightElbowY = 0.0f;
        float rightWristX = 0.0f;//右手腕
        float rightWristY = 0.0f;
        float leftShoulderX = 0.0f;//左肩膀
        float leftShoulderY = 0.0f;
        float leftElbowX = 0.0f;//左手肘
        float leftElbowY = 0.0f;
        float leftWristX = 0.0f;//左手腕
        float leftWristY = 0.0f;
        float rightThighX = 0.0f;//右腿根
        float rightThighY = 0.0f;
        float rightKneeX = 0.0f;//右膝盖
        float rightKneeY = 0.0f;
        float rightInstepX = 0.0f;//右脚背
        float rightInstepY = 0.0f;
        float leftThighX = 0.0f;//左腿根
        float leftThighY = 0.0f;
        float leftKneeX = 0.0f;//左膝盖
        float leftKneeY = 0.0f;
        float leftInstepX = 0.0f;//左脚背
        float leftInstepY = 0.0f;
        float noseX = 0.0f;
        float noseY = 0.0f;
        float rightEyeX = 0.0f;
        float rightEyeY = 0.0f;
        float leftEyeX = 0.0f;
        float leftEyeY = 0.0f;
        float rightEarX = 0.0f;
        float rightEarY = 0.0f;
        float leftEarX = 0.0f;
        float leftEarY = 0.0f;

        // Leaves the shared paint in FILL style, which the bounding box and label dots are drawn
        // with later.
        paint.setStyle(Paint.Style.FILL);
        int[] lineColors = jointColors;
        float[] lineData = null;
        List<Float> lineArray = new ArrayList<>();

        // Each block appends startX, startY, endX, endY, plus for JOINT_LINES the segment colour
        // cast to float so it can share the list.
        if (points[1].valid && points[2].valid) {
            neckX = points[1].coordinates[0] + startPointX;
            neckY = points[1].coordinates[1] + startPointY;
            rightShoulderX = points[2].coordinates[0] + startPointX;
            rightShoulderY = points[2].coordinates[1] + startPointY;
            lineArray.add(neckX);
            lineArray.add(neckY);
            lineArray.add(rightShoulderX);
            lineArray.add(rightShoulderY);
            if (type == SKELETON_LINE_TYPE.JOINT_LINES) {
                lineArray.add((float) lineColors[0]);
            }
        }
        if (points[2].valid && points[3].valid) {
            rightShoulderX = points[2].coordinates[0] + startPointX;
            rightShoulderY = points[2].coordinates[1] + startPointY;
            rightElbowX = points[3].coordinates[0] + startPointX;
            rightElbowY = points[3].coordinates[1] + startPointY;
            lineArray.add(rightShoulderX);
            lineArray.add(rightShoulderY);
            lineArray.add(rightElbowX);
            lineArray.add(rightElbowY);
            if (type == SKELETON_LINE_TYPE.JOINT_LINES) {
                lineArray.add((float) lineColors[1]);
            }
        }
        if (points[3].valid && points[4].valid) {
            rightElbowX = points[3].coordinates[0] + startPointX;
            rightElbowY = points[3].coordinates[1] + startPointY;
            rightWristX = points[4].coordinates[0] + startPointX;
            rightWristY = points[4].coordinates[1] + startPointY;
            lineArray.add(rightElbowX);
            lineArray.add(rightElbowY);
            lineArray.add(rightWristX);
            lineArray.add(rightWristY);
            if (type == SKELETON_LINE_TYPE.JOINT_LINES) {
                lineArray.add((float) lineColors[2]);
            }
        }
        if (points[1].valid && points[5].valid) {
            neckX = points[1].coordinates[0] + startPointX;
            neckY = points[1].coordinates[1] + startPointY;
            leftShoulderX = points[5].coordinates[0] + startPointX;
            leftShoulderY = points[5].coordinates[1] + startPointY;
            lineArray.add(neckX);
            lineArray.add(neckY);
            lineArray.add(leftShoulderX);
            lineArray.add(leftShoulderY);
            if (type == SKELETON_LINE_TYPE.JOINT_LINES) {
                lineArray.add((float) lineColors[3]);
            }
        }
        if (points[5].valid && points[6].valid) {
            leftShoulderX = points[5].coordinates[0] + startPointX;
            leftShoulderY = points[5].coordinates[1] + startPointY;
            leftElbowX = points[6].coordinates[0] + startPointX;
            leftElbowY = points[6].coordinates[1] + startPointY;
            lineArray.add(leftShoulderX);
            lineArray.add(leftShoulderY);
            lineArray.add(leftElbowX);
            lineArray.add(leftElbowY);
            if (type == SKELETON_LINE_TYPE.JOINT_LINES) {
                lineArray.add((float) lineColors[4]);
            }
        }
        if (points[6].valid && points[7].valid) {
            leftElbowX = points[6].coordinates[0] + startPointX;
            leftElbowY = points[6].coordinates[1] + startPointY;
            leftWristX = points[7].coordinates[0] + startPointX;
            leftWristY = points[7].coordinates[1] + startPointY;
            lineArray.add(leftElbowX);
            lineArray.add(leftElbowY);
            lineArray.add(leftWristX);
            lineArray.add(leftWristY);
            if (type == SKELETON_LINE_TYPE.JOINT_LINES) {
                lineArray.add((float) jointColors[5]);
            }
        }
        if (points[1].valid && points[8].valid) {
            neckX = points[1].coordinates[0] + startPointX;
            neckY = points[1].coordinates[1] + startPointY;
            rightThighX = points[8].coordinates[0] + startPointX;
            rightThighY = points[8].coordinates[1] + startPointY;
            lineArray.add(neckX);
            lineArray.add(neckY);
            lineArray.add(rightThighX);
            lineArray.add(rightThighY);
            if (type == SKELETON_LINE_TYPE.JOINT_LINES) {
                lineArray.add((float) jointColors[6]);
            }
        }
        if (points[8].valid && points[9].valid) {
            rightThighX = points[8].coordinates[0] + startPointX;
            rightThighY = points[8].coordinates[1] + startPointY;
            rightKneeX = points[9].coordinates[0] + startPointX;
            rightKneeY = points[9].coordinates[1] + startPointY;
            lineArray.add(rightThighX);
            lineArray.add(rightThighY);
            lineArray.add(rightKneeX);
            lineArray.add(rightKneeY);
            if (type == SKELETON_LINE_TYPE.JOINT_LINES) {
                lineArray.add((float) jointColors[7]);
            }
        }
        if (points[9].valid && points[10].valid) {
            rightKneeX = points[9].coordinates[0] + startPointX;
            rightKneeY = points[9].coordinates[1] + startPointY;
            rightInstepX = points[10].coordinates[0] + startPointX;
            rightInstepY = points[10].coordinates[1] + startPointY;
            lineArray.add(rightKneeX);
            lineArray.add(rightKneeY);
            lineArray.add(rightInstepX);
            lineArray.add(rightInstepY);
            if (type == SKELETON_LINE_TYPE.JOINT_LINES) {
                lineArray.add((float) jointColors[8]);
            }
        }
        if (points[1].valid && points[11].valid) {
            neckX = points[1].coordinates[0] + startPointX;
            neckY = points[1].coordinates[1] + startPointY;
            leftThighX = points[11].coordinates[0] + startPointX;
            leftThighY = points[11].coordinates[1] + startPointY;
            lineArray.add(neckX);
            lineArray.add(neckY);
            lineArray.add(leftThighX);
            lineArray.add(leftThighY);
            if (type == SKELETON_LINE_TYPE.JOINT_LINES) {
                lineArray.add((float) lineColors[9]);
            }
        }
        if (points[11].valid && points[12].valid) {
            leftThighX = points[11].coordinates[0] + startPointX;
            leftThighY = points[11].coordinates[1] + startPointY;
            leftKneeX = points[12].coordinates[0] + startPointX;
            leftKneeY = points[12].coordinates[1] + startPointY;
            lineArray.add(leftThighX);
            lineArray.add(leftThighY);
            lineArray.add(leftKneeX);
            lineArray.add(leftKneeY);
            if (type == SKELETON_LINE_TYPE.JOINT_LINES) {
                lineArray.add((float) lineColors[10]);
            }
        }
        if (points[12].valid && points[13].valid) {
            leftKneeX = points[12].coordinates[0] + startPointX;
            leftKneeY = points[12].coordinates[1] + startPointY;
            leftInstepX = points[13].coordinates[0] + startPointX;
            leftInstepY = points[13].coordinates[1] + startPointY;
            lineArray.add(leftKneeX);
            lineArray.add(leftKneeY);
            lineArray.add(leftInstepX);
            lineArray.add(leftInstepY);
            if (type == SKELETON_LINE_TYPE.JOINT_LINES) {
                lineArray.add((float) lineColors[11]);
            }
        }
        if (points[1].valid && points[0].valid) {
            neckX = points[1].coordinates[0] + startPointX;
            neckY = points[1].coordinates[1] + startPointY;
            noseX = points[0].coordinates[0] + startPointX;
            noseY = points[0].coordinates[1] + startPointY;
            lineArray.add(neckX);
            lineArray.add(neckY);
            lineArray.add(noseX);
            lineArray.add(noseY);
            if (type == SKELETON_LINE_TYPE.JOINT_LINES) {
                lineArray.add((float) jointColors[12]);
            }
        }
        if (points[0].valid && points[14].valid) {
            noseX = points[0].coordinates[0] + startPointX;
            noseY = points[0].coordinates[1] + startPointY;
            leftEyeX = points[14].coordinates[0] + startPointX;
            leftEyeY = points[14].coordinates[1] + startPointY;
            lineArray.add(noseX);
            lineArray.add(noseY);
            lineArray.add(leftEyeX);
            lineArray.add(leftEyeY);
            if (type == SKELETON_LINE_TYPE.JOINT_LINES) {
                lineArray.add((float) jointColors[13]);
            }
        }
        if (points[14].valid && points[16].valid) {
            leftEyeX = points[14].coordinates[0] + startPointX;
            leftEyeY = points[14].coordinates[1] + startPointY;
            leftEarX = points[16].coordinates[0] + startPointX;
            leftEarY = points[16].coordinates[1] + startPointY;
            lineArray.add(leftEyeX);
            lineArray.add(leftEyeY);
            lineArray.add(leftEarX);
            lineArray.add(leftEarY);
            if (type == SKELETON_LINE_TYPE.JOINT_LINES) {
                lineArray.add((float) jointColors[14]);
            }
        }
        if (points[0].valid && points[15].valid) {
            noseX = points[0].coordinates[0] + startPointX;
            noseY = points[0].coordinates[1] + startPointY;
            rightEyeX = points[15].coordinates[0] + startPointX;
            rightEyeY = points[15].coordinates[1] + startPointY;
            lineArray.add(noseX);
            lineArray.add(noseY);
            lineArray.add(rightEyeX);
            lineArray.add(rightEyeY);
            if (type == SKELETON_LINE_TYPE.JOINT_LINES) {
                lineArray.add((float) jointColors[16]);
            }
        }
        if (points[15].valid && points[17].valid) {
            rightEyeX = points[15].coordinates[0] + startPointX;
            rightEyeY = points[15].coordinates[1] + startPointY;
            rightEarX = points[17].coordinates[0] + startPointX;
            rightEarY = points[17].coordinates[1] + startPointY;
            lineArray.add(rightEyeX);
            lineArray.add(rightEyeY);
            lineArray.add(rightEarX);
            lineArray.add(rightEarY);
            if (type == SKELETON_LINE_TYPE.JOINT_LINES) {
                lineArray.add((float) jointColors[17]);
            }
        }

        // Unboxes the list into the flat array that both drawing passes step through.
        int i = 0;
        lineData = new float[lineArray.size()];
        for (Float item : lineArray) {
            lineData[i++] = item;
        }

        // Lines go first and dots second, so dots sit on top; a dot is placed only at each
        // segment's end point, so point 1, which only ever starts a segment, gets none.
        drawLineSegments(type, lineData, canvas);

        drawJointDots(type, lineData, canvas);
    }

    /**
     * 绘制关节点
     *
     * @param type     点类型
     * @param lineData 点数据
     * @param canvas
     */
    private void drawJointDots(int type, float[] lineData, Canvas canvas) {
        if (canvas == null || paint == null) {
            return;
        }
        if (lineData != null && lineData.length > 0) {
            paint.setStrokeWidth(pointStrokeWidth);
            // Stride through lineData: 4 floats per segment, or 5 when a colour is stored with it.
            int offset = 4;
            if (type == SKELETON_LINE_TYPE.JOINT_LINES) {
                offset = 5;
            }
            for (int i = 0; i < lineData.length; i += offset) {
                float endX = lineData[i + 2];
                float endY = lineData[i + 3];
                // Black is only reached for a type value outside the five constants.
                int color = Color.BLACK;
                switch (type) {
                    case SKELETON_LINE_TYPE.JOINT_LINES:
                        //jointcolor
                        color = (int) lineData[i + 4];
                        break;
                    case SKELETON_LINE_TYPE.TRAINER_LINES:
                        color = trainerColor;
                        break;
                    case SKELETON_LINE_TYPE.USER_LINES:
                        color = userColor;
                        break;
                    case SKELETON_LINE_TYPE.TRAINER_POINTS:
                    case SKELETON_LINE_TYPE.USER_POINTS:
                        color = Color.RED;
                        break;
                }
                paint.setColor(color);
                canvas.drawPoint(endX, endY, paint);
            }
        }
    }

    /**
     * 绘制链接线
     *
     * @param type     组合类型
     * @param lineData 点数据
     * @param canvas   画布
     */
    private void drawLineSegments(int type, float[] lineData, Canvas canvas) {
        if (canvas == null || paint == null) {
            return;
        }
        if (lineData != null && lineData.length > 0) {
            //skeleton lines
            int offset = 4;
            int width = strokeWidth;
            if (type == SKELETON_LINE_TYPE.JOINT_LINES) {
                offset = 5;
                width = trainerStrokeWidth;
            }
            for (int i = 0; i < lineData.length; i += offset) {
                float startX = lineData[i];
                float startY = lineData[i + 1];
                float endX = lineData[i + 2];
                float endY = lineData[i + 3];

                // userColor covers any type outside the switch; TRAINER_POINTS segments share the
                // trainer colour even though their dots are red.
                int color = userColor;
                switch (type) {
                    case SKELETON_LINE_TYPE.JOINT_LINES:
                        //jointcolor
                        color = (int) lineData[i + 4];
                        break;
                    case SKELETON_LINE_TYPE.TRAINER_LINES:
                    case SKELETON_LINE_TYPE.TRAINER_POINTS:
                        color = trainerColor;
                        break;
                    case SKELETON_LINE_TYPE.USER_LINES:
                    case SKELETON_LINE_TYPE.USER_POINTS:
                        color = userColor;
                        break;
                }
                paint.setColor(color);
                paint.setStrokeWidth(width);
                canvas.drawLine(startX, startY,
                        endX, endY,
                        paint);
            }
        }
    }

    /**
     * 计算并绘制多组骨骼点的连线
     *
     * @param correspondingKeypoints
     * @param canvas
     * @param unitSize               计算快慢的基准线，e.g，这个值越小，速度快比例高
     */
    private void drawSpeedLines(@Size(multiple = 2) Point[] correspondingKeypoints,
                                Canvas canvas,
                                float unitSize) {
        if (canvas == null || paint == null) {
            return;
        }

        if (correspondingKeypoints == null
                || correspondingKeypoints.length <= 0) {
            return;
        }

        // Pairs containing a null or invalid point are skipped, so only fully detected joints get
        // a link.
        int pointCount = correspondingKeypoints.length / 2;
        for (int i = 0; i < pointCount; i++) {
            Point point0 = correspondingKeypoints[2 * i];
            Point point1 = correspondingKeypoints[2 * i + 1];
            if (point0 == null || !point0.valid
                    || point1 == null || !point1.valid) {
                continue;
            }

            //计算快慢
            float distance = SSIUtil.getInstance().distance(point0.coordinates[0], point0.coordinates[1],
                    point1.coordinates[0], point1.coordinates[1]);
            // With unitSize 48, a 60-pixel gap uses the fast colour (red by default) and a
            // 30-pixel gap the slow one (gray by default).
            if (distance > unitSize) {
                paint.setColor(lineColorFast);
            } else {
                paint.setColor(lineColorSlow);
            }
            paint.setStrokeWidth(lineWidth);

            canvas.drawLine(point0.coordinates[0], point0.coordinates[1],
                    point1.coordinates[0], point1.coordinates[1],
                    paint);
        }
    }

    /**
     * Receives onAnalysisFinished on the main thread once startAnalysis has fixed the user scale.
     */
    public interface AnalyseCallback {
        void onAnalysisFinished();
    }
}
