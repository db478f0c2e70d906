/*
 * Pairs an outcome Type with a Message giving the detail. Both fields are final, so a Status never
 * changes once built. BaseEvent's default Status is ok with nothing.
 */
package com.bellatec.facehub.events;

public class Status {
    public enum Type {                      //事件发生的状态类型
        ok,
        fail,
    }

    public enum Message {                   //简介状态如果失败，的详细错误类型
        nothing,
        user_cancel,                        //用户操作取消
        server_denied,                      //接口请求失败，被服务器拒绝
        app_error,                          //APP逻辑性故障，说明代码没有写好
    }

    public final Type type;
    public final Message message;

    public Status(Type _type, Message _detail) {
        type = _type;
        message = _detail;
    }
}
