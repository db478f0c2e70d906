/*
 * Persists emoticon lists in the LIST table, keeping each list's emoticons as a comma-joined
 * string of emoticon uids and rebuilding the objects on read. Writes go either through the private
 * save, used singly and inside saveInTx's transaction, or through saveNotUpdate, which merges into
 * an existing row with the same UID. Reads go through find, which findById, findBy and where
 * narrow, and getUniqueObject puts FacehubApi's list container in front of findBy as a cache. Rows
 * of user lists carry the current user's id, which deleteAll uses to clear only that user's lists.
 */
package com.bellatec.facehub.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatec.facehub.db.Database;
import com.bellatec.facehub.framework.BaseApplication;
import com.bellatec.facehub.http.api.FacehubApi;
import com.bellatec.facehub.http.api.Logger;
import com.bellatec.facehub.models.Emoticon;
import com.bellatec.facehub.models.List;

import java.util.ArrayList;
import java.util.Collection;

public class ListDAO {
    static final String TABLENAME = "LIST";


    public static void addTypeRow(SQLiteDatabase db) {
        // Adds the TYPE column to a LIST table that lacks it; on a table that already has TYPE,
        // SQLite rejects the duplicate column and execSQL throws.
        String sql = "ALTER TABLE " + TABLENAME + " ADD TYPE TEXT";
        db.execSQL(sql);
    }

    public static void createTable(SQLiteDatabase database) {
        String sql = "create table if not exists " + TABLENAME + " ( " +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", UID TEXT" +
                ", NAME TEXT " +
                ", TYPE TEXT " +
                ", USER_ID TEXT " +
                ", MODIFIED_AT TEXT" +
                ", EMOTICONS_UIDS TEXT " +
                ");";
        database.execSQL(sql);
    }

    public static void save(List list) {
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        save(list, db);
        db.close();
    }

    /**
     * Writes through the given database without closing it, so the caller owns the handle; returns
     * false when insert gives -1 or update changes no rows.
     */
    private static boolean save(List obj, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("NAME", String.valueOf(obj.name));
        values.put("UID", obj.uid);
        values.put("TYPE", obj.type);
        values.put("MODIFIED_AT", obj.getModifiedAt());
        if (obj.isUserList())
            values.put("USER_ID", FacehubApi.getApi().getUser().getId());
        // Each uid is followed by a comma, so uids a and b give "a,b," and an empty list gives "";
        // inflate drops the empty piece after the last comma.
        StringBuilder sb = new StringBuilder();
        for (Emoticon e : obj.getEmoticons()) {
            sb.append(e.uid).append(",");
        }
        values.put("EMOTICONS_UIDS", sb.toString());
        long ret;
        if (obj.id == null) {
            ret = db.insert(TABLENAME, null, values);
            // The new row id goes back onto the object so a later save updates instead of
            // inserting again; a failed insert leaves it at -1.
            obj.id = ret;
        } else {
            ret = db.update(TABLENAME, values, "ID = ?", new String[]{String.valueOf(obj.id)});
        }
        return ret > 0;
    }

    //已有记录时,把新表情uid追加到原有的uid之后
    public static boolean saveNotUpdate(List obj) {
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("NAME", String.valueOf(obj.name));
        values.put("UID", obj.uid);
        values.put("TYPE", obj.type);
        values.put("MODIFIED_AT", obj.getModifiedAt());
        if (obj.isUserList())
            values.put("USER_ID", FacehubApi.getApi().getUser().getId());

        StringBuilder sb = new StringBuilder();
        boolean needInsert = true;
        // Only the first row with this UID is read. Its stored uids become the prefix, so "a,b,"
        // plus a new emoticon c gives "a,b,c,", and uids already present are not filtered out.
        Cursor cursor = db.rawQuery("SELECT EMOTICONS_UIDS, ID FROM LIST WHERE UID=?", new String[]{obj.uid});
        if (cursor.moveToNext()) {
            needInsert = false;
            String agoUids = cursor.getString(0);
            sb.append(agoUids);
            obj.id = cursor.getLong(1);
        }
        cursor.close();
        for (Emoticon e : obj.getEmoticons()) {
            sb.append(e.uid).append(",");
        }

        values.put("EMOTICONS_UIDS", sb.toString());
        long ret;
        if (needInsert) {
            ret = db.insert(TABLENAME, null, values);
            obj.id = ret;
        } else {
            // Updates every row with this UID, not only the one whose id was read above.
            ret = db.update(TABLENAME, values, "UID=?", new String[]{obj.uid});
        }
        db.close();
        // After an update, ret is the number of rows changed; obj.id holds the existing row's id.
        return ret > 0;
    }

    public static List findById(long id) {
        java.util.List<List> list = find("ID=?", new String[]{String.valueOf(id)}, null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static List findBy(String what, String value) {
        // The column name is uppercased to match the schema, so findBy("uid", x) queries "UID=?";
        // only the first match is returned, or null when there is none.
        java.util.List<List> list = find(what.toUpperCase() + "=?", new String[]{value}, null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    ArrayList<Emoticon> findAll() {
        return null;
    }

    public static ArrayList<List> where(String whereClause, String[] whereArgs) {
        return find(whereClause, whereArgs, null, null, null);
    }

    public static ArrayList<List> find(String whereClause, String[] whereArgs, String groupBy, String orderBy, String limit) {
        Database db = BaseApplication.getSugarContext().getDatabase();
        SQLiteDatabase sqLiteDatabase = db.getHelper().getReadableDatabase();
        ArrayList<List> toRet = new ArrayList<>();
        Cursor c = sqLiteDatabase.query(TABLENAME, null, whereClause, whereArgs, groupBy, null, orderBy, limit);
        // An exception while reading is printed and the rows built so far are returned; the cursor
        // and the database are closed in either case.
        try {
            while (c.moveToNext()) {
                List entity = new List(c.getString(c.getColumnIndex("UID")));
                inflate(entity, c);
                toRet.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
            sqLiteDatabase.close();
        }
        return toRet;
    }

    public static List getUniqueObject(String uid) {
        List list;
        // A list found in the container is returned without touching the database. A database hit
        // is added to the container, but a miss (null) is not, so later calls for that uid query
        // again.
        if (FacehubApi.getApi().getListContainer().containsKey(uid)) {
            list = FacehubApi.getApi().getListContainer().get(uid);

        } else {
            list = findBy("UID", uid);
            if (list != null) {
                FacehubApi.getApi().getListContainer().put(uid, list);
            }
        }
        return list;
    }

    private static void inflate(List entity, Cursor c) {
        entity.name = c.getString(c.getColumnIndex("NAME"));
        entity.setModifiedAt(c.getLong(c.getColumnIndex("MODIFIED_AT")));
        String euids = c.getString(c.getColumnIndex("EMOTICONS_UIDS"));
        entity.id = c.getLong(c.getColumnIndex("ID"));
        entity.type = c.getString(c.getColumnIndex("TYPE"));
        ArrayList<Emoticon> emoticons = new ArrayList<>();
        // Empty pieces are skipped, so "a,b," yields two emoticons and an empty column yields
        // none.
        for (String euid : euids.split(",")) {
            if (euid.length() > 0)
                emoticons.add(Emoticon.getUnique(euid));
        }
        entity.setEmoticons(emoticons);
    }

    public static void saveInTx(Collection<List> objects) {
        SQLiteDatabase sqLiteDatabase = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        try {
            // All saves share one transaction. An exception skips setTransactionSuccessful, so
            // endTransaction rolls back every row written so far; a save that only returns false
            // does not stop the loop.
            sqLiteDatabase.beginTransaction();
            for (List object : objects) {
                save(object, sqLiteDatabase);
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.i("Sugar", "Error in saving in transaction " + e.getMessage());

        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
    }

    public static void delete(List list) {
        SQLiteDatabase sqLiteDatabase = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        sqLiteDatabase.delete(TABLENAME, "UID=?", new String[]{list.uid});
    }

    public static void deleteAll() {
        SQLiteDatabase sqLiteDatabase = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        String user_id=FacehubApi.getApi().getUser().getId();
        // Only rows tagged with the current user's id are removed; lists saved without a USER_ID
        // stay.
        sqLiteDatabase.delete(TABLENAME,"USER_ID=?",new String[]{user_id});
        sqLiteDatabase.close();
    }

    public static void rename(List obj) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        values.put("NAME", String.valueOf(obj.name));
        // Only NAME changes, and the row is matched by id, so obj must already have been saved.
        db.update(TABLENAME, values, "ID = ?", new String[]{String.valueOf(obj.id)});
    }
}
