/*
 * Callback interface that receives a progress value as a double.
 */
package com.bellatec.facehub.http.api;

public interface ProgressInterface {
    public void onProgress(double d);
}
