/*
 * Holds an empty public class with no fields or methods.
 */
package com.bellatec.facehub.utils;

public class FloatUtilsOld {
}
