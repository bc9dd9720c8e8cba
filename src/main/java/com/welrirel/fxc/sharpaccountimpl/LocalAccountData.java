package com.welrirel.fxc.sharpaccountimpl;

/**
 * Result of a read of the local account record (AccountManager or the account content provider).
 * The state and value setters are those of AccountDM; the record itself, when read, is kept as an
 * AccountDB.
 */
public class LocalAccountData extends AccountDM {

    private AccountDB accountDB = null;

    public AccountDB getAccountDB() {
        return accountDB;
    }

    public void setAccountDB(AccountDB accountDB) {
        this.accountDB = accountDB;
    }
}
