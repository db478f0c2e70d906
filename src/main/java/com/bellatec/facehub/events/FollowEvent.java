/*
 * Event that describes a change in follow state. The scene is fixed in the constructor and read
 * through getFollowSecene. The series and the follow type are public fields that the sender
 * assigns afterwards.
 */
package com.bellatec.facehub.events;

import com.bellatec.facehub.api.FollowSeriesApi;
import com.bellatec.facehub.api.Series;

/**
 * 关注系列事件
 */
public class FollowEvent {

    public enum FOLLOW_SCENE {
        MINE,       //我的页面
        DETAIL,     //详情页
        ALL;        //全部
    }


    public FollowEvent(FOLLOW_SCENE  followSecene){
        this.followSecene = followSecene;
    }

    public Series series;

    public FollowSeriesApi.Type type;

    private FOLLOW_SCENE followSecene;

    public FOLLOW_SCENE getFollowSecene() {
        return followSecene;
    }
}
