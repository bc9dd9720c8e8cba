/*
 * Keeps the logged-in member's account result in a lazily created singleton. The result is written
 * as JSON to a fixed file under AppConstants.BASE_DIR and also cached in memory. save replaces the
 * file and the cache, load returns the cache or else parses the file, and clear deletes the file
 * and drops both the cache and the singleton. logout also resets the login flag in preferences and
 * clears the network cookies.
 */
package com.brirerix.optimotion.tv.user.util;

import com.brirerix.optimotion.tv.base.api.MRetrofitFactory;
import com.brirerix.optimotion.tv.base.constant.AppConstants;
import com.brirerix.optimotion.tv.base.util.GsonUtils;
import com.brirerix.optimotion.tv.base.util.SPUtils;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MUserInfoManager {
    public static final String NOTIFICATION_EXPRIED_TOKEN = "NOTIFICATION_EXPRIED_TOKEN";
    private static String TAG = "MUserInfoManager";
    /**
     * Created by the first getInstance call and set back to null by clear, so the next call makes
     * a fresh manager with an empty cache.
     */
    private static MUserInfoManager instance;

    private SaveMemberAccountResult cachedResult;

    private MUserInfoManager() {

    }


    public static MUserInfoManager getInstance() {
        if (instance == null) {
            instance = new MUserInfoManager();
        }
        return instance;
    }

    public synchronized void save(SaveMemberAccountResult result) {
        try {
            File dir = new File(AppConstants.BASE_DIR + "user_information");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(AppConstants.BASE_DIR + "user_information", "information");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            byte[] data = GsonUtils.toJson(result).getBytes();
            OutputStream os = new FileOutputStream(file);
            try {
                os.write(data);
                os.flush();
            } finally {
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The cache is set even when writing the file failed, so later loads in this process still
        // return this result.
        cachedResult = result;
    }


    public synchronized void clear() {
        File file = new File(AppConstants.BASE_DIR + "user_information", "information");
        if (file.exists()) {
            file.delete();
        }

        if (instance != null) instance = null;
        if (cachedResult != null) cachedResult = null;
    }


    public synchronized SaveMemberAccountResult load() {
        // A cached result is returned without touching the file.
        if (cachedResult != null) return cachedResult;
        File file = new File(AppConstants.BASE_DIR + "user_information", "information");
        if (file.exists()) {
            try {
                InputStream is = new FileInputStream(file);
                SaveMemberAccountResult loginResult;
                try {
                    loginResult = GsonUtils.fromStream(is, SaveMemberAccountResult.class);
                } finally {
                    is.close();
                }
                // The parsed result is not put into cachedResult, so each load parses the file
                // again until the next save.
                if (loginResult != null) {
                    return loginResult;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns null when there is no file, when parsing yields null, or when reading or parsing
        // throws.
        return null;
    }

    public void logout() {
        SPUtils.getInstance().put("is_login", false, true);
        clear();
        MRetrofitFactory.getInstance().clearCookies();
    }

}
