/*
 * Delivers an access token string asynchronously, or an error message on failure.
 */
package com.welrirel.fxc.sharpaccountimpl.callback;

public interface IAccessTokenCallBack {
	public void onAccessTokenPrepared(String accessToke);
	public void onError(String err);
}
