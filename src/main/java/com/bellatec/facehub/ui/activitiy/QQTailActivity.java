package com.bellatec.facehub.ui.activitiy;

/**
 * A screen that can show the user's QQ tail in place of the app name when sharing to QQ.
 */
public interface QQTailActivity {
    /**
     * Set up before sharing to QQ, so the tail shows in place of the app name.
     */
    void setFakePackageManager();
}
