/*
 * Returns a device identifier cached in a static field: ANDROID_ID when non-empty, else the
 * hardware serial (getSerial on Android O and later, Build.SERIAL before), else an empty string.
 */
package com.telrazo.sijibao.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 获取设备Id
 */

public class DeviceInfoUtil {

    private static String deviceId;


    public static String getDeviceId(Context context) {

        // An empty result is cached too, since it is not null, so a failed lookup is never
        // retried.
        if (deviceId != null) return deviceId;

        try {
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(android_id)) {
                deviceId = android_id;
            }
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceId = Build.getSerial();
            } else {
                deviceId = Build.SERIAL;
            }
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        deviceId = "";
        return "";

    }


}
