/*
 * Holds three values of independent types in public fields callers read and reassign.
 */
package com.bellatec.toolkit;

/**
 * Typed, mutable triple.
 */
public class Triple<A, B, C> {
    public A one;
    public B two;
    public C three;

    public Triple(A one, B two, C three) {
        this.one = one;
        this.two = two;
        this.three = three;
    }
}
