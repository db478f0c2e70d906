/*
 * Stores string values under string keys in a two-column SQLite table, one row per key.
 * createTable must run before the other calls. save replaces whatever row the key had, find reads
 * it back, and delete removes it. Each call gets its database from the application's database
 * helper, and save and delete close it when done.
 */
package com.bellatec.facehub.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatec.facehub.framework.BaseApplication;

public class KeyValueDAO {
    final static String TABLENAME = "KEY_VALUE";

    public static String BANNERS_KEY = "banners_json";

    public static void createTable(SQLiteDatabase database) {
        // KEY is the primary key, so the table holds at most one row for each key.
        String sql = "create table if not exists "
                + TABLENAME
                + " (KEY TEXT PRIMARY KEY  , "
                + "VALUE TEXT"
                + ");";
        database.execSQL(sql);
    }

    public static void save(String key, String value) {
        SQLiteDatabase db = BaseApplication.getSugarContext().
                getDatabase().getHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("KEY", key);
        values.put("VALUE", value);

        // A plain insert would fail on the primary key when the key already has a row, so any old
        // row is cleared first.
        db.delete(TABLENAME, "KEY=?", new String[]{key});  //先删除,再插入
        db.insert(TABLENAME, null, values);
        db.close();
    }

    public static String find(String key) {
        SQLiteDatabase db = BaseApplication.getSugarContext().
                getDatabase().getHelper().getReadableDatabase();
        Cursor c = null;
        // Returned when no row matches or reading fails, so a missing key looks the same as a
        // stored empty string.
        String cur_value = "";
        c = db.query(TABLENAME,
                null,
                "KEY= ?",
                new String[]{key},
                null,
                null,
                null,
                "1");
        try {
            if (c.moveToNext()) {
                cur_value = c.getString(c.getColumnIndex("VALUE"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return cur_value;
    }

    public static void delete(String key) {
        SQLiteDatabase db = BaseApplication.getSugarContext().
                getDatabase().getHelper().getWritableDatabase();
        db.delete(TABLENAME, "KEY=?", new String[]{key});
        db.close();
    }
}
