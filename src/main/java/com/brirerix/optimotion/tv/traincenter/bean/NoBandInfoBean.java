package com.brirerix.optimotion.tv.traincenter.bean;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;

import java.util.List;

public class NoBandInfoBean {

    /**
     * cfgId : 946d4c24da7d4fddb1e7ccfa28a98983
     * title : 云健身
     * goodName1 : XX乖乖手环
     * goodName2 : X9s精准血氧手环
     * linkGood1 : 找到了
     * linkGood2 : 找到了
     */

    public String cfgId;
    public String title;
    public String content;
    public String goodName1;
    public String goodName2;
    public String linkGood1;
    public String linkGood2;
    public List<FilesBean> files;

    /**
     * The banner takes its image from getXBannerUrl.
     */
    public static class FilesBean extends SimpleBannerInfo {
        /**
         * id : a3775e314bd34a669b42ef0c40f8e55b
         * name : 1
         */

        public String url;

        //返回图片加载地址Uri
        @Override
        public String getXBannerUrl() {
            // Returns url unchanged, so a missing url stays null.
            return url;
        }
    }
}
