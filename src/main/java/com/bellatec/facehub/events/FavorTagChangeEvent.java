/*
 * Event object carrying one Series in a public field, which the sender assigns after construction.
 */
package com.bellatec.facehub.events;

import com.bellatec.facehub.api.Series;

public class FavorTagChangeEvent {

    public Series series;
}
