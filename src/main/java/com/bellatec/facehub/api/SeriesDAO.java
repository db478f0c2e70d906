/*
 * Stores Series objects in the SQLite table SERIES and keeps a process-wide uid-to-Series map so
 * each uid resolves to one shared instance. Reads go through find and inflate, which rebuilds the
 * emoticon list from the comma-separated CONTENTS column, attaches tags from FavorTagDao.allTags,
 * builds tagsInfo and runs tagStateChange to rank the emoticons. Writes go through the private
 * save, which inserts when id is null and updates by ID otherwise, and can also save the tags
 * through FavorTagDao.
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
import java.util.List;

public class SeriesDAO {
	static final String TABLENAME = "SERIES";
    /**
     * Filled by getUniqueObject; no code in this class removes entries.
     */
    static HashMap<String,Series> allSeries = new HashMap<String, Series>();







	/**
	 * Opens its own writable database, saves the series and its tags, then closes it.
	 */
	static void save(Series s, boolean withRelation)
	{
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        save(s, withRelation, db, false);
        db.close();
    }

    void update(Series series, String what, String value)
    {
	}

	static Series findBy(String what, String value , SQLiteDatabase db)
    {
		// The column name is upper-cased and bound through a ? placeholder with limit "1", so
		// findBy("uid", "x", null) runs UID=? with "x" and returns that row or null.
		List<Series> list = find(what.toUpperCase() + "=?", new String[] { value }, null, null, "1",db);
		return !list.isEmpty() ? list.get(0) : null;
	}

	ArrayList<Series> findAll()
    {
		return where();
	}

	ArrayList<Series> where()
    {
		return null;
	}

	public static ArrayList<Series> find(String whereClause,String[] whereArgs, String groupBy, String orderBy,
                                              String limit, SQLiteDatabase sqLiteDatabase)
    {
		Database db = BaseApplication.getSugarContext().getDatabase();
        // A null database falls back to the helper's readable one.
        SQLiteDatabase database = (sqLiteDatabase == null ? db.getHelper().getReadableDatabase() : sqLiteDatabase);
		ArrayList<Series> toRet = new ArrayList<Series>();
        Cursor c = database.query(TABLENAME, null, whereClause, whereArgs, groupBy, null, orderBy, limit);
        try
        {
            // Each row becomes a new Series, not the cached instance. An exception stops reading,
            // and the rows read so far are still returned; the cursor is closed in every case.
            while (c.moveToNext())
            {
                Series entity = new Series();
                inflate(entity, c);
                toRet.add(entity);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        finally
        {
            c.close();
        }
		return toRet;
	}

    private static void inflate(Series series,Cursor c)
    {
        // Column names must match those in createTable and save.
        series.id = c.getLong(c.getColumnIndex("ID"));
        series.uid = c.getString(c.getColumnIndex("UID"));
        series.modified_at = c.getLong(c.getColumnIndex("MODIFIED_AT"));
        series.name = c.getString(c.getColumnIndex("NAME"));
        series.showRows = c.getInt(c.getColumnIndex("SHOWROWS"));
        series.belongToSectionId = c.getString(c.getColumnIndex("BELONGTOSECTIONID"));
        String bkgrd = c.getString(c.getColumnIndex("BACKGROUND_UID"));
        // A null or empty BACKGROUND_UID leaves the background unset.
        if(bkgrd!=null && bkgrd.length()>0)
        {
            series.setBackground(Emoticon.getUnique(bkgrd));
        }
        String contents = c.getString(c.getColumnIndex("CONTENTS"));
        series.emoticons = new ArrayList<Emoticon>();
        // CONTENTS is the comma-terminated list written by save; split drops trailing empties and
        // the length check skips inner ones, so "a,b," yields a and b.
        for(String eid:contents.split(","))
        {
            if(eid.length()>0)
            {
                series.emoticons.add(Emoticon.getUnique(eid));
            }
        }

        if(series.uid.equals("55f9322afbbf4ea2337b8f09")){
            Logger.i("series", contents);
            Logger.i("series" ,"" + series.emoticons.size());
        }
        // NONE tags are excluded, and each matching tag's series field is pointed at this
        // instance. FavorTagDao.allTags must already be loaded, or the series gets no tags.
        series.allTags = new ArrayList<FavorTag>();
        for(FavorTag tag : FavorTagDao.allTags.values()){
            if(!tag.tagContent.equals("NONE") && tag.series_uid.equals(series.uid)) {
                tag.series = series;
                series.allTags.add(tag);
            }
        }
        series.tagsInfo = new HashMap<FavorTag, ArrayList<Emoticon>>();
        for(FavorTag tag : series.allTags){
            ArrayList<Emoticon> emoticons = new ArrayList<Emoticon>();
            // Each tag's emoticons_uid string is parsed the same way as CONTENTS.
            for(String eid : tag.emoticons_uid.split(",")){
                if(eid!=null && eid.length()>0){
                    emoticons.add(Emoticon.getUnique(eid));
                }
            }
            series.tagsInfo.put(tag, emoticons);
        }

        if(series.uid.equals("55f9322afbbf4ea2337b8f09")) {
            Logger.i("series", series.allTags.toString());
        }

        // Runs now that tagsInfo is filled, so the ranked order and cleared tag caches reflect the
        // loaded states.
        series.tagStateChange();
    }

    public static void saveInTx(Collection<Series> objects)
    {
        // Saves each series without its tags on one writable database, then closes it; the first
        // exception ends the loop and is only logged.
        SQLiteDatabase sqLiteDatabase = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        try {
            for (Series series : objects)
            {
                save(series, false, sqLiteDatabase, false);
            }
        } catch (Exception e) {
            Logger.e("series", "Error in saving in transaction " + e.getMessage());
        } finally {
            sqLiteDatabase.close();
        }
    }

    public static Series getUniqueObject(String series_uid)
    {
        Series series;
        // A miss loads the row or, if there is none, creates an unsaved Series holding only the
        // uid; either way it is cached, so later calls get the same object.
        if(SeriesDAO.allSeries.containsKey(series_uid))
        {
            series = SeriesDAO.allSeries.get(series_uid);
        }
        else
        {
            series = findBy("UID", series_uid, null);
            if(series == null)
            {
                series = new Series(series_uid);
            }
            SeriesDAO.allSeries.put(series_uid, series);
        }
        return series;
    }

    public static Series getUniqueObject(String series_uid, SQLiteDatabase db)
    {
        Series series;
        // Same as the version above, but the lookup reads through the given database.
        if(SeriesDAO.allSeries.containsKey(series_uid))
        {
            series = SeriesDAO.allSeries.get(series_uid);
        }
        else
        {
            series = findBy("UID", series_uid, db);
            if(series == null)
            {
                series = new Series(series_uid);
            }
            SeriesDAO.allSeries.put(series_uid, series);
        }
        return series;
    }

    private static void save(Series obj, boolean withRelation, SQLiteDatabase db, boolean inTx) {
        ContentValues values = new ContentValues();
        values.put("UID", obj.uid);
        values.put("MODIFIED_AT", obj.modified_at);
        values.put("NAME", obj.name);
        // Without a background the key is left out, so an update keeps the existing BACKGROUND_UID
        // and an insert leaves it null.
        if(obj.getBackground()!=null)
        {
            values.put("BACKGROUND_UID", obj.getBackground().getUId());
        }
        values.put("SHOWROWS", obj.showRows);
        values.put("BELONGTOSECTIONID", obj.belongToSectionId);
        StringBuilder sb = new StringBuilder();
        // Each uid is followed by a comma, so emoticons a and b are stored as "a,b,".
        for(Emoticon emo: obj.emoticons)
        {
            sb.append(emo.uid).append(",");
        }
        values.put("CONTENTS",sb.toString());
        if (obj.id == null)
        {
            // insert returns the new row id, or -1 if the insert fails.
            obj.id = db.insert(TABLENAME, null, values);
        }
        else
        {
            db.update(TABLENAME, values, "ID = ?", new String[] {String.valueOf(obj.id)});
        }
        if (withRelation)
        {
            // inTx is only passed on to the tag save.
            FavorTagDao.saveInTx(obj.allTags,db,inTx);
        }
    }
    /**
     * Saves each series with its tags on the caller's database and leaves it open; the first
     * exception ends the loop and is logged.
     */
    public static void saveInTx(ArrayList<Series> series, SQLiteDatabase db , boolean inTx) {
        try {
            for (Series series1 : series)
            {
                save(series1,true,db,inTx);
            }
        }
        catch (Exception e)
        {
            Logger.e("series", "Error in saving in transaction " + e.getMessage());
        }
    }

    public static void createTable(SQLiteDatabase database) {
        // IF NOT EXISTS makes repeated calls harmless; the columns match those read in inflate and
        // written in save.
        String sql = "create table if not exists " + TABLENAME+" ( "+
                "ID" + " INTEGER PRIMARY KEY AUTOINCREMENT"+" , " +
                "UID" + " TEXT " + " , " +
                "NAME" + " TEXT " + " , " +
                "BACKGROUND_UID" + " TEXT" + ", "+
                "SHOWROWS" + " INT " + " , " +
                "BELONGTOSECTIONID" + " TEXT " + " , " +
                "CONTENTS" + " TEXT" + " , " +
                "MODIFIED_AT" + " INT  "+
                " );";
        database.execSQL(sql);
    }
}
