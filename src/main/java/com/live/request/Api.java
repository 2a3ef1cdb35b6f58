/*
 * Builds server URLs and keeps the login data. Every URL comes from formatting URL_FORMAT with a
 * path that fills its %s. The account and token are stored and read back through Shared, and
 * ApiRequest sends the cached token. HTTP_CLIENT is the one OkHttp client all requests share.
 */
package com.live.request;

import com.live.kit.ShardKit;
import com.live.utils.Shared;

import okhttp3.OkHttpClient;

public class Api {
    /**
     * The live.api.url system property can replace the base, and any replacement needs one %s
     * where the path goes.
     */
    public static final String URL_FORMAT = System.getProperty("live.api.url", "https://api.example%s");
    public static final String SHARED_KEY_ACCOUNT = "login_account";
    public static final String SHARED_KEY_TOKEN = "token";
    public static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    //获取验证码
    public static String getImageCodeUrl(String randomCode) {
        // The millisecond timestamp makes each call a different URL: randomCode abc at time 1000
        // gives the path /api/code/abc?t=1000.
        String url = "/api/code/" + randomCode + "?t=" + System.currentTimeMillis();
        return String.format(URL_FORMAT, url);
    }
    //关于我们
    public static String getAboutUrl() {
        String language = ShardKit.getLanguage();
        String url = "/about.html?lang="+language;
        return String.format(URL_FORMAT, url);
    }
    //用户协议
    public static String getUserAgreementUrl() {
        String language = ShardKit.getLanguage();
        String url = "/userAgreement.html?lang="+language;
        return String.format(URL_FORMAT, url);
    }
    //隐私政策
    public static String getPrivacyPolicyUrl() {
        String language = ShardKit.getLanguage();
        String url = "/privacyPolicy.html?lang="+language;
        return String.format(URL_FORMAT, url);
    }
    //缓存用户名
    public static void cacheAccount(String account) {
        Shared.put(SHARED_KEY_ACCOUNT, account);
    }
    //获取用户名
    public static String getAccount() {
        return Shared.getString(SHARED_KEY_ACCOUNT, "");
    }
    //缓存用户token
    public static void cacheToken(String token) {
        Shared.put(SHARED_KEY_TOKEN, token);
    }
    //获取用户token
    public static String getToken() {
        // Returns an empty string when no token has been cached, and ApiRequest then adds no token
        // header.
        return Shared.getString(SHARED_KEY_TOKEN, "");
    }

}
