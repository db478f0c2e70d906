/*
 * Plain holder for an id and a name, both empty by default.
 */
package com.bellatec.facehub.api;

public class ListTheme {
    public String id = "";
    public String name = "";
}
