/*
 * Delivers a UID string when prepared, or an error text on failure.
 */
package com.welrirel.fxc.sharpaccountimpl.callback;

public interface ISharpUIDCallBack {
	public void onSharpUIDPrepared(String gDeviceID);
	public void onError(String err);
}
