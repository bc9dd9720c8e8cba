/*
 * Holds a list of banner entries and reports the banner item type; MallFragment also passes an
 * empty instance as the goods-list request argument.
 */
package com.brirerix.optimotion.tv.mall.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.brirerix.optimotion.tv.index.bean.ProductIntruBannerBean;
import com.brirerix.optimotion.tv.mall.adapter.MallAdapter;

import java.util.List;

public class MallBannerBean implements MultiItemEntity {
    public List<ProductIntruBannerBean> list;

    @Override
    public int getItemType() {
        return MallAdapter.TYPE_BANNER;
    }
}
