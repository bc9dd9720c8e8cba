/*
 * Reads and changes per-member settings kept in the account result from MUserInfoManager: tip
 * voice, page style, heart-rate band and heart tip. Each setter loads that result, changes one
 * field and saves it locally. It then sends the change with the account and member codes through
 * ReqUtil.request, passing null for the other two arguments. Each method calls methods on load()
 * directly, so a saved account is expected; with none, load returns null.
 */
package com.brirerix.optimotion.tv.user.util;

import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.util.ReqUtil;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;

import java.util.HashMap;
import java.util.Map;

public class UserSettingUtil {
    private static final String INTERACT_MODE_KEY = "user_interact_mode";

    private static final String COACH_NOTI_KEY = "user_coach_noti";
    public static final int STYLE_MIRROR = 1;
    public static final int STYLE_PRIVATE = 2;
    private static final String NO_SHOW_BAND_HINT_KEY = "user_no_show_band_hint";
    private static final String PRE_BAND_MAC_KEY = "user_pre_band_mac";
    public static boolean isTipVoice() {

      // Only the stored value 1 counts as on; any other value reads as off.
      return   MUserInfoManager.getInstance().load().isTipVoice == 1;
    }

    public static void setTipVoice(boolean b) {
        SaveMemberAccountResult result = MUserInfoManager.getInstance().load();
        result.isTipVoice = b ? 1 : 0;
        MUserInfoManager.getInstance().save(result);
        Map<String,Object> p = new HashMap<>();
        Map<String, String> accoutnInfo = new HashMap<>();
        // updateMemberInfo_Post gets the account code nested in an accountInfo map, unlike the
        // flat map that setHeartBand sends.
        accoutnInfo.put("accountCode", result.getAccountInfo().getAccountCode());
        p.put("accountInfo", accoutnInfo);
        p.put("memberCode", result.getMemberCode());
        p.put("isTipVoice", result.isTipVoice);
        ReqUtil.request(null, MRetrofitFactory.getInstance().getMainApi().updateMemberInfo_Post(p), null);
    }

    public static int getPageStyle() {
       return MUserInfoManager.getInstance().load().pageStyle;
    }

    /**
     * type is stored and sent as given, without being checked against STYLE_MIRROR or STYLE_PRIVATE.
     */
    public static void setPageStyle(int type) {
        SaveMemberAccountResult result = MUserInfoManager.getInstance().load();
        result.pageStyle = type;
        MUserInfoManager.getInstance().save(result);
        Map<String,Object> p = new HashMap<>();
        Map<String, String> accoutnInfo = new HashMap<>();
        accoutnInfo.put("accountCode", result.getAccountInfo().getAccountCode());
        p.put("accountInfo", accoutnInfo);
        p.put("memberCode", result.getMemberCode());
        p.put("pageStyle", result.pageStyle);
        ReqUtil.request(null, MRetrofitFactory.getInstance().getMainApi().updateMemberInfo_Post(p), null);
    }

    private static String getCurMemberCode() {
        return SPUtils.getInstance().getString("cur_member_code");
    }

    public static void setHeartBand(String address, String name) {
        SaveMemberAccountResult result = MUserInfoManager.getInstance().load();
        // Only the MAC is stored locally; the band name is sent to the server but not saved.
        result.setHeartMac(address);
        MUserInfoManager.getInstance().save(result);
        Map<String,Object> p = new HashMap<>();
        // updateMemberByMap_Post gets accountCode as a top-level key rather than inside an
        // accountInfo map.
        p.put("accountCode", result.getAccountInfo().getAccountCode());
        p.put("memberCode", result.getMemberCode());
        p.put("heartMac",result.getHeartMac());
        p.put("heartName", name);
        ReqUtil.request(null, MRetrofitFactory.getInstance().getMainApi().updateMemberByMap_Post(p), null);
    }




    public static String getHeartMac() {
        return MUserInfoManager.getInstance().load().getHeartMac();
    }


    public static void disableTipHeart() {
        SaveMemberAccountResult result = MUserInfoManager.getInstance().load();
        // No method in this class sets the flag back to a nonzero value, so once disabled it stays
        // disabled here.
        result.isTipHeart = 0;
        MUserInfoManager.getInstance().save(result);
        MUserInfoManager.getInstance().save(result);
        Map<String,Object> p = new HashMap<>();
        Map<String, String> accoutnInfo = new HashMap<>();
        accoutnInfo.put("accountCode", result.getAccountInfo().getAccountCode());
        p.put("accountInfo", accoutnInfo);
        p.put("memberCode", result.getMemberCode());
        p.put("isTipHeart",0);
        ReqUtil.request(null, MRetrofitFactory.getInstance().getMainApi().updateMemberInfo_Post(p), null);
    }

    public static boolean isTipHeartDisabled() {
        // Any nonzero stored value reads as enabled.
        return  MUserInfoManager.getInstance().load().isTipHeart == 0;
    }
}
