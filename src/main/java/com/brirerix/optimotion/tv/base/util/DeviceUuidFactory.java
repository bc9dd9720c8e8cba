package com.brirerix.optimotion.tv.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * The UUID is static. The first constructor call computes it for the process, and later instances
 * reuse it whatever Context they are given.
 */
public class DeviceUuidFactory {
    protected static UUID uuid;
    protected static final String prefsFileName = "device_id.xml";
    protected static final String prefIdKey = "device_id";
    private static final String tag = DeviceUuidFactory.class.getSimpleName();

    public DeviceUuidFactory(Context context) {

        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    // Mode 0 is MODE_PRIVATE. A stored id always wins, so the result stays fixed
                    // even if ANDROID_ID later reads differently.
                    final SharedPreferences prefs = context.getSharedPreferences(prefsFileName, 0);
                    final String id = prefs.getString(prefIdKey, null);

                    if (id != null) {
                        // Use the ids previously computed and stored in the
                        // prefs file
                        uuid = UUID.fromString(id);

                    } else {

                        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                        // Use the Android ID unless it's missing or the known broken value,
                        // in which case fall back on a random UUID which we store
                        // to a prefs file
                        try {
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                // This builds a name-based UUID, so the same ANDROID_ID always
                                // maps to the same UUID.
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                uuid = UUID.randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {
                            // "utf8" is a standard charset alias, so this is not expected. It is
                            // rethrown unchecked to keep the constructor free of checked
                            // exceptions.
                            throw new RuntimeException(e);
                        }

                        // Write the value out to the prefs file
                        prefs.edit().putString(prefIdKey, uuid.toString()).commit();
                    }
                }
            }
        }
    }

    /**
     * Returns the UUID for the current device, derived from ANDROID_ID or,
     * if that is missing or the known broken value, a random UUID persisted to
     * SharedPreferences.
     */
    public UUID getDeviceUuid() {
        // Logs at error level on every call.
        Log.e(tag, "deceiveId 后者" + uuid.toString());
        return uuid;
    }

}
