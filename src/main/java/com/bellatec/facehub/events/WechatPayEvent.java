package com.bellatec.facehub.events;

/**
 * 支付结果回调
 */
public class WechatPayEvent {
    /**
     * 0 means success, -1 an error and -2 a cancel by the user.
     */
    int type = -2;  //支付结果 0成功 -1错误 -2用户取消
    public WechatPayEvent(int type){
        this.type = type;

    }
}
