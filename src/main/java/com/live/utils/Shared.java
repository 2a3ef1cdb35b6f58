/*
 * Reads and writes string values in the preferences file that ShardKit supplies; put commits each
 * write before returning.
 */
package com.live.utils;

import com.live.kit.ShardKit;

/**
 * 键值缓存（账号、token），与 ShardKit 同一个 SharedPreferences 文件
 */
public class Shared {

    public static String getString(String key, String defValue) {
        return ShardKit.getShared().getString(key, defValue);
    }

    public static void put(String key, String value) {
        ShardKit.getEditShared().putString(key, value).commit();
    }
}
