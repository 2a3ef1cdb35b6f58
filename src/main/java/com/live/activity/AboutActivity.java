package com.live.activity;

import android.content.Context;
import android.content.Intent;

import com.live.request.Api;

/**
 * <br> ClassName:   AboutActivity
 * <br> Description: 关于我们，用 WebViewActivity 的页面显示 Api.getAboutUrl()（按当前语言）。
 * No title extra is given, so the layout's own title text stays.
 */
public class AboutActivity extends WebViewActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AboutActivity.class);
        intent.putExtra(WebViewActivity.INTENT_DATA_URL, Api.getAboutUrl());
        context.startActivity(intent);
    }
}
