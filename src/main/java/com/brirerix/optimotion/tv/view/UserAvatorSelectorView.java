/*
 * Horizontal avatar picker built on a TvRecyclerView, with arrow icons showing whether more items
 * lie to the left or right. setAvatorData labels the items, keeps the list and installs a new
 * adapter. Clicking the first item opens TakePhotoActivity, and clicking any other item posts an
 * AvatorImageBean on the default EventBus. Both click paths then call the dismiss listener. Focus
 * movement draws a scaled border around the selected item and passes the selection to the adapter.
 */
package com.brirerix.optimotion.tv.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.owen.focus.FocusBorder;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.util.ActivityUtils;
import com.brirerix.optimotion.tv.base.util.SizeUtils;
import com.brirerix.optimotion.tv.index.activity.TakePhotoActivity;
import com.brirerix.optimotion.tv.index.bean.AvatorImageBean;
import com.brirerix.optimotion.tv.index.bean.RandomAvatarBean;
import com.brirerix.optimotion.tv.traincenter.util.SoundPoolUtil;
import com.brirerix.optimotion.tv.user.util.BorderIniter;
import com.brirerix.optimotion.tv.view.adapter.UserAvatorSelector;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * des: 头像选择控件
 */
public class UserAvatorSelectorView extends LinearLayout {
    private Context context;
    private TvRecyclerView recyclerView;
    private UserAvatorSelector adapter;
    private ImageView leftArrow;
    private ImageView rightArrow;
    /**
     * Time of the last accepted click on the photo item, in epoch milliseconds; it starts at 0, so
     * the first click is never treated as fast.
     */
    private long lastClickTime;//快速点击判断
    private SoundPoolUtil soundPool;
    private DialogDismissListener dismissListener;
    private List<RandomAvatarBean> avatarList;

    public UserAvatorSelectorView(Context context) {
        super(context);
        init(context);
    }

    public UserAvatorSelectorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UserAvatorSelectorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.view_user_avator_selector, this, true);
        recyclerView = (TvRecyclerView) root.findViewById(R.id.rc_view);
        leftArrow = (ImageView) root.findViewById(R.id.iv_left);
        rightArrow = (ImageView) root.findViewById(R.id.iv_right);
        soundPool = new SoundPoolUtil(context);
        initListeners();

    }

    public void setAvatorData(List<RandomAvatarBean> randomAvator) {
        // The passed beans are renamed in place: index 0 becomes the self-portrait label, and
        // later items use the system-avatar label plus a two-digit number, for example index 5
        // gets "05" appended and index 12 gets "12".
        for (int i = 0; i < randomAvator.size(); i++) {
            RandomAvatarBean avatarBean = randomAvator.get(i);
            if (i == 0) {
                avatarBean.setPicName(getResources().getString(R.string.createuser_self_portrait));
            } else if (i < 10) {
                avatarBean.setPicName(getResources().getString(R.string.createuser_system_avator) + "0" + i);
            } else {
                avatarBean.setPicName(getResources().getString(R.string.createuser_system_avator) + i);
            }
        }
        // The same list object is kept for click lookups, so a click position indexes into the
        // data that was last given to the adapter.
        avatarList = randomAvator;
        // A new adapter replaces any earlier one on each call.
        adapter = new UserAvatorSelector();
        recyclerView.setAdapter(adapter);
        adapter.setNewData(randomAvator);
    }

    public void initListeners() {

        // One focus border is shared by all items and moves to whichever item is selected.
        final FocusBorder border = BorderIniter.createFocusBorderBuilder().build(this);
        recyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                border.onFocus(
                        itemView.findViewById(R.id.layout_header),
                        FocusBorder.OptionsFactory.get(1.1f, 1.1f, SizeUtils.dp2px(20.0f)));
                adapter.selectPosition(position, parent, itemView);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                soundPool.playClickSound();
                // Only the photo entry is throttled; system avatars post an event on every click.
                if (position == 0) {
                    if (isFastClick()) {
                        return;
                    }
                    // 点击第一个,启动拍照
                    openTakePhoto();
                } else {
                    ImageView iv_header = (ImageView) itemView.findViewById(R.id.iv_header);
                    int picid = avatarList.get(position).getPicId();
                    String picUrl = avatarList.get(position).getPicUrl();
                    // The bean carries the picture id and URL from the stored list at the same
                    // position, with null for its third argument.
                    AvatorImageBean avatarBean = new AvatorImageBean(picid, picUrl, null);
                    EventBus.getDefault().post(avatarBean);
                }
                // Runs after either branch, but not after a throttled photo click, because that
                // path returns before reaching here.
                if (dismissListener != null) {
                    dismissListener.onDialogDismiss();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The arrows are updated only once scrolling stops. The cast requires the
                    // recycler view to use a LinearLayoutManager or a subclass of it.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisibleItemPosition == 0) {
                        leftArrow.setImageResource(R.drawable.trangel_l_unselect);
                    } else {
                        leftArrow.setImageResource(R.drawable.trangel_l_select);
                    }
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // When the last adapter item is visible there is nothing further right, so the
                    // right arrow switches to its unselected image; the left arrow does the same
                    // for item 0.
                    if (lastVisibleItemPosition == adapter.getItemCount() - 1) {
                        rightArrow.setImageResource(R.drawable.trangel_r_unselect);
                    } else {
                        rightArrow.setImageResource(R.drawable.trangel_r_select);

                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        // The timestamp is refreshed only when a click is accepted. With an accepted click at t, a
        // click at t+500 is rejected and a click at t+1200 is accepted, because both are measured
        // from t.
        if (currentTime - lastClickTime < 1000) {
            return true;
        } else {
            lastClickTime = System.currentTimeMillis();
            return false;
        }

    }

    public void setDialogDismisslistener(DialogDismissListener dismisslistener) {
        dismissListener = dismisslistener;
    }


    public interface DialogDismissListener {
        void onDialogDismiss();
    }


    private void openTakePhoto() {
        ActivityUtils.startActivity(TakePhotoActivity.class);
    }
}
