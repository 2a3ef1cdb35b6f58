package com.live.utils;

/**
 * startActivityForResult / requestPermissions 的请求码（100 已用于登录）
 */
public class IntentCode {
    // 语言选择
    public static final int INTENT_CODE_LANGUAGE = 101;
    // 打开蓝牙
    public static final int INTENT_CODE_OPEN_BLUETOOTH = 102;
    // 蓝牙搜索需要的定位权限
    public static final int INTENT_CODE_REQUEST_PERMISSION_BLUETOOTH = 103;
}
