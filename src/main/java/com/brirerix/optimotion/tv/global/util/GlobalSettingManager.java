/*
 * Stores the motion and catch server IPs and ports in SPUtils and turns them into the two base
 * URLs given to HttpConfig. saveSettings validates and writes, clearSettings removes all four
 * keys, and applyHosts reads them back through the getters. Callers run applyHosts after either
 * change so the new values take effect. The motion pair is required, while the catch pair is
 * optional and falls back to the motion pair.
 */
package com.brirerix.optimotion.tv.global.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.http.config.HttpConfig;
import com.brirerix.optimotion.tv.base.util.SPUtils;

public final class GlobalSettingManager {
    private static final String TAG = "GlobalSettingManager";
    private static final String KEY_MOTION_IP = "SP_MOTION_IP";
    private static final String KEY_MOTION_PORT = "SP_MOTION_PORT";
    private static final String KEY_CATCH_IP = "SP_CATCH_IP";
    private static final String KEY_CATCH_PORT = "SP_CATCH_PORT";

    /**
     * Initialization-on-demand holder: the instance is built when getInstance first touches this
     * class, and JVM class initialization makes that creation happen once across threads.
     */
    private static final class Holder {
        private static final GlobalSettingManager INSTANCE = new GlobalSettingManager();
    }

    public static final GlobalSettingManager getInstance() {
        return Holder.INSTANCE;
    }

    private GlobalSettingManager() {}

    /**
     * Returns false, after a toast, without storing anything if the motion IP or port is empty.
     * Catch values are written only when non-empty, so leaving a catch field blank keeps any value
     * stored earlier rather than clearing it.
     */
    public boolean saveSettings(Context context,
                                String motionIp, String motionPort,
                                String catchIp, String CatchPort)
    {
        if (TextUtils.isEmpty(motionIp)) {
            Toast.makeText(context.getApplicationContext(), "motion ip 不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(motionPort)) {
            Toast.makeText(context.getApplicationContext(), "motion port 不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        SPUtils.getInstance().putString(KEY_MOTION_IP, motionIp);
        SPUtils.getInstance().putString(KEY_MOTION_PORT, motionPort);

        if (!TextUtils.isEmpty(catchIp)) {
            SPUtils.getInstance().putString(KEY_CATCH_IP, catchIp);
        }
        if (!TextUtils.isEmpty(CatchPort)) {
            SPUtils.getInstance().putString(KEY_CATCH_PORT, CatchPort);
        }

        return true;
    }

    public void clearSettings() {
        SPUtils.getInstance().remove(KEY_MOTION_IP);
        SPUtils.getInstance().remove(KEY_MOTION_PORT);
        SPUtils.getInstance().remove(KEY_CATCH_IP);
        SPUtils.getInstance().remove(KEY_CATCH_PORT);
    }

    public void applyHosts(Context context) {
        String motionIp = getMotionIp();
        String motionPort = getMotionPort();
        String catchIp = getCatchIp();
        String catchPort = getCatchPort();
        String mHost;
        String cHost;

        if (TextUtils.isEmpty(motionIp) || TextUtils.isEmpty(motionPort)) {
            mHost = "http://api.example:19527/api/";
            cHost = "http://api.example:19527/api/";
        } else {
            mHost = "http://" + motionIp + ":" + motionPort + "/api/";
            cHost = "http://" +
                    ((!TextUtils.isEmpty(catchIp)) ? catchIp : motionIp) +
                    ":" +
                    ((!TextUtils.isEmpty(catchPort)) ? catchPort : motionPort) +
                    "/api/";
        }

        Log.e(TAG, "host生效结果：motionHost=" + mHost + " , catchHost=" + cHost);
        MRetrofitFactory.reset();
        HttpConfig.setHosts(
                context.getApplicationContext(),
                mHost, cHost);
    }



    public String getMotionIp() {
        return SPUtils.getInstance().getString(KEY_MOTION_IP);
    }

    public String getMotionPort() {
        return SPUtils.getInstance().getString(KEY_MOTION_PORT);
    }

    public String getCatchIp() {
        return SPUtils.getInstance().getString(KEY_CATCH_IP);
    }

    public String getCatchPort() {
        return SPUtils.getInstance().getString(KEY_CATCH_PORT);
    }
}
