/*
 * Signals the payment outcome: success carries no data, failure carries a reason.
 */
package com.welrirel.fxc.sharpaccountimpl.callback;

public interface IThirdPartyPaymentCallBack {
	void onPaymentSuccess();
	void onPaymentFail(String err);
}
