/*
 * Returns an identifier for the device. On PagSeguro builds it is the hardware serial. Otherwise
 * it is read from the "device_id" shared preferences; on first use it is generated from the last
 * dash-separated group of a random UUID (12 hex characters) and stored there.
 */
package com.lanvitix.jb_clube.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.lanvitix.jb_clube.Globals;

import java.util.UUID;

public class DeviceId {

    public static String getDeviceId(Context context) {
        if (Globals.isPagSeguro()) {
            return Build.SERIAL;
        }

        final String preferencesName = "device_id";
        final String preferencesIdKey = "id";
        SharedPreferences sharedPrefDEVICEID = context.getSharedPreferences(preferencesName, Context.MODE_MULTI_PROCESS);

        String deviceId = sharedPrefDEVICEID.getString(preferencesIdKey, null);

        // An empty or "unknown" stored value is treated like a missing one and replaced.
        if (deviceId == null || deviceId.length() <= 0 || "unknown".equals(deviceId)) {
            UUID uuid = UUID.randomUUID();
            String[] splitUuid = uuid.toString().split("-");
            deviceId = splitUuid[splitUuid.length - 1];

            deviceId = (deviceId != null) ? deviceId : "";

            sharedPrefDEVICEID = context.getSharedPreferences(preferencesName, Context.MODE_MULTI_PROCESS);

            SharedPreferences.Editor edit = sharedPrefDEVICEID.edit();
            edit.putString(preferencesIdKey, deviceId);
            // apply writes asynchronously, and the new id is returned at once, without waiting for
            // the write.
            edit.apply();
        }

        return deviceId;
    }
}
