/*
 * Its only field, show, stays false unless the sender sets it.
 */
package com.bellatec.facehub.events;

/* 打开CenterActivity和MineActivity时发出此事件删除头像上的小红点 */
public class HideHeadRedEvent {
    public boolean show = false;

}
