/*
 * A chat item with text content, typed as robot or user; user by default.
 */
package com.bellatec.facehub.modul;

public class TucaoItem {

    public String content;
    public static final int ROBOT_TYPE = 0;
    public static final int USER_TYPE = 1;
    public int tucaoType = USER_TYPE;

}
