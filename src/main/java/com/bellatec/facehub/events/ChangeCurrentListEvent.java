/*
 * The single mutable field carries the changed List and stays null until the sender sets it.
 */
package com.bellatec.facehub.events;

import com.bellatec.facehub.models.List;

/* 在单个表情包Activity中使用的事件，添加表情和删除表情后发出事件，用于：
        * 1.刷新详情activity中的emotions
        * 2.刷新所有包activity中相对应的表情包的第一个图片（从emotions得到）
        * 3.左滑详情activity中的状态，取决于emotions数目，右滑动禁止*/
public class ChangeCurrentListEvent {
    public List list;
}
