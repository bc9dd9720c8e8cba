/*
 * Sends account, login, device, rights and purchase requests as JSON POSTs and returns the first
 * line of each response body as a raw string. Every request method follows one pattern: build a
 * new client with 10-second timeouts, post to either the main base address or the query base
 * address, then read back one line. Both base addresses, the selected site and the last result are
 * static fields shared by all methods. Class initialization picks the site and starting addresses
 * from a system property. On a connect or read timeout a method moves both addresses to the site's
 * next backup pair and calls itself again; once no backup is left it returns a timeout marker
 * string.
 */
package com.welrirel.fxc.sharpaccountimpl.payment;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class Fxc_VOD_Account_API {
	@SuppressWarnings("unused")
	private Context mContext;
	/**
	 * The log tag is the fully qualified class name. It is declared before site, so it is already
	 * set when getProp logs during static initialization.
	 */
	private static final String TAG = Fxc_VOD_Account_API.class.getName();

	/**
	 * Each site has three address pairs: a primary, a CZ_ first backup and an LH_ second backup.
	 * Each pair is a main base plus a matching query base. The change*Server methods only ever
	 * move primary to CZ_ to LH_, and nothing in this class moves them back.
	 */
	private static final String IQIYI_URL_Server = "http://vip.alpha.example/fsk_vip/";
	private static final String IQIYI_QUERY_URL_Server = "http://query.alpha.example/fsk_vip_query/";
	private static final String CZ_IQIYI_URL_Server = "http://vip2.alpha.example/fsk_vip/";
	private static final String CZ_IQIYI_QUERY_URL_Server = "http://query2.alpha.example/fsk_vip_query/";
	private static final String LH_IQIYI_URL_Server = "http://vip1.alpha.example/fsk_vip/";
	private static final String LH_IQIYI_QUERY_URL_Server = "http://query1.alpha.example/fsk_vip_query/";
	private static final String ALI_URL_Server = "http://vip.beta.example/fsk_vip/";
	private static final String ALI_QUERY_URL_Server = "http://query.beta.example/fsk_vip_query/";
	private static final String CZ_ALI_URL_Server = "http://vip2.beta.example/fsk_vip/";
	private static final String CZ_ALI_QUERY_URL_Server = "http://query2.beta.example/fsk_vip_query/";
	private static final String LH_ALI_URL_Server = "http://vip1.beta.example/fsk_vip/";
	private static final String LH_ALI_QUERY_URL_Server = "http://query1.beta.example/fsk_vip_query/";
	private static final String BESTV_URL_Server = "http://vip.gamma.example/fsk_vip/";
	private static final String BESTV_QUERY_URL_Server = "http://query.gamma.example/fsk_vip_query/";
	private static final String CZ_BESTV_URL_Server = "http://vip2.gamma.example/fsk_vip/";
	private static final String CZ_BESTV_QUERY_URL_Server = "http://query2.gamma.example/fsk_vip_query/";
	private static final String LH_BESTV_URL_Server = "http://vip1.gamma.example/fsk_vip/";
	private static final String LH_BESTV_QUERY_URL_Server = "http://query1.gamma.example/fsk_vip_query/";
	
	

	/**
	 * Current main base address; an endpoint name such as "Logout" is appended to it. It starts at
	 * the first site's primary, then getProp overwrites it during class initialization, and the
	 * failover methods or setURL_Server may change it later.
	 */
	private static String URL_Server = IQIYI_URL_Server;
	/**
	 * Query base used by the login-status, rights, purchasability, order-status, purchase-record
	 * and AuthID requests. getProp and the change*Server methods always switch it together with
	 * URL_Server, but setURL_Server leaves it as it is.
	 */
	private static String QUERY_URL_Server = IQIYI_QUERY_URL_Server;
	/**
	 * Both timeouts are in milliseconds. Each request waits up to 10 s to connect and up to 10 s
	 * between reads before ConnectTimeoutException or SocketTimeoutException is thrown.
	 */
	private static int ConnectionTimeout = 10000;
	private static int SoTimeout = 10000;
	
	/**
	 * Returned instead of a server reply when the connect timeout fires and no backup pair is
	 * left. Callers can compare the returned string with this field and with
	 * socketTimeoutException to tell a timeout apart from a reply.
	 */
	public static String connectTimeoutException = "ConnectTimeoutException";
	/**
	 * Holds the value most recently produced by any request method. Each method writes it and then
	 * returns it, so the field is shared by every method rather than kept per call. If execute
	 * ever returned null, a method would return whatever an earlier call left here.
	 */
	static String result = "";
	public static String socketTimeoutException = "SocketTimeoutException";

	/**
	 * These three values, plus the empty string, are the only values site ever takes. They are
	 * sent in "Site" fields and matched by changeToNextBackupServer.
	 */
	public static final String IQIYI_site = "IQIYI";
	public static final String ALI_site = "YOUKU";
	public static final String BESTV_site = "BESTV";

	/**
	 * Set by getProp, which also sets both base addresses. This declaration comes after URL_Server
	 * and QUERY_URL_Server, so their initializers run first and do not overwrite getProp's choice.
	 * Moving this line above them would let the plain initializers reset the addresses after
	 * getProp had run.
	 */
	private static String site = getProp();

	/**
	 * Every request method is static and uses only static state, so no instance is needed to call
	 * them. The constructor only keeps the given context.
	 */
	public Fxc_VOD_Account_API(Context context) {
		this.mContext = context;
	}

	/**
	 * Reflects any failover that has already happened, not only the address chosen at
	 * initialization.
	 */
	public static String getURL_Server() {
		return URL_Server;
	}

	/**
	 * Replaces only the main base; QUERY_URL_Server and site stay unchanged. The change*Server
	 * methods recognise only the predefined primary and CZ_ addresses, so after a custom value
	 * here the next timeout returns a marker string with no retry.
	 */
	public static void setURL_Server(String mServer) {
		URL_Server = mServer;
	}

	/**
	 * Returns the site chosen during class initialization, or the empty string when the property
	 * held none of the recognised values.
	 */
	public static String getSite() {
		return site;
	}

	// 读取sdkserver
	private static String getProp() {
		// Reads the property persist.sys.fxc.sdk by reflection on
		// android.os.SystemProperties.get(String), then maps it to a site and an address pair. Any
		// reflection failure is swallowed and leaves str empty. For an unmatched value, including
		// empty, site stays "" and both addresses keep their initializer values;
		// changeToNextBackupServer then matches no site, so every timeout returns its marker
		// string at once.
		@SuppressWarnings("rawtypes")
		Class SystemProperties = null;

		String str = "";
		site = "";
		Log.d(TAG, "<1>");
		try {
			SystemProperties = Class.forName("android.os.SystemProperties");
			@SuppressWarnings("rawtypes")
			Class[] paramTypes = { String.class };
			@SuppressWarnings("unchecked")
			Method get = SystemProperties.getMethod("get", paramTypes);
			Object params[] = { "persist.sys.fxc.sdk" };
			// get is static, so reflection ignores the Class object passed as its receiver.
			str = (String) get.invoke(SystemProperties, params);
		} catch (Exception e) {
		}
		Log.d(TAG, "<2> prop = " + str);
		// Each of the three plain names selects its site's primary pair. The TEST_ form of a name
		// keeps the same site value but points both bases at one test host. Test addresses match
		// neither a primary nor a CZ_ address, so failover returns false in test mode.
		if (str.equals("IQIYI")) {
			site = IQIYI_site;
			URL_Server = IQIYI_URL_Server;
			QUERY_URL_Server = IQIYI_QUERY_URL_Server;
		} else if (str.equals("TEST_IQIYI")) {
			site = IQIYI_site;
			URL_Server = "http://testbed.example/fsk_vip/";
			QUERY_URL_Server = "http://testbed.example/fsk_vip_query/";
		} else if (str.equals("ALI")) {
			site = ALI_site;
			URL_Server = ALI_URL_Server;
			QUERY_URL_Server = ALI_QUERY_URL_Server;
		} else if (str.equals("TEST_ALI")) {
			site = ALI_site;
			URL_Server = "http://testbed.example/fsk_vip/";
			QUERY_URL_Server = "http://testbed.example/fsk_vip_query/";
		} else if (str.equals("BESTV")) {
			site = BESTV_site;
			URL_Server = BESTV_URL_Server;
			QUERY_URL_Server = BESTV_QUERY_URL_Server;
		} else if (str.equals("TEST_BESTV")) {
			site = BESTV_site;
			URL_Server = "http://testbed.example/fsk_vip/";
			QUERY_URL_Server = "http://testbed.example/fsk_vip_query/";
		}
		Log.d(TAG, "<3> site = " + site);
		Log.d(TAG, "<4> prop = " + str);
		return site;
	}

	/**
	 * Posts a new-account request to the main base with Fingerprint and ChallengeToken nested in a
	 * "SecureTicket" object. The password goes out as passed in, unlike SignInWithPhoneNumber,
	 * which hashes it. DisplayName, Gender and Birthday are left out when empty. A null for any of
	 * them throws inside the try, and the method returns "".
	 */
	public static String CreateWithPhoneNumber(String Account,
			String CountryCode, String AccountType, String Password,
			String ConfirmPassword, String DisplayName, String Gender,
			String Birthday, String Fingerprint, String ChallengeToken) {
		// A new DefaultHttpClient is built on every call, so no connection or cookie state carries
		// over between requests. The same timeout values are set on the client and again on the
		// request, so either level gives 10 s.
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server
					+ "CreateWithPhoneNumber");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);
			JSONObject SecureTicket = new JSONObject();
			SecureTicket.put("Fingerprint", Fingerprint);
			SecureTicket.put("ChallengeToken", ChallengeToken);
			json.put("Account", Account);
			json.put("CountryCode", CountryCode);
			json.put("AccountType", AccountType);
			json.put("Password", Password);
			json.put("ConfirmPassword", ConfirmPassword);
			if (!DisplayName.equals(""))
				json.put("DisplayName", DisplayName);
			if (!Gender.equals(""))
				json.put("Gender", Gender);
			if (!Birthday.equals(""))
				json.put("Birthday", Birthday);
			json.put("SecureTicket", SecureTicket);

			// The two-argument StringEntity encodes the body as UTF-8 with a text/plain content
			// type and adds no application/json header. Most other methods here use the
			// one-argument constructor and then set application/json.
			StringEntity se = new StringEntity(json.toString(), "UTF-8");
			httppost.setEntity(se);
			// Blocks the calling thread until a reply arrives or a timeout fires.
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				// Reads only the first line, through an 8-character buffer. A multi-line body is
				// cut to its first line, and an empty body yields null.
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = CreateWithPhoneNumber(Account, CountryCode,
						AccountType, Password, ConfirmPassword, DisplayName,
						Gender, Birthday, Fingerprint, ChallengeToken);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = CreateWithPhoneNumber(Account, CountryCode,
						AccountType, Password, ConfirmPassword, DisplayName,
						Gender, Birthday, Fingerprint, ChallengeToken);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;

	}

	/**
	 * Computes the SHA-256 digest of the string's bytes in the platform default charset; the
	 * digest is always 32 bytes.
	 */
	private static byte[] getHash(String password) {
		MessageDigest digest = null;
		try {
			digest = java.security.MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		digest.reset();
		return digest.digest(password.getBytes());
	}

	/**
	 * Formats the 32-byte digest as a fixed-width uppercase hex string. The width is 32*2 = 64, so
	 * the format is "%064X", and BigInteger(1, …) reads the bytes as a positive number. The zero
	 * padding keeps leading zero bytes: a digest starting 0x00 0x1F still prints as "001F…" at 64
	 * characters.
	 */
	public static String bin2hex(String data) {
		return String.format("%0" + (getHash(data).length * 2) + "X",
				new BigInteger(1, getHash(data)));
	}

	/**
	 * Signs in by sending the 64-character SHA-256 hex of the password instead of the plain value.
	 * AccessToken is added only when it is non-empty. Retries pass the original Password, so each
	 * attempt hashes the plain value again rather than hashing the hash.
	 */
	public static String SignInWithPhoneNumber(String AccessToken,
			String Account, String AccountType, String Password, String ClientID) {

		// This runs outside the try block, so a null Password throws out of the method instead of
		// returning "".
		String mPassword = bin2hex(Password);
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server
					+ "SignInWithPhoneNumber");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			if (!AccessToken.equals(""))
				json.put("AccessToken", AccessToken);
			json.put("Account", Account);
			json.put("AccountType", AccountType);
			json.put("Password", mPassword);
			json.put("ClientID", ClientID);

			// The one-argument constructor encodes the body as ISO-8859-1. The header set next
			// replaces its default text/plain type with application/json.
			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}

		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = SignInWithPhoneNumber(AccessToken, Account,
						AccountType, Password, ClientID);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = SignInWithPhoneNumber(AccessToken, Account,
						AccountType, Password, ClientID);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Registers a device. Each of the five optional fields goes into a nested "DeviceInfo" object
	 * only when it is non-empty, and that object is attached only when at least one field was
	 * non-empty. With all five empty, the body holds just DeviceID and DeviceType.
	 */
	public static String GetClientID(String DeviceID, String DeviceType,
			String sn, String brand, String model, String version, String UDID) {

		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server + "GetClientID");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			JSONObject DeviceInfo = new JSONObject();
			if (!sn.equals(""))
				DeviceInfo.put("sn", sn);
			if (!brand.equals(""))
				DeviceInfo.put("brand", brand);
			if (!model.equals(""))
				DeviceInfo.put("model", model);
			if (!version.equals(""))
				DeviceInfo.put("version", version);
			if (!UDID.equals(""))
				DeviceInfo.put("UDID", UDID);

			json.put("DeviceID", DeviceID);
			json.put("DeviceType", DeviceType);
			// Repeats the five checks above, so an empty DeviceInfo object is never sent.
			if (!sn.equals("") || !brand.equals("") || !model.equals("")
					|| !version.equals("") || !UDID.equals(""))
				json.put("DeviceInfo", DeviceInfo);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = GetClientID(DeviceID, DeviceType, sn, brand, model,
						version, UDID);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = GetClientID(DeviceID, DeviceType, sn, brand, model,
						version, UDID);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Posts ClientID and AccessToken to the main base. Both keys are always sent, even when empty.
	 */
	public static String SetLoginStatus(String ClientID, String AccessToken) {

		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server + "SetLoginStatus");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("ClientID", ClientID);
			json.put("AccessToken", AccessToken);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = SetLoginStatus(ClientID, AccessToken);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = SetLoginStatus(ClientID, AccessToken);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Queries the login state on the query base and adds the current site. AccessToken is left out
	 * when empty; a null token throws inside the try and yields "".
	 */
	public static String GetLoginStatus(String ClientID, String AccessToken) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(QUERY_URL_Server
					+ "GetLoginStatus");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("ClientID", ClientID);
			// With the empty site this sends "Site":"", since the field is never null.
			json.put("Site", site);
			if (!AccessToken.equals(""))
				json.put("AccessToken", AccessToken);
			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = GetLoginStatus(ClientID, AccessToken);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = GetLoginStatus(ClientID, AccessToken);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Same request as GetLoginStatus at its own endpoint, except for the Site value: for the third
	 * site constant it sends a fixed comma- and colon-joined list of provider names.
	 */
	public static String GetLoginStatus_v2(String ClientID, String AccessToken) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(QUERY_URL_Server
					+ "GetLoginStatus_v2");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("ClientID", ClientID);
			// The comparison ignores case. Every other site, including "", sends the plain site
			// value. The list goes out as one string, not as a JSON array.
			if (site.equalsIgnoreCase(BESTV_site)) {
				json.put("Site", "BESTV" + "," + BESTV_site + ":" + "PPTV"
						+ "," + "PPTV");
			} else
				json.put("Site", site);
			if (!AccessToken.equals(""))
				json.put("AccessToken", AccessToken);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = GetLoginStatus_v2(ClientID, AccessToken);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = GetLoginStatus_v2(ClientID, AccessToken);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Asks the query base about service rights without sending any site. ServiceTypes is wrapped
	 * in a one-element JSON array, so "a,b" goes out as ["a,b"] and is not split. The key is left
	 * out when the string is empty.
	 */
	public static String DescribeServiceRights(String Type, String UDID,
			String ServiceTypes) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(QUERY_URL_Server
					+ "DescribeServiceRights");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("Type", Type);
			json.put("UDID", UDID);
			if (!ServiceTypes.equals("")) {
				JSONArray ServiceTypesArr = new JSONArray();
				ServiceTypesArr.put(ServiceTypes);
				json.put("ServiceTypes", ServiceTypesArr);
			}

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = DescribeServiceRights(Type, UDID, ServiceTypes);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = DescribeServiceRights(Type, UDID, ServiceTypes);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Queries device rights on the query base and always sends AccessToken, even when empty. For
	 * the third site the Site value is a fixed comma- and colon-joined list of names, in a
	 * different order and longer than in GetLoginStatus_v2. The Log.d lines only record which
	 * branch ran.
	 */
	public static String QueryDeviceRights(String Type, String UDID,
			String AccessToken) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(QUERY_URL_Server
					+ "QueryDeviceRights");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("Type", Type);
			json.put("UDID", UDID);
			json.put("AccessToken", AccessToken);
			if (site.equalsIgnoreCase(BESTV_site)) {
				Log.d(TAG, "QueryDeviceRights: site=BESTV_site");
				json.put("Site", "PPTV" + "," + BESTV_site + "," + BESTV_site
						+ ":" + "PPTV");
			} else {
				Log.d(TAG, "QueryDeviceRights: site=Other_site");
				json.put("Site", site);
			}

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = QueryDeviceRights(Type, UDID, AccessToken);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = QueryDeviceRights(Type, UDID, AccessToken);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Posts AccessToken and UDID to the main base, not the query base, with no site field.
	 */
	public static String ObtainServiceRights(String AccessToken, String UDID) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server + "ObtainServiceRights");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("AccessToken", AccessToken);
			json.put("UDID", UDID);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = ObtainServiceRights(AccessToken, UDID);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = ObtainServiceRights(AccessToken, UDID);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Takes the site from its argument rather than from the site field, so a caller can ask about
	 * any site. The request goes to the query base.
	 */
	public static String GetPurchasability(String Site, String Type) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(QUERY_URL_Server
					+ "GetPurchasability");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("Site", Site);
			json.put("Type", Type);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = GetPurchasability(Site, Type);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = GetPurchasability(Site, Type);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Places a purchase through the main base. PackageId and CDId are each left out when empty.
	 */
	public static String BuyVip(String AccessToken, String PackageId,
			String CDId, String Provide, String PayMethod, String VipUUID,
			String mCDName) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server + "BuyVip");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("AccessToken", AccessToken);
			if (!PackageId.equals(""))
				json.put("PackageId", PackageId);
			if (!CDId.equals(""))
				json.put("CDId", CDId);
			json.put("Provide", Provide);
			json.put("PayMethod", PayMethod);
			// VipUUID and CDName depend on CDId, not on their own values. With CDId "" neither is
			// sent; with CDId non-empty both are sent, even when empty.
			if (!CDId.equals(""))
				json.put("VipUUID", VipUUID);
			if (!CDId.equals(""))
				json.put("CDName", mCDName);

			// UTF-8 text/plain body, as in CreateWithPhoneNumber, so names outside Latin-1 keep
			// their characters.
			StringEntity se = new StringEntity(json.toString(), "UTF-8");
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = BuyVip(AccessToken, PackageId, CDId, Provide,
						PayMethod, VipUUID, mCDName);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = BuyVip(AccessToken, PackageId, CDId, Provide,
						PayMethod, VipUUID, mCDName);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Polls an order by its id on the query base. Among the query-base requests, only this one
	 * adds the route planner below.
	 */
	public static String GetPayOrderStatus(String PayOrderId) {
		HttpClient httpclient = new DefaultHttpClient();
		// As Android's DefaultHttpClient does: requests go through the system's proxy setting.
		((DefaultHttpClient) httpclient).setRoutePlanner(new ProxySelectorRoutePlanner(httpclient.getConnectionManager().getSchemeRegistry(), null));
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(QUERY_URL_Server
					+ "GetPayOrderStatus");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			// The only field is the order id, which is passed through unchanged.
			json.put("PayOrderId", PayOrderId);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = GetPayOrderStatus(PayOrderId);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = GetPayOrderStatus(PayOrderId);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Posts the activation code, the token and the current site to the main base.
	 */
	public static String ActCodeConversion(String mActCode, String mAccessToken) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server + "ActCodeConversion");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("ActCode", mActCode);
			json.put("AccessToken", mAccessToken);
			json.put("Site", site);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = ActCodeConversion(mActCode, mAccessToken);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = ActCodeConversion(mActCode, mAccessToken);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;

	}

	/**
	 * Sends the same four-field body as SendChangePassword and SendChangeAccount; the three differ
	 * only in endpoint name.
	 */
	public static String SendRegisterAccount(String RegionCode,
			String LocalCode, String AccountType, String ClientID) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server
					+ "SendRegisterAccount");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("RegionCode", RegionCode);
			json.put("LocalCode", LocalCode);
			json.put("AccountType", AccountType);
			json.put("ClientID", ClientID);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = SendRegisterAccount(RegionCode, LocalCode, AccountType,
						ClientID);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = SendRegisterAccount(RegionCode, LocalCode, AccountType,
						ClientID);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Sends the same five-field body as VerifyChangePassword and VerifyChangeAccount. Captcha and
	 * SmsToken are passed through unchanged.
	 */
	public static String VerifyRegisterAccount(String RegionCode,
			String LocalCode, String AccountType, String Captcha,
			String SmsToken) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server
					+ "VerifyRegisterAccount");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("RegionCode", RegionCode);
			json.put("LocalCode", LocalCode);
			json.put("AccountType", AccountType);
			json.put("Captcha", Captcha);
			json.put("SmsToken", SmsToken);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = VerifyRegisterAccount(RegionCode, LocalCode,
						AccountType, Captcha, SmsToken);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = VerifyRegisterAccount(RegionCode, LocalCode,
						AccountType, Captcha, SmsToken);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Same body as SendRegisterAccount, posted to the "SendChangePassword" endpoint.
	 */
	public static String SendChangePassword(String RegionCode,
			String LocalCode, String AccountType, String ClientID) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server
					+ "SendChangePassword");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("RegionCode", RegionCode);
			json.put("LocalCode", LocalCode);
			json.put("AccountType", AccountType);
			json.put("ClientID", ClientID);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = SendChangePassword(RegionCode, LocalCode, AccountType,
						ClientID);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = SendChangePassword(RegionCode, LocalCode, AccountType,
						ClientID);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Same body as VerifyRegisterAccount, posted to the "VerifyChangePassword" endpoint.
	 */
	public static String VerifyChangePassword(String RegionCode,
			String LocalCode, String AccountType, String Captcha,
			String SmsToken) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server
					+ "VerifyChangePassword");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("RegionCode", RegionCode);
			json.put("LocalCode", LocalCode);
			json.put("AccountType", AccountType);
			json.put("Captcha", Captcha);
			json.put("SmsToken", SmsToken);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = VerifyChangePassword(RegionCode, LocalCode,
						AccountType, Captcha, SmsToken);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = VerifyChangePassword(RegionCode, LocalCode,
						AccountType, Captcha, SmsToken);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Nests Fingerprint and ChallengeToken under "SecureTicket", as CreateWithPhoneNumber does.
	 * Both passwords go out as given, not hashed, and no account field is sent.
	 */
	public static String ChangePasswordUseTicket(String mPasword,
			String mConfirmPassword, String AccountType, String Fingerprint,
			String ChallengeToken) {

		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server
					+ "ChangePasswordUseTicket");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);
			JSONObject SecureTicket = new JSONObject();
			SecureTicket.put("Fingerprint", Fingerprint);
			SecureTicket.put("ChallengeToken", ChallengeToken);
			json.put("Password", mPasword);
			json.put("ConfirmPassword", mConfirmPassword);
			json.put("AccountType", AccountType);
			json.put("SecureTicket", SecureTicket);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = ChangePasswordUseTicket(mPasword, mConfirmPassword,
						AccountType, Fingerprint, ChallengeToken);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = ChangePasswordUseTicket(mPasword, mConfirmPassword,
						AccountType, Fingerprint, ChallengeToken);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Posts an empty JSON object "{}", because nothing is added to json before it is serialised.
	 */
	public static String ImgSecretCode() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server + "ImgSecretCode");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			// A body is still attached, so the request carries an application/json content type
			// even though the object has no keys.
			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = ImgSecretCode();
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = ImgSecretCode();
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;

	}

	/**
	 * Builds a GET address without sending any request: the main base, then
	 * "ImgRandomCode?imgSecretCode=", then the value unencoded. For "abc" it yields URL_Server
	 * followed by ImgRandomCode?imgSecretCode=abc. URL_Server is read at call time, so after a
	 * failover the address points at the backup.
	 */
	public static String ImgRandomCode(String ImgSecretCode) {
		return URL_Server + "ImgRandomCode" + "?" + "imgSecretCode"
				+ "=" + ImgSecretCode;
	}

	/**
	 * Sends four top-level fields plus a nested "Info" object whose Site and Provider both carry
	 * the current site value.
	 */
	public static String ActCodeConversionNew(String ImgSecretCode,
			String ActCode, String ImgCode, String AccessToken) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server
					+ "ActCodeConversionNew");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			// ImgSecretCode here is the value from the ImgSecretCode request, paired with the code
			// the user read from the image.
			json.put("ImgSecretCode", ImgSecretCode);
			json.put("ActCode", ActCode);
			json.put("ImgCode", ImgCode);
			json.put("AccessToken", AccessToken);
			JSONObject infoObj = new JSONObject();
			infoObj.put("Site", site);
			infoObj.put("Provider", site);

			json.put("Info", infoObj);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = ActCodeConversionNew(ImgSecretCode, ActCode, ImgCode,
						AccessToken);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = ActCodeConversionNew(ImgSecretCode, ActCode, ImgCode,
						AccessToken);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Posts only the token. The retry re-sends it to the backup, so a logout interrupted by a
	 * timeout is issued again.
	 */
	public static String Logout(String mAccessToken) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server + "Logout");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("AccessToken", mAccessToken);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = Logout(mAccessToken);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = Logout(mAccessToken);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Sends a single "Email" field to the main base.
	 */
	public static String SendEmailForPSW(String email) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server + "SendEmailForPSW");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("Email", email);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = SendEmailForPSW(email);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = SendEmailForPSW(email);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Sends AccountName, Password and ConfirmPassword as given; no hashing takes place here.
	 */
	public static String VertifyEmailForPSW(String accountName,
			String password, String confirmPassword) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server + "VertifyEmailForPSW");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("AccountName", accountName);
			json.put("Password", password);
			json.put("ConfirmPassword", confirmPassword);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = VertifyEmailForPSW(accountName, password,
						confirmPassword);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = VertifyEmailForPSW(accountName, password,
						confirmPassword);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Reads user info through the main base, not the query base, sending only the token.
	 */
	public static String QueryUserInfo(String AccessToken) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server + "QueryUserInfo");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("AccessToken", AccessToken);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = QueryUserInfo(AccessToken);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = QueryUserInfo(AccessToken);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Sends the token and the address to verify, both always present.
	 */
	public static String SendVertifyEmail(String AccessToken, String Email) {

		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server + "SendVertifyEmail");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("AccessToken", AccessToken);
			json.put("Email", Email);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = SendVertifyEmail(AccessToken, Email);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = SendVertifyEmail(AccessToken, Email);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Same body as SendRegisterAccount, posted to the "SendChangeAccount" endpoint.
	 */
	public static String SendChangeAccount(String RegionCode,
			String LocalCode, String AccountType, String ClientID) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server + "SendChangeAccount");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("RegionCode", RegionCode);
			json.put("LocalCode", LocalCode);
			json.put("AccountType", AccountType);
			json.put("ClientID", ClientID);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = SendChangeAccount(RegionCode,LocalCode,AccountType,ClientID);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = SendChangeAccount(RegionCode,LocalCode,AccountType,ClientID);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Same body as VerifyRegisterAccount, posted to the "VerifyChangeAccount" endpoint.
	 */
	public static String VerifyChangeAccount(String RegionCode,
			String LocalCode, String AccountType, String Captcha,
			String SmsToken) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server
					+ "VerifyChangeAccount");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("RegionCode", RegionCode);
			json.put("LocalCode", LocalCode);
			json.put("AccountType", AccountType);
			json.put("Captcha", Captcha);
			json.put("SmsToken", SmsToken);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = VerifyChangeAccount(RegionCode, LocalCode,
						AccountType, Captcha, SmsToken);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = VerifyChangeAccount(RegionCode, LocalCode,
						AccountType, Captcha, SmsToken);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * The JSON keys differ from the parameter names: mLocalCode goes to "Account", oldAccessToken
	 * to "Password" and mAccessToken to "AccessToken". All values are sent as given.
	 */
	public static String ChangeAccount(String mCountryCode, String mLocalCode,
			String oldAccessToken, String mAccessToken) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server + "ChangeAccount");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("CountryCode", mCountryCode);
			json.put("Account", mLocalCode);
			json.put("Password", oldAccessToken);
			json.put("AccessToken", mAccessToken);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = ChangeAccount(mCountryCode, mLocalCode,
						oldAccessToken, mAccessToken);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = ChangeAccount(mCountryCode, mLocalCode,
						oldAccessToken, mAccessToken);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * mAccessToken is sent under the key "Account". The old and new passwords go out as given,
	 * unlike SignInWithPhoneNumber, which hashes.
	 */
	public static String ChangePassword(String mAccessToken,
			String mOldPassword, String mPasword, String mConfirmPassword) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server + "ChangePassword");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("Account", mAccessToken);
			json.put("OldPassword", mOldPassword);
			json.put("Password", mPasword);
			json.put("ConfirmPassword", mConfirmPassword);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = ChangePassword(mAccessToken, mOldPassword, mPasword,
						mConfirmPassword);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = ChangePassword(mAccessToken, mOldPassword, mPasword,
						mConfirmPassword);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;

	}

	/**
	 * Sends all three profile fields, even when empty, unlike CreateWithPhoneNumber, which leaves
	 * empty ones out. The UTF-8 text/plain body keeps non-Latin display names intact.
	 */
	public static String EditUserInfo(String AccessToken, String DisplayName,
			String Gender,

			String Birthday) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {

			HttpPost httppost = new HttpPost(URL_Server + "EditUserInfo");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("AccessToken", AccessToken);
			json.put("DisplayName", DisplayName);
			json.put("Gender", Gender);
			json.put("Birthday", Birthday);

			StringEntity se = new StringEntity(json.toString(), "UTF-8");
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = EditUserInfo(AccessToken, DisplayName, Gender,
						Birthday);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = EditUserInfo(AccessToken, DisplayName, Gender,
						Birthday);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;

	}

	/**
	 * Queries purchase records on the query base. Start and End are passed through as strings
	 * without parsing.
	 */
	public static String QueryPurchaseRecords(String AccessToken, String Start,
			String End) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(QUERY_URL_Server
					+ "QueryPurchaseRecords");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("AccessToken", AccessToken);
			json.put("Start", Start);
			json.put("End", End);
			// For the third site, Site is a five-item comma list that also names the other two
			// site values. Every other site sends site alone.
			if (site.equalsIgnoreCase(BESTV_site)) {
				Log.d(TAG, "QueryPurchaseRecords: site=PPTV,BESTV,IQIYI,YOUKU");
				json.put(
						"Site",
						"bestv:pptv" + "," + "PPTV" + "," + BESTV_site + ","
								+ "IQIYI" + "," + "YOUKU");
			} else {
				Log.d(TAG, "QueryDeviceRights: site=Other_site");
				json.put("Site", site);
			}

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = QueryPurchaseRecords(AccessToken, Start, End);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = QueryPurchaseRecords(AccessToken, Start, End);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Records a purchase made through another provider. Every product field is nested under
	 * "ThirdPartyProductInfo" and all eight are always sent. PayAmount and GoodsNum are ints, so
	 * they appear as JSON numbers, while the rest are strings.
	 */
	public static String BuyThirdPartyVip(String AccessToken, String Provider,
			String OrderId, String PackageId, String CDId, String ValidTime,
			int PayAmount, String GoodsName, int GoodsNum, String PrivateData) {
		HttpClient httpclient = new DefaultHttpClient();
		// As Android's DefaultHttpClient does: requests go through the system's proxy setting.
		((DefaultHttpClient) httpclient).setRoutePlanner(new ProxySelectorRoutePlanner(httpclient.getConnectionManager().getSchemeRegistry(), null));
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server + "BuyThirdPartyVip");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);

			json.put("AccessToken", AccessToken);
			json.put("Provider", Provider);

			JSONObject ThirdPartyProductInfo = new JSONObject();
			ThirdPartyProductInfo.put("OrderId", OrderId);
			ThirdPartyProductInfo.put("PackageId", PackageId);
			ThirdPartyProductInfo.put("CDId", CDId);
			ThirdPartyProductInfo.put("ValidTime", ValidTime);
			ThirdPartyProductInfo.put("PayAmount", PayAmount);
			ThirdPartyProductInfo.put("GoodsName", GoodsName);
			ThirdPartyProductInfo.put("GoodsNum", GoodsNum);
			ThirdPartyProductInfo.put("PrivateData", PrivateData);
			json.put("ThirdPartyProductInfo", ThirdPartyProductInfo);

			// UTF-8 text/plain body, as in BuyVip.
			StringEntity se = new StringEntity(json.toString(), "UTF-8");
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = BuyThirdPartyVip(AccessToken, Provider, OrderId,
						PackageId, CDId, ValidTime, PayAmount, GoodsName,
						GoodsNum, PrivateData);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = BuyThirdPartyVip(AccessToken, Provider, OrderId,
						PackageId, CDId, ValidTime, PayAmount, GoodsName,
						GoodsNum, PrivateData);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Checks a MAC address with a GET to a fixed external address and parses the XML reply. It
	 * returns its own JSON, {"Status":"Success"} or {"Status":"Failure"}, rather than the raw
	 * reply.
	 */
	private static String cibnAuthID(String mac) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			// The MAC is appended without URL encoding, so it must already be safe to place in a
			// query string.
			String authurl = "http://cert.ott.cibntv.net/api/auth?type=1&recordmode=1&addr="
					+ mac;
			HttpGet request = new HttpGet(authurl);
			HttpConnectionParams.setSoTimeout(request.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(request.getParams(),
					ConnectionTimeout);
			HttpResponse httpresponse = httpclient.execute(request);
			// The default is "0", so a reply with no resultCode element counts as Failure.
			String resultCode = "0";

			if (httpresponse != null) {
				XmlPullParser pullParser = Xml.newPullParser();
				pullParser.setInput(httpresponse.getEntity().getContent(),
						"utf-8");

				int event = pullParser.getEventType();
				// Visits every parser event. Each resultCode start tag overwrites the value, so
				// the last one wins; nextText returns that element's text.
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {

					case XmlPullParser.START_TAG:
						if (pullParser.getName().equals("resultCode")) {
							resultCode = pullParser.nextText();
						}
						break;
					}
					event = pullParser.next();
				}

				// Only the exact text "1" counts as success; "01" or " 1" becomes Failure.
				if (resultCode.equals("1")) {
					json.put("Status", "Success");
				} else {
					json.put("Status", "Failure");
				}
				result = json.toString();
			}

		} catch (SocketTimeoutException e) {
			// The address above does not use URL_Server, so a retry goes to the same host. The
			// switch still moves the shared bases forward for every other method.
			if (changeToNextBackupServer()) {
				result = cibnAuthID(mac);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = cibnAuthID(mac);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * Builds an authInfo value from the lowercased MAC, a comma and a fixed string, encodes it as
	 * Base64 and sends it by GET with fixed partner fields. It maps the reply's "code" field to
	 * Success, Failure or, for any other code, Unknown.
	 */
	private static String gitvAuthID(String mac) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		try {
			String partnerCode = "IQIYI";
			String partner_key = "PARTNER_KEY_PLACEHOLDER";
			// Lowercasing makes "AA:BB" and "aa:bb" produce the same authInfo.
			String mac_device = mac.toLowerCase() + "," + "DEVICE_SECRET_PLACEHOLDER";
			// NO_WRAP keeps the encoded value on one line, so no line breaks end up in the query
			// string.
			String decoder_info = Base64
					.encodeToString(
							mac_device.getBytes(),
							Base64.NO_WRAP);
			int authenType = 3;
			String authurl = "https://auth.api.gitv.tv/nc_auth/?partnerCode="
					+ partnerCode + "&partnerKey=" + partner_key
					+ "&authenType=" + authenType + "&authInfo=" + decoder_info;
			HttpGet request = new HttpGet(authurl);
			HttpConnectionParams.setSoTimeout(request.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(request.getParams(),
					ConnectionTimeout);
			HttpResponse httpresponse = httpclient.execute(request);

			JSONObject json = new JSONObject();
			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				String response = br.readLine();
				// The reply's first line must be a JSON object with a "code" string; otherwise the
				// constructor or getString throws and the method returns "".
				JSONObject returnObj = new JSONObject(response);
				String resultCode = returnObj.getString("code");
				if (resultCode.equals("A000000")) {
					json.put("Status", "Success");
				} else if (resultCode.equals("AT000008")) {
					json.put("Status", "Failure");
				} else {
					json.put("Status", "Unknown");
				}
				result = json.toString();
			}

		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = gitvAuthID(mac);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = gitvAuthID(mac);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * When site equals the second site constant, the check goes to cibnAuthID and its Status JSON
	 * comes back. Otherwise Mac and site are posted to "AuthID.action" on the query base and the
	 * reply line is returned. With site "" the POST path is taken.
	 */
	public static String AuthID(String Mac) {
		if (site.equals("YOUKU")) {
			return cibnAuthID(Mac);
		} else {
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
					ConnectionTimeout);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(),
					SoTimeout);

			JSONObject json = new JSONObject();
			try {
				HttpPost httppost = new HttpPost(QUERY_URL_Server + "AuthID.action");
				HttpConnectionParams.setSoTimeout(httppost.getParams(),
						SoTimeout);
				HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
						ConnectionTimeout);

				json.put("Mac", Mac);
				json.put("Site", site);

				StringEntity se = new StringEntity(json.toString());
				se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
				httppost.setEntity(se);
				HttpResponse httpresponse = httpclient.execute(httppost);

				if (httpresponse != null) {
					InputStream is = httpresponse.getEntity().getContent();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is, "utf-8"), 8);
					result = br.readLine();
				}
			} catch (SocketTimeoutException e) {
				// The retry re-enters AuthID, which checks the site again. site does not change
				// after initialization, so the same branch runs.
				if (changeToNextBackupServer()) {
					result = AuthID(Mac);
				} else {
					e.printStackTrace();
					result = socketTimeoutException;
				}
			} catch (ConnectTimeoutException e) {
				if (changeToNextBackupServer()) {
					result = AuthID(Mac);
				} else {
					e.printStackTrace();
					result = connectTimeoutException;
				}

			} catch (Exception e) {
				e.printStackTrace();
				result = "";
			}
			return result;
		}
	}

	/**
	 * Posts the token, the current site and the player account to the "GetPlayerToken" endpoint on
	 * the main base.
	 */
	public static String getPlayerToken(String accessToken, String playerAccount) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
				ConnectionTimeout);
		HttpConnectionParams
				.setSoTimeout(httpclient.getParams(), SoTimeout);

		JSONObject json = new JSONObject();
		try {
			HttpPost httppost = new HttpPost(URL_Server + "GetPlayerToken");
			HttpConnectionParams.setSoTimeout(httppost.getParams(), SoTimeout);
			HttpConnectionParams.setConnectionTimeout(httppost.getParams(),
					ConnectionTimeout);
			json.put("AccessToken", accessToken);
			json.put("Site", site);
			json.put("PlayerAccount", playerAccount);

			StringEntity se = new StringEntity(json.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httppost.setEntity(se);
			HttpResponse httpresponse = httpclient.execute(httppost);

			if (httpresponse != null) {
				InputStream is = httpresponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				result = br.readLine();
			}
		} catch (SocketTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = getPlayerToken(accessToken, playerAccount);
			} else {
				e.printStackTrace();
				result = socketTimeoutException;
			}
		} catch (ConnectTimeoutException e) {
			if (changeToNextBackupServer()) {
				result = getPlayerToken(accessToken, playerAccount);
			} else {
				e.printStackTrace();
				result = connectTimeoutException;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	// Moves to the next backup server of the current site; false when none is left.
	private static boolean changeToNextBackupServer() {
		// Chooses the failover method by site. For the empty site no branch matches, so false
		// comes back and the caller returns its timeout marker.
		boolean isChange = false;
		Log.d(TAG, "<1>changeToNextBackupServer URL_Server:" + URL_Server);
		if (getSite().equals(IQIYI_site)) {
			isChange = changeIQIYIServer();
		} else if (getSite().equals(ALI_site)) {
			isChange = changeALIServer();
		}else if(getSite().equals(BESTV_site)){
			isChange = changeBESTVServer();
		}
		return isChange;
	}

	/**
	 * Moves the main and query bases one step, primary to CZ_ and then CZ_ to LH_, always as a
	 * pair. For example, a request that times out on the primary retries on CZ_, then on LH_; a
	 * third timeout gets false here and returns the marker, so at most three attempts are made in
	 * total. From LH_, a test address or a setURL_Server value, it returns false and changes
	 * nothing.
	 */
	private static boolean changeIQIYIServer() {
		boolean isChange = false;
		// The comparison is by exact string value, so the address must match the constant
		// character for character, trailing slash included.
		if (URL_Server.equals(IQIYI_URL_Server)) {
			isChange = true;
			URL_Server = CZ_IQIYI_URL_Server;
			QUERY_URL_Server = CZ_IQIYI_QUERY_URL_Server;
		} else if (URL_Server.equals(CZ_IQIYI_URL_Server)) {
			isChange = true;
			URL_Server = LH_IQIYI_URL_Server;
			QUERY_URL_Server = LH_IQIYI_QUERY_URL_Server;
		}
		Log.d(TAG, "<2>URL_Server ischange:" + isChange);
		Log.d(TAG, "<3>URL_Server:" + URL_Server);
		return isChange;
	}

	/**
	 * Same two-step chain for the second site's address pairs, with the same exact-match rule.
	 */
	private static boolean changeALIServer() {
		boolean isChange = false;
		if (URL_Server.equals(ALI_URL_Server)) {
			isChange = true;
			URL_Server = CZ_ALI_URL_Server;
			QUERY_URL_Server = CZ_ALI_QUERY_URL_Server;
		} else if (URL_Server.equals(CZ_ALI_URL_Server)) {
			isChange = true;
			URL_Server = LH_ALI_URL_Server;
			QUERY_URL_Server = LH_ALI_QUERY_URL_Server;
		}
		Log.d(TAG, "<2>URL_Server ischange:" + isChange);
		Log.d(TAG, "<3>URL_Server:" + URL_Server);
		return isChange;
	}

	/**
	 * Same two-step chain for the third site's address pairs; returns false once LH_ is reached.
	 */
	private static boolean changeBESTVServer() {
		boolean isChange = false;
		if (URL_Server.equals(BESTV_URL_Server)) {
			isChange = true;
			URL_Server = CZ_BESTV_URL_Server;
			QUERY_URL_Server = CZ_BESTV_QUERY_URL_Server;
		} else if (URL_Server.equals(CZ_BESTV_URL_Server)) {
			isChange = true;
			URL_Server = LH_BESTV_URL_Server;
			QUERY_URL_Server = LH_BESTV_QUERY_URL_Server;
		}
		Log.d(TAG, "<2>URL_Server ischange:" + isChange);
		Log.d(TAG, "<3>URL_Server:" + URL_Server);
		return isChange;
	}
}
