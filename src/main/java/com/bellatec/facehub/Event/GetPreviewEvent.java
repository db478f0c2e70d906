package com.bellatec.facehub.Event;

/**
 * 获取预览图
 */
public class GetPreviewEvent {

}
