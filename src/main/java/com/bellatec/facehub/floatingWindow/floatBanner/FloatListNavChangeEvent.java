/*
 * Plain event holder whose only data is a public list id.
 */
package com.bellatec.facehub.floatingWindow.floatBanner;

public class FloatListNavChangeEvent {
    public String listId;
}
