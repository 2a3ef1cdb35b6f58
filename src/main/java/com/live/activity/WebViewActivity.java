/*
 * Shows a single web page whose title and URL come from intent extras, with a back button that
 * closes the screen. onCreate reads the extras, binds the views and configures the WebView, then
 * initData sets the title and loads the URL. Link navigation stays inside the same WebView, and
 * the view is destroyed together with the activity.
 */
package com.live.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.live.kit.StatusBarKit;
import com.live.kit.StringKit;
import com.live.lcb.R;

public class WebViewActivity extends Activity implements View.OnClickListener {

    /**
     * Extra keys filled by the static startActivity helper and read in onCreate.
     */
    public static final String INTENT_DATA_TITLE = "intent_data_title";
    public static final String INTENT_DATA_URL = "intent_data_url";

    private String title;
    private String url;

    private RelativeLayout mStatusBar;
    private ImageButton mBack;
    private TextView mTitle;
    private WebView mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarKit.setTranslucentStatus(this);
        StatusBarKit.setStatusBarDarkTheme(this, true);

        setContentView(R.layout.activity_webview);

        if (getIntent() != null) {
            title = getIntent().getStringExtra(INTENT_DATA_TITLE);
            url = getIntent().getStringExtra(INTENT_DATA_URL);
        }

        initView();

        initEvent();

        initData();
    }

    private void initView() {
        mBack = findViewById(R.id.back);
        mStatusBar = findViewById(R.id.status_bar);
        mTitle = findViewById(R.id.title);
        mBack = findViewById(R.id.back);
        mContent = findViewById(R.id.content);
        // Loading the clicked URL here and returning true keeps link navigation inside this
        // WebView instead of handing it to another app.
        mContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // The page start and finish callbacks only defer to the default behavior.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        //启用支持javascript
        mContent.getSettings().setJavaScriptEnabled(true);
        mContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 把html中的内容逐行显示
        // Wide viewport together with overview mode opens wide pages zoomed out to the screen
        // width; zoom support and the built-in controls let the user enlarge them again.
        mContent.getSettings().setLoadWithOverviewMode(true);
        mContent.getSettings().setSupportZoom(true);
        mContent.getSettings().setUseWideViewPort(true);

        //设置可以支持缩放
        mContent.getSettings().setBuiltInZoomControls(true);

        // setMixedContentMode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP resources as the WebView decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mContent.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }



    }

    private void initEvent() {
        mBack.setOnClickListener(this);
    }

    private void initData() {
        // An empty or missing title keeps the layout's default text, while the URL is loaded
        // either way.
        if(!StringKit.isEmpty(title))
            mTitle.setText(title);
        mContent.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroy releases the WebView's resources, and the field is cleared afterwards so the
        // view is not used again.
        mContent.destroy();
        mContent = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    public static void startActivity(Context context, String title, String url) {
        Intent intent = new Intent();
        intent.setClass(context, WebViewActivity.class);
        intent.putExtra(WebViewActivity.INTENT_DATA_TITLE, title);
        intent.putExtra(WebViewActivity.INTENT_DATA_URL, url);
        context.startActivity(intent);
    }
}
