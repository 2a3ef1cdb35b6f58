/*
 * Describes a product that can be passed between screens as a Parcelable. Its operation screen
 * travels as a class name, which the Parcel constructor looks up again with Class.forName. Its
 * Bluetooth name pattern decides, through matchBluetooth, which scanned devices belong to it.
 */
package com.live.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Pattern;

/**
 * 产品：标题、图片（内置产品为 mipmap 资源 id 的十进制字符串，服务器产品为图片地址）、详情地址、
 * 操作页面、蓝牙名称的正则。
 * Products from the server (read by Gson) carry only title, imageUrl and jumpUrl: they have no
 * operation screen, so they do not support Bluetooth and open their jumpUrl. The screen is
 * transient, so Gson neither reads nor writes it.
 */
public class Product implements Parcelable {
    private String title;
    private String imageUrl;
    private String jumpUrl;
    private transient Class productOperationActivity;
    private String bluetoothName;

    public Product(String title, String imageUrl, String jumpUrl, Class productOperationActivity, String bluetoothName) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.productOperationActivity = productOperationActivity;
        this.bluetoothName = bluetoothName;
    }

    protected Product(Parcel in) {
        title = in.readString();
        imageUrl = in.readString();
        jumpUrl = in.readString();
        // Null when the product has no operation screen; the lookup is then skipped, so
        // isSupportBluetooth stays false after unparcelling.
        String activity = in.readString();
        if (activity != null) {
            try {
                productOperationActivity = Class.forName(activity);
            } catch (ClassNotFoundException e) {
                // A class name that cannot be resolved becomes an unchecked IllegalStateException
                // wrapping the cause.
                throw new IllegalStateException(e);
            }
        }
        bluetoothName = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public Class getProductOperationActivity() {
        return productOperationActivity;
    }

    /**
     * 有操作页面的产品才是蓝牙产品
     */
    public boolean isSupportBluetooth() {
        return productOperationActivity != null;
    }

    /**
     * 蓝牙设备名称是否匹配本产品的正则（find：正则里没有 ^$ 时名称包含即可）
     */
    public boolean matchBluetooth(String name) {
        // A product without a pattern, or a device with no name, never matches.
        if (bluetoothName == null || name == null) {
            return false;
        }
        // The pattern is compiled on each call, and an invalid pattern throws
        // PatternSyntaxException. Example: pattern T1 matches a device named T1-01.
        return Pattern.compile(bluetoothName).matcher(name).find();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(jumpUrl);
        // Stores the class by its fully qualified name, since a Class cannot be written to a
        // Parcel.
        dest.writeString(productOperationActivity == null ? null : productOperationActivity.getName());
        dest.writeString(bluetoothName);
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
