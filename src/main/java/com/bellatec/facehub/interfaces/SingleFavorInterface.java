/*
 * Callback receiving one emoticon to favorite along with its Preview.PreviewScene.
 */
package com.bellatec.facehub.interfaces;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.ui.view.Preview;

public interface SingleFavorInterface {
    void onFavor(Emoticon emoticon, Preview.PreviewScene previewScene);
}
