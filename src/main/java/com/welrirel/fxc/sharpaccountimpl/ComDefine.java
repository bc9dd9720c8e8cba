/*
 * Holds UI and intent constants and decides which voice recognition SDK type is active. The SDK
 * type comes from a system property each time it is asked for.
 */
package com.welrirel.fxc.sharpaccountimpl;

import android.text.TextUtils;

import com.brirerix.payment.utils.SystemPropertiesUtil;

public class ComDefine {
    /**
     * Static but not final, so any code can change this margin at runtime for every later reader.
     */
    public static  int FocusFrameMarginSize = 40;

    public static final String SEARCH_CMS_ACTION = "com.welrirel.fxc.intent.action.SearchCMS";
    public static final String mStartCategory  = "FxcStartCategory";

    /**
     * 语音识别SDK的类型
     */
    public enum VOICE {
        NONE,//无语音
        XUNFEI,//讯飞
        MOR//摩尔
    }

    /**
     * Reads persist.sys.fxc.voice.sdk with "" as the default. "xunfei" in any case gives XUNFEI
     * and "mor" gives MOR. An absent, empty or other value gives NONE.
     */
    public  static  VOICE  getCurrentVoiceType(){
        VOICE t ;
        String voicetype = SystemPropertiesUtil.get("persist.sys.fxc.voice.sdk","");
        if(!TextUtils.isEmpty(voicetype)){
            if(voicetype.equalsIgnoreCase("XUNFEI")){
                t = VOICE.XUNFEI;
            }else if(voicetype.equalsIgnoreCase("MOR")){
                t = VOICE.MOR;
            }else{
                t = VOICE.NONE;
            }
        }else {
            t = VOICE.NONE;
        }
        return t;
    }

}
