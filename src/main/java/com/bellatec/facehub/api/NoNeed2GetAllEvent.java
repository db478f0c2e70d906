/*
 * Empty marker type with no fields; only its type carries meaning.
 */
package com.bellatec.facehub.api;

public class NoNeed2GetAllEvent {
    public NoNeed2GetAllEvent() {
    }
}
