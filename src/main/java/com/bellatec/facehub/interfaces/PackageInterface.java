/*
 * Abstraction for getting an application's display label from its ApplicationInfo.
 */
package com.bellatec.facehub.interfaces;

import android.content.pm.ApplicationInfo;

public interface PackageInterface {
    CharSequence getApplicationLabel(ApplicationInfo applicationInfo);
}
