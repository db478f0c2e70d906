package com.bellatec.facehub.events;

/* 版本过低或需要修改登录账户时服务端会返回601错误码，收到后发出此事件 */
public class ForceUpgradeEvent {
}
