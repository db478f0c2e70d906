/*
 * Stores which emoticons belong to which favor tag as rows of the FAVORTAG_EMOTICON_RELATION
 * table, identified by tag id and emoticon uid. save adds one pairing, and find turns matching
 * rows back into shared Emoticon objects through EmoticonDAO. delete removes a pairing by tag id
 * and emoticon uid within a caller's database.
 */
package com.bellatec.facehub.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatec.facehub.db.dao.EmoticonDAO;
import com.bellatec.facehub.framework.BaseApplication;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.models.Emoticon;

import java.util.ArrayList;

public class FavorTagEmoticonDAO {
    static final String TABLENAME = "FAVORTAG_EMOTICON_RELATION";

    static void save(FavorTag tag,Emoticon emo) {
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        save(tag,emo,db);
        db.close();
    }

    public static void createTable(SQLiteDatabase database){
        String sql="create table if not exists "+TABLENAME+" ("+
                "ID TEXT PRIMARY KEY ," +
                "FAVORTAG_ID INT ," +
                "EMOTICON_UID TEXT   );";
        database.execSQL(sql);
    }

    /**
     * The tag must already have a database id, since that id forms FAVORTAG_ID and part of the row
     * key.
     */
    public static void save(FavorTag obj,Emoticon emo,SQLiteDatabase db) {
        ContentValues values=new ContentValues();
        // The key joins emoticon uid and tag id, e.g. "e9" and 12 give "e912", so saving the same
        // pair again produces the same key, which the primary key rejects.
        values.put("ID", emo.uid + obj.id);
        values.put("FAVORTAG_ID", obj.id);
        values.put("EMOTICON_UID", emo.uid);
        try{
            db.insert("FAVORTAG_EMOTICON_RELATION",null,values);
        }catch(Exception e){
            Logger.w("hehe","create fail ,maybe exist");
        }

    }

    public static ArrayList<Emoticon> find(String whereClause, String[] whereArgs, String groupBy, String orderBy, String limit) {
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getReadableDatabase();
        ArrayList<Emoticon> toRet = new ArrayList<Emoticon>();
        Cursor c = db.query("FAVORTAG_EMOTICON_RELATION", null, whereClause, whereArgs, groupBy, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                String emo_uid=c.getString(c.getColumnIndex("EMOTICON_UID"));
                // Only the emoticon uid is read; each row yields the cached Emoticon for that uid.
                Emoticon emo=EmoticonDAO.getUniqueObject(emo_uid);
                toRet.add(emo);
            }
        }catch(Exception e){
            e.printStackTrace();
        } finally {
            // The database is closed after reading, even on failure.
            c.close();
            db.close();
        }
        return toRet;
    }

    public static void delete(FavorTag tag,Emoticon emoticon){
    }

    public static void delete(FavorTag tag,Emoticon emoticon,SQLiteDatabase db){
        db.delete("FAVORTAG_EMOTICON_RELATION","FAVORTAG_ID=? and EMOTICON_UID=? ",new String[]{String.valueOf(tag.id),emoticon.uid});
    }
}
