/*
 * Stores the square page's banners in the BANNERS table: save appends one row per call, selectAll
 * reads them all back in the order they were saved, and removeAll empties the table. Each method
 * takes its own database from Database's helper and closes it when done, which releases only the
 * reference that getter took.
 */
package com.bellatec.facehub.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatec.facehub.framework.BaseApplication;
import com.bellatec.facehub.models.Banners;

import java.util.ArrayList;

/**
 * Keeps the banners of the square page, with their downloaded images, so the page can show them
 * before the network answers.
 */
public class BannersDAO {
    static final String TABLENAME = "BANNERS";

    public static void createTable(SQLiteDatabase database) {
        String sql = "create table if not exists " + TABLENAME + " ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", BANNER_ID TEXT " +
                ", BANNER_URL TEXT " +
                ", FILE_PATH TEXT " +
                ", BANNER_NAME TEXT " +
                ", TYPE TEXT " +
                ", CONTENT TEXT " +
                " );";
        database.execSQL(sql);
    }

    public static void save(Banners banners) {
        ContentValues values = new ContentValues();
        // Values are stored as given; a null field becomes SQL NULL and reads back as null.
        values.put("BANNER_ID", banners.banner_id);
        values.put("BANNER_URL", banners.banner_url);
        values.put("FILE_PATH", banners.getFilePath());
        values.put("BANNER_NAME", banners.banner_name);
        values.put("TYPE", banners.type);
        values.put("CONTENT", banners.content);
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        // A plain insert, so saving a banner already stored adds a second row; calling removeAll
        // first gives a fresh list.
        db.insert(TABLENAME, null, values);
        db.close();
    }

    /**
     * All stored banners, in the order they were saved.
     */
    public static ArrayList<Banners> selectAll() {
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getReadableDatabase();
        Cursor cursor = db.query(TABLENAME,
                new String[]{"BANNER_ID", "BANNER_URL", "FILE_PATH", "BANNER_NAME", "TYPE", "CONTENT"},
                null, null, null, null, "ID");
        ArrayList<Banners> bannersList = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Banners banners = new Banners();
                banners.banner_id = cursor.getString(cursor.getColumnIndex("BANNER_ID"));
                banners.banner_url = cursor.getString(cursor.getColumnIndex("BANNER_URL"));
                banners.setFilePath(cursor.getString(cursor.getColumnIndex("FILE_PATH")));
                banners.banner_name = cursor.getString(cursor.getColumnIndex("BANNER_NAME"));
                banners.type = cursor.getString(cursor.getColumnIndex("TYPE"));
                banners.content = cursor.getString(cursor.getColumnIndex("CONTENT"));
                bannersList.add(banners);
            }
        } finally {
            // The finally block closes both the cursor and the database even if reading a row
            // throws.
            cursor.close();
            db.close();
        }
        return bannersList;
    }

    public static void removeAll() {
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        // A null where clause and null arguments delete every row.
        db.delete(TABLENAME, null, null);
        db.close();
    }
}
