/*
 * Callback pair bracketing a loading run: begin first, then complete.
 */
package com.bellatec.facehub.interfaces;

public interface RcmmdLoadingInterface {
    void onLoadingBegin();
    void onLoadingComplete();
}
