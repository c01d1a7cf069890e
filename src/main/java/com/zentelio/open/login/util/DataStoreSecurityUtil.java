/*
 * Stores string values per key in an encrypted SharedPreferences file that is created lazily, once
 * per process, and shared by all callers. Every public method gets that instance through
 * getEncryptedPrefs. If creation failed, a method quietly does nothing or returns null instead of
 * throwing. Writes and removals use apply, so the change shows in memory at once but reaches disk
 * asynchronously after the method returns.
 */
package com.zentelio.open.login.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * 安全SP工具类
 */
public class DataStoreSecurityUtil {
    /**
     * 存储 SDK内部所有的常量Key
     */
    public static class InnerConstant {
        /**
         * 存储用户信息的Token
         */
        public static final String KEY_USER_DATA = "USER_TOKEN";
        /**
         * DataStore SP文件名，用于标识存储位置。
         */
        private static final String fileName = "secure_user_data";
    }

    /**
     * Volatile so that the double-checked lazy creation in getEncryptedPrefs publishes a fully
     * built instance to other threads. It stays null whenever creation has failed.
     */
    private static volatile EncryptedSharedPreferences encryptedPrefs;
    private static final Object lock = new Object();

    /**
     * Checks once without the lock for speed and once inside it, so only one thread builds the
     * master key and file. Because a failure leaves the field null, the next call tries creation
     * again.
     */
    private static SharedPreferences getEncryptedPrefs(Context context) {
        if (encryptedPrefs == null) {
            synchronized (lock) {
                if (encryptedPrefs == null) {
                    try {
                        // 使用AES256-GCM加密scheme：
                        MasterKey masterKey = new MasterKey.Builder(context)
                                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                                .build();

                        // 初始化访问实例：
                        encryptedPrefs = (EncryptedSharedPreferences) EncryptedSharedPreferences
                                .create(context.getApplicationContext(),
                                        InnerConstant.fileName,
                                        masterKey,
                                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                    } catch (GeneralSecurityException | IOException e) {
                        // The error is only printed, and the method then returns null. Callers
                        // treat that as "storage unavailable".
                        e.printStackTrace();
                    }
                }
            }
        }
        return encryptedPrefs;
    }

    /**
     * 向 SP 中写入数据
     *
     * @param context    上下文对象
     * @param clientGuid 小游戏ID
     * @param data       用户信息数据
     */
    public static void writeData(Context context, String clientGuid, String data) {
        SharedPreferences sharedPreferences = getEncryptedPrefs(context);
        if (sharedPreferences != null) {
            // The data is keyed by clientGuid, so each client overwrites only its own entry.
            sharedPreferences.edit().putString(clientGuid, data).apply();
        }
    }

    /**
     * 从 SP 获取数据
     *
     * @param context    上下文对象
     * @param clientGuid 小游戏ID
     * @return 用户信息数据
     */
    public static String readData(Context context, String clientGuid) {
        SharedPreferences sharedPreferences = getEncryptedPrefs(context);
        // Returns null both when the key is absent and when the encrypted store could not be
        // opened, so callers cannot tell the two apart.
        return sharedPreferences != null ? sharedPreferences.getString(clientGuid, null) : null;
    }

    /**
     * 根据 clientGuid 删除存储的数据
     *
     * @param context    上下文对象
     * @param clientGuid 小游戏ID
     */
    public static void clearData(Context context, String clientGuid) {
        SharedPreferences sharedPreferences = getEncryptedPrefs(context);
        if (sharedPreferences != null) {
            sharedPreferences.edit().remove(clientGuid).apply();
        }
    }

    /**
     * 删除全部存储的数据
     *
     * @param context 上下文对象
     */
    public static void clearAll(Context context) {
        SharedPreferences sharedPreferences = getEncryptedPrefs(context);
        if (sharedPreferences != null) {
            // Removes every entry in the file, not just one client's.
            sharedPreferences.edit().clear().apply();
        }
    }
}
