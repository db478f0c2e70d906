/*
 * Holds app-wide values: UI limits, integer codes, string keys and durations as compile-time
 * finals, plus a few non-final static fields that act as mutable state shared across the app. One
 * of these is isViewAnimating, which SeriesDetailAdapter reads to ignore taps while it is true.
 */
package com.bellatec.facehub.utils;

/**
 * The static final primitives and strings here are compile-time constants copied into each class
 * that uses them, so changing one means rebuilding those classes.
 */
public class Constants {

    //==========    UI    =============
    public static final String HOT_ID = "55f68589985436a0330962a5";
    public static final int LIST_NAME_LENGTH_MAX = 10;
    public static final String UPLOAD_LIST_NAME = "快速上传";
    /**
     * 35 differs from SCANNING_REQUEST_CODE's 34, so the two codes can be told apart when both are
     * in use.
     */
    public static final int RESULT_LOAD_IMAGE = 35;
    public static final int EX_COUNT = 8;
    public static final int INIT_COUNT = 4;
    /**
     * As a final false, any branch guarded by it is fixed at compile time.
     */
    public static final boolean CAN_SHARE_WECHAT = false;

    //==========    GRADE    ============
    public static final String GRADE_RAGE = "grade_rage";
    public static final String GRADE_LEAD = "grade_lead";
    public static final String LAST_LEAD_TIME = "last_lead_time";
    public static final String HAS_GRADED = "has_graded";
    public static final int RAGE_MAX = 30;

    //==========    Scan    ===========
    public static final int SCANNING_REQUEST_CODE = 34;
    public static final String HEHE = "hehe";

    //==========    Keys    ===========
    public static final String ACTIVITY = "activity_facehub";
    /**
     * Code matching on these keys sees only the string values, so renaming a constant is harmless,
     * while editing a string changes what it matches.
     */
    public static final String VIEW = "view_facehub";
    public static final String BANNER_EMOTICON = "banner_emo";
    public static final String COLLECT = "collect";
    public static final String DEBUG = "debug";
    public static final String DOWNLOAD = "download";
    public static final String EMOTICON = "emo";
    public static final String FLOAT = "float";
    public static final String FLOAT_SEND_TYPE = "float_send_type";
    public static final String GUIDE = "guide";
    public static final String HAS_SET_FLOAT = "hassetfloat";
    public static final String HAS_SHOWN_GUIDE_PAGE = "hasShownGuide";
    public static final String HAS_SHOWN_GUIDE_SHADE_DETAIL = "hasShownGuideShadeDetail";
    public static final String HAS_SHOWN_GUIDE_SHADE_MINE = "hasShownGuideShadeMine";
    public static final String HAS_SHOWN_GUIDE_SHADE_MINE_COLLECT = "hasShownGuideShadeMineCollect";
    /**
     * The value is spelled differently from the constant name; only the value takes part in any
     * match.
     */
    public static final String HAS_SHOWN_GUIDE_SHADE_MINE_SELECT = "hasShownGuideShadeMineSlect";
    public static final String HAS_SHOWN_GUIDE_SHADE_RCMMD = "hasShownGuideShadeRcmmd";
    public static final String HAS_SHOWN_GUIDE_SHADE_SEARCH = "has_shown_guide_shade_search";
    public static final String HAS_SHOWN_SCAN_GUIDE = "hasShownScanGuide";
    public static final String LIST = "list";
    public static final String LOGIN = "login";
    public static final String MINE_TAG = "mine";
    public static final String MOVE = "move";
    public static final String RANDOM = "random";
    public static final String RANDOM_WITH_COUNT = "randomWithCount";
    public static final String RCMMD = "recommend";
    public static final String RECENT = "recent";
    public static final String SECTION = "section";
    public static final String SERIES_UID = "series_uid";
    public static final String SHOW_FLOAT = "showFloat";
    public static final String SHOW_WELCOME = "show_welcome";
    public static final String UPDATED = "updated_220";
    public static final String UPLOAD = "upload";

    public static final long SPLASH_TIME = 3000;
    public static final long REMIND_TIME = 2000;

    //==========    END    ===========
    public static boolean VIP = false;
    /**
     * Not final, so unlike the keys above it can be reassigned at runtime.
     */
    public static String VIP_STRING = "vip";
    public static String VIP_TAIL = "vip_tail";
    public static final String QQ_TAIL_PREFERENCE = "qq_tail";
    public static final String QQ_TAIL = "qq_tail_name";
    public static boolean QQ_TAIL_VIP = false;
    public static boolean SHOW_FLOAT_DEBUG = false;
    /**
     * Shared by all readers; while it is true, a tap in SeriesDetailAdapter does nothing and its
     * long press is left unconsumed.
     */
    public static boolean isViewAnimating = false;
    public static boolean isSelectModel = false;
    public static boolean FLOAT_ACTIVITY_RESUMED = false;
}
