/*
 * Two callbacks, each taking a single int position.
 */
package com.live.view;

/**
 * 回调接口(单选)
 */
public interface OnSelectedListener{
     void onSelected(int position);
     void onFinished(int position);
}
