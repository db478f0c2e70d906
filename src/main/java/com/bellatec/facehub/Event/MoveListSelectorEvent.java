/*
 * Carries start and end page positions for a page switch, both zero by default.
 */
package com.bellatec.facehub.Event;

/**
 * 我的标签和星球页面切换
 * 滑动页面切换MoveListFrag/MineListFrag的时候更换fragment上面的懒加载
 */
public class MoveListSelectorEvent {

    public int starPosition = 0;
    public int endPosition = 0;
}
