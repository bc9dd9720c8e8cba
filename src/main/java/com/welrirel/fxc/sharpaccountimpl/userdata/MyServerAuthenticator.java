package com.welrirel.fxc.sharpaccountimpl.userdata;

/**
 * Stub server authenticator; both methods return null.
 */
public class MyServerAuthenticator implements IServerAuthenticator {

    /**
     * {@inheritDoc}
     */
    @Override
    public String signIn(String user, String password) {
        // Returns null for any input; no server call is made here.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String signUp(String user, String password, String email) {
        return null;
    }
}
