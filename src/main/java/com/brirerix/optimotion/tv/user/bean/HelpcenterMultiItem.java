/*
 * Wraps one row of a multi-type list for the adapter library. getItemType returns the code that
 * the constructor set: 0 for a title-and-URL row, 1 for a single FAQ entry, and 3 for a list of
 * parameter beans.
 */
package com.brirerix.optimotion.tv.user.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.brirerix.optimotion.tv.index.bean.AllParamsBean;

import java.util.List;

public class HelpcenterMultiItem implements MultiItemEntity {

    public String title;
    public String typeUrl;
    public HelpCenterBean.FaqAppDtosBean item;
    /**
     * Defaults to 3, so an item built with the no-argument constructor reports the same type as
     * one built from a parameter list.
     */
    private int type = 3;
    public List<AllParamsBean> allParamsBean;

    public HelpcenterMultiItem() {
    }

    public HelpcenterMultiItem(HelpCenterBean.FaqAppDtosBean item) {
        this.item = item;
        this.type = 1;
    }

    public HelpcenterMultiItem(String title, String typeUrl) {
        this.title = title;
        this.typeUrl = typeUrl;
        this.type = 0;
    }

    public HelpcenterMultiItem(List<AllParamsBean> allParamsBean) {
        this.type = 3;
        this.allParamsBean = allParamsBean;
    }

    @Override
    public int getItemType() {
        return this.type;
    }
}
