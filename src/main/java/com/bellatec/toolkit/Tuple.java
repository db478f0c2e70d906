/*
 * Holds two untyped values, one and two, which stay null unless set.
 */
package com.bellatec.toolkit;

public class Tuple {
    public Object one = null;
    public Object two = null;

    public Tuple() {
    }

    public Tuple(Object one, Object two) {
        this.one = one;
        this.two = two;
    }
}
