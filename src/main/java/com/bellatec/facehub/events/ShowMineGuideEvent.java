/*
 * Carries an emoticon with top, left and width values, each 0 by default.
 */
package com.bellatec.facehub.events;

import com.bellatec.facehub.models.Emoticon;

public class ShowMineGuideEvent {
    public Emoticon emoticon;

    public int top = 0;
    public int left = 0;
    public int width = 0;
}
