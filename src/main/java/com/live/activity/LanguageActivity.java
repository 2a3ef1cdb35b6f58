/*
 * Lets the user pick simplified Chinese or English for the app. On start it highlights the current
 * choice in blue, and tapping a language applies it through Application.updateLocale, saves it
 * with ShardKit, returns RESULT_OK to the caller and closes the screen.
 */
package com.live.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.live.kit.ShardKit;
import com.live.kit.StatusBarKit;
import com.live.lcb.Application;
import com.live.lcb.R;
import com.live.utils.IntentCode;

import java.util.Locale;

public class LanguageActivity extends Activity implements View.OnClickListener {

    private RelativeLayout mStatusBar;
    private ImageButton mBack;

    private Button mLanguageZhcn;
    private Button mLanguageEnglish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarKit.setTranslucentStatus(this);
        StatusBarKit.setStatusBarDarkTheme(this, true);
        setContentView(R.layout.activity_language);
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        mStatusBar = findViewById(R.id.status_bar);
        mBack = findViewById(R.id.back);
        mLanguageZhcn = findViewById(R.id.language_zhcn);
        mLanguageEnglish = findViewById(R.id.language_english);
    }

    private void initEvent() {
        mBack.setOnClickListener(this);

        mLanguageZhcn.setOnClickListener(this);
        mLanguageEnglish.setOnClickListener(this);
    }

    /**
     * Highlights the button that matches the configured locale. Any locale that is neither exactly
     * SIMPLIFIED_CHINESE nor ENGLISH highlights English; for example en_US does not equal ENGLISH
     * and falls to the else branch.
     */
    private void initData() {
        Locale locale = Application.getConfigLocale(this);
        if(Locale.SIMPLIFIED_CHINESE.equals(locale) || Locale.ENGLISH.equals(locale)) {
            if(Locale.SIMPLIFIED_CHINESE.equals(locale)) {
                mLanguageZhcn.setTextColor(getResources().getColor(R.color.blue));
            }
            if(Locale.ENGLISH.equals(locale)) {
                mLanguageEnglish.setTextColor(getResources().getColor(R.color.blue));
            }
        } else {
            mLanguageEnglish.setTextColor(getResources().getColor(R.color.blue));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back closes without calling setResult, so the caller receives RESULT_CANCELED.
            case R.id.back:
                finish();
                break;
            case R.id.language_zhcn:
                Application.updateLocale(LanguageActivity.this, Locale.SIMPLIFIED_CHINESE);
                // The saved string is the locale's toString value, "zh_CN" here and "en" for
                // English.
                ShardKit.setLanguage(Locale.SIMPLIFIED_CHINESE.toString());
                // RESULT_OK tells the caller that the language was changed.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.language_english:
                Application.updateLocale(LanguageActivity.this, Locale.ENGLISH);
                ShardKit.setLanguage(Locale.ENGLISH.toString());
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Opens this screen for a result with the language request code, so the caller can match the
     * RESULT_OK in its onActivityResult.
     */
    public static void startActivityForResult(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, LanguageActivity.class);
        activity.startActivityForResult(intent, IntentCode.INTENT_CODE_LANGUAGE);
    }

}
