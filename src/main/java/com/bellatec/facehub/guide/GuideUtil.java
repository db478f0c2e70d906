/*
 * Holds the SharedPreferences file name and the key names for the guide flags, plus a one-time
 * reset of some of those flags.
 */
package com.bellatec.facehub.guide;

import android.content.SharedPreferences;

/**
 * 工具类
 */
public class GuideUtil {

    /**
     * Preference file name that the guide views open with MODE_PRIVATE.
     */
    public static final String GUIDE="guide";
    public static final String HAS_SHOWN_GUIDE_PAGE ="hasShownGuide";
    public static final String HAS_SHOWN_GUIDE_SHADE="hasShownGuideShade";
    public static final String HAS_SHOWN_PREVIEW_GUIDE="hasShownPreviewGuide";
    public static final String HAS_SHOWN_SCAN_GUIDE="hasShownScanGuide";

    public static final String HAS_SHOWN_FLOAT_GUIDE="hasShownFloatGuide";
    public static final String HAS_SHOWN_GUIDE_SHADE_SHARE="hasShownGuideShadeShare";

    public static final String UPDATED="updated_137";

    public static final String FLOAT="float";
    public static final String SHOW_FLOAT="showFloat";
    public static final String HAS_SET_FLOAT="hassetfloat";

    /**
     * Resets only while UPDATED is false, then stores UPDATED as true so later calls do nothing.
     * It resets four flags and leaves HAS_SHOWN_GUIDE_SHADE and HAS_SHOWN_FLOAT_GUIDE unchanged.
     * Pass the preferences opened under GUIDE so the reset reaches the flags the guide views
     * write.
     */
    public static void autoClearGuide(SharedPreferences sharedPref)
    {
        Boolean isClearedOnUpdate=sharedPref.getBoolean(UPDATED,false);

        if(!isClearedOnUpdate) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(GuideUtil.HAS_SHOWN_GUIDE_PAGE, false);
            editor.putBoolean(GuideUtil.HAS_SHOWN_SCAN_GUIDE, false);
            editor.putBoolean(GuideUtil.HAS_SHOWN_GUIDE_SHADE_SHARE, false);
            editor.putBoolean(GuideUtil.HAS_SHOWN_PREVIEW_GUIDE,false);
            editor.putBoolean(GuideUtil.UPDATED, true);
            editor.apply();
        }
    }

}
