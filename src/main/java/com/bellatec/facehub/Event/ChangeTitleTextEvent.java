/*
 * Pairs a list with the title text to show for it.
 */
package com.bellatec.facehub.Event;

import com.bellatec.facehub.models.List;

public class ChangeTitleTextEvent {
    public List list;
    public String text;
}
