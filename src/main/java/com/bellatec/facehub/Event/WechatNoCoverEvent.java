package com.bellatec.facehub.Event;

/**
 * 微信分享时列表的封面封面错误和其他错误需要分开提示
 */
public class WechatNoCoverEvent {
}
