/*
 * Reports the outcome of an API request: type names the request, status comes from BaseEvent, and
 * the other public fields carry whatever that request returns, such as results, hot_tags, section,
 * list, dest or bannerEmoticons. listIndex starts at -1 and needNotifyDataSetChanged at true. The
 * type-only constructor keeps BaseEvent's default ok status.
 */
package com.bellatec.facehub.events;

import com.bellatec.facehub.api.Section;
import com.bellatec.facehub.models.BannerEmoticon;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;

import java.util.ArrayList;

/* 接口返回消息 */
public class ResultEvent extends BaseEvent {
    public int listIndex = -1;
    public boolean isInFloat = false;
    public boolean needNotifyDataSetChanged = true;

    public ArrayList<BannerEmoticon> bannerEmoticons;


    public enum Type {
        nothing,
        getAll,
        get,
        create,
        rename,
        delete,
        remove_emotion,
        get_relate,
        add_emotion,
        send_emotion,
        get_recommend,
        change_lists_location,
        get_section,
        get_sections,
        get_banners,
        get_themes,
        add_packages,
        section_more,
        save_package,
        new_message,
        search,
        hot_tags,
        move,
    }

    public final Type type;

    public ResultEvent(Type _type) {
        type = _type;
    }

    public ResultEvent(Status _status, Type _type) {
        super(_status);
        type = _type;
        fsize = -1;
        fcount = -1;
    }

    public ArrayList<Emoticon> results;
    public Emoticon Emoticon;
    public ArrayList<String> hot_tags;

    /**
     * They are -1 after the status constructor but 0 after the type-only one, because Java zeroes
     * int fields that are never assigned.
     */
    public int fsize;
    public int fcount;

    public Section section;
    public List list;
    public List dest;
}
