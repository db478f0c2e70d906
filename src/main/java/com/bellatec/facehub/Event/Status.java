/*
 * Pairs an outcome, ok or fail, with a reason message; both fields are final and are set only by
 * the constructor.
 */
package com.bellatec.facehub.Event;

/**
 * 操作结果的类型及信息
 */
public class Status {
    public enum Type {
        ok,//正常结束
        fail,//失败
    }

    public enum Message {
        nothing, //空的默认值
        user_cancel,//用户未完成操作，如分享登录界面取消
        server_denied, //服务端不接受的数据，或由于格式错误解析失败
        app_error,//其它app端逻辑错误
    }

    public final Type type;
    public final Message message;

    public Status(final Type type,final Message msg){
        this.type = type;
        this.message = msg;
    }

}
