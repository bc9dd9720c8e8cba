/*
 * Reports an account UUID and a device UUID together, or an error text.
 */
package com.welrirel.fxc.sharpaccountimpl.callback;

public interface IAccountUUIDandDeviceUUIDCallBack {
	public void onAccountUUIDandDeviceUUIDPrepared(String accountuuid,String gpudeviceuuid);
	public void onError(String err);
}
