/*
 * Stores package summaries in the PACKAGE table, grouped by a section string, and reads a section
 * back as Package objects. save calls has first, so through this class a section holds at most one
 * row per file path, and removeAll clears every section at once. Every call uses the writable
 * database from the Sugar context and leaves it open.
 */
package com.bellatec.facehub.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatec.facehub.framework.BaseApplication;
import com.bellatec.facehub.models.Package;

import java.util.ArrayList;

public class PackageDAO {
    static final String TABLENAME = "PACKAGE";

    public static void createTable(SQLiteDatabase database) {
        String sql = "create table if not exists " + TABLENAME + " ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", PACKAGE_ID TEXT " +
                ", NAME TEXT " +
                ", COVER TEXT " +
                ", DESCRIPTION TEXT " +
                ", SUB_TITLE TEXT " +
                ", FILE_PATH TEXT" +
                ", AUTHOR_NAME TEXT " +
                ", SECTION TEXT " +
                " );";
        database.execSQL(sql);
    }

    public static boolean save(Package pkg, String section) {
        boolean result = false;
        // A package whose file_path already exists in this section is skipped, and save then
        // returns false, the same as for a failed insert.
        if (!has(section, pkg.file_path)) {
            ContentValues values = new ContentValues();
            values.put("PACKAGE_ID", pkg.id);
            values.put("NAME", pkg.name);
            values.put("COVER", pkg.cover);
            values.put("DESCRIPTION", pkg.description);
            values.put("SUB_TITLE", pkg.sub_title);
            values.put("FILE_PATH", pkg.file_path);
            // When there is no author object, the source field is stored in its place.
            values.put("AUTHOR_NAME", pkg.author == null ? pkg.source : pkg.author.name);
            values.put("SECTION", section);
            long id = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase().insert(TABLENAME, null, values);
            if (id > 0L) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断该section里是否有这个file_path
     */
    public static boolean has(String section, String file_path) {
        String sql = "SELECT COUNT(*) FROM PACKAGE WHERE SECTION=? AND FILE_PATH=?";
        Cursor cursor = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase().rawQuery(sql, new String[]{section, file_path});
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        // COUNT(*) yields one row, so count holds that total; two matching rows give 2 and true,
        // and none give 0 and false.
        return !(count <= 0);
    }

    public static ArrayList<Package> selectAllBySection(String section) {
        // Every column except the row ID is read, and the author name goes into author_name rather
        // than into an author object.
        String sql = "SELECT PACKAGE_ID,NAME,COVER,DESCRIPTION,SUB_TITLE,AUTHOR_NAME,FILE_PATH,SECTION FROM PACKAGE WHERE SECTION=?";
        Cursor cursor = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase().rawQuery(sql, new String[]{section});
        ArrayList<Package> packages = new ArrayList<>();
        while (cursor.moveToNext()) {
            Package pkg = new Package();
            pkg.id = cursor.getString(cursor.getColumnIndex("PACKAGE_ID"));
            pkg.name = cursor.getString(cursor.getColumnIndex("NAME"));
            pkg.cover = cursor.getString(cursor.getColumnIndex("COVER"));
            pkg.description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
            pkg.sub_title = cursor.getString(cursor.getColumnIndex("SUB_TITLE"));
            pkg.file_path = cursor.getString(cursor.getColumnIndex("FILE_PATH"));
            pkg.author_name = cursor.getString(cursor.getColumnIndex("AUTHOR_NAME"));
            pkg.section = cursor.getString(cursor.getColumnIndex("SECTION"));
            packages.add(pkg);
        }
        return packages;
    }

    public static void removeAll() {
        // A null where clause deletes the rows of every section.
        BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase().delete(TABLENAME,null,null);
    }
}
