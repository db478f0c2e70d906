/*
 * Single no-argument callback invoked when a drawer has been hidden.
 */
package com.bellatec.facehub.interfaces;

public interface DrawerHideListener {
    void onDrawerHide();
}
