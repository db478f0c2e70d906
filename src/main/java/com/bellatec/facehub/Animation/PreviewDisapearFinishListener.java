/*
 * Single-method callback interface with no arguments and no return value.
 */
package com.bellatec.facehub.Animation;

/**
 * 点击消失动画完成后执行方法
 */
public interface PreviewDisapearFinishListener {
    void onDisapearFinish();
}
