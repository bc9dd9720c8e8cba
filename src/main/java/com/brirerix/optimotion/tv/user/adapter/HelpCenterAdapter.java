/*
 * Adapter for the help list, which mixes three row kinds: type 0 section titles with a round icon,
 * a type 3 contact header built from three configuration entries, and type 1 question rows with a
 * right arrow. Each item is cast to HelpcenterMultiItem and bound by its item type, and question
 * rows forward title clicks to their root view.
 */
package com.brirerix.optimotion.tv.user.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talveno.aifitness.R;
import com.brirerix.optimotion.tv.base.util.GlideUtils;
import com.brirerix.optimotion.tv.user.bean.HelpcenterMultiItem;

import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 应用说明adapter
 */

public class HelpCenterAdapter extends BaseMultiItemQuickAdapter {
    public HelpCenterAdapter(List data) {
        super(data);
        // Each item's getItemType must return one of these three values, which pick the layout to
        // inflate.
        addItemType(0, R.layout.item_help_center_title);
        addItemType(3, R.layout.header_helpcenter);
        addItemType(1, R.layout.item_help_center);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertItem(helper, (HelpcenterMultiItem) item);
    }

    private Drawable arrowDrawable;

    @SuppressLint("SetTextI18n")
    protected void convertItem(BaseViewHolder help, HelpcenterMultiItem helpcenterMultiItem) {

        switch (helpcenterMultiItem.getItemType()) {
            case 0:
                if (mContext != null) {
                    GlideUtils.getInstance().loadCircleImage(mContext, helpcenterMultiItem.typeUrl, (ImageView) help.getView(R.id.iv_icon));
                }
                help.setText(R.id.tv_title, helpcenterMultiItem.title);
                break;
            case 3:
                help.setText(R.id.ctv_tel_title,R.string.help_telephone);
                // Needs at least three entries in allParamsBean. Index 0 supplies the phone value
                // under a fixed title, and indices 1 and 2 each supply a name and value pair.
                help.setText(R.id.ctv_tel_value,helpcenterMultiItem.allParamsBean.get(0).getConfigValue());
                help.setText(R.id.ctv_customer_title,helpcenterMultiItem.allParamsBean.get(1).getConfigName());
                help.setText(R.id.ctv_customer_value,helpcenterMultiItem.allParamsBean.get(1).getConfigValue());
                help.setText(R.id.ctv_fb_title,helpcenterMultiItem.allParamsBean.get(2).getConfigName());
                help.setText(R.id.ctv_fb_value,helpcenterMultiItem.allParamsBean.get(2).getConfigValue());
                break;
            case 1:
                // One drawable is sized once to 20 mm converted to pixels and shared by every
                // question row. setCompoundDrawables draws with the drawable's existing bounds,
                // which is why setBounds is needed.
                if (arrowDrawable == null){
                    arrowDrawable = mContext.getResources().getDrawable(R.drawable.user_arrow_select);
                    int size = AutoSizeUtils.mm2px(mContext, 20f);
                    arrowDrawable.setBounds(0, 0, size, size);
                }
                TextView view = help.getView(R.id.tv_title_sub);
                view.setCompoundDrawables(null, null, arrowDrawable, null);
                view.setText(helpcenterMultiItem.item.fqTitle);
                // A click on the title is replayed as a click on ll_root, so handlers attached to
                // the root react to it.
                view.setOnClickListener(v -> clickRoot(help, v));
                break;
        }
    }


    private static void clickRoot(BaseViewHolder helper, View v) {
        helper.getView(R.id.ll_root).performClick();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Clears every listener, header and footer, removes the child views and drops mContext
        // once the list lets go of the adapter. After that, type 0 rows skip the image load
        // because mContext is null.
        super.onDetachedFromRecyclerView(recyclerView);
        setOnItemClickListener(null);
        setOnItemLongClickListener(null);
        setOnItemChildClickListener(null);
        setOnItemChildLongClickListener(null);
        removeAllFooterView();
        removeAllHeaderView();
        recyclerView.removeAllViews();
        mContext = null;
    }
}
