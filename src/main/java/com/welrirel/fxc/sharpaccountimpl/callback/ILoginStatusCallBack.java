/*
 * Reports whether the user is logged in, or an error description instead.
 */
package com.welrirel.fxc.sharpaccountimpl.callback;

public interface ILoginStatusCallBack {
	void onLoginStatus(boolean loginstatus);
	void onError(String err);
}
