package com.bellatec.facehub.Event;

/**
 * 自己的表情删除后，ListDetailFragment退出
 */
public class CloseDetailEvent {
}
