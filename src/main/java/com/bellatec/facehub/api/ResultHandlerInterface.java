/*
 * Callback for API requests: onResponse receives the parsed result, onError signals failure.
 */
package com.bellatec.facehub.api;

public interface ResultHandlerInterface {
    void onResponse(Object response);
    void onError(Exception e);
}
