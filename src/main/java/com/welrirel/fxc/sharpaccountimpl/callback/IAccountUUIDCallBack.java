/*
 * Receives an account UUID string when ready, or an error message otherwise.
 */
package com.welrirel.fxc.sharpaccountimpl.callback;

public interface IAccountUUIDCallBack {
	void onAccountUUIDPrepared(String accountuuid);
	void onError(String err);
}
