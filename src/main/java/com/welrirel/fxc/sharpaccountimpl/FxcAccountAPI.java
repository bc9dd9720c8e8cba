/*
 * Chooses one of three content sites and a chain of server base URLs from a system property when
 * constructed, then posts JSON requests to those servers through OkHttpsHelper. Each request goes
 * through postData, which logs the URL with its base replaced by a short alias and logs the
 * request and response bodies with certain quoted key names shortened. When a response string
 * names a timeout or I/O failure, the caller moves URL_Server one step along the primary, LH, CZ
 * chain for the current site and retries until the chain runs out. The mergeJson helper and the
 * okhttp3 class-presence check are static and need no instance.
 */
package com.welrirel.fxc.sharpaccountimpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brirerix.payment.utils.SystemPropertiesUtil;
import com.welrirel.fxc.sharpaccountimpl.debug.LogUtil;

import java.util.Iterator;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class FxcAccountAPI {
	
	public static final String IQIYI_site = "IQIYI";
	public static final String ALI_site = "YOUKU";
	public static final String BESTV_site = "BESTV";

	private static final String AccountType = "Sharp";
	private static final String RegionCode = "+86";
	private static final String Type = "2";

	/**
	 * FLAG_DEBUG is a compile-time false, so every ternary below resolves to its first URL, and
	 * the testbed base is only reachable through the TEST_ property values.
	 */
	private static final boolean FLAG_DEBUG = false;

	/**
	 * isTimeOutException compares against literal text rather than these fields, so reassigning
	 * them does not change which results trigger a retry.
	 */
	public static String AuthorizationException = "AuthorizationException";
	public static String SerialNunberException = "SerialNunberException";
	public static String ConnectTimeoutException = "ConnectTimeoutException";
	public static String SocketTimeoutException = "SocketTimeoutException";
	public static String SSLHandshakeException = "SSLHandshakeException";
	public static String IOException = "IOException";

	private static final String IQIYI_URL_Server =
			FLAG_DEBUG == false ? "https://openapi.vip.alpha.example/fsk_vip/" : "https://testbed.delta.example/fsk_vip/";
	private static final String IQIYI_QUERY_URL_Server =
			FLAG_DEBUG == false ? "http://openapi.query.vip.alpha.example/fsk_vip_query/" : "http://testbed.delta.example/fsk_vip_query/";

	private static final String LH_IQIYI_URL_Server =
			FLAG_DEBUG == false ? "https://openapi02.vip.alpha.example/fsk_vip/" : "https://testbed.delta.example/fsk_vip/";
	private static final String LH_IQIYI_QUERY_URL_Server =
			FLAG_DEBUG == false ? "http://openapi02.query.vip.alpha.example/fsk_vip_query/" : "http://testbed.delta.example/fsk_vip_query/";;

	private static final String CZ_IQIYI_URL_Server =
			FLAG_DEBUG == false ? "https://openapi01.vip.alpha.example/fsk_vip/" : "https://testbed.delta.example/fsk_vip/";
	private static final String CZ_IQIYI_QUERY_URL_Server =
			FLAG_DEBUG == false ? "http://openapi01.query.vip.alpha.example/fsk_vip_query/" : "http://testbed.delta.example/fsk_vip_query/";

	private static final String ALI_URL_Server =
			FLAG_DEBUG == false ? "https://openapi.vip.beta.example/fsk_vip/" : "https://testbed.delta.example/fsk_vip/";
	private static final String ALI_QUERY_URL_Server =
			FLAG_DEBUG == false ? "http://openapi.query.vip.beta.example/fsk_vip_query/" : "http://testbed.delta.example/fsk_vip_query/";

	private static final String LH_ALI_URL_Server =
			FLAG_DEBUG == false ? "https://openapi02.vip.beta.example/fsk_vip/" : "https://testbed.delta.example/fsk_vip/";
	private static final String LH_ALI_QUERY_URL_Server =
			FLAG_DEBUG == false ? "http://openapi02.query.vip.beta.example/fsk_vip_query/" : "http://testbed.delta.example/fsk_vip_query/";

	private static final String CZ_ALI_URL_Server =
			FLAG_DEBUG == false ? "https://openapi01.vip.beta.example/fsk_vip/" : "https://testbed.delta.example/fsk_vip/";
	private static final String CZ_ALI_QUERY_URL_Server =
			FLAG_DEBUG == false ? "http://openapi01.query.vip.beta.example/fsk_vip_query/" : "http://testbed.delta.example/fsk_vip_query/";

	private static final String BESTV_URL_Server =
			FLAG_DEBUG == false ? "https://openapi.vip.gamma.example/fsk_vip/" : "https://testbed.delta.example/fsk_vip/";
	private static final String BESTV_QUERY_URL_Server =
			FLAG_DEBUG == false ? "http://openapi.query.vip.gamma.example/fsk_vip_query/" : "http://testbed.delta.example/fsk_vip_query/";

	private static final String LH_BESTV_URL_Server =
			FLAG_DEBUG == false ? "https://openapi02.vip.gamma.example/fsk_vip/" : "https://testbed.delta.example/fsk_vip/";
	private static final String LH_BESTV_QUERY_URL_Server =
			FLAG_DEBUG == false ? "http://openapi02.query.vip.gamma.example/fsk_vip_query/" : "http://testbed.delta.example/fsk_vip_query/";

	private static final String CZ_BESTV_URL_Server =
			FLAG_DEBUG == false ? "https://openapi01.vip.gamma.example/fsk_vip/" : "https://testbed.delta.example/fsk_vip/";
	private static final String CZ_BESTV_QUERY_URL_Server =
			FLAG_DEBUG == false ? "http://openapi01.query.vip.gamma.example/fsk_vip_query/" : "http://testbed.delta.example/fsk_vip_query/";

	private static final String TEST_URL_Server = "https://testbed.delta.example/fsk_vip/";
	private static final String TEST_QUERY_URL_Server = "http://testbed.delta.example/fsk_vip_query/";

	/**
	 * The mutable URL_Server and QUERY_URL_Server hold the current position in the failover chain,
	 * and no shown code resets them, so a move to a later server lasts for every later call on
	 * this instance. They start on the first site's primary bases and keep them when the property
	 * is unrecognised.
	 */
	private String URL_Server = IQIYI_URL_Server;
	private String QUERY_URL_Server = IQIYI_QUERY_URL_Server;

	private String URL_Server2 = LH_IQIYI_URL_Server;
	private String QUERY_URL_Server2 = LH_IQIYI_QUERY_URL_Server;

	private String URL_Server3 = CZ_IQIYI_URL_Server;
	private String QUERY_URL_Server3 = CZ_IQIYI_QUERY_URL_Server;

	private String site = IQIYI_site;
	private Context context;

	public String getURL_Server() {
		return URL_Server;
	}
	
	/**
	 * Maps the persist.sys.fxc.sdk property to a site and overwrites all six server fields. An
	 * empty or unknown value leaves the field initializers in place and returns the first site.
	 * Each TEST_ value keeps its site but points every field at the testbed bases, which none of
	 * the change methods recognise, so failover reports no change there. The local site shadows
	 * the field, and the constructor assigns the return value.
	 */
	private String getPropSDK() {
		String site = IQIYI_site;
		String prop = SystemPropertiesUtil.get("persist.sys.fxc.sdk", "");
		
		if (prop.equals("IQIYI")) {
			site = IQIYI_site;
			URL_Server = IQIYI_URL_Server;
			URL_Server2 = LH_IQIYI_URL_Server;
			URL_Server3 = CZ_IQIYI_URL_Server;
			QUERY_URL_Server = IQIYI_QUERY_URL_Server;
			QUERY_URL_Server2 = LH_IQIYI_QUERY_URL_Server;
			QUERY_URL_Server3 = CZ_IQIYI_QUERY_URL_Server;
		} else if (prop.equals("TEST_IQIYI")) {
			site = IQIYI_site;
			URL_Server = TEST_URL_Server;
			URL_Server2 = TEST_URL_Server;
			URL_Server3 = TEST_URL_Server;
			QUERY_URL_Server = TEST_QUERY_URL_Server;
			QUERY_URL_Server2 = TEST_QUERY_URL_Server;
			QUERY_URL_Server3 = TEST_QUERY_URL_Server;
		} else if (prop.equals("ALI")) {
			site = ALI_site;
			URL_Server = ALI_URL_Server;
			URL_Server2 = LH_ALI_URL_Server;
			URL_Server3 = CZ_ALI_URL_Server;
			QUERY_URL_Server = ALI_QUERY_URL_Server;
			QUERY_URL_Server2 = LH_ALI_QUERY_URL_Server;
			QUERY_URL_Server3 = CZ_ALI_QUERY_URL_Server;
		} else if (prop.equals("TEST_ALI")) {
			site = ALI_site;
			URL_Server = TEST_URL_Server;
			URL_Server2 = TEST_URL_Server;
			URL_Server3 = TEST_URL_Server;
			QUERY_URL_Server = TEST_QUERY_URL_Server;
			QUERY_URL_Server2 = TEST_QUERY_URL_Server;
			QUERY_URL_Server3 = TEST_QUERY_URL_Server;
		} else if (prop.equals("BESTV")) {
			site = BESTV_site;
			URL_Server = BESTV_URL_Server;
			URL_Server2 = LH_BESTV_URL_Server;
			URL_Server3 = CZ_BESTV_URL_Server;
			QUERY_URL_Server = BESTV_QUERY_URL_Server;
			QUERY_URL_Server2 = LH_BESTV_QUERY_URL_Server;
			QUERY_URL_Server3 = CZ_BESTV_QUERY_URL_Server;
		} else if (prop.equals("TEST_BESTV")) {
			site = BESTV_site;
			URL_Server = TEST_URL_Server;
			URL_Server2 = TEST_URL_Server;
			URL_Server3 = TEST_URL_Server;
			QUERY_URL_Server = TEST_QUERY_URL_Server;
			QUERY_URL_Server2 = TEST_QUERY_URL_Server;
			QUERY_URL_Server3 = TEST_QUERY_URL_Server;
		}
		
		LogUtil.d("site = " + site);
		LogUtil.d("prop = " + prop);
		
		return site;
	}
	
	public String getSite() {
		return site;
	}

	/**
	 * The constructor reads the property once, so a change to it later only affects instances
	 * created afterwards.
	 */
	public FxcAccountAPI(Context context) {
		super();
		this.context = context;
		site = getPropSDK();
	}
	
	public interface AccountApiCallBack {
        void onGetFastLoginQrCode(Bitmap bitmap);
    }

    /**
     * The JSON content type and charset are sent as separate headers. Failures are not thrown;
     * OkHttpsHelper's returned string is passed back as is, and callers detect timeouts by
     * checking it for an exception name.
     */
    private String postData(String url, String data) {
		
		Headers headers = new Headers.Builder()
	            .add("Content-Type", "application/json")
	            .add("charset", "utf-8")
	            .build();
		
		ShowUrl(url);
		ShowRequestJson(data);
		String result = OkHttpsHelper.okhttpsPost(url, data, headers);
		ShowResult(result);
		return result;
	}


	/**
	 * Returns null if both inputs are null or either fails to parse. With one null input, it
	 * parses the other. Otherwise the keys of the second overwrite those in the first, at the top
	 * level only. For example, {"a":1,"b":{"x":1}} merged with {"b":{"y":2}} gives
	 * {"a":1,"b":{"y":2}}, and the nested object is replaced whole.
	 */
	public static JSONObject mergeJson(String strJson1, String strJson2) {
		try {
			if (strJson1 == null && strJson2 == null) {
				return null;
			} else if (strJson1 == null && strJson2 != null) {
				JSONObject jsonObject = new JSONObject(strJson2);
				return jsonObject;
			} else if (strJson1 != null && strJson2 == null) {
				JSONObject jsonObject = new JSONObject(strJson1);
				return jsonObject;
			} else {
				JSONObject jsonObject1 = new JSONObject(strJson1);
				JSONObject jsonObject2 = new JSONObject(strJson2);
				Iterator<?> iterator = jsonObject2.keys();
				String jsonKey = "";
				Object jsonValue = "";
				while (iterator.hasNext()) {
					jsonKey = (String) iterator.next();
					jsonValue = jsonObject2.get(jsonKey);
					jsonObject1.put(jsonKey, jsonValue);
				}
				return jsonObject1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Only the first matching base is replaced, and a URL that matches none of them, such as a
	 * testbed URL, is logged in full. The alias numbers do not follow the failover order: the LH
	 * bases, second in the chain, log as _2, and the CZ bases, third, log as _1. For example,
	 * CZ_BESTV_URL_Server + "CheckToken" logs as bestv_server_1/CheckToken.
	 */
	private static void ShowUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			LogUtil.d("url = " + url);
		} else {
			if(url.startsWith(IQIYI_URL_Server)){
				url = url.replace(IQIYI_URL_Server, "iqy_server_0/");
			}else if(url.startsWith(CZ_IQIYI_URL_Server)){
				url = url.replace(CZ_IQIYI_URL_Server, "iqy_server_1/");
			}else if(url.startsWith(LH_IQIYI_URL_Server)){
				url = url.replace(LH_IQIYI_URL_Server, "iqy_server_2/");
			}else if(url.startsWith(IQIYI_QUERY_URL_Server)){
				url = url.replace(IQIYI_QUERY_URL_Server, "iqy_query_server_0/");
			}else if(url.startsWith(CZ_IQIYI_QUERY_URL_Server)){
				url = url.replace(CZ_IQIYI_QUERY_URL_Server, "iqy_query_server_1/");
			}else if(url.startsWith(LH_IQIYI_QUERY_URL_Server)){
				url = url.replace(LH_IQIYI_QUERY_URL_Server, "iqy_query_server_2/");
			}else if(url.startsWith(ALI_URL_Server)){
				url = url.replace(ALI_URL_Server, "ali_server_0/");
			}else if(url.startsWith(CZ_ALI_URL_Server)){
				url = url.replace(CZ_ALI_URL_Server, "ali_server_1/");
			}else if(url.startsWith(LH_ALI_URL_Server)){
				url = url.replace(LH_ALI_URL_Server, "ali_server_2/");
				
			}else if(url.startsWith(ALI_QUERY_URL_Server)){
				url = url.replace(ALI_QUERY_URL_Server, "ali_query_server_0/");
			}else if(url.startsWith(CZ_ALI_QUERY_URL_Server)){
				url = url.replace(CZ_ALI_QUERY_URL_Server, "ali_query_server_1/");
			}else if(url.startsWith(LH_ALI_QUERY_URL_Server)){
				url = url.replace(LH_ALI_QUERY_URL_Server, "ali_query_server_2/");
			}else if(url.startsWith(BESTV_URL_Server)){
				url = url.replace(BESTV_URL_Server, "bestv_server_0/");
			}else if(url.startsWith(CZ_BESTV_URL_Server)){
				url = url.replace(CZ_BESTV_URL_Server, "bestv_server_1/");
			}else if(url.startsWith(LH_BESTV_URL_Server)){
				url = url.replace(LH_BESTV_URL_Server, "bestv_server_2/");
				
			}else if(url.startsWith(BESTV_QUERY_URL_Server)){
				url = url.replace(BESTV_QUERY_URL_Server, "bestv_query_server_0/");
			}else if(url.startsWith(CZ_BESTV_QUERY_URL_Server)){
				url = url.replace(CZ_BESTV_QUERY_URL_Server, "bestv_query_server_1/");
			}else if(url.startsWith(LH_BESTV_QUERY_URL_Server)){
				url = url.replace(LH_BESTV_QUERY_URL_Server, "bestv_query_server_2/");
			}
			
			LogUtil.d("url = " + url);
		}
	}

	/**
	 * Renames only exact, case-sensitive quoted key names to single letters, and values are left
	 * untouched. For example, {"Account":"x"} logs as {"a":"x"}. Empty or null input is logged
	 * unchanged.
	 */
	private static void ShowResult(String result) {
		if (TextUtils.isEmpty(result)) {
			LogUtil.d("result = " + result);
		} else {
			String output = result
					.replace("\"Account\"", "\"a\"")
					.replace("\"Password\"", "\"b\"")
					.replace("\"AccessToken\"", "\"c\"")
					.replace("\"ClientID\"", "\"d\"")
					.replace("\"DeviceID\"", "\"e\"").replace("\"UDID\"", "\"f\"")
					.replace("\"Site\"", "\"g\"");
			LogUtil.d("result = " + output);
		}
	}

	/**
	 * Uses the same renaming as ShowResult. Because the match is case-sensitive, the lowercase
	 * "accessToken" key built by getObtainThirdpartyATRequestJson is logged under its own name.
	 */
	private static void ShowRequestJson(String requestJson) {
		if (TextUtils.isEmpty(requestJson)) {
			LogUtil.d("requestJson = " + requestJson);
		} else {
			String output = requestJson
					.replace("\"Account\"", "\"a\"")
					.replace("\"Password\"", "\"b\"")
					.replace("\"AccessToken\"", "\"c\"")
					.replace("\"ClientID\"", "\"d\"")
					.replace("\"DeviceID\"", "\"e\"").replace("\"UDID\"", "\"f\"")
					.replace("\"Site\"", "\"g\"");
			LogUtil.d("request = " + output);
		}
	}

	/**
	 * Logs the current base, then advances it through the site's chain. The site is compared
	 * against literal strings equal to the site constants, and any other site returns false, which
	 * ends a caller's retry loop.
	 */
	private boolean changeToNextURL_Server() {
		LogUtil.d("<0>----changeToNextURL_Server----");
		ShowUrl(URL_Server);		
		if(getSite().equals("IQIYI")) {
			return changeIQIYIUrlServer();
		} else if(getSite().equals("YOUKU")) {
			return changeALIUrlServer();


		} else if(getSite().equals("BESTV")) {
			return changeBESTVUrlServer();
		}

		return false;
	}

	/**
	 * This is the same dispatch as changeToNextURL_Server, but it acts on QUERY_URL_Server and the
	 * query chains.
	 */
	private boolean changeToNextQUERY_URL_Server() {
		LogUtil.d("<0>----changeToNextQUERY_URL_Server----");
		ShowUrl(QUERY_URL_Server);		
		if(getSite().equals("IQIYI")) {
			return changeIQIYIQueryUrlServer();
		} else if(getSite().equals("YOUKU")) {
			return changeALIQueryUrlServer();


		} else if(getSite().equals("BESTV")) {
			return changeBESTVQueryUrlServer();
		}

		return false;
	}

	/**
	 * A two-step chain: the primary moves to LH, LH moves to CZ, and CZ or any other value returns
	 * false with the field unchanged. The five methods below follow the same pattern for the other
	 * field and sites.
	 */
	private boolean changeIQIYIQueryUrlServer(){
		boolean ischange = true;
		if (QUERY_URL_Server.equals(IQIYI_QUERY_URL_Server)) {
			QUERY_URL_Server = LH_IQIYI_QUERY_URL_Server;
		} else if (QUERY_URL_Server.equals(LH_IQIYI_QUERY_URL_Server)) {
			QUERY_URL_Server = CZ_IQIYI_QUERY_URL_Server;
		} else {
			ischange = false;
		}
		LogUtil.d("<2>QUERY_URL_Server ischange:" + ischange);
		ShowUrl(QUERY_URL_Server);
		return ischange;
	}

	private boolean changeIQIYIUrlServer() {
		boolean ischange = true;
		if (URL_Server.equals(IQIYI_URL_Server)) {
			URL_Server = LH_IQIYI_URL_Server;
		} else if (URL_Server.equals(LH_IQIYI_URL_Server)) {
			URL_Server = CZ_IQIYI_URL_Server;
		} else {
			ischange = false;
		}
		LogUtil.d("<2>URL_Server ischange:" + ischange);
		ShowUrl(URL_Server);
		return ischange;
	}

	private boolean changeALIQueryUrlServer(){
		boolean ischange = true;
		if (QUERY_URL_Server.equals(ALI_QUERY_URL_Server)) {
			QUERY_URL_Server = LH_ALI_QUERY_URL_Server;
		} else if (QUERY_URL_Server.equals(LH_ALI_QUERY_URL_Server)) {
			QUERY_URL_Server = CZ_ALI_QUERY_URL_Server;
		} else {
			ischange = false;
		}
		LogUtil.d("<2>QUERY_URL_Server ischange:" + ischange);
		ShowUrl(QUERY_URL_Server);
		return ischange;
	}

	private boolean changeALIUrlServer() {
		boolean ischange = true;
		if (URL_Server.equals(ALI_URL_Server)) {
			URL_Server = LH_ALI_URL_Server;
		} else if (URL_Server.equals(LH_ALI_URL_Server)) {
			URL_Server = CZ_ALI_URL_Server;
		} else {
			ischange = false;
		}
		LogUtil.d("<2>URL_Server ischange:" + ischange);
		ShowUrl(URL_Server);
		return ischange;
	}

	private boolean changeBESTVQueryUrlServer(){
		boolean ischange = true;
		if (QUERY_URL_Server.equals(BESTV_QUERY_URL_Server)) {
			QUERY_URL_Server = LH_BESTV_QUERY_URL_Server;
		} else if (QUERY_URL_Server.equals(LH_BESTV_QUERY_URL_Server)) {
			QUERY_URL_Server = CZ_BESTV_QUERY_URL_Server;
		} else {
			ischange = false;
		}
		LogUtil.d("<2>QUERY_URL_Server ischange:" + ischange);
		ShowUrl(QUERY_URL_Server);
		return ischange;
	}

	private boolean changeBESTVUrlServer() {
		boolean ischange = true;
		if (URL_Server.equals(BESTV_URL_Server)) {
			URL_Server = LH_BESTV_URL_Server;
		} else if (URL_Server.equals(LH_BESTV_URL_Server)) {
			URL_Server = CZ_BESTV_URL_Server;
		} else {
			ischange = false;
		}
		LogUtil.d("<2>URL_Server ischange:" + ischange);
		ShowUrl(URL_Server);
		return ischange;
	}

	/**
	 * The match is case-insensitive and covers generic I/O failure as well as the two timeouts.
	 * Null or empty results and other names such as SSLHandshakeException return false, so those
	 * are returned to the caller without a retry.
	 */
	private boolean isTimeOutException(String result) {
		if (TextUtils.isEmpty(result)) {
			return false;
		} else if (result.equalsIgnoreCase("SocketTimeoutException")) {
			LogUtil.d("Exception-----SocketTimeoutException");
			return true;
		} else if (result.equalsIgnoreCase("ConnectTimeoutException")) {
			LogUtil.d("Exception----ConnectTimeoutException");
			return true;
		} else if (result.equalsIgnoreCase("IOException")) {
			LogUtil.d("Exception----IOException");
			return true;
		}
		return false;
	}

	/**
	 * Posts the token check to the current base, and on each timeout-type result moves to the next
	 * base and resends the same body. The loop ends because each change either advances the chain
	 * or returns false. Starting from a primary base, that means at most three posts per call;
	 * starting from CZ, a single post.
	 */
	public String ObtainThirdpartyAT(String accessToken, String thirdParty) {
		String url = URL_Server + "CheckToken";
		String requestJson = getObtainThirdpartyATRequestJson(accessToken, thirdParty);
		String result = postData(url, requestJson);
		// 超时的情况下，切换下一个URL_Server链接
		while (isTimeOutException(result)) {
			if (changeToNextURL_Server()) {
				url = URL_Server + "CheckToken";
				result = postData(url, requestJson);
			} else {
				break;
			}
		}
		return result;
	}

	/**
	 * If building the JSON throws, the exception is printed and the empty initial value is
	 * returned, so the request is still sent with an empty body.
	 */
	private String getObtainThirdpartyATRequestJson(String accessToken, String thirdParty) {
		String requestJson = "";
		try {
			JSONObject object = new JSONObject();
			object.put("accessToken", accessToken);
			object.put("thirdParty", thirdParty);
			requestJson = object.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestJson;
	}

	/**
	 * The message collects one line for each missing class, and the method returns true only when
	 * nothing was added. A missing library is logged once, with a ClassNotFoundException header.
	 */
	public static boolean hasNeededLibrary() {
	    String message = "";
        if (!HasOkHttps()) {
            message += "okhttp3 not found.\n";
        }
        if (!message.equals("")) {
            message = "ClassNotFoundException:\n" + message;
            LogUtil.v(message);
        }

        if (TextUtils.isEmpty(message)) {
            return true;
        } else {
            return false;
        }
    }

	/**
	 * Class.forName looks the class up by name at run time, so a missing okhttp3 shows up as false
	 * here rather than as an error thrown to the caller.
	 */
	private static boolean HasOkHttps() {
		try {
			Class.forName("okhttp3.Headers");
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}
}
