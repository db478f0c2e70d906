/*
 * Event holding a Series and a ChooseAt value, both public fields assigned by the sender.
 */
package com.bellatec.facehub.events;

import com.bellatec.facehub.api.Series;

public class ShowChooseEvent {

    public enum ChooseAt {
        RCMMD_MAIN,
        RCMMD_DETAIL,
    }

    public ChooseAt chooseAt;

    public Series series;
}
