/*
 * Hands back a display name once obtained, otherwise a textual error message.
 */
package com.welrirel.fxc.sharpaccountimpl.callback;

public interface IDisplayNameCallBack {
	void onDisplayNamePrepared(String displayName);
	void onError(String err);
}
