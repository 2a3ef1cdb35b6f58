/*
 * Wraps the app's private SharedPreferences file for the saved language and the product2
 * thermometer settings. Every getter reads with a fixed default, so a missing key never fails, and
 * every setter writes one key with commit. Both go through Application.getContext(), so nothing
 * here may run before Application.onCreate has stored the instance.
 */
package com.live.kit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.live.lcb.Application;

import java.util.Locale;

/**
 * 本地设置（SharedPreferences）：语言、用户资料（key_name 等，由界面直接读写）和温度计（product2）的设置
 */
public class ShardKit {
    /**
     * Renaming this file name or any key below makes earlier saved values unreadable, because
     * reads then fall back to their defaults.
     */
    public static final String SHARED_NAME = "live_shared";

    private static final String KEY_LANGUAGE = "key_language";
    private static final String KEY_PRODUCT2_CHECK_TIME = "key_product2_check_time";
    private static final String KEY_PRODUCT2_LOW_TEMPERATURE = "key_product2_low_temperature";
    private static final String KEY_PRODUCT2_HEIGHT_TEMPERATURE = "key_product2_height_temperature";
    private static final String KEY_PRODUCT2_LED_OPEN = "key_product2_led_open";
    private static final String KEY_PRODUCT2_WARNING_TEMPERATURE = "key_product2_warning_temperature";
    private static final String KEY_PRODUCT2_WARNING_OPEN = "key_product2_warning_open";

    public static SharedPreferences getShared() {
        return Application.getContext().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditShared() {
        // Each call returns a fresh editor, so each setter writes and commits only its own key.
        return getShared().edit();
    }

    /**
     * 保存的语言，值为 Locale.toString()（"zh_CN" 或 "en"）。
     * Nothing saved: "zh_CN" when the system language is Chinese, else "en", the two languages
     * the app has strings for.
     */
    public static String getLanguage() {
        return getShared().getString(KEY_LANGUAGE, defaultLanguage());
    }

    public static void setLanguage(String language) {
        // commit writes before it returns, so a read right after sees the value; the boolean it
        // returns is not used.
        getEditShared().putString(KEY_LANGUAGE, language).commit();
    }

    private static String defaultLanguage() {
        // Reads the system configuration, not the app's, so a language already applied by
        // Application.switchLanguage does not change the default.
        Configuration configuration = Resources.getSystem().getConfiguration();
        // From Android 7.0 the first entry of the user's locale list is used; older versions only
        // have the single locale field.
        Locale system = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? configuration.getLocales().get(0) : configuration.locale;
        // Only the language part is compared, so any Chinese variant such as zh_TW yields zh_CN,
        // and every other language yields en.
        if (Locale.CHINESE.getLanguage().equals(system.getLanguage())) {
            return Locale.SIMPLIFIED_CHINESE.toString();
        }
        return Locale.ENGLISH.toString();
    }

    /**
     * 检测时间（秒），默认 10
     */
    public static int getProduct2CheckTime() {
        return getShared().getInt(KEY_PRODUCT2_CHECK_TIME, 10);
    }

    public static void setProduct2CheckTime(int seconds) {
        // Values are stored as given, with no range check.
        getEditShared().putInt(KEY_PRODUCT2_CHECK_TIME, seconds).commit();
    }

    /**
     * 低温（℃），默认 30
     */
    public static int getProduct2LowTemperature() {
        return getShared().getInt(KEY_PRODUCT2_LOW_TEMPERATURE, 30);
    }

    public static void setProduct2LowTemperature(int temperature) {
        getEditShared().putInt(KEY_PRODUCT2_LOW_TEMPERATURE, temperature).commit();
    }

    /**
     * 高温报警温度（℃），默认 35
     */
    public static int getProduct2HeightTemperature() {
        return getShared().getInt(KEY_PRODUCT2_HEIGHT_TEMPERATURE, 35);
    }

    public static void setProduct2HeightTemperature(int temperature) {
        getEditShared().putInt(KEY_PRODUCT2_HEIGHT_TEMPERATURE, temperature).commit();
    }

    /**
     * LED 开关，默认关闭
     */
    public static boolean getProduct2LedOpen() {
        return getShared().getBoolean(KEY_PRODUCT2_LED_OPEN, false);
    }

    public static void setProduct2LedOpen(boolean open) {
        getEditShared().putBoolean(KEY_PRODUCT2_LED_OPEN, open).commit();
    }

    /**
     * 降温过快的温差（℃），0 为不提醒，默认 0
     */
    public static int getProduct2WarningTemperature() {
        return getShared().getInt(KEY_PRODUCT2_WARNING_TEMPERATURE, 0);
    }

    public static void setProduct2WarningTemperature(int temperature) {
        getEditShared().putInt(KEY_PRODUCT2_WARNING_TEMPERATURE, temperature).commit();
    }

    /**
     * 告警面板是否打开，默认关闭
     */
    public static boolean getProduct2WarningOpen() {
        return getShared().getBoolean(KEY_PRODUCT2_WARNING_OPEN, false);
    }

    public static void setProduct2WarningOpen(boolean open) {
        getEditShared().putBoolean(KEY_PRODUCT2_WARNING_OPEN, open).commit();
    }
}
