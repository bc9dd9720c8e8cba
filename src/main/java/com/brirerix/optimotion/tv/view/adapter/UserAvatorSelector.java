/*
 * Adapter for a list of avatar choices, each showing a loaded picture and a name, with one row
 * marked as selected. The selected index lives in selectedPosition and starts at 0, so the first
 * row appears selected until selectPosition is called. bindAvatar draws the selected or plain
 * state whenever a row is bound. selectPosition restyles the views on screen directly, without
 * notifying the adapter.
 */
package com.brirerix.optimotion.tv.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.util.GlideUtils;
import com.brirerix.optimotion.tv.index.bean.RandomAvatarBean;

public class UserAvatorSelector extends BaseQuickAdapter<RandomAvatarBean, BaseViewHolder> {
    /**
     * Index compared against each holder's layout position; only one row counts as selected at a
     * time.
     */
    private int selectedPosition;

    public UserAvatorSelector() {
        super(R.layout.item_user_avator_selector);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, RandomAvatarBean randomAvatarBean) {
        bindAvatar(baseViewHolder, randomAvatarBean);
    }

    protected void bindAvatar(BaseViewHolder baseViewHolderr, RandomAvatarBean randomAvatarBean) {
        GlideUtils.getInstance().loadImageDefault(mContext,
                randomAvatarBean.getPicUrl(),
                (ImageView) baseViewHolderr.getView(R.id.iv_header));
        baseViewHolderr.setText(R.id.tv_name, randomAvatarBean.getPicName());
        // A row is selected when its layout position equals selectedPosition; the selected row
        // hides the cover, gets the outline drawable and pushes its name down 10 pixels, and every
        // other row gets the opposite.
        boolean selected = baseViewHolderr.getLayoutPosition() == selectedPosition;
        baseViewHolderr.setVisible(R.id.view_cover, !selected);
        View header = baseViewHolderr.getView(R.id.layout_header);
        if (selected) {
            header.setBackgroundResource(R.drawable.user_avatar_select_line);
        } else {
            header.setBackground(null);
        }
        View name = baseViewHolderr.getView(R.id.tv_name);
        name.setPadding(0, selected ? 10 : 0, 0, 0);
    }

    /**
     * The caller must pass the view that belongs to position; the previously selected row is
     * looked up through the layout manager, so getLayoutManager must not return null.
     */
    public void selectPosition(int position, RecyclerView recyclerView, View selectedView) {
        View view = recyclerView.getLayoutManager().findViewByPosition(selectedPosition);
        // If the old row is off screen, findViewByPosition returns null and nothing is reset here;
        // bindAvatar restyles it when it is bound again, because selectedPosition has changed by
        // then.
        if (view != null) {
            view.findViewById(R.id.view_cover).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_header).setBackground(null);
            view.findViewById(R.id.tv_name).setPadding(0, 0, 0, 0);
        }

        // The old row is reset before the index is overwritten; if position equals the old index,
        // the same view is reset and then styled as selected again.
        selectedPosition = position;
        selectedView.findViewById(R.id.view_cover).setVisibility(View.INVISIBLE);
        selectedView.findViewById(R.id.layout_header).setBackgroundResource(R.drawable.user_avatar_select_line);
        selectedView.findViewById(R.id.tv_name).setPadding(0, 10, 0, 0);
    }
}
