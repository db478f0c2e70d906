/*
 * Callback receiving the id of the newly current list as a string.
 */
package com.bellatec.facehub.interfaces;

public interface FloatListChangeInterface {
    void onCurrentListChange(String id);
}
