/*
 * Binds each goods record to one shared row layout, loading the first attached image and setting
 * the name and introduction texts. Every created holder has system click sounds turned off, and
 * the load-more row is also made unfocusable. The two type constants are what the bean classes
 * report from getItemType.
 */
package com.brirerix.optimotion.tv.mall.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.util.GlideUtils;
import com.brirerix.optimotion.tv.mall.bean.MallGoodsBean;

public class MallAdapter extends BaseQuickAdapter<MallGoodsBean, BaseViewHolder> {
    public static final int TYPE_BANNER = 0;
    public static final int TYPE_GOODS = 1;

    public MallAdapter() {
        super(R.layout.mall_item_mall);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        // load-more view type
        if (viewType == 0x222) {
            // Keeping this row out of focus stops D-pad navigation from landing on the load-more
            // footer.
            viewHolder.itemView.setFocusable(false);
            viewHolder.itemView.setFocusableInTouchMode(false);
        }
        // Rows stay silent on click; MallFragment plays its own sound through SoundPoolUtil
        // instead.
        viewHolder.itemView.setSoundEffectsEnabled(false);
        return viewHolder;
    }

    @Override
    protected void convert(BaseViewHolder helper, MallGoodsBean item) {
        bindGoodsItem(helper, item);
    }

    /**
     * 绑定商品项
     */
    protected void bindGoodsItem(BaseViewHolder helper, MallGoodsBean item) {
        // Only the first file's image shows; with no files the view is cleared.
        if (item.files != null && item.files.size() > 0) {
            GlideUtils.getInstance().loadImageDefault(mContext, item.files.get(0).url, (ImageView) helper.getView(R.id.iv_goods));
        } else {
            // Rows are recycled, so clearing also drops a previous item's image from this holder.
            Glide.with(mContext).clear((ImageView) helper.getView(R.id.iv_goods));
        }
        helper.setText(R.id.tv_name, item.goodName);
        helper.setText(R.id.tv_des, item.goodIntrod);
    }
}
