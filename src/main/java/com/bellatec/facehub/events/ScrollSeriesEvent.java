/*
 * Carries a position, 0 by default, and onDetail, false by default.
 */
package com.bellatec.facehub.events;

public class ScrollSeriesEvent {
    public ScrollSeriesEvent() {

    }

    public boolean onDetail = false;
    public int position = 0;
}
