/*
 * Holds a theme id and name, both defaulting to empty strings.
 */
package com.bellatec.facehub.models;

public class ListTheme {
    public String id="";
    public String name="";
}
