/*
 * Shows the replay clips for one member's training video, for one of two data kinds chosen by
 * dataType. Each time the page is shown, it waits 700 ms. It then reads per-clip models and scores
 * from the cached ssi.json and polls the replay endpoint every two seconds until every returned
 * clip has a video URL. The finished list goes to VideoReview together with the parsed units and
 * models. The arrow buttons step through the clips, and each change refreshes the score, time
 * range and page counter. Hiding the page cancels polling and in-flight requests, and showing it
 * again resumes polling or replays the current clip.
 */
package com.brirerix.optimotion.tv.traincenter.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.traincenter.bean.ReplayBean;
import com.brirerix.optimotion.tv.traincenter.view.VideoReview;
import com.brirerix.optimotion.tv.view.CommonTextView;
import com.brirerix.optimotion.tv.view.CustomVideoPlayerController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdjustingFragment2 extends BasePagerFragment implements CustomVideoPlayerController.OnPlayStateChangeListener {

    private ImageView iv_left, iv_right;
    private VideoReview videoReview;

    private String memberCode;

    // 在创建 Fragment 时传递的数据
    private String videoId;
    /**
     * A value of 1 selects the replayDatas and replayUnits keys, and any other value selects the
     * greatest-replay keys; an empty-state message is chosen only for 1 and 2.
     */
    private int dataType;
    /**
     * dataType 对应的字段名称
     */
    private String dataKey;
    /**
     * dataType 对应的 unit 字段名称
     */
    private String unitsKey;

    // fetchReplay 接口返回的数据
    private List<ReplayBean> replayList;
    /**
     * Created anew by every startPolling call, because a cancelled Timer cannot be scheduled
     * again; it is cancelled on hide, on destroy, or once a complete clip list arrives.
     */
    private TimerTask pollTask;
    private Timer pollTimer;

    /**
     * ssiModels and scores are filled from the same array index, so scores.get(position) is the
     * score of the clip whose model is ssiModels.get(position).
     */
    private List<JSONObject> ssiModels;
    private List<JSONObject> replayUnits;
    private List<Double> scores;

    private Handler handler = new Handler();
    /**
     * True until the first loadData2 run and set back to true in onDestroyView, so a recreated
     * view goes through the first-load branch again.
     */
    private boolean loadPending = true;

    /**
     * Makes setReplayData run once per view; it is cleared when the view is destroyed and
     * videoReview is released.
     */
    private boolean videoBound = false;


    private CommonTextView percentText;
    private CommonTextView pageText;
    private View progressLayout;
    private TextView playTimeText;
    private TextView emptyText;


    /**
     * The keys written here are read back in initViews; the data type is stored under
     * "relayUnitDataType", the same key the poll request sends to the server.
     */
    public static AdjustingFragment2 newInstance(String memberCode, String videoId, int dataType) {
        Bundle args = new Bundle();
        args.putString("memberCode", memberCode);
        args.putString("videoId", videoId);
        args.putInt("relayUnitDataType", dataType);
        AdjustingFragment2 fragment = new AdjustingFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_adjusting2;
    }

    @Override
    public void initViews(View view) {
        // arguments
        Bundle arguments = getArguments();
        memberCode = arguments.getString("memberCode");
        videoId = arguments.getString("videoId");
        dataType = arguments.getInt("relayUnitDataType");

        percentText = view.findViewById(R.id.tv_percent);
        pageText = view.findViewById(R.id.tv_page);

        videoReview = view.findViewById(R.id.videoReview);
        progressLayout = view.findViewById(R.id.layout_progress);

        playTimeText = view.findViewById(R.id.tv_playtime);
        emptyText = view.findViewById(R.id.tv_none_video);

        iv_left = view.findViewById(R.id.iv_left);
        iv_right = view.findViewById(R.id.iv_right);

        TextView messageView = progressLayout.findViewById(R.id.tv_message);
        messageView.setText(R.string.adjust_video_generating);

        if (dataType == 1) {
            dataKey = "replayDatas";
            unitsKey = "replayUnits";
        } else {
            dataKey = "greatReplayDatas";
            unitsKey = "greatestReplayUnits";
        }
    }

    @Override
    public void initListeners() {
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoReview != null) {
                    videoReview.previousItem();
                }
            }
        });
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoReview != null) {
                    videoReview.nextItem();
                }
            }
        });
        if (videoReview != null) {
            videoReview.setOnVideoChangedListener(new VideoReview.OnVideoChangedListener() {
                @Override
                public void onVideoChanged(int position) {
                    videoReview.requestFocus();
                    // A missing or shorter score list shows 0; otherwise the value is truncated,
                    // so 87.6 shows as "87%".
                    double score = scores == null || position >= scores.size() ? 0 : scores.get(position);
                    percentText.setText(String.format("%s%%", Double.valueOf(score).intValue()));
                    // startTime is treated as seconds and each clip spans ten seconds, so a start
                    // of 75 shows "0:01:15 - 0:01:25".
                    playTimeText.setText(String.format("%s - %s", formatTime((long) replayList.get(position).startTime),
                            formatTime((long) (replayList.get(position).startTime + 10))));
                    pageText.setText(String.format("%d/%d", position + 1, replayList.size()));
                }
            });
        }
    }

    @Override
    public void loadData() {
    }

    /**
     * fragment 对用户可见时触发
     */
    @Override
    public void onShow() {
        super.onShow();

        if (handler != null) {
            // After the 700 ms delay, isActive is checked so that a fragment detached in the
            // meantime does not load or start polling.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isActive()) {
                        loadData2();
                    }
                }
            }, 700);
        }
    }

    /**
     * On the first call, control falls through to loading. Later calls take one of three paths:
     * replay the current clip if the list exists, restart polling if parsed models exist, or show
     * the empty message.
     */
    private void loadData2() {
        if (loadPending) {
            loadPending = false;
        } else if (replayList != null && replayList.size() > 0 && videoReview != null) {
            // 重新显示界面时
            playReplay(videoReview.getCurrentItem());
            return;
        } else if (replayUnits.size() > 0 && ssiModels.size() > 0) {
            startPolling();
            return;
        } else {
            // 没有数据时
            emptyText.setVisibility(View.VISIBLE);
            if (dataType == 2) {
                emptyText.setText(R.string.adjust_video_empty_reason_2);
            } else if (dataType == 1) {
                emptyText.setText(R.string.adjust_video_empty_reason_1);
            }
            return;
        }
        // After the view is recreated, loadPending is true again but replayList survives, so the
        // clips are rebound without rereading the file.
        if (replayList != null) {
            // 曾经已经加载过，直接显示视频
            showReplays();
            loadPending = false;
            return;
        }

        // 读取ssi.json
        ssiModels = new ArrayList<>();
        replayUnits = new ArrayList<>();
        scores = new ArrayList<>();
        try {
            String ssiJson = readSsiJson();
            JSONObject obj = new JSONObject(ssiJson);
            JSONObject data = obj.getJSONObject("data");
            JSONArray replayDatas = data.getJSONArray(dataKey);
            for (int i = 0; i < replayDatas.length(); i++) {
                JSONObject replay = (JSONObject) replayDatas.get(i);
                ssiModels.add(replay.optJSONObject("ssiModel"));
                scores.add(replay.optDouble("totalScore"));
            }
            JSONArray replayUnits = data.getJSONArray(unitsKey);
            for (int i = 0; i < replayUnits.length(); i++) {
                JSONObject replay = (JSONObject) replayUnits.get(i);
                this.replayUnits.add(replay.getJSONObject("ssiModel"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getResources().getString(R.string.adjust_video_empty_error_desc));
            if (replayUnits.size() == 0 || ssiModels.size() == 0) return;
        }
        // Polling needs both lists non-empty; otherwise the reason text for data type 1 or 2 is
        // shown.
        if(replayUnits.size()>0 && ssiModels.size()>0) {
            startPolling();
        }else{
            emptyText.setVisibility(View.VISIBLE);
            if (dataType == 2) {
                emptyText.setText(R.string.adjust_video_empty_reason_2);
            } else if (dataType == 1) {
                emptyText.setText(R.string.adjust_video_empty_reason_1);
            }
        }
    }

    /**
     * A missing file or read error yields an empty or partial string, which the JSON parse in
     * loadData2 rejects. Lines are joined without separators, which JSON parsing does not need.
     */
    private String readSsiJson() {
        File file = new File(getContext().getCacheDir(), "ssi.json");
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        if (file.exists()) {
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * The task runs on the Timer's own thread, first at once and then every 2000 ms, until the
     * timer is cancelled.
     */
    private void startPolling() {
        pollTimer = new Timer();
        pollTask = new TimerTask() {
            @Override
            public void run() {
                // 不可见时，不进行轮询
                if (!isPageVisible()) return;

                //fetchReplay
                HashMap<String, String> map = new HashMap<>();
                map.put("memberCode", memberCode);
                map.put("videoId", videoId);
                map.put("relayUnitDataType", String.valueOf(dataType));
                Iterator iter = map.entrySet().iterator();
                StringBuilder sb = new StringBuilder();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    String val = (String) entry.getValue();
                    sb.append(key + " = " + val + "，");
                }
                // Each request is added to disposables so that onHide's clear drops a response
                // still in flight. The result is routed through the base class's applySchedulers
                // before handleResponse runs.
                disposables.add(MRetrofitFactory.getInstance().getMainApi()
                        .checkVideoReplay_Post(map)
                        .compose(applySchedulers())
                        .subscribe(
                                userbaseEntity -> {
                                    handleResponse(userbaseEntity);
                                },
                                error -> {
                                    handleError(error);
                                }
                        )
                );
            }

            private void handleResponse(BaseEntity<List<ReplayBean>> data) throws Exception {
                // 不可见时，不进行轮询
                if (!isPageVisible()) return;

                // A list already accepted by an earlier response ends polling here.
                if (replayList != null) {
                    pollTimer.cancel();
                    progressLayout.setVisibility(View.GONE);
                    return;
                }

                // 是否所有 videoURL 不为空
                boolean isAnyEmpty = false;
                for (ReplayBean replay : data.getData()) {
                    if (TextUtils.isEmpty(replay.videoURL)) {
                        isAnyEmpty = true;
                        break;
                    }
                }
                if (!isAnyEmpty) {
                    replayList = data.getData();
                    if (replayList.size() > 0) {
                        showReplays();
                    }
                    pollTimer.cancel();
                    progressLayout.setVisibility(View.GONE);
                }
            }

            private void handleError(Throwable error) throws Exception {
                error.printStackTrace();
            }
        };
        // The progress view is shown before the first tick and is hidden when polling ends or the
        // page is hidden.
        progressLayout.setVisibility(View.VISIBLE);
        pollTimer.schedule(pollTask, 0, 2000);
    }

    /**
     * Hiding the page stops polling outright, so the next onShow must go through loadData2 and
     * startPolling again to resume.
     */
    @Override
    public void onHide() {
        super.onHide();
        if (disposables != null) {
            disposables.clear();
        }
        if (videoReview != null) {
            videoReview.clearSkeleton();
        }
        if (pollTimer != null) {
            pollTimer.cancel();

            progressLayout.setVisibility(View.GONE);
            if (videoReview != null) {
                videoReview.clearFocus();
            }
        }
    }

    /**
     * The header texts are always set for item 0, whichever item VideoReview is on.
     */
    private void showReplays() {
        if (replayList.isEmpty()) {
            progressLayout.setVisibility(View.GONE);
            return;
        }
        if (videoReview != null && !videoBound) {
            videoBound = true;
            videoReview.setVisibility(View.VISIBLE);
            videoReview.setReplayData(this, replayList, replayUnits, ssiModels);
            playReplay(videoReview.getCurrentItem());
        }
        pageText.setText("1/" + replayList.size());
        percentText.setText(String.format("%s%%", Double.valueOf(scores.get(0)).intValue()));
        playTimeText.setText(formatTime((long) replayList.get(0).startTime) + " - " + formatTime((long) (replayList.get(0).startTime + 10)));
    }

    @Override
    public void onPlayStateChanged(int state) {
    }

    @Override
    public void onProgressUpdate(long currPlayPostion) {
    }


    /**
     * Splits a second count into hours, minutes and seconds, for example 3725 gives "1:02:05".
     */
    private String formatTime(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        long secs = seconds % 60;
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        return formatter.format("%d:%02d:%02d", hours, minutes, secs).toString();
    }

    /**
     * Plays only when the fragment is attached and its page is visible; otherwise the skeleton
     * overlay is cleared.
     */
    private void playReplay(int position) {
        if (videoReview != null) {
            if (isActive() && isPageVisible()) {
                videoReview.playItem(position);
                new Exception().printStackTrace();
            } else {
                videoReview.clearSkeleton();
            }
        }

    }

    /**
     * videoReview is set to null so that the click and change handlers skip it. loadPending is
     * reset so that the next show rebinds from the kept replayList.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadPending = true;
        if (videoReview != null) {
            videoReview.release();
            videoReview = null;
            videoBound = false;
        }
    }

    /**
     * The timer is also cancelled here in case the fragment is destroyed while it is still
     * polling.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pollTimer != null) {
            pollTimer.cancel();
            progressLayout.setVisibility(View.GONE);
            pollTimer = null;
        }
    }
}
