/*
 * Groups flavor identifiers as string constants, one nested interface per flavor; each nested
 * interface has an implicitly public static final flavorId, and one also has a display name.
 */
package com.brirerix.optimotion.tv.base.variant;

/**
 * 多渠道及多区域配置文件
 */

public interface Flavor {

    interface BrirerixKbro {
        String flavorId = "brirerix_kbro";
        String displayName = "CableCo";
    }

    interface BrirerixSz {
        String flavorId = "brirerix_sz";
    }


    interface GdChongqing {
        String flavorId = "gd_chongqing";
    }

    interface GdTopway {
        String flavorId = "gd_topway";
    }
    interface BrirerixLocal {
        String flavorId = "brirerix_local";
    }

    interface BrirerixOffline {
        String flavorId = "brirerix_offline";
    }
}
