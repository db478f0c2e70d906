package com.bellatec.facehub.Event;

/**
 * 引导新手表情包分享
 * 第一次发了表情之后想用户推荐分享表情包
 */
public class ShowGuideShadeShareEvent {
}
