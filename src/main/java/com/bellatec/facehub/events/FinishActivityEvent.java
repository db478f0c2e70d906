package com.bellatec.facehub.events;

/* 用于viewpager中发关闭整个activity的事件 */
public class FinishActivityEvent {

}
