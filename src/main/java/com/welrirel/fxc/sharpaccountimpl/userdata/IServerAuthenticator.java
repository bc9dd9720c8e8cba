package com.welrirel.fxc.sharpaccountimpl.userdata;

/**
 * This interface defines all methods that a server authenticator must implement.
 */
public interface IServerAuthenticator {

    /**
     * The user is signed in with user name and password.
     */
    String signIn(String user, String password);

    /**
     * The user is signed up with user name, password, and email.
     */
    String signUp(String user, String password, String email);
}
