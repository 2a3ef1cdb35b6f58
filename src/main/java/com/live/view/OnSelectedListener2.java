/*
 * Two callbacks, each taking a left and a right int position.
 */
package com.live.view;

/**
 * 回调接口(双选)
 */
public interface OnSelectedListener2 {
    void onSelected(int leftPosition,int rightPosition);
    void onFinished(int leftPosition,int rightPosition);
}
