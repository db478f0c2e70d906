package com.bellatec.facehub.Event;

import com.bellatec.facehub.Api.Emoticon;
import com.bellatec.facehub.Api.List;
import com.bellatec.facehub.Api.Recommend;

import java.util.ArrayList;

/**
 * 服务端返回消息的类
 */
public class ResultEvent extends BaseEvent {

    public enum Type {
        nothing, //空的默认值
        getAll,//获取所有list(我的页面)
        get,//获取单个list内容
        create,//创建
        rename,//重命名
        delete,//删除list
        remove_emotion, //删除emoticon
        get_relate,//获取关联表情
        add_emotion,//加表情
        send_emotion,//发表情
        get_recommend, //获取推荐
        get_themes,//获取list详细内容(hub api)
        section_more,//推荐
        save_package,//存储表情包
        new_message,//新消息数量
        search, //搜索
        hot_tags,//搜索热门标签
    }

    public final Type type;
    public Emoticon emoticon;//操作的表情
    public List list;//操作的list
    public ArrayList<String> hot_tags;//搜索热门标签
    public ArrayList<Emoticon> results;//搜索结果
    public Recommend.Section section;//更多
    public int fcount; //File count
    public int fsize; //File size
    public boolean isInFloat = false; //是否在FloatLayerPage操作的

    /**
     * Leaves fcount and fsize at 0 and the status at the base default ok.
     */
    public ResultEvent(Type type1){
        this.type = type1;
    }

    /**
     * Sets fcount and fsize to -1, so -1 means they were never filled in, unlike 0 from the other
     * constructor.
     */
    public ResultEvent(Status status, Type type){
        super(status);
        this.type = type;
        fcount = -1;
        fsize = -1;
    }

}
