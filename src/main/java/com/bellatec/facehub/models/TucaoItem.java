/*
 * Holds text content and a type flag, ROBOT_TYPE or USER_TYPE, defaulting to USER_TYPE.
 */
package com.bellatec.facehub.models;

public class TucaoItem {
    public static final int ROBOT_TYPE = 0;
    public static final int USER_TYPE = 1;
    public int tucaoType = USER_TYPE;
    public String content;

}
