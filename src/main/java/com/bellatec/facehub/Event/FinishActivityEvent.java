package com.bellatec.facehub.Event;

/**
 * 封面设置完成后，退出本页面
 */
public class FinishActivityEvent {
}
