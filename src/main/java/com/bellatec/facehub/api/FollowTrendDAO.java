/*
 * Persists FollowTrend records in the FOLLOWTREND table and tags each row with the current user's
 * id, so listAll returns only that user's trends. save inserts a trend that has no id and stores
 * the new row id on it, or else updates the existing row. find reads rows back, resolving the
 * series and each emoticon through their shared getUnique lookups. The emoticon list is stored as
 * one comma-joined uid string.
 */
package com.bellatec.facehub.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatec.facehub.db.Database;
import com.bellatec.facehub.framework.BaseApplication;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.models.Emoticon;

import java.util.ArrayList;

public class FollowTrendDAO {
    public static String TABLENAME="FOLLOWTREND";

    public static void createTable(SQLiteDatabase database){
        String sql="create table if not exists "+TABLENAME+" ( "+
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , "+
                "USER_ID TEXT , "+
                "UID TEXT  , "+
                "SERIES_UID TEXT  , "+
                "EMOTICONS_UIDS TEXT  , "+
                "CREATE_AT INT   );";
        database.execSQL(sql);
    }

    public static void save(FollowTrend followTrend){
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        save(followTrend, db);
    }
    private static void save(FollowTrend obj, SQLiteDatabase db) {
        ContentValues values=new ContentValues();
        values.put("UID", obj.uid);
        values.put("SERIES_UID", obj.series.uid);
        values.put("CREATE_AT", obj.create_at);
        // Ties the row to whoever is logged in at save time; listAll later filters on the same
        // value.
        values.put("USER_ID", FacehubApi.getApi().getUser().getId());
        StringBuilder sb=new StringBuilder();
        // emoticons must be non-null; each uid is followed by a comma, e.g. "a,b,".
        for(Emoticon e:obj.emoticons){
            sb.append(e.uid);
            sb.append(",");
        }
        values.put("EMOTICONS_UIDS",sb.toString());

        // The first save inserts and keeps the generated id, so later saves update the same row.
        if(obj.id==null){
            obj.id=db.insert(TABLENAME,null,values);
        }else{
            db.update(TABLENAME, values, "ID = ?", new String[]{String.valueOf(obj.id)});
        }
        Logger.v("FollowTrend","save FollowTrend");
    }

    public static ArrayList<FollowTrend> listAll(){
        return find("USER_ID=?",new String[]{FacehubApi.getApi().getUser().getId()},null,null,null);
    }

    public static ArrayList<FollowTrend> find(String whereClause, String[] whereArgs, String groupBy, String orderBy, String limit){
        Database db = BaseApplication.getSugarContext().getDatabase();
        SQLiteDatabase sqLiteDatabase = db.getHelper().getReadableDatabase();
        ArrayList<FollowTrend> toRet = new ArrayList<FollowTrend>();
        Cursor c=sqLiteDatabase.query(TABLENAME,null,whereClause,whereArgs,groupBy,null,orderBy,limit);
        try {
            while (c.moveToNext()) {
                FollowTrend entity = new FollowTrend();
                inflate(entity, c);
                toRet.add(entity);
            }
        }catch(Exception e){e.printStackTrace();}
        finally {
            c.close();
            // Cursor and database are closed even if inflating a row fails; rows read before that
            // are still returned.
            sqLiteDatabase.close();
        }
        return toRet;
    }
    private static void inflate(FollowTrend entity, Cursor c) {
        entity.uid=c.getString(c.getColumnIndex("UID"));
        entity.id=c.getLong(c.getColumnIndex("ID"));
        entity.create_at=c.getLong(c.getColumnIndex("CREATE_AT"));
        entity.series=Series.getUnique(c.getString(c.getColumnIndex("SERIES_UID")));
        // split drops trailing empty strings, so "a,b," yields two uids.
        String[] eIDs=c.getString(c.getColumnIndex("EMOTICONS_UIDS")).split(",");
        entity.emoticons=new ArrayList<>();
        for(String eid:eIDs){
            entity.emoticons.add(Emoticon.getUnique(eid));
        }
    }
}
