/*
 * Both fields are set only in the constructor and are package-private, so code outside this
 * package reads them through the getters alone.
 */
package com.bellatec.facehub.events;

import com.bellatec.facehub.models.Emoticon;

/**
 * 表情点赞的事件
 */
public class ThumbsUpEvent {
    boolean isThumbsUp;
    Emoticon emoticon;

    public ThumbsUpEvent(boolean isThumbsUp,Emoticon emoticon){
        this.isThumbsUp = isThumbsUp;
        this.emoticon = emoticon;
    }

    public Emoticon getEmoticon(){
        return emoticon;
    }

    public boolean getThumbsUp(){
        return isThumbsUp;
    }
}
