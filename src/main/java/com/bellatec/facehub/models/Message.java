/*
 * Represents a server message built from a JSON object, with its time formatted for display and
 * its state saved through MessageDAO. Marking a message read sets the flag and writes it
 * immediately.
 */
package com.bellatec.facehub.models;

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
    public String _from;
    public String _to;
    public String title;
    public String body;
    public int body_type;
    public long modified_at;
    public int type;
    public boolean read=false;

    public Message(){

    }
    /**
     * The type argument is ignored; the message is left with default field values.
     */
    public Message(String type){

    }
    /**
     * The core fields share one try, so the first missing key skips the rest, e.g. a missing body
     * leaves type, body_type and modified_at at 0. The from and to keys have their own tries, so
     * either can be absent without affecting the other.
     */
    public Message(JSONObject msg_obj){
        Logger.w("message",msg_obj.toString());
        try {
            this.uid=msg_obj.getString("id");
            this.title=msg_obj.getString("title");
            this.body=msg_obj.getString("body");
            this.type=msg_obj.getInt("type");
            this.body_type=msg_obj.getInt("body_type");
            this.modified_at=msg_obj.getLong("modified_at");
            this.read=false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this._from=msg_obj.getString("from");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            this._to=msg_obj.getString("to");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * modified_at is treated as milliseconds since the epoch and formatted in the device's default
     * time zone.
     */
    public String getTime(){
        Timestamp ts = new Timestamp(modified_at);
        DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String tsStr = sdf.format(ts);
        return tsStr;
    }
    /**
     * The flag is set before saving, so the stored record shows the message as read.
     */
    public void read(){
        this.read=true;
        save();
        Logger.i("message","save message");
    }

    public void save(){
        MessageDAO.save(this);
    }
}
