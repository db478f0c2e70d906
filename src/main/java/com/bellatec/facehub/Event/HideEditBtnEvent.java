/*
 * Four flags, all false by default, request showing or hiding the edit and share buttons.
 */
package com.bellatec.facehub.Event;

/**
 * 离开我的列表Fragment隐藏编辑按钮
 */
public class HideEditBtnEvent {
    public boolean hideEditBtn = false;
    public boolean showEditBtn = false;

    public boolean hideShareBtn = false;
    public boolean showShareBtn = false;
}
