package com.bellatec.facehub.Event;

/**
 * 停止我的页的下拉刷新
 */
public class StopMineRefresh {
}
