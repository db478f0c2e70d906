/*
 * Carries a single flag, false unless set, for showing the bottom edit buttons.
 */
package com.bellatec.facehub.Event.EditChin;

/**
 * 是否显示底部编辑按钮
 */
public class EnableEditChinEvent {
    public boolean enableEdit = false;
}
