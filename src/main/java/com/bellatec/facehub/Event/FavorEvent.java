/*
 * Describes a request to add favorites to a package in one of three modes: a single emoticon, a
 * batch of emoticons, or a whole package.
 */
package com.bellatec.facehub.Event;

import android.content.Context;

import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;
import com.bellatec.facehub.utils.RecordOperation;

import java.util.ArrayList;

/**
 * 添加收藏表情到任一表情包
 */
public class FavorEvent {
    public static final int SINGLE_MODE = 0;//单个表情加入表情包
    public static final int BATCH_MODE = 1;//批量编辑加入表情包
    public static final int PACKAGE_MODE = 2;//表情包加入表情包
    /**
     * Starts at SINGLE_MODE and is expected to hold one of the three constants above.
     */
    public int collectMode = SINGLE_MODE;

    public boolean isInHot = false; //在热门里显示的收藏会加一个Toast
    /**
     * Starts empty rather than null, so a reader can iterate it without a null check.
     */
    public ArrayList<Emoticon> emoticons = new ArrayList<>();
    public Emoticon emoticon;
    public List packageToCollect;

    /**
     * Fixed at construction and exposed only through getContext.
     */
    private Context context;

    public Context getContext() {
        return context;
    }

    public RecordOperation.MainActivityScene scene = RecordOperation.MainActivityScene.DEFAULT;

    public FavorEvent(Context context) {
        this.context = context;
    }
}
