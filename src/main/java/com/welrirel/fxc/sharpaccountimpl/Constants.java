/*
 * Collects string keys and int codes used by the account code. The values are plain constants with
 * no logic.
 */
package com.welrirel.fxc.sharpaccountimpl;

public class Constants {

	public final static String ACCOUNTLOGIN = "ACCOUNTLOGIN";
	public final static String PAYMENTTYPE = "PAYMENTTYPE";
	public final static String FROMACCOUNTMANAGER = "FROMACCOUNTMANAGER";
	/**
	 * Same string as FROMACCOUNTMANAGER, so the two names are interchangeable as a key and read
	 * the same stored value.
	 */
	public final static String FromAccountManager = "FROMACCOUNTMANAGER";	
	public final static String RETRYGETDEVICERIGHT = "RETRYGETDEVICERIGHT";
	public final static String serviceCode = "serviceCode";
	public final static String EPGUUID = "EPGUUID";
	public static final String GETDEVICERIGHT = "GETDEVICERIGHT";
	public final static String QUESTTYPE = "QUESTTYPE";
	// 影片厂商的资料
	public final static String THIRDPARTYPRODUCTDATA = "THIRDPARTYPRODUCTDATA";
	public final static String INTENT_ACTION_UPDATEACCOUNT = "com.welrirel.fxc.broadcast.intent.action.UPDATEACCONT";
	public final static String FROM = "FROM";
	/**
	 * The two HANDLER_ codes hold distinct values, 1 and 23, so code that switches on them can
	 * tell them apart.
	 */
	public static final int HANDLER_GetPayOrderStatus = 1;
	public static final int HANDLER_Buy = 23;
	public static final String DLG_LOGIN = "dlg_login";
}
