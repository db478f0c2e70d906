/*
 * Records an emoticon's place in a list as a LISTEMOTICON row holding the list, the emoticon and
 * the uids of its next and previous neighbours, so the list's order can be rebuilt by following
 * those links. The package-level save opens a writable database, writes one row and closes it.
 */
package com.bellatec.facehub.api;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bellatec.facehub.framework.BaseApplication;

public class ListEmotcionDAO {
    static final String TABLENAME = "LISTEMOTICON";

    public static void createTable(SQLiteDatabase database){
        String sql="create table if not exists "+TABLENAME+" ( "+
                "ID TEXT PRIMARY KEY  , "+
                "LIST_UID TEXT , "+
                "EMOTICON_UID TEXT, "+
                "NEXT_E_UID TEXT , "+
                "PREVIOUS_E_UID TEXT );";
        database.execSQL(sql);
    }

    static void save(List list, Emoticon emoticon, Emoticon next, Emoticon prev) {
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        save(list,emoticon,next,prev,db);
        db.close();
    }

    private static void save(List list, Emoticon emoticon, Emoticon next, Emoticon prev, SQLiteDatabase db) {
        ContentValues values=new ContentValues();
        values.put("ID", list.uid + emoticon.id);
        values.put("LIST_UID", list.id);
        values.put("EMOTICON_UID", emoticon.uid);
        // A missing neighbour at either end of the list is stored as SQL NULL; the cast selects
        // ContentValues' String overload, since a bare null would match several overloads.
        if(next==null){
            values.put("NEXT_E_UID",(String)null);
        }else{
            values.put("NEXT_E_UID", next.uid);
        }

        if(prev==null){
            values.put("PREVIOUS_E_UID",(String)null);
        }else{
            values.put("PREVIOUS_E_UID",prev.uid);
        }

        // A failed insert is logged as a warning and otherwise ignored.
        try{
            db.insert("LISTEMOTICON",null,values);
        } catch(Exception e){
            Logger.w("hehe","create fail ,maybe exist");
        }

    }
}
