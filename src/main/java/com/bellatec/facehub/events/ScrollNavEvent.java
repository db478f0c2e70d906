/*
 * Carries a position index, 0 unless the sender sets another value.
 */
package com.bellatec.facehub.events;

public class ScrollNavEvent {
    public ScrollNavEvent() {
    }

    public int position = 0;
}
