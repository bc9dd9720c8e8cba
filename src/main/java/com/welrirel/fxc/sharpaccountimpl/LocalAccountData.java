package com.welrirel.fxc.sharpaccountimpl;

import android.text.TextUtils;

/**
 * Result of a read of the local account record (AccountManager or the account content provider).
 * The state setters behave as those of AccountDM: isLogin and isGetDbData report state, and
 * RootCause holds the failure reason when one is set. The record itself, when read, is kept as an
 * AccountDB.
 */
public class LocalAccountData {

    public boolean isLogin = false;// 正常:true,未登入:false
    public boolean isGetDbData = false;// 正常:true,讀取DB異常:false
    public String RootCause = null;
    public String DisplayName = null;
    public String UID = null;
    public String Phone = null;

    private AccountDB accountDB = null;

    public AccountDB getAccountDB() {
        return accountDB;
    }

    public void setAccountDB(AccountDB accountDB) {
        this.accountDB = accountDB;
    }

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

    /**
     * This and the value setters below mark the result as logged in with data read; none of them
     * clears a RootCause set earlier.
     */
    public void setLoginSuccess() {
        this.isLogin = true;
        this.isGetDbData = true;
    }

    /**
     * Logged in, but the stored value was empty, so isGetDbData is false.
     */
    public void setValueIsEmpty() {
        this.isLogin = true;
        this.isGetDbData = false;
        this.RootCause = Account.ErrorCause.ValueIsEmpty.toString();
    }

    /**
     * Takes the first non-empty of v, d, u; if all are empty, DisplayName keeps its earlier value.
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
     * UID is set even when v is null or empty; Phone comes from p, else i, else stays unchanged.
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
