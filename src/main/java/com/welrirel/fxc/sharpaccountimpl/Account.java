/*
 * Reads the signed-in member's record from a content provider and hands its fields to callers
 * through callback interfaces, and can also show a dialog that opens the login screen. One shared
 * Account instance owns a single-thread executor, so every async request runs on one background
 * thread, one at a time, in the order it was submitted, and its callback fires on that thread
 * rather than the UI thread. Each request runs a private query against the table behind
 * CONTENT_URI, keeping only rows with ENABLE_STATUS equal to 1. The query packs its outcome into
 * an AccountDM or LocalAccountData with isGetDbData, isLogin and RootCause. The runnable then
 * picks the success or error callback from those flags. A few requests first ask AccountUtils and
 * use the local query only when that call reports isGetDbData false.
 */
package com.welrirel.fxc.sharpaccountimpl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welrirel.fxc.sharpaccountimpl.callback.IAccessTokenCallBack;
import com.welrirel.fxc.sharpaccountimpl.callback.IAccountUUIDCallBack;
import com.welrirel.fxc.sharpaccountimpl.callback.IAccountUUIDandDeviceUUIDCallBack;
import com.welrirel.fxc.sharpaccountimpl.callback.IDisplayNameCallBack;
import com.welrirel.fxc.sharpaccountimpl.callback.ILoginStatusCallBack;
import com.welrirel.fxc.sharpaccountimpl.callback.IObtainThirdpartyATCallBack;
import com.welrirel.fxc.sharpaccountimpl.callback.ISharpUIDCallBack;
import com.welrirel.fxc.sharpaccountimpl.callback.ISharpUIDandPhoneCallBack;
import com.welrirel.fxc.sharpaccountimpl.callback.IVipRightsCallBack;
import com.welrirel.fxc.sharpaccountimpl.debug.LogUtil;
import com.welrirel.fxc.sharpaccountimpl.dialog.DialogRemindLogin;
import com.welrirel.fxc.sharpaccountimpl.userdata.AccountUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Account
{
    private final static String TAG                  = "FxcAccount";
    /**
     * Chooses how ShowLog writes: true writes the raw text at verbose level, false rewrites quoted
     * key names before writing at debug level.
     */
    private static boolean       DebugMode             = false;
    /**
     * Intent action that startSharpAccountLogin uses to open the login screen; an activity must be
     * registered for it, or startActivity throws ActivityNotFoundException.
     */
    private static final String INTENT_ACTION_ACCOUNTLOGIN = "com.foxconn.intent.action.FXC_ACCOUNTMANUALLOGIN";
    /**
     * Lazily created shared instance returned by getInstance; its executor serialises all async
     * work.
     */
    private static Account       instance              = null;
    /**
     * Holds the dialog built by the latest DlgRemindLogin call and is replaced on every call.
     */
    private static DialogRemindLogin mDialogRemindLogin    = null;
    /**
     * Built once at class load, and every query method in this class reads from this same URI.
     */
    private static Uri CONTENT_URI = getAccountDBUrl();

    private static Uri getAccountDBUrl()
    {
        StringBuilder Sf = new StringBuilder();
        Sf.append("content://");
        Sf.append("com.welrirel.FxcIQIYIProvider");
        Sf.append("/");
        Sf.append("SHARP_MEMBER");
        return Uri.parse(Sf.toString());
    }

    /**
     * Single worker thread that runs every Async*Runnable. Because it has only one thread, a slow
     * provider query or network call delays every later request queued behind it.
     */
    private ExecutorService      mExecutorService      = null;

    /**
     * @return Instance of Account SharpLoginImpl Service Obj
     */
    public static Account getInstance()
    {
        // Creates the instance on first use and returns the same object afterwards, with no
        // locking around the check.
        if (instance == null)
        {
            instance = new Account();
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to get an object. The executor is created here,
     * so it is in place before any async method can be called.
     */
    private Account()
    {
        if (mExecutorService == null)
        {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Work item behind asyncGetLoginStatus. It reports onLoginStatus(true/false) once some data
     * source answered, and reports onError with the root cause otherwise.
     */
    private class AsyncLoginStatusRunnable implements Runnable {
        ILoginStatusCallBack callback;
        Context context;

        public AsyncLoginStatusRunnable(Context context, ILoginStatusCallBack callback)
        {
            this.callback = callback;
            this.context = context;
        }
        @Override
        public void run()
        {
            // The freshly created object is replaced at once by the AccountUtils result, so only
            // the returned value matters.
            LocalAccountData mLA = new LocalAccountData();
            mLA = AccountUtils.isLogin(context);//access。db 取有無 login status
            // Falls back to this class's own provider query only when AccountUtils could not read
            // its data; a plain "not logged in" answer from AccountUtils is reported as is.
            if(!mLA.isGetDbData)//無法正常取得本地 db 資料
            {
                mLA = isLogin(context);//新增的accountDB取有無 login status
            }
            // A successful read means both the logged-in and the logged-out states reach
            // onLoginStatus, so onError is kept for read failures only.
            if (mLA.isGetDbData==true)//取得本地 db 資料
            {
                callback.onLoginStatus(mLA.isLogin);
            }
            else
            {
                callback.onError(mLA.RootCause);
            }
        }
    }
    /**
     * Obtain login status of Member. Execute asynchronously implemented.
     * @param context Context
     * @param callback LoginStatusCallBack
     */
    public void asyncGetLoginStatus(Context context, ILoginStatusCallBack callback)
    {
        if (mExecutorService != null)
        {
            mExecutorService.execute(new AsyncLoginStatusRunnable(context, callback));
        }
    }

    /**
     * Obtain login status of Member while ENABLE_STATUS = 1
     * @param context
     * @return the Login status of Member, or a parser-to-database failure.
     */
    private LocalAccountData isLogin(Context context)
    {
        // Decides login by whether any enabled row exists, without reading any column. Exceptions
        // from the query become a parser-to-database failure and return at once, so the cursor
        // code below is skipped.
        LocalAccountData mLA = new LocalAccountData();
        Cursor cursor = null;
        try
        {
            // The selection " ENABLE_STATUS=?" with the argument "1" limits the result to enabled
            // rows. The same query appears in each lookup method below.
            cursor = context.getContentResolver().query(CONTENT_URI, null, " ENABLE_STATUS=?", new String[] { "1" }, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mLA.setParserToDbFail();
            return mLA;
        }
        // A null cursor and an empty cursor are both treated as "not logged in", not as a failure.
        if (cursor != null && cursor.getCount() != 0)
        {
            mLA.setLoginSuccess();
        }
        else
        {
            mLA.setNotLogin();
        }
        // Closes the cursor once the count has been read, on both the success path and the
        // not-logged-in path.
        if(cursor != null && !cursor.isClosed())
            cursor.close();
        return mLA;
    }

    /**
     * Work item behind asyncGetAccountUUID. It calls onAccountUUIDPrepared only when the read
     * succeeded and isLogin is set; every other case goes to onError with RootCause.
     */
    private class AsyncAccountUUIDRunnable implements Runnable
    {
        IAccountUUIDCallBack callback;
        Context              context;

        AsyncAccountUUIDRunnable(Context context, IAccountUUIDCallBack callback)
        {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void run()
        {
            // Unlike the login-status task, this reads only from this class's own provider query,
            // with no AccountUtils attempt first.
            AccountDM aDM = getAccountUUID(context);//新增accountDB取AccountUUID
            if(aDM.isGetDbData == true)//有取得db資料
            {
                if(aDM.isLogin == true)
                {
                    callback.onAccountUUIDPrepared(aDM.AccountUUID);
                }
                else
                {
                    callback.onError(aDM.RootCause);
                }
            }
            else
            {
                callback.onError(aDM.RootCause);
            }
        }
    }

    /**
     * Obtain AccountUUID of Member.
     * Execute asynchronously implemented.
     * When get AccountUUID success, Account service will notify callback#onAccountUUIDPrepared(...)
     * @param context
     * @param callback
     */
    @Deprecated
    public void asyncGetAccountUUID(Context context, IAccountUUIDCallBack callback)
    {
        if (mExecutorService != null)
        {
            mExecutorService.execute(new AsyncAccountUUIDRunnable(context, callback));
        }
    }

    /**
     * Obtain AccountUUID of Member.
     * @param context
     * @return the AccountUUID of Member..
     */
    private AccountDM getAccountUUID(Context context)
    {
        // Reads ACCOUNT_UUID from the first enabled row. A query exception gives a
        // parser-to-database failure, no row gives not-logged-in, and a null or "" value gives
        // value-is-empty.
        AccountDM aDM = new AccountDM();
        Cursor cursor = null;
        String AccountUUID = null;
        try
        {
            cursor = context.getContentResolver().query(CONTENT_URI, null, " ENABLE_STATUS=?", new String[] { "1" }, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            aDM.setParserToDbFail();
            return aDM;
        }
        if (cursor != null && cursor.getCount() != 0)
        {
            // Only the first row is used; any further enabled rows are ignored.
            cursor.moveToFirst();
            AccountUUID = cursor.getString(cursor.getColumnIndex("ACCOUNT_UUID"));
            // TextUtils.isEmpty treats both null and "" as empty, so a row with a blank column is
            // reported as value-is-empty rather than as a UUID.
            if (TextUtils.isEmpty(AccountUUID))
            {
                aDM.setValueIsEmpty();
            }
            else
            {
                aDM.setAccountUUID(AccountUUID);
            }

        }
        else
        {
            aDM.setNotLogin();
        }
        if(cursor != null && !cursor.isClosed())
            cursor.close();
        LogUtil.v("ACCOUNT_UUID = " + aDM.AccountUUID);
        return aDM;
    }
    /**
     * Work item behind asyncGetSharpUID. It follows the same success and error routing as the
     * AccountUUID task, but delivers the UID column through onSharpUIDPrepared.
     */
    private class AsyncSharpUIDRunnable implements Runnable
    {
        ISharpUIDCallBack callback;
        Context context;

        AsyncSharpUIDRunnable(Context context, ISharpUIDCallBack callback)
        {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void run()
        {
            AccountDM aDM = getUID(context);
            if(aDM.isGetDbData == true)//有取得db資料
            {
                if(aDM.isLogin == true)
                {
                    callback.onSharpUIDPrepared(aDM.UID);
                }
                else
                {
                    callback.onError(aDM.RootCause);
                }
            }
            else
            {
                callback.onError(aDM.RootCause);
            }
        }
    }
    /**
     * Obtain SharpUID of Member. Execute asynchronously implemented.
     * When get SharpUID success, Account service will notify callback#onSharpUIDPrepared(...)
     * @param context
     * @param callback
     */
    @Deprecated
    public void asyncGetSharpUID(Context context, ISharpUIDCallBack callback)
    {
        if (mExecutorService != null)
        {
            mExecutorService.execute(new AsyncSharpUIDRunnable(context, callback));
        }
    }
    /**
     * Obtain SharpUID of Member.
     * @param context
     * @return the SharpUID of Member.
     */
    private AccountDM getUID(Context context)
    {
        // Reads the UID column of the first enabled row. The outcome rules are the same as in
        // getAccountUUID: query exception, no row, empty value, or the UID itself.
        AccountDM aDM = new AccountDM();
        Cursor cursor = null;
        String UID = null;
        try
        {
            cursor = context.getContentResolver().query(CONTENT_URI, null, " ENABLE_STATUS=?", new String[] { "1" }, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            aDM.setParserToDbFail();
            return aDM;
        }
        if (cursor != null && cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            UID = cursor.getString(cursor.getColumnIndex("UID"));
            if (TextUtils.isEmpty(UID))
            {
                aDM.setValueIsEmpty();
            }
            else
            {
                aDM.setUID(UID);
            }
        }
        else
        {
            aDM.setNotLogin();
        }
        if(cursor != null && !cursor.isClosed())
            cursor.close();
        LogUtil.v("SharpUID = " + aDM.UID);
        return aDM;
    }

    /**
     * Work item behind asyncGetAccessToken. It passes aDM.AccessToken to onAccessTokenPrepared
     * only when the read succeeded and isLogin is set.
     */
    private class AsyncAccessTokenRunnable implements Runnable
    {
        IAccessTokenCallBack callback;
        Context              context;

        AsyncAccessTokenRunnable(Context context, IAccessTokenCallBack callback)
        {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void run()
        {
            AccountDM aDM = getAccessToken(context);
            if(aDM.isGetDbData == true)//有取得db資料
            {
                if(aDM.isLogin == true)
                {
                    callback.onAccessTokenPrepared(aDM.AccessToken);
                }
                else
                {
                    callback.onError(aDM.RootCause);
                }
            }
            else
            {
                callback.onError(aDM.RootCause);
            }
        }
    }

    /**
     * Obtain AccessToken of Member. Execute asynchronously implemented.
     * When get AccessToken success, Account service will notify callback#onAccessTokenPrepared(...)
     * @param context
     * @param callback
     */
    @Deprecated
    public void asyncGetAccessToken(Context context, IAccessTokenCallBack callback)
    {
        if (mExecutorService != null)
        {
            mExecutorService.execute(new AsyncAccessTokenRunnable(context, callback));
        }
    }
    /**
     * Obtain AccessToken of Member.
     * @param context
     * @return the AccessToken of Member.
     */
    private AccountDM getAccessToken(Context context)
    {
        // Reads ACCESS_TOKEN from the first enabled row, with the same three failure outcomes as
        // the other single-column readers.
        AccountDM aDM = new AccountDM();
        Cursor cursor = null;
        String AccessToken = null;
        try
        {
            cursor = context.getContentResolver().query(CONTENT_URI, null, " ENABLE_STATUS=?", new String[] { "1" }, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            aDM.setParserToDbFail();
            return aDM;
        }
        // With no enabled row the token stays unset, so the masked log below prints the unset
        // value instead of "***".
        if (cursor != null && cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            AccessToken = cursor.getString(cursor.getColumnIndex("ACCESS_TOKEN"));
            if (TextUtils.isEmpty(AccessToken))
            {
                aDM.setValueIsEmpty();
            }
            else
            {
                aDM.setAccessToken(AccessToken);
            }
        }
        else
        {
            aDM.setNotLogin();
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        // the token itself is never written to the log
        ShowLog("AccessToken", TextUtils.isEmpty(aDM.AccessToken) ? aDM.AccessToken : "***");
        return aDM;
    }

    /**
     * Posts DlgRemindLogin to the activity's UI thread, since Android views such as dialogs must
     * be created and shown on that thread. This makes it usable from the executor thread where the
     * callbacks run.
     */
    public static void callLoginPageOnUIthread(Activity activity, final Context mContext)
    {
        activity.runOnUiThread(new Runnable() {
            public void run()
            {
                DlgRemindLogin(mContext);
            }
        });
    }

    /**
     * Remind User can log in Sharp ID login page.
     */
    public static void DlgRemindLogin(final Context context)
    {
        // A new dialog is created on each call with the context of that call and kept in a static
        // field, so its listeners use the current context.
        final DialogRemindLogin dialog = new DialogRemindLogin(context);
        // Storing the dialog here replaces any reference to a dialog from an earlier call; that
        // earlier dialog is not dismissed.
        mDialogRemindLogin = dialog;
        {

            /**
             * The function of Dialog button.
             */
            dialog.setButton1Click(new View.OnClickListener()
            {
                // Starts the login activity first and dismisses the dialog after, using the
                // context captured when the dialog was built.
                public void onClick(View v)
                {
                    startSharpAccountLogin(context);
                    dialog.dismiss();
                }
            });

            // Cancelling, for example with the back key, only closes the dialog and starts
            // nothing.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface di)
                {
                    dialog.dismiss();
                }
            });
        }
        // Must run on the UI thread; callLoginPageOnUIthread ensures that for callers on other
        // threads.
        dialog.show();
    }

    /**
     * Opens the login screen through the implicit action INTENT_ACTION_ACCOUNTLOGIN and passes two
     * boolean extras that mark the request as coming from this account code and from the dialog.
     */
    public static void startSharpAccountLogin(Context context)
    {
        LogUtil.v("-------startSharpAccountLogin-------");
        Intent intent = new Intent(INTENT_ACTION_ACCOUNTLOGIN);
        Bundle mbundle = new Bundle();
        mbundle.putBoolean("FROMACCOUNTMANAGER", true);
        mbundle.putBoolean("dlg_login", true);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context.
        // FLAG_ACTIVITY_SINGLE_TOP reuses the login activity if it is already on top instead of
        // stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(mbundle);
        context.startActivity(intent);
    }

    /**
     * Work item behind asyncGetAccountUUIDandDeviceUUID. It delivers both values together only
     * when the read succeeded and isLogin is set.
     */
    private class AsyncAccountUUIDandDeviceUUIDRunnable implements Runnable
    {
        Context context;
        IAccountUUIDandDeviceUUIDCallBack callback;
        AsyncAccountUUIDandDeviceUUIDRunnable(Context context, IAccountUUIDandDeviceUUIDCallBack callback)
        {
            this.context = context;
            this.callback = callback;
        }
        @Override
        public void run()
        {
            AccountDM aDM = getAccountUUIDandDeviceUUID(context);
            if(aDM.isGetDbData == true)//有取得db資料
            {
                if(aDM.isLogin == true)
                {
                    callback.onAccountUUIDandDeviceUUIDPrepared(aDM.AccountUUID, aDM.DeviceuUUID);
                }
                else
                {
                    callback.onError(aDM.RootCause);
                }
            }
            else
            {
                callback.onError(aDM.RootCause);
            }
        }
    }

    /**
     * Obtain AccountUUID of Member and DeviceUUID of Device.
     * Execute asynchronously implemented.
     * When get them success, Account service will notify callback#onAccountUUIDandDeviceUUIDPrepared(...)
     * @param context
     * @param callback
     */
    @Deprecated
    public void asyncGetAccountUUIDandDeviceUUID(Context context, IAccountUUIDandDeviceUUIDCallBack callback)
    {
        if (mExecutorService != null)
        {
            mExecutorService.execute(new AsyncAccountUUIDandDeviceUUIDRunnable(context, callback));
        }
    }
    /**
     * Obtain AccountUUID of Member and DeviceUUID of Device.
     * @param context
     * @return the AccountUUID of Member and DeviceUUID of Device.
     */
    private AccountDM getAccountUUIDandDeviceUUID(Context context)
    {
        // Reads ACCOUNT_UUID and DEVICE_UUID from the first enabled row, and both must be
        // non-empty for success.
        AccountDM aDM = new AccountDM();
        Cursor cursor = null;
        String AccountUUID = null;
        String DeviceUUID = null;
        try
        {
            cursor = context.getContentResolver().query(CONTENT_URI, null, " ENABLE_STATUS=?", new String[] { "1" }, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            aDM.setParserToDbFail();
            return aDM;
        }
        if (cursor != null && cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            AccountUUID = cursor.getString(cursor.getColumnIndex("ACCOUNT_UUID"));
            DeviceUUID = cursor.getString(cursor.getColumnIndex("DEVICE_UUID"));
            // Either value missing is enough to fail. For example, ACCOUNT_UUID "u1" with
            // DEVICE_UUID null makes the second test true, so the result is value-is-empty and
            // neither value is delivered.
            if (TextUtils.isEmpty(AccountUUID) || TextUtils.isEmpty(DeviceUUID))
            {
                aDM.setValueIsEmpty();
            }
            else
            {
                aDM.setAccountUUIDandDeviceUUID(AccountUUID, DeviceUUID);
            }
        }
        else
        {
            aDM.setNotLogin();
        }
        if(cursor != null && !cursor.isClosed())
            cursor.close();
        LogUtil.v("AccountUUID = " + aDM.AccountUUID);
        LogUtil.v("DeviceuUUID = " + aDM.DeviceuUUID);
        return aDM;
    }

    /**
     * Work item behind asyncGetDisplayName. It tries AccountUtils first and this class's query
     * second, and on success it also sends the update broadcast.
     */
    private class AsyncDisplayNameRunnable implements Runnable {
        IDisplayNameCallBack callback;
        Context context;

        AsyncDisplayNameRunnable(Context context, IDisplayNameCallBack callback)
        {
            this.callback = callback;
            this.context = context;
        }
        @Override
        public void run()
        {
            // The fallback is taken only when AccountUtils reports isGetDbData false, the same
            // rule the login-status task uses.
            LocalAccountData mLA = AccountUtils.getDisplayName(context);
            if(!mLA.isGetDbData)//新的accountDB無法取得資料
            {
                mLA = getDisplayName(context);//get old database DISPLAY_NAME
            }
            if(mLA.isGetDbData)//有取得db資料
            {
                if(mLA.isLogin)
                {
                    callback.onDisplayNamePrepared(mLA.DisplayName);
                    // The broadcast goes out after the callback has returned and only on the
                    // success path, so errors trigger no broadcast.
                    sendBroadcastUpdateAccount(context);//有取得login且 displayname，發送更新   UPDATEACCONT 廣播
                }
                else
                {
                    callback.onError(mLA.RootCause);
                }
            }
            else
            {
                callback.onError(mLA.RootCause);
            }
        }
    }

    /**
     * Obtain displayname of Member.
     * Execute asynchronously implemented.
     * When get name success, Account service will notify callback#onDisplayNamePrepared(...).
     * @param context
     * @param callback
     */
    public void asyncGetDisplayName(Context context, IDisplayNameCallBack callback)
    {
        if (mExecutorService != null)
        {
            mExecutorService.execute(new AsyncDisplayNameRunnable(context, callback));
        }
    }

    /**
     * get old DISPLAY_NAME while ENABLE_STATUS = 1.
     * @param context
     * @return the name of Member, or a parser-to-database failure or empty value.
     */
    private LocalAccountData getDisplayName(Context context)
    {
        // Reads ACCOUNT_NAME, DISPLAY_NAME and ACCOUNT from the first enabled row and passes all
        // three to setDisplayName, which decides what becomes mLA.DisplayName.
        LocalAccountData mLA = new LocalAccountData();
        Cursor cursor = null;
        String AccountName = null;
        String DisplayName = null;
        String Account = null;
        try
        {
            cursor = context.getContentResolver().query(CONTENT_URI, null, " ENABLE_STATUS=?", new String[] { "1" }, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mLA.setParserToDbFail();
            return mLA;
        }
        if (cursor != null && cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            AccountName = cursor.getString(cursor.getColumnIndex("ACCOUNT_NAME"));
            DisplayName = cursor.getString(cursor.getColumnIndex("DISPLAY_NAME"));
            Account = cursor.getString(cursor.getColumnIndex("ACCOUNT"));
            // Fails only when all three columns are empty. For example, ACCOUNT_NAME null, ACCOUNT
            // "" and DISPLAY_NAME "Ann" makes the last test false, so the row is accepted.
            if (TextUtils.isEmpty(AccountName)&&TextUtils.isEmpty(Account) && TextUtils.isEmpty(DisplayName))
            {
                mLA.setValueIsEmpty();
            }
            else
            {
                mLA.setDisplayName(AccountName,DisplayName,Account);
            }
        }
        else
        {
            mLA.setNotLogin();
        }
        if(cursor != null && !cursor.isClosed())
            cursor.close();
        LogUtil.v("DISPLAY_NAME = " + mLA.DisplayName);
        return mLA;
    }
    /**
     * Work item behind asyncGetSharpUIDandPhone. It follows the same AccountUtils-then-local order
     * as the display-name task, without the broadcast.
     */
    private class AsyncSharpUIDandPhoneRunnable implements Runnable {
        ISharpUIDandPhoneCallBack callback;
        Context context;
        AsyncSharpUIDandPhoneRunnable(Context context, ISharpUIDandPhoneCallBack callback)
        {
            this.callback = callback;
            this.context = context;
        }
        @Override
        public void run()
        {
            // Local data is read only when AccountUtils fails to read. If AccountUtils reads
            // successfully but reports not logged in, that answer stands.
            LocalAccountData mLA = AccountUtils.getSharpUIDandPhone(context);
            if(!mLA.isGetDbData)//新的accountDB無法取得資料
            {
                mLA = getSharpUIDandPhone(context);//get old database PHONE
            }
            if(mLA.isGetDbData)//有取得db資料
            {
                if(mLA.isLogin)
                {
                    callback.onSharpUIDandPhonePrepared(mLA.UID, mLA.Phone);
                }
                else
                {
                    callback.onError(mLA.RootCause);
                }
            }
            else
            {
                callback.onError(mLA.RootCause);
            }
        }
    }
    /**
     * Obtain SharpUID and phone number of Member.
     * Execute asynchronously implemented.
     * When get them success, Account service will notify callback#onSharpUIDandPhonePrepared(...)
     * @param context
     * @param callback
     */
    @Deprecated
    public void asyncGetSharpUIDandPhone(Context context, ISharpUIDandPhoneCallBack callback)
    {
        if (mExecutorService != null)
        {
            mExecutorService.execute(new AsyncSharpUIDandPhoneRunnable(context, callback));
        }
    }
    /**
     * Obtain SharpUID and phone number of Member while ENABLE_STATUS = 1
     * @param context
     * @return the SharpUID and phone of Member, or a parser-to-database failure or empty value.
     */
    private LocalAccountData getSharpUIDandPhone(Context context)
    {
        // Reads UID, ACCOUNT and ACCOUNT_NUMBER from the first enabled row, and ACCOUNT_NUMBER is
        // the value passed on as the phone.
        LocalAccountData mLA = new LocalAccountData();
        Cursor cursor = null;
        String UID = null;
        String Account = null;
        String Phone = null;
        try
        {
            cursor = context.getContentResolver().query(CONTENT_URI, null, " ENABLE_STATUS=?", new String[] { "1" }, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mLA.setParserToDbFail();
            return mLA;
        }
        if (cursor != null && cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            UID = cursor.getString(cursor.getColumnIndex("UID"));
            Account = cursor.getString(cursor.getColumnIndex("ACCOUNT"));
            Phone = cursor.getString(cursor.getColumnIndex("ACCOUNT_NUMBER"));
            // As in getDisplayName, the row is rejected only when all three values are empty; a
            // row with just a phone number still counts as success.
            if (TextUtils.isEmpty(UID) && TextUtils.isEmpty(Account) && TextUtils.isEmpty(Phone))
            {
                mLA.setValueIsEmpty();
            }
            else
            {
                mLA.setSharpUIDandPhone(UID, Account, Phone);
            }
        }
        else
        {
            mLA.setNotLogin();
        }
        if(cursor != null && !cursor.isClosed()) cursor.close();
        return mLA;
    }
    /**
     * Send broadcast to update the account.
     * @param context
     */
    private void sendBroadcastUpdateAccount(Context context)
    {
        // Implicit broadcast with no extras; receivers must register for this exact action string
        // to hear it.
        context.sendBroadcast(new Intent("com.welrirel.fxc.broadcast.intent.action.UPDATEACCONT"));
    }

    /**
     * The TAG argument is the text that gets rewritten, while str is appended unchanged after " =
     * ".
     */
    private void ShowLog(String TAG, String str)
    {
        if (DebugMode)
        {
            LogUtil.v(TAG + " = " + str);
        }
        else
        {
            // Each replace targets a key in double quotes, so a TAG of "\"Password\":x" is logged
            // as "\"b\":x". The plain "AccessToken" that getAccessToken passes has no quotes, so
            // it is logged unchanged.
            LogUtil.d(TAG.replace("\"Account\"", "\"a\"").replace("\"Password\"", "\"b\"").replace("\"AccessToken\"", "\"c\"").replace("\"ClientID\"", "\"d\"").replace(
                    "\"DeviceID\"", "\"e\"").replace("\"UDID\"", "\"f\"").replace("\"Site\"", "\"g\"") + " = " + str);
        }
    }

    /**
     * Work item behind asyncGetVipRights. It delivers the account and device expire strings when
     * the read succeeded and isLogin is set.
     */
    private class AsyncGetVipRightsRunnable implements Runnable
    {
        IVipRightsCallBack callback;
        Context context;

        AsyncGetVipRightsRunnable(Context context, IVipRightsCallBack callback)
        {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void run()
        {
            AccountDM aDM = getAccountRightsAndDeviceRights(context);
            if(aDM.isGetDbData == true)//有取得db資料
            {
                if(aDM.isLogin == true)
                {
                    callback.onVipRightsPrepared(aDM.VipAccountExpire, aDM.VipDeviceExpire);
                }
                else
                {
                    callback.onError(aDM.RootCause);
                }
            }
            else
            {
                callback.onError(aDM.RootCause);
            }
        }
    }

    /**
     * Obtain rights of Member and Device.
     * Execute asynchronously implemented.
     * When get rights success,Account service will notify callback#onVipRightsPrepared(...)
     * @param context
     * @param callback
     */
    @Deprecated
    public void asyncGetVipRights(Context context, IVipRightsCallBack callback)
    {
        if (mExecutorService != null)
        {
            mExecutorService.execute(new AsyncGetVipRightsRunnable(context, callback));
        }
    }

    /**
     * Obtain VIP expire dates of Member and Device.
     * @param context
     * @return the VIP expire dates of Member and Device.
     */
    private AccountDM getAccountRightsAndDeviceRights(Context context)
    {
        // Unlike the other readers, this does no emptiness check, so an enabled row with null
        // expire columns still reaches setVipRights.
        AccountDM aDM = new AccountDM();
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(CONTENT_URI, null, " ENABLE_STATUS=?", new String[] { "1" }, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            aDM.setParserToDbFail();
            return aDM;
        }
        if (cursor != null && cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            // Both values are read from the same first row before the cursor is closed below.
            aDM.setVipRights(cursor.getString(cursor.getColumnIndex("VIPACCOUNT_EXPIRE")),
                    cursor.getString(cursor.getColumnIndex("VIPDEVICE_EXPIRE")));
        }
        else
        {
            aDM.setNotLogin();
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        LogUtil.v("VIPACCOUNT_EXPIRE = " + aDM.VipAccountExpire);
        LogUtil.v("VIPDEVICE_EXPIRE = " + aDM.VipDeviceExpire);
        return aDM;
    }

    /**
     * Work item behind asyncObtainThirdpartyAT. It loads the full account row, sends its access
     * token with thirdPartyCode through FxcAccountAPI, and turns the JSON reply into a callback.
     */
    private class AsyncObtainThirdpartyATRunnable implements Runnable
    {
        Context                      context;
        IObtainThirdpartyATCallBack  callback;
        String                       thirdPartyCode;

        AsyncObtainThirdpartyATRunnable(Context context, String thirdPartyCode, IObtainThirdpartyATCallBack callback)
        {
            this.context = context;
            this.callback = callback;
            this.thirdPartyCode = thirdPartyCode;
        }

        @Override
        public void run()
        {
            // Local code used for every failure this class detects itself; server failures carry
            // the server's own code.
            int    error_code = -9;
            LocalAccountData mLA = AccountUtils.includeAccountDB(context);
            if (!mLA.isGetDbData)//新的accountDB無法取得資料
            {
                mLA = includeAccountDB(context);
            }
            // Needs both a successful read and a logged-in account; a missing row and a read
            // failure both end in the else branch with RootCause.
            if(mLA.isGetDbData && mLA.isLogin) // 若有取得db資料且登入
            {
                // Checked before constructing FxcAccountAPI, so a missing dependency is reported
                // as "ClassNotFoundException" with code -9 instead of failing inside the
                // constructor.
                if(!FxcAccountAPI.hasNeededLibrary())
                {
                    callback.onError(error_code, "ClassNotFoundException");
                    return;
                }

                FxcAccountAPI api = new FxcAccountAPI(context);
                // The call runs on the executor thread and blocks it until it returns, so queued
                // requests wait. getAccountDB() is not null here because isLogin implies a row was
                // read.
                String result = api.ObtainThirdpartyAT(mLA.getAccountDB().getAccessToken(), thirdPartyCode);

                try
                {
                    JSONObject resultObj = new JSONObject(result);
                    int code = resultObj.getInt("code");
                    String ErrorMsg = resultObj.getString("msg");
                    // A reply of {"code":1,"result":"T"} calls onThirdPartyATPrepared("T"), while
                    // {"code":5,"msg":"m"} calls onError(5, "m"). "msg" is read first, so a reply
                    // without it throws JSONException even when code is 1.
                    if (code == 1)
                    {
                        String Third_Party_AT = resultObj.getString("result");
                        callback.onThirdPartyATPrepared(Third_Party_AT);
                    }
                    else
                    {
                        callback.onError(code, ErrorMsg);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // When the reply is not JSON, it is compared with the failure strings
                    // FxcAccountAPI defines, so that a transport failure reaches the caller under
                    // its own name instead of as "JSONException".
                    if(result.equalsIgnoreCase(FxcAccountAPI.SocketTimeoutException))
                        callback.onError(error_code, FxcAccountAPI.SocketTimeoutException);
                    else if(result.equalsIgnoreCase(FxcAccountAPI.ConnectTimeoutException))
                        callback.onError(error_code, FxcAccountAPI.ConnectTimeoutException);
                    else if(result.equalsIgnoreCase(FxcAccountAPI.IOException))
                        callback.onError(error_code, FxcAccountAPI.IOException);
                    else if(result.equalsIgnoreCase(FxcAccountAPI.SSLHandshakeException))
                        callback.onError(error_code, FxcAccountAPI.SSLHandshakeException);
                    else
                        callback.onError(error_code, "JSONException");
                }
                catch (Exception e)
                {
                    // Catches anything else thrown while handling the reply and reports it with
                    // the generic message "Exception".
                    e.printStackTrace();
                    callback.onError(error_code, "Exception");
                }
            }
            else
            {
                // Passes RootCause as the message with code -9, so callers cannot tell a read
                // failure from a missing login by the code alone.
                callback.onError(error_code, mLA.RootCause);
            }
        }
    }
    /**
     * Obtain a third-party access token with the access token of the logged-in Member.
     * @param thirdPartyCode
     * @param callback
     */
    public void asyncObtainThirdpartyAT(Context context, String thirdPartyCode, IObtainThirdpartyATCallBack callback)
    {
        if (mExecutorService != null)
        {
            mExecutorService.execute(new AsyncObtainThirdpartyATRunnable(context, thirdPartyCode, callback));
        }
    }

    /**
     * Obtain the account data of the logged-in Member.
     */
    public LocalAccountData includeAccountDB(Context context)
    {
        // Copies every listed column of the first enabled row into an AccountDB. Unlike the
        // single-column readers, it accepts empty values and marks login success whenever a row
        // exists.
        LocalAccountData mLA = new LocalAccountData();

        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(CONTENT_URI, null, " ENABLE_STATUS=?", new String[] { "1" }, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mLA.setParserToDbFail();
            return mLA;
        }
        // An empty string or null in any column is stored as is; only the presence of a row
        // decides success.
        if (cursor != null && cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            AccountDB accountDB = new AccountDB();

            accountDB.setAccountUUID(cursor.getString(cursor.getColumnIndex("ACCOUNT_UUID")));
            accountDB.setAccessTokenExpireDateTime(cursor.getString(cursor.getColumnIndex("ACCESS_TOKEN_EXPIRE_DATE_TIME")));
            accountDB.setAccessToken(cursor.getString(cursor.getColumnIndex("ACCESS_TOKEN")));
            accountDB.setLoginDateTime(cursor.getString(cursor.getColumnIndex("LOGIN_DATE_TIME")));
            accountDB.setAccountNumber(cursor.getString(cursor.getColumnIndex("ACCOUNT_NUMBER")));
            accountDB.setLoginStatus(cursor.getString(cursor.getColumnIndex("LOGIN_STATUS")));
            accountDB.setAccountName(cursor.getString(cursor.getColumnIndex("ACCOUNT_NAME")));
            accountDB.setDeviceUUID(cursor.getString(cursor.getColumnIndex("DEVICE_UUID")));
            accountDB.setVIPAccountStatus(cursor.getString(cursor.getColumnIndex("VIPACCOUNT_STATUS")));
            accountDB.setVIPAccountStart(cursor.getString(cursor.getColumnIndex("VIPACCOUNT_START")));
            accountDB.setVIPAccountExpire(cursor.getString(cursor.getColumnIndex("VIPACCOUNT_EXPIRE")));
            accountDB.setVIPDeviceStatus(cursor.getString(cursor.getColumnIndex("VIPDEVICE_STATUS")));
            accountDB.setVIPDeviceStart(cursor.getString(cursor.getColumnIndex("VIPDEVICE_START")));
            accountDB.setVIPDeviceExpire(cursor.getString(cursor.getColumnIndex("VIPDEVICE_EXPIRE")));
            accountDB.setEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));
            accountDB.setUID(cursor.getString(cursor.getColumnIndex("UID")));
            accountDB.setDeviceRights(cursor.getString(cursor.getColumnIndex("DEVICERIGHTS")));
            accountDB.setAccount(cursor.getString(cursor.getColumnIndex("ACCOUNT")));

            mLA.setAccountDB(accountDB);
            mLA.setLoginSuccess();
        }
        else
         {
            // Clears AccountDB explicitly so that callers checking login also see a null
            // getAccountDB().
            mLA.setAccountDB(null);
            mLA.setNotLogin();
        }
        if(cursor != null && !cursor.isClosed())
            cursor.close();
        return mLA;
    }


    /**
     * Returns true when the device clock reads earlier than a fixed cut-off instant, and false
     * otherwise or when that instant cannot be parsed.
     */
    private boolean DeviceTimeBefore2K18()
    {
        boolean flag         = false;
        Date    date_Device  = null;
        Date    date_K18     = null;

        Calendar ca = Calendar.getInstance();
        date_Device = ca.getTime();

        try
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // The pattern has no zone, so SimpleDateFormat reads the cut-off in the device's
            // default time zone, and the comparison shifts with that zone.
            date_K18 = df.parse("2018/01/01 00:00:00");
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        LogUtil.d("DeviceTime = " + date_Device.toString());
        LogUtil.d("date = " + date_K18.toString());
        // The flag stays false unless both dates exist and the device date is strictly earlier.
        if(date_Device != null && date_K18 != null)
        {
            if(date_Device.before(date_K18))
                flag = true;
            else
                flag = false;
        }

        return flag;
    }

    /**
     * Picks one of two string resources: the device-time message when DeviceTimeBefore2K18 is
     * true, otherwise the SSL-handshake message.
     */
    private String getSSLErrorMsg(Context context)
    {
        String Error_Msg = null;

        if(DeviceTimeBefore2K18())
            Error_Msg = context.getResources().getString(R.string.Error_Msg_DeviceTimeError);
        else
            Error_Msg = context.getResources().getString(R.string.Error_Msg_SSLHandshakeException);

        return Error_Msg;
    }

    /**
     * Three failure kinds, matching the three setters the readers use: not logged in, provider
     * query failed, and required value empty.
     */
    public enum ErrorCause
    {
        AccountNotLogin,
        ParserToDatabaseFail,
        ValueIsEmpty,
    }

    /**
     * Plain holder for an account, password, access token and last login time, with a
     * login-failure flag. It has accessors only and no logic.
     */
    public static class AccountPassword {

        String Account       = null;
        String Password      = null;
        String AccessToken      = null;
        String LastLoginTime = null;

        /**
         * Starts false and changes only through setLoginFail.
         */
        boolean isLoginFail          = false;

        public String getLastLoginTime() {
            return LastLoginTime;
        }

        public void setLastLoginTime(String lastLoginTime) {
            LastLoginTime = lastLoginTime;
        }

        public String getAccount() {
            return Account;
        }

        public void setAccount(String account) {
            Account = account;
        }

        public String getPassword() {
            return Password;
        }

        public void setPassword(String password) {
            Password = password;
        }

        public String getAccessToken() {
            return AccessToken;
        }

        public void setAccessToken(String accessToken) {
            AccessToken = accessToken;
        }

        public boolean isLoginFail() {
            return isLoginFail;
        }

        public void setLoginFail(boolean loginFail) {
            isLoginFail = loginFail;
        }


    }
}
