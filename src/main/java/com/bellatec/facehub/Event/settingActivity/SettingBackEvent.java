/*
 * Carries the fragment that a back action in settings came from.
 */
package com.bellatec.facehub.Event.settingActivity;

import android.support.v4.app.Fragment;

public class SettingBackEvent {
    public Fragment fromFragment;
}
