/*
 * Persists FavorTag objects in SQLite and keeps an in-memory map so each pair of series and tag
 * text resolves to one shared object. init loads every row into that map, and getUniqueObject
 * serves tags from it or creates an unsaved one. save writes a tag back, inserting when it has no
 * id and updating otherwise. Helpers that open their own database close it when done, while the
 * overloads that take a database leave closing to the caller.
 */
package com.bellatec.facehub.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatec.facehub.db.Database;
import com.bellatec.facehub.framework.BaseApplication;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.models.Emoticon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class FavorTagDao {

    static final String TABLENAME = "FAVORTAG";
    /**
     * Keyed by the series uid followed directly by the tag text, e.g. series "s1" with tag "cute"
     * gives "s1cute".
     */
    static HashMap<String ,FavorTag> allTags=new HashMap<>();

    /**
     * Run this before getUniqueObject; until then, stored tags aren't in the map and lookups
     * create fresh unsaved copies instead.
     */
    public static void init(){
        ArrayList<FavorTag> tags=findAll();
        for(FavorTag tag:tags){
            allTags.put(tag.series_uid+tag.tagContent,tag);
        }
    }

    public static FavorTag getUniqueObject(Series series, String tagContent){
        String key=series.uid+tagContent;
        FavorTag tag=null;
        if(allTags.containsKey(key)){
            tag=allTags.get(key);
            // Rows cached by init lack the series object, so it is attached on first lookup.
            if(tag.series==null){
                tag.series=series;
            }
        }else{
            // New tags start in state none with a null id, so their first save inserts a row.
            tag=new FavorTag();
            tag.series=series;
            tag.tagContent=tagContent;
            allTags.put(key,tag);
        }
        return tag;
    }

    static void save(FavorTag tag) {
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        save(tag,db);
        db.close();
    }


    public static void createTable(SQLiteDatabase database){
        String sql="create table if not exists "+TABLENAME+" ( "+
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , "+
                "TAG_CONTENT TEXT  , "+
                "STATE TEXT  , "+
                "MODIFIED_AT TEXT"+
                ", SERIES_UID TEXT  , "+
                "EMOTICONS_UID TEXT );";
        database.execSQL(sql);
    }
    /**
     * The emoticons listed for this tag in series.tagsInfo are stored as uids, each followed by a
     * comma, e.g. "a1,b2,"; tagsInfo must have an entry for the tag.
     */
    public static void save(FavorTag obj,SQLiteDatabase db) {
        ContentValues values=new ContentValues();
        values.put("TAG_CONTENT", obj.tagContent);
        values.put("STATE", obj.getState().toString());
        values.put("SERIES_UID", obj.series.uid);
        values.put("MODIFIED_AT", obj.modified_at);
        StringBuilder sb=new StringBuilder();
        for(Emoticon e:obj.series.tagsInfo.get(obj)){
            sb.append(e.uid);
            sb.append(",");
        }

        values.put("EMOTICONS_UID", sb.toString());
        // The new row id returned by insert is stored on the tag so later saves become updates;
        // insert returns -1 on failure.
        if(obj.id==null){
            obj.id=db.insert("FAVORTAG",null,values);
            Logger.d("debug", "insert result =" + obj.id);
        }else{
            db.update("FAVORTAG",values,"ID = ?",new String[]{String.valueOf(obj.id)});
        }
    }
    void update(Series series,String what,String value){

    }
    static FavorTag findBy(String what,String value){
        // The column name is upper-cased to match the schema, and the result is limited to one
        // row.
        java.util.List<FavorTag> list = find(what.toUpperCase() + "=?",
                new String[]{value}, null, null, "1");

        return !list.isEmpty() ? list.get(0) : null;
    }

    static ArrayList<FavorTag> findAll() {
        return find(null, null, null, null, null);
    }

    ArrayList<FavorTag> where() {
        return null;
    }

    public static ArrayList<FavorTag> find(String whereClause, String[] whereArgs, String groupBy, String orderBy, String limit) {
        Database db = BaseApplication.getSugarContext().getDatabase();
        SQLiteDatabase sqLiteDatabase = db.getHelper().getReadableDatabase();
        ArrayList<FavorTag> toRet = new ArrayList<FavorTag>();
        Cursor c = sqLiteDatabase.query("FAVORTAG", null, whereClause, whereArgs, groupBy, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                FavorTag entity = new FavorTag();
                inflate(entity, c);
                toRet.add(entity);
            }
        }catch(Exception e){e.printStackTrace();}
        finally {
            // Cursor and database are closed even when reading fails, and the rows read so far are
            // still returned.
            c.close();
            sqLiteDatabase.close();
        }

        return toRet;
    }

    private static void inflate(FavorTag tag, Cursor c) {
        tag.id = c.getLong(c.getColumnIndex("ID"));
        tag.tagContent = c.getString(c.getColumnIndex("TAG_CONTENT"));
        // STATE is written with the enum's toString, which for this enum is the constant name, so
        // valueOf reads it back.
        tag.state = FavorTag.STATE.valueOf(c.getString(c.getColumnIndex("STATE")));
        tag.series_uid = c.getString(c.getColumnIndex("SERIES_UID"));
        // MODIFIED_AT is declared TEXT but holds the millisecond value written by save, and is
        // read back as a long.
        tag.modified_at = c.getLong(c.getColumnIndex("MODIFIED_AT"));
        tag.emoticons_uid= c.getString(c.getColumnIndex("EMOTICONS_UID"));
    }

    public static void saveInTx(Collection<FavorTag> objects){
        SQLiteDatabase sqLiteDatabase = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        try{
            for(FavorTag object:objects){
                save(object,sqLiteDatabase);
            }
        } catch (Exception e) {
            Logger.e("FavorTag", "Error in saving in transaction " + e.getMessage());
        }
    }
    /**
     * When inTx is true the caller owns the transaction and the database, so neither is ended nor
     * closed here.
     */
    public static void saveInTx(Collection<FavorTag> objects,SQLiteDatabase db,boolean inTx){
        try{
            // Outside a caller's transaction, one is opened so all tags commit together; if any
            // save throws, setTransactionSuccessful is skipped and endTransaction rolls the batch
            // back.
            if(!inTx){db.beginTransaction();}
            for(FavorTag object:objects){
                save(object,db);
            }
            if(!inTx){db.setTransactionSuccessful();}
            if(inTx)return;
        } catch (Exception e) {
            Logger.e("FavorTag", "Error in saving in transaction " + e.getMessage());
        }finally {
            if(!inTx){
                db.endTransaction();
                db.close();
            }
        }
    }
}
