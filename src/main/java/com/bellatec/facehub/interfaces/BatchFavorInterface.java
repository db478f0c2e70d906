/*
 * Callback receiving a batch of emoticons to favorite, together with a Preview.PreviewScene value.
 */
package com.bellatec.facehub.interfaces;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.ui.view.Preview;

import java.util.ArrayList;

public interface BatchFavorInterface {
    void onFavor(ArrayList<Emoticon> emoticons, Preview.PreviewScene previewScene);
}
