/*
 * Carries the result of an account lookup in public fields, pairing the data with two status
 * flags. Each data setter marks the result as logged in with data read, while setNotLogin,
 * setParserToDbFail and setValueIsEmpty clear one or both flags and store the matching
 * Account.ErrorCause name in RootCause. The last setter called decides the flags.
 */
package com.welrirel.fxc.sharpaccountimpl;

import android.text.TextUtils;

public class AccountDM {

    public boolean isLogin = false;// 正常:true,未登入:false
    public boolean isGetDbData = false;// 正常:true,讀取DB異常:false
    public String AccessToken; // 正常回復string,否則null
    /**
     * Only the three failure setters write this; success setters leave an earlier cause in place,
     * so check isLogin and isGetDbData rather than RootCause alone.
     */
    public String RootCause = null;
    public String AccountUUID = null;
    public String DeviceuUUID = null;
    public String DisplayName = null;
    public String Phone = null;
    public String VipAccountExpire = null;
    public String VipDeviceExpire = null;
    public String UID=null;

    public void setNotLogin() {
        this.isLogin = false;
        this.isGetDbData = true;
        this.RootCause = Account.ErrorCause.AccountNotLogin.toString();
    }

    public void setParserToDbFail() {
        this.isLogin = false;
        this.isGetDbData = false;
        this.RootCause = Account.ErrorCause.ParserToDatabaseFail.toString();
    }

    public void setLoginSuccess() {
        this.isLogin = true;
        this.isGetDbData = true;
    }

    public void setAccountUUID(String v) {
        this.isLogin = true;
        this.isGetDbData = true;
        this.AccountUUID = v;
    }

    public void setUID(String v) {
        this.isLogin = true;
        this.isGetDbData = true;
        this.UID = v;
    }

    public void setAccessToken(String v) {
        this.isLogin = true;
        this.isGetDbData = true;
        this.AccessToken = v;
    }

    public void setAccountUUIDandDeviceUUID(String v, String d) {
        this.isLogin = true;
        this.isGetDbData = true;
        this.AccountUUID = v;
        this.DeviceuUUID = d;
    }

    public void setVipRights(String v, String d) {
        this.isLogin = true;
        this.isGetDbData = true;
        this.VipAccountExpire = v;
        this.VipDeviceExpire = d;
    }

    public void setValueIsEmpty() {
        this.isLogin = true;
        this.isGetDbData = false;
        this.RootCause = Account.ErrorCause.ValueIsEmpty.toString();
    }


    /**
     * Uses the first non-empty of v, d and u, where TextUtils.isEmpty counts both null and "" as
     * empty; with v="" and d="abc" the name becomes "abc", and if all three are empty the previous
     * DisplayName stays.
     */
    public void setDisplayName(String v, String d, String u) {
        this.isLogin = true;
        this.isGetDbData = true;
        if (!TextUtils.isEmpty(v)) {
            this.DisplayName = v;
        } else if (!TextUtils.isEmpty(d)) {
            this.DisplayName = d;
        } else if (!TextUtils.isEmpty(u)) {
            this.DisplayName = u;
        }
    }

    /**
     * UID is stored even when v is null or empty; Phone takes p, else i, else keeps its previous
     * value.
     */
    public void setSharpUIDandPhone(String v, String p, String i) {
        this.isLogin = true;
        this.isGetDbData = true;
        this.UID = v;
        if (!TextUtils.isEmpty(p))
            this.Phone = p;
        else if (!TextUtils.isEmpty(i))
            this.Phone = i;
    }

}
