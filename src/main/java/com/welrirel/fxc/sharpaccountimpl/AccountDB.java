/*
 * Holds one account session's data as 33 nullable string fields and lets Android pass it between
 * components as a Parcelable. Getters and setters read and write the fields directly with no
 * checks, and the public no-argument constructor leaves every field null for callers to fill in.
 * writeToParcel writes the fields as a flat sequence of strings, and the Parcel constructor,
 * reached through CREATOR, reads them back by position. Both lists must therefore keep the same
 * order and length, or every later field is read into the wrong slot.
 */
package com.welrirel.fxc.sharpaccountimpl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No equals, hashCode or toString is defined here, so two instances holding identical strings are
 * still unequal under equals.
 */
public class AccountDB implements Parcelable {
    /**
     * Fields start as null, and a null passes through writeString and readString unchanged, so an
     * unset field is still unset after a Parcel round trip.
     */
    private String AccessToken = null;
    private String Expiration = null;
    private String UID = null;
    private String Account = null;
    private String PhoneNumber = null;
    private String DisplayName = null;
    private String ClientID = null;
    private String AccountType = null;
    private String AccountUUID = null;
    private String DeviceUUID = null;
    private String DafuUUID = null;
    /**
     * Dates, expiries and statuses from here on are kept as plain strings; nothing in this class
     * parses or compares them, so their format is whatever the setter was given.
     */
    private String AccessTokenExpireDateTime = null;
    private String LoginDateTime = null;
    private String AccountNumber = null;
    private String LoginStatus = null;
    private String AccountName = null;
    private String SmsToken = null;
    private String Fingerprint = null;
    private String ChallengeToken = null;
    private String LocalCode = null;
    private String DeviceType = null;
    private String ResourceType = null;
    private String VIPDeviceStart = null;
    private String VIPAccountStart = null;
    private String VIPAccountStatus = null;
    private String Email = null;
    private String VIPDeviceStatus = null;
    private String VIPAccountExpire = null;
    private String VIPDeviceExpire = null;
    private String DeviceRights = null;
    private String Msg = null;
    /**
     * DafuToken and DafuExpiresAt are written and read last by the Parcel code below, after Msg.
     */
    private String DafuToken = null;
    private String DafuExpiresAt = null;

    public String getDafuToken() {
        return DafuToken;
    }

    public void setDafuToken(String dafuToken) {
        DafuToken = dafuToken;
    }

    public String getDafuExpiresAt() {
        return DafuExpiresAt;
    }

    public void setDafuExpiresAt(String dafuExpiresAt) {
        DafuExpiresAt = dafuExpiresAt;
    }

    /**
     * Each accessor returns or replaces the stored reference as it is; null and empty strings are
     * accepted and later written to the Parcel in the same form.
     */
    public String getAccessToken() {
        return AccessToken;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }


    public String getExpiration() {
        return Expiration;
    }

    public void setExpiration(String expiration) {
        Expiration = expiration;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public String getClientID() {
        return ClientID;
    }

    public void setClientID(String clientID) {
        ClientID = clientID;
    }

    public String getAccountType() {
        return AccountType;
    }

    public void setAccountType(String accountType) {
        AccountType = accountType;
    }

    public String getAccountUUID() {
        return AccountUUID;
    }

    public void setAccountUUID(String accountUUID) {
        AccountUUID = accountUUID;
    }

    public String getDeviceUUID() {
        return DeviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        DeviceUUID = deviceUUID;
    }

    public String getDafuUUID() {
        return DafuUUID;
    }

    public void setDafuUUID(String dafuUUID) {
        DafuUUID = dafuUUID;
    }

    public String getAccessTokenExpireDateTime() {
        return AccessTokenExpireDateTime;
    }

    public void setAccessTokenExpireDateTime(String accessTokenExpireDateTime) {
        AccessTokenExpireDateTime = accessTokenExpireDateTime;
    }

    public String getLoginDateTime() {
        return LoginDateTime;
    }

    public void setLoginDateTime(String loginDateTime) {
        LoginDateTime = loginDateTime;
    }

    public String getAccountNumber() {
        return AccountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        AccountNumber = accountNumber;
    }

    public String getLoginStatus() {
        return LoginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        LoginStatus = loginStatus;
    }

    public String getAccountName() {
        return AccountName;
    }

    public void setAccountName(String accountName) {
        AccountName = accountName;
    }

    public String getSmsToken() {
        return SmsToken;
    }

    public void setSmsToken(String smsToken) {
        SmsToken = smsToken;
    }

    public String getFingerprint() {
        return Fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        Fingerprint = fingerprint;
    }

    public String getChallengeToken() {
        return ChallengeToken;
    }

    public void setChallengeToken(String challengeToken) {
        ChallengeToken = challengeToken;
    }

    public String getLocalCode() {
        return LocalCode;
    }

    public void setLocalCode(String localCode) {
        LocalCode = localCode;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public String getResourceType() {
        return ResourceType;
    }

    public void setResourceType(String resourceType) {
        ResourceType = resourceType;
    }

    public String getVIPDeviceStart() {
        return VIPDeviceStart;
    }

    public void setVIPDeviceStart(String VIPDeviceStart) {
        this.VIPDeviceStart = VIPDeviceStart;
    }

    public String getVIPAccountStart() {
        return VIPAccountStart;
    }

    public void setVIPAccountStart(String VIPAccountStart) {
        this.VIPAccountStart = VIPAccountStart;
    }

    public String getVIPAccountStatus() {
        return VIPAccountStatus;
    }

    public void setVIPAccountStatus(String VIPAccountStatus) {
        this.VIPAccountStatus = VIPAccountStatus;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getVIPDeviceStatus() {
        return VIPDeviceStatus;
    }

    public void setVIPDeviceStatus(String VIPDeviceStatus) {
        this.VIPDeviceStatus = VIPDeviceStatus;
    }

    public String getVIPAccountExpire() {
        return VIPAccountExpire;
    }

    public void setVIPAccountExpire(String VIPAccountExpire) {
        this.VIPAccountExpire = VIPAccountExpire;
    }

    public String getVIPDeviceExpire() {
        return VIPDeviceExpire;
    }

    public void setVIPDeviceExpire(String VIPDeviceExpire) {
        this.VIPDeviceExpire = VIPDeviceExpire;
    }

    public String getDeviceRights() {
        return DeviceRights;
    }

    public void setDeviceRights(String deviceRights) {
        DeviceRights = deviceRights;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public String getMsg() {
        return Msg;
    }

    /**
     * Rebuilds an instance from a Parcel produced by writeToParcel, taking one string per field in
     * write order. The reads carry no field names, so if two reads were swapped, for example UID
     * before Expiration, each would silently take the other's value. Being protected, it is
     * reached through CREATOR from code outside the package or subclasses.
     */
    protected AccountDB(Parcel in) {
        AccessToken = in.readString();
        Expiration = in.readString();
        UID = in.readString();
        Account = in.readString();
        PhoneNumber = in.readString();
        DisplayName = in.readString();
        ClientID = in.readString();
        AccountType = in.readString();
        AccountUUID = in.readString();
        DeviceUUID = in.readString();
        DafuUUID = in.readString();
        AccessTokenExpireDateTime = in.readString();
        LoginDateTime = in.readString();
        AccountNumber = in.readString();
        LoginStatus = in.readString();
        AccountName = in.readString();
        SmsToken = in.readString();
        Fingerprint = in.readString();
        ChallengeToken = in.readString();
        LocalCode = in.readString();
        DeviceType = in.readString();
        ResourceType = in.readString();
        VIPDeviceStart = in.readString();
        VIPAccountStart = in.readString();
        VIPAccountStatus = in.readString();
        // Email sits between VIPAccountStatus and VIPDeviceStatus rather than near the other
        // contact fields; that position has to stay the same in writeToParcel.
        Email = in.readString();
        VIPDeviceStatus = in.readString();
        VIPAccountExpire = in.readString();
        VIPDeviceExpire = in.readString();
        DeviceRights = in.readString();
        // DafuExpiresAt is the last value read; a field added here must also be written last in
        // writeToParcel.
        Msg = in.readString();
        DafuToken = in.readString();
        DafuExpiresAt = in.readString();

    }

    /**
     * The flags argument is not consulted; every field is written the same way whatever the caller
     * passes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the layout read back by the Parcel constructor: 33 strings,
        // AccessToken first and DafuExpiresAt last.
        dest.writeString(AccessToken);
        // Expiration is the second string; a field added between existing writes has to be
        // inserted at the same position among the reads in the Parcel constructor.
        dest.writeString(Expiration);
        dest.writeString(UID);
        dest.writeString(Account);
        dest.writeString(PhoneNumber);
        dest.writeString(DisplayName);
        dest.writeString(ClientID);
        dest.writeString(AccountType);
        dest.writeString(AccountUUID);
        dest.writeString(DeviceUUID);
        dest.writeString(DafuUUID);
        dest.writeString(AccessTokenExpireDateTime);
        dest.writeString(LoginDateTime);
        dest.writeString(AccountNumber);
        dest.writeString(LoginStatus);
        dest.writeString(AccountName);
        dest.writeString(SmsToken);
        dest.writeString(Fingerprint);
        dest.writeString(ChallengeToken);
        dest.writeString(LocalCode);
        dest.writeString(DeviceType);
        dest.writeString(ResourceType);
        dest.writeString(VIPDeviceStart);
        dest.writeString(VIPAccountStart);
        dest.writeString(VIPAccountStatus);
        dest.writeString(Email);
        dest.writeString(VIPDeviceStatus);
        dest.writeString(VIPAccountExpire);
        dest.writeString(VIPDeviceExpire);
        dest.writeString(DeviceRights);
        dest.writeString(Msg);
        dest.writeString(DafuToken);
        dest.writeString(DafuExpiresAt);
    }

    /**
     * Returns 0 because the object carries only strings and no file descriptors that would need
     * the CONTENTS_FILE_DESCRIPTOR bit.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field by name when unparcelling;
     * createFromParcel hands the Parcel to the protected constructor, so the read order is kept in
     * one place.
     */
    public static final Creator<AccountDB> CREATOR = new Creator<AccountDB>() {
        @Override
        public AccountDB createFromParcel(Parcel in) {
            // Each call builds a fresh instance; nothing is cached or shared between unparcelled
            // objects.
            return new AccountDB(in);
        }

        @Override
        public AccountDB[] newArray(int size) {
            return new AccountDB[size];
        }
    };

    /**
     * Starts with every field null; values are then filled in through the setters.
     */
    public AccountDB() {

    }

}
