/*
 * Plain holder for a theme's id and name, both non-null by default.
 */
package com.bellatec.facehub.modul;

public class ListTheme {
    public String id = "";
    public String name = "";
}
