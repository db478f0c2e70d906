/*
 * Callback reporting a drawer's new state, true when it is open.
 */
package com.bellatec.facehub.interfaces;

public interface DrawerLayoutInterface {
    void onDrawerStateChange(boolean open);
}
