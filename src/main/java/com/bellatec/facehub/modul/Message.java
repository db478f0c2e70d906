/*
 * Holds one message, either parsed from server JSON or built empty, and persists it through
 * MessageDAO. read() marks it read and saves it at once. getTime formats modified_at for display.
 */
package com.bellatec.facehub.modul;

import com.bellatec.facehub.db.dao.MessageDAO;
import com.bellatec.facehub.http.api.Logger;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {

    public Long id;
    public String uid;
    public String title;
    public String body;
    public int type;
    public int body_type;
    public long modified_at;
    public String _from;
    public String _to;
    public boolean read = false;

    public Message() {

    }

    public Message(JSONObject msg_obj) {
        Logger.w("message", msg_obj.toString());
        // A missing or mistyped key stops the rest of this block, so later fields keep their
        // defaults. from and to have separate blocks, so either one can fail alone.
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
     * The argument is ignored, and every field keeps its default.
     */
    public Message(String type) {

    }


    public String getTime() {
        Timestamp ts = new Timestamp(modified_at);
        // modified_at is read as milliseconds since the epoch and formatted as year/month/day
        // hour:minute in the default time zone.
        DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String tsStr = sdf.format(ts);
        return tsStr;
    }

    public void read() {
        // The flag is set before save so that the stored copy is recorded as read.
        read = true;
        save();
        Logger.i("message", "save message");
    }

    public void save() {
        MessageDAO.save(this);
    }

}
