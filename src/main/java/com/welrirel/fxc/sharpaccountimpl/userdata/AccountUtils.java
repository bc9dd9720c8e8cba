/*
 * Reads accounts of one fixed type from the Android AccountManager and turns their per-account
 * user data into results. Every lookup lists accounts by ACCOUNT_TYPE. getAccount matches by name
 * and returns an Account. The other lookups treat an account as active only when its ENABLE_STATUS
 * user data is exactly "1", and they report through LocalAccountData status setters: no accounts
 * or any exception gives setParserToDbFail, and an active account gives either a success or value
 * setter or setValueIsEmpty. The KEY_ constants are the user-data keys these reads use, and
 * mServerAuthenticator is a shared static authenticator instance.
 */
package com.welrirel.fxc.sharpaccountimpl.userdata;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.welrirel.fxc.sharpaccountimpl.AccountDB;
import com.welrirel.fxc.sharpaccountimpl.LocalAccountData;

public class AccountUtils {

    /**
     * Every lookup here passes this type to getAccountsByType, so accounts of other types are
     * never seen.
     */
    public static final String ACCOUNT_TYPE = "com.welrirel.account";
    public static final String AUTH_TOKEN_TYPE = "com.welrirel.account.authtoken";
    public static final String PARAM_USER_PASSWORD = "password";
    public static final String ARG_ACCOUNT_TYPE = "accountType";
    public static final String ARG_AUTH_TOKEN_TYPE = "authTokenType";
    public static final String ARG_IS_ADDING_NEW_ACCOUNT = "isAddingNewAccount";

    /**
     * User-data keys stored on each account and read with AccountManager.getUserData;
     * ENABLE_STATUS gates every lookup except getAccount, and includeAccountDB copies many of the
     * session, login, device and VIP values.
     */
    public static final String KEY_ACCOUNT_UUID = "ACCOUNT_UUID";
    public static final String KEY_RESOURCE_TYPE = "RESOURCE_TYPE";
    public static final String KEY_ACCOUNT_NUMBER = "ACCOUNT_NUMBER";
    public static final String KEY_ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String KEY_ACCESS_TOKEN_EXPIRE_DATE_TIME = "ACCESS_TOKEN_EXPIRE_DATE_TIME";
    public static final String KEY_ENABLE_STATUS = "ENABLE_STATUS";
    public static final String KEY_LOGIN_STATUS = "LOGIN_STATUS";
    public static final String KEY_LOGIN_DATE_TIME = "LOGIN_DATE_TIME";
    public static final String KEY_LAST_TIME_OF_LOGIN = "LAST_TIME_OF_LOGIN";
    public static final String KEY_NUMBER_OF_LOGIN = "NUMBER_OF_LOGIN";
    public static final String KEY_DEVICE_UUID = "DEVICE_UUID";
    public static final String KEY_DEVICE_TYPE = "DEVICE_TYPE";
    public static final String KEY_DEVICE_ETHMAC = "DEVICE_ETHMAC";
    public static final String KEY_VIPACCOUNT_STATUS = "VIPACCOUNT_STATUS";
    public static final String KEY_VIPACCOUNT_START = "VIPACCOUNT_START";
    public static final String KEY_VIPACCOUNT_EXPIRE = "VIPACCOUNT_EXPIRE";
    public static final String KEY_VIPDEVICE_STATUS = "VIPDEVICE_STATUS";
    public static final String KEY_VIPDEVICE_START = "VIPDEVICE_START";
    public static final String KEY_VIPDEVICE_EXPIRE = "VIPDEVICE_EXPIRE";
    public static final String KEY_CLIENT_ID = "CLIENT_ID";

    /**
     * Profile keys: getDisplayName reads ACCOUNT_NAME, DISPLAY_NAME and ACCOUNT, and
     * getSharpUIDandPhone reads UID and ACCOUNT.
     */
    public static final String KEY_ACCOUNT_NAME = "ACCOUNT_NAME";
    public static final String KEY_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public static final String KEY_DISPLAY_NAME = "DISPLAY_NAME";
    public static final String KEY_PHONE_NUMBER = "PHONE_NUMBER";
    public static final String KEY_EMAIL = "EMAIL";
    public static final String KEY_PASSWORD = "PASSWORD";
    public static final String KEY_EXPIRATION = "EXPIRATION";
    public static final String KEY_DEVICERIGHTS = "DEVICERIGHTS";
    public static final String KEY_UID = "UID";
    public static final String KEY_DEVICE2ACCOUNTUUID = "DEVICE2ACCOUNTUUID";
    public static final String KEY_ACCOUNT = "ACCOUNT";

    /**
     * Server authenticator.
     */
    public static IServerAuthenticator mServerAuthenticator = new MyServerAuthenticator();

    /**
     * Finds the account of this type whose name matches the given name, ignoring case.
     */
    public static Account getAccount(Context context, String username) {
        // A null or empty name returns null without querying AccountManager.
        if (TextUtils.isEmpty(username)) {
            return null;
        }

        Account[] accounts =
                AccountManager.get(context).getAccountsByType(AccountUtils.ACCOUNT_TYPE);
        for (Account account : accounts) {
            // Names are compared ignoring case and the first match wins, e.g. "Alice" finds an
            // account named "alice".
            if (account.name.equalsIgnoreCase(username)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Checks whether an enabled account exists.
     */
    public static LocalAccountData isLogin(Context context) {
        LocalAccountData localAccountData = new LocalAccountData();
        try {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType(AccountUtils.ACCOUNT_TYPE);
            // Having zero accounts of this type is reported as setParserToDbFail, the same status
            // an exception gives, not as not logged in.
            if (accounts.length != 0) {
                // The loop does not stop at the first enabled account, so setLoginSuccess is
                // called once for each account whose ENABLE_STATUS is "1".
                for (Account account : accounts) {
                    String ENABLE_STATUS = accountManager.getUserData(account, KEY_ENABLE_STATUS);
                    // The isEmpty guard keeps a null status from reaching equals; only the exact
                    // string "1" counts, so "0", "true" or " 1" leave the account inactive.
                    if (!TextUtils.isEmpty(ENABLE_STATUS) && ENABLE_STATUS.equals("1")) {
                        localAccountData.setLoginSuccess();
                    }
                }
                // After all accounts are scanned, the result's isLogin flag decides whether
                // setNotLogin is applied.
                if (!localAccountData.isLogin) {
                    localAccountData.setNotLogin();
                }
            } else {
                localAccountData.setParserToDbFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            localAccountData.setParserToDbFail();
        }

        return localAccountData;
    }

    /**
     * Gets the authenticator user display name.
     */
    public static LocalAccountData getDisplayName(Context context) {
        LocalAccountData localAccountData = new LocalAccountData();
        try {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType(AccountUtils.ACCOUNT_TYPE);
            if (accounts.length != 0) {
                // Only the first enabled account is read, because of the break below.
                for (Account account : accounts) {
                    String ENABLE_STATUS = accountManager.getUserData(account, KEY_ENABLE_STATUS);
                    if (!TextUtils.isEmpty(ENABLE_STATUS) && ENABLE_STATUS.equals("1")) {
                        String account_name = accountManager.getUserData(account, KEY_ACCOUNT_NAME);
                        String display_name = accountManager.getUserData(account, KEY_DISPLAY_NAME);
                        String phone = accountManager.getUserData(account, KEY_ACCOUNT);
                        // The result counts as empty only when both ACCOUNT_NAME and ACCOUNT are
                        // empty; a display name alone does not count, so an empty name with
                        // ACCOUNT set still leads to setDisplayName.
                        if (TextUtils.isEmpty(account_name) && TextUtils.isEmpty(phone)) {
                            localAccountData.setValueIsEmpty();
                        } else {
                            localAccountData.setDisplayName(account_name, display_name, phone);
                        }
                        break;
                    }
                }
            } else {
                localAccountData.setParserToDbFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            localAccountData.setParserToDbFail();
        }

        // When accounts exist but none is enabled, no setter is called and the newly constructed
        // result is returned as it is.
        return localAccountData;
    }

    /**
     * Parsing the value into AccountDB
     */
    public static LocalAccountData includeAccountDB(Context context) {
        LocalAccountData localAccountData = new LocalAccountData();
        try {
            AccountDB accountDB;
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType(AccountUtils.ACCOUNT_TYPE);
            if (accounts.length != 0) {
                for (Account account : accounts) {
                    String ENABLE_STATUS = accountManager.getUserData(account, KEY_ENABLE_STATUS);
                    if (!TextUtils.isEmpty(ENABLE_STATUS) && ENABLE_STATUS.equals("1")) {
                        // A fresh AccountDB is filled from the first enabled account only; each
                        // value is copied as getUserData returns it, so a key that is not stored
                        // becomes a null field.
                        accountDB = new AccountDB();
                        accountDB.setAccountUUID(accountManager.getUserData(account, KEY_ACCOUNT_UUID));
                        accountDB.setAccessTokenExpireDateTime(accountManager.getUserData(account, KEY_ACCESS_TOKEN_EXPIRE_DATE_TIME));
                        accountDB.setAccessToken(accountManager.getUserData(account, KEY_ACCESS_TOKEN));
                        accountDB.setLoginDateTime(accountManager.getUserData(account, KEY_LOGIN_DATE_TIME));
                        accountDB.setAccountNumber(accountManager.getUserData(account, KEY_ACCOUNT_NUMBER));
                        accountDB.setLoginStatus(accountManager.getUserData(account, KEY_LOGIN_STATUS));
                        accountDB.setAccountName(accountManager.getUserData(account, KEY_ACCOUNT_NAME));
                        accountDB.setDeviceUUID(accountManager.getUserData(account, KEY_DEVICE_UUID));
                        accountDB.setVIPAccountStatus(accountManager.getUserData(account, KEY_VIPACCOUNT_STATUS));
                        accountDB.setVIPAccountStart(accountManager.getUserData(account, KEY_VIPACCOUNT_START));
                        accountDB.setVIPAccountExpire(accountManager.getUserData(account, KEY_VIPACCOUNT_EXPIRE));
                        accountDB.setVIPDeviceStatus(accountManager.getUserData(account, KEY_VIPDEVICE_STATUS));
                        accountDB.setVIPDeviceStart(accountManager.getUserData(account, KEY_VIPDEVICE_START));
                        accountDB.setVIPDeviceExpire(accountManager.getUserData(account, KEY_VIPDEVICE_EXPIRE));

                        accountDB.setEmail(accountManager.getUserData(account, KEY_EMAIL));
                        accountDB.setUID(accountManager.getUserData(account, KEY_UID));
                        accountDB.setDeviceRights(accountManager.getUserData(account, KEY_DEVICERIGHTS));
                        accountDB.setAccount(accountManager.getUserData(account, KEY_ACCOUNT));

                        // The AccountDB is attached before setLoginSuccess is called, and the
                        // break stops the scan at this account.
                        localAccountData.setAccountDB(accountDB);
                        localAccountData.setLoginSuccess();
                        break;
                    }
                }
                // The isGetDbData flag is read after the loop; when it is not set, the AccountDB
                // is cleared and the result is marked as not logged in.
                if (!localAccountData.isGetDbData) {
                    localAccountData.setAccountDB(null);
                    localAccountData.setNotLogin();
                }
            } else {
                localAccountData.setParserToDbFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            localAccountData.setParserToDbFail();
        }

        return localAccountData;
    }

    /**
     * Gets the UID, account and account number of the enabled account.
     */
    public static LocalAccountData getSharpUIDandPhone(Context context) {
        LocalAccountData localAccountData = new LocalAccountData();
        try {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType(AccountUtils.ACCOUNT_TYPE);
            if (accounts.length != 0) {
                for (Account account : accounts) {
                    String ENABLE_STATUS = accountManager.getUserData(account, KEY_ENABLE_STATUS);
                    if (!TextUtils.isEmpty(ENABLE_STATUS) && ENABLE_STATUS.equals("1")) {
                        // The three values come from the UID, ACCOUNT and ACCOUNT_NUMBER keys; the
                        // local variable named email holds the ACCOUNT value.
                        String uid = accountManager.getUserData(account, KEY_UID);
                        String email = accountManager.getUserData(account, KEY_ACCOUNT);
                        String phoneNum = accountManager.getUserData(account, KEY_ACCOUNT_NUMBER);
                        // Empty is reported only when all three values are empty; one non-empty
                        // value, e.g. a UID with no account or number, is enough for
                        // setSharpUIDandPhone.
                        if ((TextUtils.isEmpty(uid) && TextUtils.isEmpty(email) && TextUtils.isEmpty(phoneNum))) {
                            localAccountData.setValueIsEmpty();
                        } else {
                            localAccountData.setSharpUIDandPhone(uid, email, phoneNum);
                        }
                        break;
                    }
                }
            } else {
                localAccountData.setParserToDbFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            localAccountData.setParserToDbFail();
        }
        // As in getDisplayName, when accounts are present but none is enabled, the result is
        // returned with no setter called.
        return localAccountData;
    }
}
