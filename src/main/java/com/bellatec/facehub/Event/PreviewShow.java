/*
 * Carries what a large preview needs: one emoticon or a list of them, their list, whether to show
 * the preview, an operator object and a scene that defaults to DEFAULT.
 */
package com.bellatec.facehub.Event;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.utils.RecordOperation;

import java.util.ArrayList;

/**
 * 预览大图显示时的事件
 */
public class PreviewShow {
    public ArrayList<Emoticon>  emoticons = new ArrayList<>();
    public Emoticon emoticon;
    public boolean show;
    public List list;
    public Object operator;

    public RecordOperation.MainActivityScene scene = RecordOperation.MainActivityScene.DEFAULT;
}
