/*
 * Shows one card per member. An item without a member code becomes the create-account card; other
 * cards show the avatar, the nickname and, after more than 7 days, the number of days since the
 * last login. selectedPosition marks one card: convertHead draws the cover and arrow from it on
 * each bind, and selectItem restyles the visible old and new cards directly, without rebinding.
 */
package com.brirerix.optimotion.tv.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.util.GlideUtils;
import com.brirerix.optimotion.tv.base.view.RCImageView;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * def:个人中心  成员评估  成员管理adapter
 */
public class UserCenterHeadAdapter extends BaseQuickAdapter<SaveMemberAccountResult, BaseViewHolder> {

    /**
     * Layout position of the selected card; it is 0 until selectItem changes it.
     */
    private int selectedPosition;

    public UserCenterHeadAdapter(List data) {
        super(R.layout.user_item_header, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, SaveMemberAccountResult item) {
        convertHead(helper, item);
    }

    protected void convertHead(BaseViewHolder help, SaveMemberAccountResult user) {
        String memberCode = user.getMemberCode();
        // An empty or null code marks the placeholder card for creating a member, so no login time
        // is shown.
        if (TextUtils.isEmpty(memberCode)) {
            RCImageView view = help.getView(R.id.iv_header);
            view.setImageResource(R.drawable.user_avatar_default_select);
            help.setText(R.id.tv_name, R.string.usercenter_create_account);
            help.setVisible(R.id.tv_time, false);
        } else {
            GlideUtils.getInstance().loadImageDefault(mContext, user.getPicUrl(), (RCImageView) help.getView(R.id.iv_header));
            help.setText(R.id.tv_name, user.getNickname());
            help.setVisible(R.id.iv_arrow, help.itemView.isFocused());
            if (!TextUtils.isEmpty(user.getLastLoginDate())) {
                String lastLoginDate = user.getLastLoginDate();
                int value = parseDaysSinceLogin(lastLoginDate);
                // The label appears only above 7 whole days; e.g. 8.4 days gives 8 and shows,
                // while 7.9 gives 7 and stays hidden.
                help.setVisible(R.id.tv_time, value > 7);
                if (value > 7) {
                    help.setText(R.id.tv_time, mContext.getString(R.string.usercenter_days_not_training, value));
                }
            } else {
                help.setVisible(R.id.tv_time, false);
            }

            // Non-selected cards get the cover and no arrow, so a rebind after scrolling matches
            // selectedPosition.
            help.setVisible(R.id.view_cover, help.getLayoutPosition() != selectedPosition);
            help.setVisible(R.id.iv_arrow, help.getLayoutPosition() == selectedPosition);
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and divides the elapsed milliseconds
     * by 86400000 per day. intValue truncates toward zero, so a future date gives 0 or a negative
     * count. If parsing fails, the time stays 0 and the count runs from the Unix epoch.
     */
    private int parseDaysSinceLogin(String lastLoginDate) {
        long timeInMillis = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(lastLoginDate);
            timeInMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Float value = (System.currentTimeMillis() - timeInMillis) / 86400000f;

        return value.intValue();
    }

    public void selectItem(int position, RecyclerView list, View itemView) {
        // findViewByPosition returns null when the old card is off screen. In that case only the
        // new card is styled, and the old one gets its cover and arrow from selectedPosition on
        // its next bind.
        View oldSelected = list.getLayoutManager().findViewByPosition(selectedPosition);
        if (oldSelected != null) {
            View coverView = oldSelected.findViewById(R.id.view_cover);
            coverView.setVisibility(View.VISIBLE);
            ImageView arrow = oldSelected.findViewById(R.id.iv_arrow);
            arrow.setVisibility(View.INVISIBLE);
            TextView time = oldSelected.findViewById(R.id.tv_time);
            time.setBackgroundResource(R.drawable.user_avatar_tiosbg_unselect);
            oldSelected.findViewById(R.id.layout_header).setBackground(null);
            oldSelected.findViewById(R.id.view_frame).setVisibility(View.INVISIBLE);
        }
        // Updated before the new card is styled, so later binds use the new selection.
        selectedPosition = position;
        View coverView = itemView.findViewById(R.id.view_cover);
        if (coverView != null) {
            coverView.setVisibility(View.INVISIBLE);
        }
        ImageView arrow = itemView.findViewById(R.id.iv_arrow);
        if (arrow != null) {
            arrow.setVisibility(View.VISIBLE);
        }
        TextView time = itemView.findViewById(R.id.tv_time);
        if (time != null) {
            time.setBackgroundResource(R.drawable.user_avatar_tiosbg_select);
        }
        itemView.findViewById(R.id.view_frame).setVisibility(View.VISIBLE);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
