/*
 * Callback pair: onEnterEdit receives x and y coordinates, and onExitEdit takes no arguments.
 */
package com.bellatec.facehub.interfaces;

/**
 * 从编辑界面到到删除界面的切换
 */
public interface ListModeChangeListener {
    void onEnterEdit(float moveToX,float moveToY);
    void onExitEdit();
}
