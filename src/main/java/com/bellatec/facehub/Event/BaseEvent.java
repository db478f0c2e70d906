/*
 * Holds one final Status per event, which defaults to ok with message nothing when none is given.
 */
package com.bellatec.facehub.Event;

/**
 * 所有服务端返回事件的基类
 */
public class BaseEvent {

    public final Status status;

    public BaseEvent(){
        this.status = new Status(Status.Type.ok,Status.Message.nothing);
    }

    public BaseEvent(Status s){
        this.status = s;

    }
}
