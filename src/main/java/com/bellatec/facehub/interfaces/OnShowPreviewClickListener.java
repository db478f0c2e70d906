/*
 * Click callback receiving the tapped emoticon plus a list of emoticons.
 */
package com.bellatec.facehub.interfaces;

import com.bellatec.facehub.models.Emoticon;

import java.util.ArrayList;

public interface OnShowPreviewClickListener
{
    void onItemClick(Emoticon emoticon, ArrayList<Emoticon> drawableArrayList);
}
