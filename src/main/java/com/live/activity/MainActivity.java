/*
 * Runs the home screen: a drawer menu, an auto-advancing image carousel and a two-column product
 * grid whose taps depend on the state of a bound Bluetooth service. onCreate inflates the layout,
 * finds the views, wires the listeners and then fills the data, in that order. On one channel, a
 * paged product query adds remote products after the three local ones, and its results arrive
 * through EventBus, registered only between onResume and onPause. The carousel timer, the EventBus
 * registration and the service binding are each started and stopped in paired lifecycle callbacks.
 */
package com.live.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.live.adapter.GridItemDecoration;
import com.live.adapter.LoadMoreScrollListener;
import com.live.adapter.RecyAdapter;
import com.live.adapter.RecyHolder;
import com.live.adapter.RecyLoadMoreAdapter;
import com.live.adapter.RecyOnTouchListener;
import com.live.dialog.AlertDialog;
import com.live.dialog.LoadDialog;
import com.live.event.ApiMessage;
import com.live.form.page.QueryProductForm;
import com.live.kit.ImageKit;
import com.live.kit.ShardKit;
import com.live.kit.StatusBarKit;
import com.live.lcb.Application;
import com.live.lcb.ChannelManager;
import com.live.lcb.R;
import com.live.model.Product;
import com.live.request.Api;
import com.live.request.ApiResult;
import com.live.request.impl.LogoutRequest;
import com.live.request.impl.QueryProductRequest;
import com.live.service.BluetoothService;
import com.live.utils.IntentCode;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends Activity implements View.OnClickListener {

    // （技术参数、跳转地址、页面、蓝牙设备识别）
    private ArrayList<Product> mProductData = new ArrayList<>();

    // 侧拉栏、菜单、个人信息、个人信息、修改密码、意见反馈、联系我们、常见问题、语言选择、关于我们、退出
    private DrawerLayout mDrawerLayout;
    private LinearLayout mMenuLine;
    private TextView mUserName;
    private ImageView mUserSex;
    private Button mLoginOrRegister;
    private LinearLayout mUserInfoLine;
    private LinearLayout mEditPasswordLine;
    private LinearLayout mFeedbackLine;
    private LinearLayout mContactLine;
    private LinearLayout mFAQLine;
    private LinearLayout mLanguageLine;
    private LinearLayout mAboutLine;
    private LinearLayout mExitLine;
    private LinearLayout mContentLine;

    // 顶导航语言、侧拉栏、图片轮播、顶导航语言、侧拉栏
    private ImageButton mLanguage;
    private ImageButton mMenu;
    private ViewPager mSliderPage;
    private LinearLayout mSliderPointLine;
    private View mSliderPagePoint1;
    private View mSliderPagePoint2;
    private View mSliderPagePoint3;

    // 图片轮播 、功能展示、底部button组
    private int[] images = {R.mipmap.slider4, R.mipmap.slider5
    };
    private ArrayList<ImageView> mSliderPagerData = new ArrayList<>();
    /**
     * Serves the prebuilt ImageViews in mSliderPagerData directly instead of creating pages.
     */
    private PagerAdapter mSliderPagerAdapter;
    private RecyclerView mProductList;
    private RecyLoadMoreAdapter<Product> mProductAdapter;
    private Button mMbFaqBtn;
    private Button mMbMoreInfoBtn;

    // 图片轮播是否可以激活
    private Handler mHandler = new Handler();
    /**
     * Cleared while the user drags or the pager scrolls, and set again on each scroll-state
     * change, so the timer does not jump pages during a user swipe.
     */
    private Boolean canSlider = true;

    private QueryProductRequest mQueryProductRequest;
    private QueryProductForm queryForm;
    private LoadDialog mLoadDialog;
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so the layout is inflated after the language has been
        // switched.
        Application.switchLanguage(this);
        StatusBarKit.setTranslucentStatus(this);
        StatusBarKit.setStatusBarDarkTheme(this, true);

        setContentView(R.layout.activity_main);
        // initEvent and initData dereference the views found here, so this must run first.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        // 侧拉栏、菜单、个人信息、个人信息、修改密码、意见反馈、联系我们、常见问题、语言选择、关于我们、退出
        mDrawerLayout = findViewById(R.id.main_drawer);
        mMenuLine = findViewById(R.id.menu_line);
        mUserName = findViewById(R.id.user_name);
        mUserSex = findViewById(R.id.user_sex);
        mLoginOrRegister = findViewById(R.id.login_or_register);
        mUserInfoLine = findViewById(R.id.user_info_line);
        mEditPasswordLine = findViewById(R.id.edit_password_line);
        mFeedbackLine = findViewById(R.id.feedback_line);
        mContactLine = findViewById(R.id.contact_line);
        mFAQLine = findViewById(R.id.faq);
        mLanguageLine = findViewById(R.id.language_line);
        mAboutLine = findViewById(R.id.about_line);
        mExitLine = findViewById(R.id.exit_line);
        mContentLine = findViewById(R.id.content_line);

        // 顶导航语言、侧拉栏
        mLanguage = findViewById(R.id.language);
        mMenu = findViewById(R.id.menu);

        // 图片轮播、指示点
        mSliderPage = findViewById(R.id.slider_page);
        mSliderPointLine = findViewById(R.id.slider_point_line);
        mSliderPagePoint1 = findViewById(R.id.slider_page_point1);
        mSliderPagePoint2 = findViewById(R.id.slider_page_point2);
        mSliderPagePoint3 = findViewById(R.id.slider_page_point3);

        // 功能展示、底部button组
        mProductList = findViewById(R.id.product_list);
        mMbFaqBtn = findViewById(R.id.mb_faq);
        mMbMoreInfoBtn = findViewById(R.id.mb_more_info);

        mLoadDialog = new LoadDialog(this);
        mAlertDialog = new AlertDialog(this);

    }


    private void initEvent() {
        mLanguage.setOnClickListener(this);
        mMenu.setOnClickListener(this);
        mLoginOrRegister.setOnClickListener(this);
        mUserInfoLine.setOnClickListener(this);
        mEditPasswordLine.setOnClickListener(this);
        mFeedbackLine.setOnClickListener(this);
        mContactLine.setOnClickListener(this);
        mFAQLine.setOnClickListener(this);
        mLanguageLine.setOnClickListener(this);
        mAboutLine.setOnClickListener(this);
        mExitLine.setOnClickListener(this);
        mMbFaqBtn.setOnClickListener(this);
        mMbMoreInfoBtn.setOnClickListener(this);

        mSliderPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll, including one started by sliderRun itself, pauses auto-advance until
                // the next state change restores it.
                canSlider = false;
            }

            @Override
            public void onPageSelected(int position) {
                selectPoint(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                canSlider = true;
            }
        });
        mProductList.addOnItemTouchListener(new RecyOnTouchListener(this, new RecyAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position comes from the grid, which is bound to mProductData, so both lists
                // share the same order.
                Product product = mProductData.get(position);
                if (product.isSupportBluetooth()) {
                    // mBluetoothService stays null until onServiceConnected runs, so a tap before
                    // binding finishes is treated as not connected.
                    if (mBluetoothService != null && mBluetoothService.isConnect()) {
                        // Connected device matches this product: go straight to the product's own
                        // operation screen without touching the connection.
                        if (product.matchBluetooth(mBluetoothService.getBluetoothDevice().getName())
                        ) {
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this, product.getProductOperationActivity());
                            startActivity(intent);
                        } else {
                            // A different device is connected: ask before dropping it, and open
                            // the detail screen only if the confirm button was pressed.
                            mAlertDialog.confirm(getResources().getString(R.string.connect_new_device),
                                    getResources().getString(R.string.disconnect_and_connect_new_device),
                                    getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            dialogInterface.dismiss();
                                            // The dialog's which value is compared with the enter
                                            // button's id, so cancel or any other value only
                                            // dismisses.
                                            if (R.id.enter == which) {
                                                mBluetoothService.disconnectDevice();
                                                ProductDetailActivity.startActivity(MainActivity.this, product);
                                            }
                                        }
                                    });
                        }
                    } else {
                        ProductDetailActivity.startActivity(MainActivity.this, product);
                    }

                } else {
                    // Products without Bluetooth support open their jump URL in whatever app
                    // handles ACTION_VIEW.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(product.getJumpUrl()));
                    startActivity(intent);
                }

            }
        }));

        // 侧拉栏
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, null, 0, 0);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        mDrawerLayout.setScrimColor(getResources().getColor(R.color.drawer_mark));
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                View mContent = mDrawerLayout.getChildAt(0);
                float scale = 1 - slideOffset;
                // slideOffset runs from 0 (closed) to 1 (open); the drawer grows from 0.85 to full
                // height while the content shrinks from full height to 0.85. At offset 0.5 both
                // are scaled to 0.925.
                float rightScale = (float) (1 - 0.15 * scale);
                drawerView.setScaleY(rightScale);
                float leftScale = (float) (scale * 0.15 + 0.85f);
                mContent.setScaleY(leftScale);
                // Pushes the content sideways by the visible part of the drawer, so at offset 0.5
                // it moves by half the drawer width.
                mContent.setTranslationX(drawerView.getMeasuredWidth() * slideOffset);
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
            }
        });
        // Paging is registered only on this channel, the same condition under which initData
        // creates queryForm and mQueryProductRequest, so both are set before any scroll can call
        // loadMore.
        if (ChannelManager.isMaribel()) {
            mProductList.addOnScrollListener(new LoadMoreScrollListener() {
                @Override
                public void loadMore() {
                    // Relies on setTotalRow having been applied by onMessageEvent from the
                    // previous response. The same request object is re-enqueued with the advanced
                    // form.
                    if (queryForm.hasNextPage()) {
                        queryForm.nextPage();
                        mQueryProductRequest.enqueue();
                    } else {
                        mProductAdapter.setNoMoreStatus();
                    }
                }
            });
        }

    }

    private void initData() {
        // 图片轮播
        for (int image : images
        ) {
            ImageView sliderImage = new ImageView(this);
            sliderImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Bitmaps are decoded once here, and the views are kept for the activity's lifetime.
            Bitmap oImage = ImageKit.decodeResourceImage(getWindowManager(), getResources(), image);
            sliderImage.setImageBitmap(oImage);
            sliderImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mSliderPagerData.add(sliderImage);
        }
        mSliderPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mSliderPagerData.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Identity check works because instantiateItem returns the very view it adds.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(mSliderPagerData.get(position));
                return mSliderPagerData.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the cached view without discarding it, so it can be added again when the
                // page comes back.
                container.removeView(mSliderPagerData.get(position));
            }
        };
        mSliderPage.setAdapter(mSliderPagerAdapter);

        // 功能展示
        mProductAdapter = new RecyLoadMoreAdapter<Product>(this, R.layout.item_product, mProductData) {
            @Override
            public void convert(RecyHolder holder, Product product) {
                ImageView productImage = holder.getView(R.id.product_image);
                ImageView bluetoothView = holder.getView(R.id.bluetooth);
                holder.setText(R.id.product_name, product.getTitle());
                if (product.isSupportBluetooth()) {
                    bluetoothView.setVisibility(View.VISIBLE);
                    // The icon shows connected only when the service is bound, connected and the
                    // device matches this product. onResume refreshes the grid so the icon follows
                    // connection changes.
                    if (mBluetoothService != null && mBluetoothService.isConnect()
                            && product.matchBluetooth(mBluetoothService.getBluetoothDevice().getName())
                    ) {
                        bluetoothView.setImageResource(R.drawable.svg_bluetooth_connected);
                    } else {
                        bluetoothView.setImageResource(R.drawable.svg_bluetooth);
                    }
                } else {
                    bluetoothView.setVisibility(View.GONE);
                }
                try {
                    // Local products store a resource id as a string, e.g.
                    // String.valueOf(R.mipmap.product1), which parses back to that id. Any
                    // non-numeric value throws and is loaded through ImageLoader as a URL instead.
                    productImage.setImageResource(Integer.parseInt(product.getImageUrl()));
                } catch (NumberFormatException e) {
                    ImageLoader.getInstance().displayImage(product.getImageUrl(), productImage);
                }
            }
        };
        // Two columns, matching the span count passed to GridItemDecoration below.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mProductList.setLayoutManager(layoutManager);
        mProductList.setAdapter(mProductAdapter);
        mProductList.addItemDecoration(new GridItemDecoration(2, (int) getResources().getDimension(R.dimen.dp_10), true));
        //先设置大家的真实名称和真实图片信息
        mProductData.add(new Product(
                getResources().getString(R.string.blue_product1),
                String.valueOf(R.mipmap.product1),
                "http://www.vendor.example/instructions_detail/5",
                ProductOperationActivity.class,
                "Maribel\\-S01LE"));

        mProductData.add(new Product(
                getResources().getString(R.string.blue_product2),
                String.valueOf(R.mipmap.product2),
                "http://www.vendor.example",
                ProductOperationActivity3.class,
                "^WDJ_[0-9a-zA-Z]{2,10}$"));

        mProductData.add(new Product(
                getResources().getString(R.string.blue_product3),
                String.valueOf(R.mipmap.product4),
                "http://www.vendor.example",
                ProductOperationActivity4.class,
                "^SSJ_[0-9a-zA-Z]{2,10}$"));

        if (ChannelManager.isMaribel()) {
            queryForm = new QueryProductForm();
            // Fires the first page request at once; its result comes back via onMessageEvent,
            // which appends to mProductData.
            mQueryProductRequest = new QueryProductRequest(queryForm).enqueue();
            mLanguage.setVisibility(View.GONE);
            mMenu.setVisibility(View.VISIBLE);

        } else {
            mLanguage.setVisibility(View.VISIBLE);
            mMenu.setVisibility(View.GONE);
        }
    }

    private BluetoothService mBluetoothService;
    private Intent mBluetoothSeriveIntent;
    /**
     * Tracks the bound service; mBluetoothService is null before connection and after an
     * unexpected disconnect, which every use checks.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBluetoothService = ((BluetoothService.BluetoothBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothService = null;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        mBluetoothSeriveIntent = new Intent(this, BluetoothService.class);
        // Starting the service as well as binding keeps it running after onStop unbinds, so a
        // Bluetooth connection can outlive this screen.
        startService(mBluetoothSeriveIntent);
        bindService(mBluetoothSeriveIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mServiceConnection != null) {
            // Pairs with the bindService in onStart, so every start/stop cycle binds and unbinds
            // exactly once.
            unbindService(mServiceConnection);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with unregister in onPause; sticky events posted while paused are
        // delivered on this call.
        EventBus.getDefault().register(this);
        mUserName.setText(ShardKit.getShared().getString("key_name", ""));

        // A missing sex value defaults to "1" and shows the male icon; any other stored value
        // shows the female icon.
        if ("1".equals(ShardKit.getShared().getString("key_sex", "1"))) {
            mUserSex.setImageResource(R.mipmap.male);
        } else {
            mUserSex.setImageResource(R.mipmap.female);
        }


        // Starts the carousel loop, which reposts itself; onPause removes it so it only runs while
        // visible.
        mHandler.postDelayed(sliderRun, 5000);
        mProductAdapter.notifyDataSetChanged();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ApiMessage message) {
        // Ignores messages belonging to other requests, including those that arrive while
        // mQueryProductRequest is null on channels that never query.
        if (!message.isMessageIn(mQueryProductRequest)) {
            return;
        }
        // Removed so the same sticky response is not delivered again and appended twice when
        // onResume registers next time.
        EventBus.getDefault().removeStickyEvent(message);

        if (!message.isSuccess())
            return;

        if (message.isMyMessage(mQueryProductRequest)) {
            ApiResult apiResult = message.getJson();
            if (apiResult.isSuccess()) {
                // Total row count is stored before the data is added, so the next loadMore can
                // decide whether another page exists.
                queryForm.setTotalRow(apiResult.getCount());
                mProductData.addAll((Collection) apiResult.getData());
                mProductAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacks(sliderRun);
    }

    /**
     * Highlights exactly one of the three indicator dots for positions 0 to 2; any other position
     * leaves the dots unchanged.
     */
    public void selectPoint(int position) {
        switch (position) {
            case 0:
                mSliderPagePoint1.setBackgroundResource(R.drawable.bg_page_point);
                mSliderPagePoint2.setBackgroundResource(R.drawable.bg_page_point_gray);
                mSliderPagePoint3.setBackgroundResource(R.drawable.bg_page_point_gray);
                break;
            case 1:
                mSliderPagePoint1.setBackgroundResource(R.drawable.bg_page_point_gray);
                mSliderPagePoint2.setBackgroundResource(R.drawable.bg_page_point);
                mSliderPagePoint3.setBackgroundResource(R.drawable.bg_page_point_gray);
                break;
            case 2:
                mSliderPagePoint1.setBackgroundResource(R.drawable.bg_page_point_gray);
                mSliderPagePoint2.setBackgroundResource(R.drawable.bg_page_point_gray);
                mSliderPagePoint3.setBackgroundResource(R.drawable.bg_page_point);
                break;

        }
    }

    private Runnable sliderRun = new Runnable() {
        @Override
        public void run() {
            if (canSlider) {
                // Wraps to the first image after the last: with two images the pager alternates 0,
                // 1, 0.
                int index = mSliderPage.getCurrentItem() + 1;
                if (index >= mSliderPagerData.size()) {
                    index = 0;
                }
                mSliderPage.setCurrentItem(index);
            }
            // Reposts even when paused by canSlider, so auto-advance resumes on its own after a
            // user swipe.
            mHandler.postDelayed(sliderRun, 5000);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.language:
            // Both the top-bar button and the drawer entry open the language screen; its result is
            // handled in onActivityResult.
            case R.id.language_line:
                LanguageActivity.startActivityForResult(this);
                break;
            case R.id.menu:
                mDrawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.login_or_register:
                LoginActivity.startActivityForLogin(this);
                break;
            case R.id.user_info_line:
                UserInfoActivity.startActivityModifyInfo(this);
                break;
            case R.id.edit_password_line:
                ModifyPasswordActivity.startActivity(this);
                break;
            case R.id.feedback_line:
                FeedbackActivity.startActivity(this);
                break;
            case R.id.faq:
            case R.id.mb_faq:
                FAQActivity.startActivity(this);
                break;
            case R.id.contact_line:
                ContactUsActivity.startActivity(this);
                break;
            case R.id.about_line:
                AboutActivity.startActivity(this);
                break;
            case R.id.exit_line:
                mAlertDialog.confirm(getString(R.string.confirm_logout),
                        getString(R.string.logout),
                        getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (R.id.enter == which) {
                                    // The server logout is enqueued without waiting for its
                                    // result, and the local cached token is cleared right away.
                                    new LogoutRequest().enqueue();
                                    //退出时，将缓存token清空
                                    Api.cacheToken("");
                                    LoginActivity.startActivity(MainActivity.this);
                                    // Finishes this screen so back from the login screen does not
                                    // return to the logged-in home.
                                    finish();
                                }
                            }
                        });


                break;
            case R.id.mb_more_info:
                Application.jumpToUrl(this, "http://www.vendor.example");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the launcher instead of finishing, so this activity stays alive
        // in the background.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//监控/拦截/屏蔽返回键
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == IntentCode.INTENT_CODE_LANGUAGE
                && resultCode == RESULT_OK) {
            // Recreating runs onCreate again, which reapplies the chosen language and rebuilds all
            // views and data.
            recreate();
        }
    }


    /**
     * Helper for other screens to open the home screen from any Context.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }
}
