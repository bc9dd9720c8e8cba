/*
 * Returns a UID together with a phone number, or an error message instead.
 */
package com.welrirel.fxc.sharpaccountimpl.callback;

public interface ISharpUIDandPhoneCallBack {
	public void onSharpUIDandPhonePrepared(String sharpuid,String phonenum);
	public void onError(String err);
}
