/*
 * Recycles list rows for an adapter: when no view is given, get inflates a new row and stores this
 * holder in its tag; otherwise it returns the holder kept in the given view's tag.
 */
package com.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * CommonAdapter 的行：convertView 为空时加载布局并以 tag 保存本对象，否则复用 tag 中的对象
 */
public class ViewHolder {
    private View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // A non-null convertView must be a view this class inflated, or this cast fails.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }
}
