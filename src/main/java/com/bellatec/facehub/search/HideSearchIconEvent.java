/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.bellatec.facehub.search;

public class HideSearchIconEvent{
}
