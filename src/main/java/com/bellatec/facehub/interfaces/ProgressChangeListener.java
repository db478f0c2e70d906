/*
 * Callback relaying a WebView's loading progress as an integer.
 */
package com.bellatec.facehub.interfaces;

import android.webkit.WebView;

public interface ProgressChangeListener {
    public void onProgressChanged(WebView view,int newProgress);
}
