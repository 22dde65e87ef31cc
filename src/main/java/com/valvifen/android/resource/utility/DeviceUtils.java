/*
 * Derives a stable device code as the lowercase hex MD5 of an identifier plus the manufacturer and
 * model. The identifier is the Android ID. When the Android ID is empty, a random UUID is made
 * once and kept in private shared preferences, so later calls return the same code.
 */
package com.valvifen.android.resource.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 设备码 : 由 Android ID 与设备型号生成; 无 Android ID 时使用首次生成并保存的随机标识
 */
public class DeviceUtils {

    private static final String PREF_NAME = "device_info";
    private static final String PREF_UUID = "device_uuid";

    public static String getResultDevCode(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            androidId = sp.getString(PREF_UUID, null);
            if (TextUtils.isEmpty(androidId)) {
                androidId = UUID.randomUUID().toString();
                // apply writes to disk in the background, but the value is already in memory for
                // later reads in this process.
                sp.edit().putString(PREF_UUID, androidId).apply();
            }
        }
        return md5(androidId + Build.MANUFACTURER + Build.MODEL);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps each negative byte to two hex digits, so -1 becomes ff
                // and a digest always gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return text;
        }
    }
}
