/*
 * Holds one message record, created empty or filled from a JSON object, and stored through
 * MessageDAO. The JSON constructor reads the required fields in one try block, so the first
 * missing or mistyped key leaves that field and every later field in the block at its default. The
 * "from" and "to" fields are read in separate blocks, so they are set even when the other fields
 * fail. read() marks the message as read and saves it at once.
 */
package com.bellatec.facehub.api;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {

    /**
     * Stays null until the first save inserts a row; MessageDAO uses null to choose insert over
     * update.
     */
    public Long id;// 本地数据库行号
    public String uid;// 消息唯一标识
    public String title;// 消息标题;
    public String body;// 消息内容;正文;
    public int type;
    public int body_type;
    /**
     * Milliseconds since the epoch; getTime formats it and the DAO stores it as is.
     */
    public long modified_at;// 最后更新时间
    public String _from;// 来源
    public String _to;// 消息发送目标 发送给谁

    public boolean read = false;


    public Message() {
    }

    public Message(String json) {
    }

    public Message(JSONObject msg_obj) {
        Logger.w("message", msg_obj.toString());


        // Example: if "type" is absent, getInt throws, so type, body_type and modified_at keep 0
        // while uid, title and body are already set.
        try {
            uid = msg_obj.getString("id");
            title = msg_obj.getString("title");
            body = msg_obj.getString("body");
            type = msg_obj.getInt("type");
            body_type = msg_obj.getInt("body_type");
            modified_at = msg_obj.getLong("modified_at");
            read = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            _from = msg_obj.getString("from");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            _to = msg_obj.getString("to");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats modified_at in the device's default time zone with the year/month/day hour:minute
     * pattern shown.
     */
    public String getTime() {
        Timestamp ts = new Timestamp(modified_at);
        DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String tsStr = sdf.format(ts);
        return tsStr;
    }

    public void read() {
        read = true;
        save();
        Logger.i("message", "save message");
    }

    public void save() {
        MessageDAO.save(this);
    }

}
