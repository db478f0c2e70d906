/*
 * Holds message text and its type, ROBOT_TYPE or USER_TYPE, defaulting to USER_TYPE.
 */
package com.bellatec.facehub.api;

public class TucaoItem {
    public static final int ROBOT_TYPE = 0;
    public static final int USER_TYPE = 1;
    public String content;
    public int tucaoType = USER_TYPE;
}
