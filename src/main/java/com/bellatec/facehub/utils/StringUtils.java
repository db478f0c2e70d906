package com.bellatec.facehub.utils;

import com.bellatec.facehub.ui.view.Preview;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * CJK characters and full-width punctuation, which count twice in a length limit.
     */
    public static boolean isChinese(char a) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(a);
        // Works per char: a character outside the BMP arrives as two surrogates, and neither is in
        // these blocks.
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * The text with each character on its own line, for vertical labels.
     */
    public static String vertText(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (i > 0) builder.append('\n');
            builder.append(text.charAt(i));
        }
        return builder.toString();
    }

    /**
     * A time span in milliseconds as "刚刚", "5分钟前", "3小时前" or "2天前".
     */
    public static String parseTimeGap(long gapMillis) {
        // Example: 7,200,000 ms is 120 minutes, giving "2小时前". A negative gap gives "刚刚".
        long minutes = gapMillis / 60000;
        if (minutes < 1) return "刚刚";
        if (minutes < 60) return minutes + "分钟前";
        long hours = minutes / 60;
        if (hours < 24) return hours + "小时前";
        // Whole days rounded down, so 47 hours gives "1天前".
        return hours / 24 + "天前";
    }

    /**
     * The scene's name in the analytics events ("表情发送-从" + name).
     */
    public static String previewSceneToString(Preview.PreviewScene scene) {
        switch (scene) {
            case MINE: return "我的收藏";
            case FOLLOW_TREND: return "关注动态";
            case RECENT: return "最近使用";
            case RCMMD: return "推荐";
            case DETAIL: return "详情";
            case RANDOM: return "随便逛逛";
            case SEARCH: return "搜索";
            // Every scene not listed shares this name; a null scene throws NullPointerException.
            default: return "其他";
        }
    }
}
