/*
 * Callback receiving the models.List the user selected.
 */
package com.bellatec.facehub.interfaces;

import com.bellatec.facehub.models.List;

public interface OnListSelectInterface {
    void onListSelected(List list);
}
