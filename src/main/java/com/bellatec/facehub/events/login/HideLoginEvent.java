/*
 * Event object holding one Android Context, set at construction and read back unchanged through
 * getContext.
 */
package com.bellatec.facehub.events.login;

import android.content.Context;

public class HideLoginEvent {
    private Context context;
    public HideLoginEvent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
