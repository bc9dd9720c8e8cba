/*
 * Returns a third-party access token, or a numeric error code with a message.
 */
package com.welrirel.fxc.sharpaccountimpl.callback;

public interface IObtainThirdpartyATCallBack {
	public void onThirdPartyATPrepared(String accesstoken);
	public void onError(int errorcode, String errmsg);
}
