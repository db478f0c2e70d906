/*
 * Holds one final Status; the no-argument constructor uses ok with Message.nothing.
 */
package com.bellatec.facehub.events;

public class BaseEvent {
    public final Status status;

    public BaseEvent(Status _status) {
        status = _status;
    }

    public BaseEvent() {
        status = new Status(Status.Type.ok, Status.Message.nothing);
    }
}
