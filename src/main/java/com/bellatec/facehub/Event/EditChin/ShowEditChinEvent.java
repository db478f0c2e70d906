/*
 * Requests showing or hiding the edit bar; showType stays null until set.
 */
package com.bellatec.facehub.Event.EditChin;

public class ShowEditChinEvent {

    public enum ShowType {
        SHOW, HIDE
    }

    public ShowType showType;
}
