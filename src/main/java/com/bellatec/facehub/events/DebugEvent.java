/*
 * eventType names the preview action; it is null, not NONE, until assigned.
 */
package com.bellatec.facehub.events;

public class DebugEvent {
    public type eventType;

    public enum type {
        NONE,
        PREVIEW_SHOW,
        RELATIVE_CLICK,
        PREVIEW_HIDE
    }
}
