/*
 * Stores packages in the PACKAGE table, grouped by a caller-chosen section string. save skips any
 * package whose section and file path pair is already stored. selectAllBySection reads one section
 * back, and removeAll clears every section. Unlike MessageDAO, these methods do not close the
 * database they open.
 */
package com.bellatec.facehub.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatec.facehub.framework.BaseApplication;

import java.util.ArrayList;

public class PackageDAO {
    static final String TABLENAME = "PACKAGE";

    public static void createTable(SQLiteDatabase db) {
        String createPkg = "create table if not exists " + TABLENAME + " ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "PACKAGE_ID TEXT  , " +
                "NAME TEXT  , " +
                "COVER TEXT  , " +
                "DESCRIPTION TEXT  , " +
                "SUB_TITLE TEXT  , " +
                "FILE_PATH TEXT, " +
                "AUTHOR_NAME TEXT  , " +
                "SECTION TEXT   " +
                ");";
        db.execSQL(createPkg);
    }

    public static boolean save(Package pkg, String section) {
        // Duplicates are judged by section plus file_path, not by package id. A match returns
        // false without writing.
        if (has(section, pkg.file_path)) return false;

        ContentValues values = new ContentValues();
        values.put("PACKAGE_ID", pkg.id);
        values.put("NAME", pkg.name);
        values.put("COVER", pkg.cover);
        values.put("DESCRIPTION", pkg.description);
        values.put("SUB_TITLE", pkg.sub_title);
        values.put("FILE_PATH", pkg.file_path);
        // Uses source as the author name when no author object is present.
        String author = pkg.author == null ? pkg.source : pkg.author.name;
        values.put("AUTHOR_NAME", author);
        values.put("SECTION", section);
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        long rowId = db.insert(TABLENAME, null, values);
        // insert returns -1 on failure, so true means a row was added.
        if (rowId > 0) return true;
        return false;
    }

    public static boolean has(String section, String filePath) {
        String whereExp = "SELECT COUNT(*) FROM PACKAGE WHERE SECTION=? AND FILE_PATH=?";
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery(whereExp, new String[]{section, filePath});
        int count = 0;
        // COUNT(*) yields one row, and count stays 0 if none is read.
        if (cursor.moveToNext())
            count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    public static ArrayList<Package> selectAllBySection(String section) {
        // The local ID is not selected, and only author_name is filled, so returned packages have
        // a null author object.
        String whereExp = "SELECT PACKAGE_ID,NAME,COVER,DESCRIPTION,SUB_TITLE,AUTHOR_NAME,FILE_PATH,SECTION FROM PACKAGE WHERE SECTION=?";
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery(whereExp, new String[]{section});
        ArrayList<Package> packages = new ArrayList<>();
        while (cursor.moveToNext()) {
            Package p = new Package();
            p.id = cursor.getString(cursor.getColumnIndex("PACKAGE_ID"));
            p.name = cursor.getString(cursor.getColumnIndex("NAME"));
            p.cover = cursor.getString(cursor.getColumnIndex("COVER"));
            p.description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
            p.sub_title = cursor.getString(cursor.getColumnIndex("SUB_TITLE"));
            p.file_path = cursor.getString(cursor.getColumnIndex("FILE_PATH"));
            p.author_name = cursor.getString(cursor.getColumnIndex("AUTHOR_NAME"));
            p.section = cursor.getString(cursor.getColumnIndex("SECTION"));
            packages.add(p);
        }
        return packages;
    }

    /**
     * Deletes the rows of every section, not just one.
     */
    public static void removeAll() {
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        db.delete(TABLENAME, null, null);
    }
}
