/*
 * Carries an emoticon and a show flag, false by default, as an event payload.
 */
package com.bellatec.facehub.floatingWindow;

import com.bellatec.facehub.models.Emoticon;

public class FloatPreviewEvent {
    public boolean show=false;
    public Emoticon emoticon;
}
