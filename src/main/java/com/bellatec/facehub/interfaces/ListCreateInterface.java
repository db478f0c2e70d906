/*
 * Callback for list creation: onListCreated gets the new models.List, onFail takes nothing.
 */
package com.bellatec.facehub.interfaces;

import com.bellatec.facehub.models.List;

public interface ListCreateInterface {
    void onListCreated(List list);

    void onFail();
}
