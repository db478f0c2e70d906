/*
 * Callback pair: one shows a preview of an emoticon within an emoticon list under a given
 * Preview.PreviewScene, the other hides it.
 */
package com.bellatec.facehub.interfaces;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.ui.view.Preview;

import java.util.ArrayList;

/**
 * 1. 显示Preview
 * 2. 关闭Preview
 */
public interface PreviewInterface {
    void onShowPreview(Emoticon currentEmoticon,ArrayList<Emoticon> emoticons, Preview.PreviewScene previewScene);
    void onHidePreview();
}
