/*
 * Keeps messages in the MESSAGES table and builds a few kinds of message locally. Writes go
 * through the private save, which inserts when the message has no id and otherwise updates by id;
 * find and findAll read rows back through inflate. The three builder methods fill every field,
 * taking the current user's id from FacehubApi, and persist the result through the message's own
 * save before returning it.
 */
package com.bellatec.facehub.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatec.facehub.db.Database;
import com.bellatec.facehub.framework.BaseApplication;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.models.Message;

import java.util.ArrayList;
import java.util.UUID;

public class MessageDAO {
    static final String TABLENAME = "MESSAGES";

    public static void createTable(SQLiteDatabase database) {
        String sql = "create table if not exists " + TABLENAME + " (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", UID TEXT " +
                ", TITLE TEXT " +
                ", BODY TEXT " +
                ", TYPE INTEGER " +
                ", BODY_TYPE INTEGER " +
                ", MODIFIED_AT TEXT " +
                ", _FROM TEXT " +
                ", _TO TEXT " +
                ", READ TEXT" +
                ")";
        database.execSQL(sql);
    }

    public static void save(Message message) {
        SQLiteDatabase sqLiteDatabase = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        save(message, sqLiteDatabase);
        sqLiteDatabase.close();
    }

    private static void save(Message message, SQLiteDatabase sqLiteDatabase) {
        ContentValues values = new ContentValues();
        values.put("UID", message.uid);
        values.put("TITLE", message.title);
        values.put("BODY", message.body);
        values.put("TYPE", message.type);
        values.put("BODY_TYPE", message.body_type);
        values.put("MODIFIED_AT", message.modified_at);
        values.put("_FROM", message._from);
        values.put("_TO", message._to);
        values.put("READ", message.read);

        if (message.id == null) {
            // insert returns the new row id, which is stored back so later saves update this row;
            // a failed insert gives -1.
            message.id = sqLiteDatabase.insert(TABLENAME, null, values);
        } else {
            sqLiteDatabase.update(TABLENAME, values, "ID=?", new String[]{String.valueOf(message.id)});
        }
    }

    public static ArrayList<Message> find(String whereClause, String[] whereArgs, String groupBy, String orderBy, String limit) {
        Database db = BaseApplication.getSugarContext().getDatabase();
        SQLiteDatabase sqLiteDatabase = db.getHelper().getReadableDatabase();
        ArrayList<Message> toRet = new ArrayList<>();
        Cursor c = sqLiteDatabase.query(TABLENAME, null, whereClause, whereArgs, groupBy, null, orderBy, limit);
        // Exceptions while reading are printed and the messages built so far are returned; the
        // cursor and the database are closed in every case.
        try {
            while (c.moveToNext()) {
                Message entity = new Message();
                inflate(entity, c);
                toRet.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
            sqLiteDatabase.close();
        }
        return toRet;
    }

    private static void inflate(Message entity, Cursor c) {
        entity.id = c.getLong(c.getColumnIndex("ID"));
        entity.uid = c.getString(c.getColumnIndex("UID"));
        entity.title = c.getString(c.getColumnIndex("TITLE"));
        entity.body = c.getString(c.getColumnIndex("BODY"));
        entity.type = c.getInt(c.getColumnIndex("TYPE"));
        entity.body_type = c.getInt(c.getColumnIndex("BODY_TYPE"));
        // MODIFIED_AT and READ are TEXT columns read back with getLong and getInt; read becomes
        // true only when the stored value reads as 1.
        entity.modified_at = c.getLong(c.getColumnIndex("MODIFIED_AT"));
        entity._to = c.getString(c.getColumnIndex("_TO"));
        entity._from = c.getString(c.getColumnIndex("_FROM"));
        entity.read = c.getInt(c.getColumnIndex("READ")) == 1;
    }

    public static ArrayList<Message> findAll() {
        // Null selection, grouping, order and limit return every row, in whatever order SQLite
        // yields them.
        return find(null, null, null, null, null);
    }

    public static Message generateWelcomeMessage() {
        Message message = new Message();
        // The _from marker separates this locally made welcome from messages with a real sender;
        // it is addressed to the current user and marked read.
        message._from = "local_app_welcome";
        message.body = "我是面馆店小二！\n客官，有什么想吐槽的！\n请不要客气的在这吐个痛快！\n我们一定会善(da)待(si)\n相关人员的...";
        message.uid = UUID.randomUUID().toString();
        message._to = FacehubApi.getApi().getUser().getId();
        message.modified_at = System.currentTimeMillis();
        message.body_type = 1;
        message.type = 3;
        message.read = true;
        message.save();
        return message;
    }

    public static Message genarateOkMessage(String body) {
        Message message = new Message();
        // Same shape as the welcome message, but with the caller's body and its own _from marker.
        message._from = "local_app_ok";
        message.body = body;
        message.uid = UUID.randomUUID().toString();
        message._to = FacehubApi.getApi().getUser().getId();
        message.modified_at = System.currentTimeMillis();
        message.body_type = 1;
        message.type = 3;
        message.read = true;
        message.save();
        return message;
    }

    public static Message sendMessage(String body) {
        Message message = new Message();
        // Sender and receiver are reversed from the two local builders: this one comes from the
        // current user and is addressed to "server".
        message._from = FacehubApi.getApi().getUser().getId();
        message.body = body;
        message.uid = UUID.randomUUID().toString();
        message._to = "server";
        message.modified_at = System.currentTimeMillis();
        message.body_type = 1;
        message.type = 3;
        message.read = true;
        message.save();
        return message;
    }
}
