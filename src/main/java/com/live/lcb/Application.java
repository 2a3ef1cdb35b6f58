/*
 * Holds the single Application instance in a static field set in onCreate, which every static
 * helper here reads, so none of them may run before onCreate. onCreate also sets up the shared
 * ImageLoader. switchLanguage reads the saved language from ShardKit, turns it back into a Locale
 * and applies it to both the activity's and the application's resources.
 */
package com.live.lcb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.live.kit.ShardKit;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

/**
 * 应用入口：保存全局 Context，初始化图片加载，并提供语言、权限、键盘和浏览器的小工具。
 * The saved language (ShardKit.getLanguage(), a Locale.toString() value such as "zh_CN" or "en")
 * is applied to the resources configuration by switchLanguage.
 */
public class Application extends android.app.Application {

    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // ImageLoader must be initialised before any image is displayed, so this runs at process
        // start.
        initImageLoader();
    }

    /**
     * 图片加载：产品图片和图形验证码都通过 ImageLoader 显示
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(configuration);
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * 读取 AndroidManifest.xml 中 application 的 meta-data，没有时返回 null
     */
    public static String getMetaData(String key) {
        try {
            ApplicationInfo info = instance.getPackageManager()
                    .getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            // Also returns null when the key is absent or holds a non-string value.
            return info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 切换到保存的语言，须在 setContentView 之前调用。
     * The application's resources are updated too, so screens opened later read the same locale.
     */
    public static void switchLanguage(Activity activity) {
        Locale locale = toLocale(ShardKit.getLanguage());
        updateLocale(activity, locale);
        updateLocale(activity.getApplicationContext(), locale);
    }

    /**
     * 更新 context 资源配置的语言
     */
    public static void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        // Copies the configuration so the live one is not changed before updateConfiguration
        // applies the new locale together with the display metrics.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * 当前资源配置的语言
     */
    public static Locale getConfigLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // From 7.0 the primary entry of the locale list is read; older versions have only the
        // single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /**
     * Locale.toString() 的反向：language[_country]，例如 "zh_CN" -> zh_CN，"en" -> en
     */
    private static Locale toLocale(String language) {
        // Example: "zh_CN" splits into zh and CN, "en" gives one part, and any part after the
        // second is ignored.
        String[] parts = language.split("_");
        if (parts.length > 1) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0]);
    }

    public static boolean hasPermission(String permission) {
        // Checks against the application context, so the result is the same from any screen.
        return ContextCompat.checkSelfPermission(instance, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view still supplies a window token.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 用浏览器打开地址
     */
    public static void jumpToUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context needs NEW_TASK, or startActivity
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no app handles the URI, ActivityNotFoundException reaches the caller.
        context.startActivity(intent);
    }
}
