/*
 * Event that wraps one Series, set once in the constructor and read back only through getSeries.
 */
package com.bellatec.facehub.events;

import com.bellatec.facehub.api.Series;

public class SeriesReorderEvent {

    private Series series;

    public SeriesReorderEvent(Series series){
        this.series = series;
    }

    public Series getSeries() {
        return series;
    }
}
