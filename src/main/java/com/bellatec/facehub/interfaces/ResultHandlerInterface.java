/*
 * Generic result callback: either an untyped response object or an exception.
 */
package com.bellatec.facehub.interfaces;

public interface ResultHandlerInterface {
    public void onResponse(Object object);
    public void onError(Exception error);
}
