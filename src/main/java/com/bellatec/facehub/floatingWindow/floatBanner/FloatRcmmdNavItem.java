/*
 * Empty class that declares the type and has no members.
 */
package com.bellatec.facehub.floatingWindow.floatBanner;

public class FloatRcmmdNavItem {

}
