/*
 * Delivers a token string when prepared, or an error message when retrieval fails.
 */
package com.welrirel.fxc.sharpaccountimpl.callback;

public interface ISharpTokenCallBack {
	public void onSharpTokenPrepared(String sharptoken);
	public void onError(String err);
}
