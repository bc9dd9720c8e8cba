/*
 * Provides a VIP rights string for a package name, or an error message.
 */
package com.welrirel.fxc.sharpaccountimpl.callback;

public interface IVipRightsCallBack {
	void onVipRightsPrepared(String packagename, String viprights);
	void onError(String err);
}
