package com.bellatec.facehub.Event;

/**
 * 切换到热门Fragment要加载热门列表
 */
public class LoadHotEvent {

}
