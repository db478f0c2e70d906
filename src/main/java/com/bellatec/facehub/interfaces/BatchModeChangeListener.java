/*
 * Callback told whether batch mode was entered (true) or left (false).
 */
package com.bellatec.facehub.interfaces;

public interface BatchModeChangeListener {
    void onBatchModeChanged(boolean inBatchMode);
}
