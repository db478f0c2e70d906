/*
 * Pairs an Emoticon with a show flag that is false unless set.
 */
package com.bellatec.facehub.events;

import com.bellatec.facehub.models.Emoticon;

public class FloatPreviewEvent {
    public Emoticon emoticon;
    public boolean show = false;
}
