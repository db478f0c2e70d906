/*
 * Callback receiving the share-target string chosen in ShareMoreDialog.
 */
package com.bellatec.facehub.ui.dialog;

public interface TypeSelectListener{
     void onTypeSelected(String type);
}
