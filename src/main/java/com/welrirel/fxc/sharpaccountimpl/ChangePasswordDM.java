/*
 * Holds the six strings of a password-change request, each readable through its field or its
 * getter and setter pair. Nothing here is computed or checked.
 */
package com.welrirel.fxc.sharpaccountimpl;

public class ChangePasswordDM {

    /**
     * Every field starts out null until it is set. This class does not compare Password with
     * ConfirmPassword or with OldPassword. The fields are public, so code can set them directly
     * without the setters.
     */
    public String Password;
    public String ConfirmPassword;
    public String Fingerprint;
    public String ChallengeToken;
    public String Account;
    public String OldPassword;


    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getConfirmPassword() {
        return ConfirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        ConfirmPassword = confirmPassword;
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

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getOldPassword() {
        return OldPassword;
    }

    public void setOldPassword(String oldPassword) {
        OldPassword = oldPassword;
    }
}
