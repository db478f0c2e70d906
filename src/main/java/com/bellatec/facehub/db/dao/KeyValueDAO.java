/*
 * Stores string values by string key in a single KEY_VALUE table and reads them back. Each method
 * fetches its own database from the application's Sugar context, so no state is kept between
 * calls, and createTable must have run before save, find or delete.
 */
package com.bellatec.facehub.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatec.facehub.framework.BaseApplication;

public class KeyValueDAO {
    static final String TABLENAME = "KEY_VALUE";

    public static String BANNERS_KEY="banners_json";

    public static void createTable(SQLiteDatabase database) {
        String sql = "create table if not exists " + TABLENAME + " (" +
                "KEY TEXT PRIMARY KEY  " +
                ", VALUE TEXT" +
                ");";
        database.execSQL(sql);
    }

    public static void save(String key, String value) {
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("KEY", key);
        values.put("VALUE", value);
        // KEY is the primary key, so the old row is removed first; otherwise insert would hit the
        // uniqueness constraint and fail instead of replacing the value.
        db.delete(TABLENAME, "KEY=?", new String[]{key});
        db.insert(TABLENAME, null, values);
        db.close();
    }

    /**
     * 返回空字符串表示没有值
     */
    public static String find(String key) {
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getReadableDatabase();
        Cursor c = db.query(TABLENAME, null, "KEY= ?", new String[]{key}, null, null, null, "1");
        // A missing key and a stored empty value both come back as this empty string.
        String value = "";
        try {
            if (c.moveToNext()) {
                value = c.getString(c.getColumnIndex("VALUE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return value;
    }

    public static void delete(String key){
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        db.delete(TABLENAME,"KEY=?",new String[]{key});
        db.close();
    }

}
