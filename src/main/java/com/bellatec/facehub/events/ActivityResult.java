/*
 * Carries the three arguments of an activity's onActivityResult as one object, storing them as
 * given, with data kept even when null.
 */
package com.bellatec.facehub.events;

import android.content.Intent;

/**
 * An activity's onActivityResult, posted for FacehubApi.
 */
public class ActivityResult {
    public int requestCode, resultCode;
    public Intent data;

    public ActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
