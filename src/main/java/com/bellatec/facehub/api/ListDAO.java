/*
 * Persists List objects as rows of the LIST table: scalar fields go in columns and member
 * emoticons go in one comma-joined string of uids. save inserts a List that has no id and writes
 * the new row id back; otherwise it updates the row by id. find queries and inflates each row into
 * a new List, resolving each uid through Emoticon.getUnique. getUniqueObject puts the
 * ListContainer cache in front of find, so callers sharing it get one instance per uid.
 */
package com.bellatec.facehub.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatec.facehub.dao.Database;
import com.bellatec.facehub.framework.BaseApplication;

import java.util.ArrayList;
import java.util.Collection;

public class ListDAO {
    final static String TABLENAME = "LIST";

    /**
     * SQLite rejects this when TYPE already exists, so it is only for a table that lacks the
     * column.
     */
    public static void addTypeRow(SQLiteDatabase db){
        String sql = "ALTER TABLE " + TABLENAME + " ADD TYPE TEXT";
        db.execSQL(sql);
    }

    public static void createTable(SQLiteDatabase database) {
        // MODIFIED_AT receives the long from getModifiedAt and inflate reads it back with getLong.
        String sql = "create table if not exists "
                + TABLENAME + " ( " + "ID INTEGER PRIMARY KEY AUTOINCREMENT " + " , "
                + "UID TEXT"+ ", "
                + "NAME TEXT " + ", "
                + "TYPE TEXT" + " , "
                + "USER_ID TEXT" + " , "
                + "MODIFIED_AT TEXT" + ", "
                + "EMOTICONS_UIDS TEXT" + " );";
        database.execSQL(sql);
    }

    //SAVE
    public static void save(List list) {
        // The private overload takes an already open database, so saveInTx can reuse one
        // connection inside a transaction.
        SQLiteDatabase db = BaseApplication.getSugarContext().
                getDatabase().getHelper().getWritableDatabase();
        save(list, db);
        db.close();
    }

    private static boolean save(List obj, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        // String.valueOf stores a null name as the text "null".
        values.put("NAME", String.valueOf(obj.name));
        values.put("UID", obj.uid);
        values.put("TYPE", obj.type);
        values.put("MODIFIED_AT", obj.getModifiedAt());
        // The list with uid "recent" gets no USER_ID, so deleteAll, which matches the current
        // user's id, leaves its row.
        if(!obj.uid.equals("recent")) {
            values.put("USER_ID", FacehubApi.getApi().getUser().getId());
        }

        // Uids a and b become "a,b,"; inflate skips the empty piece after the trailing comma.
        StringBuilder sb = new StringBuilder();
        for (Emoticon e : obj.getEmoticons()) {
            sb.append(e.uid);
            sb.append(",");
        }
        values.put("EMOTICONS_UIDS", sb.toString());
        long ret ;
        // insert returns the new row id, or -1 on failure, and that value becomes the List's id.
        // Later saves then update that row instead of inserting again.
        if (obj.id == null) {
            ret = db.insert(TABLENAME, null, values);
            obj.id = ret;
        } else {
            ret = db.update(TABLENAME, values, "ID = ?",
                    new String[]{String.valueOf(obj.id)});
        }
        // True when insert gave a positive row id or update changed at least one row.
        return ret > 0;
    }

    //FIND


    static List findById(long id) {
        java.util.List<List> list = find("ID=?", new String[]{String.valueOf(id)}, null, null, "1");
        return !list.isEmpty() ? list.get(0) : null;
    }

    static List findBy(String what, String value) {
        // The column name is upper-cased into the SQL text, so "uid" matches UID; only the value
        // is bound as an argument.
        java.util.List<List> list = find(what.toUpperCase() + "=?", new String[]{value}, null, null, "1");
        return !list.isEmpty() ? list.get(0) : null;
    }

    ArrayList<Emoticon> findAll() {
        return null;
    }

    static ArrayList<List> where(String whereClause, String[] whereArgs) {
        ArrayList<List> ret = find(whereClause, whereArgs, null, null, null);
        return ret;
    }

    /**
     * Builds a new List for every row and never consults the cache. If reading throws, the error
     * is printed and the rows read so far are returned. The cursor and database are closed either
     * way.
     */
    public static ArrayList<List> find(String whereClause, String[] whereArgs, String groupBy, String orderBy, String limit) {
        Database db = BaseApplication.getSugarContext().getDatabase();
        SQLiteDatabase sqLiteDatabase = db.getHelper().getReadableDatabase();
        ArrayList<List> toRet = new ArrayList<>();
        Cursor c = null;
        c = sqLiteDatabase.query(TABLENAME,
                null,
                whereClause,
                whereArgs,
                groupBy,
                null,
                orderBy,
                limit);
        try {
            while (c.moveToNext()) {
                String uid = c.getString(c.getColumnIndex("UID"));
                List entity = new List(uid);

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


    /**
     * A cached instance is returned as is. Otherwise the row is loaded and cached only when found,
     * so an unknown uid returns null and hits the database again on the next call.
     */
    public static List getUniqueObject(String uid) {
        ListContainer container = FacehubApi.getApi().getListContainer();
        List list = null;
        if (container.containsKey(uid)) {
            list = container.get(uid);
        } else {
            list = findBy("UID", uid);
            if (list != null) {
                container.put(uid, list);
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
        // Java's split drops trailing empty strings, and an empty column splits into [""], which
        // the length check skips.
        for (String euid : euids.split(",")) {
            if (euid.length() > 0) {
                emoticons.add(Emoticon.getUnique(euid));
            }
        }
        entity.setEmoticons(emoticons);
    }

    public static void saveInTx(Collection<List> objects) {
        SQLiteDatabase sqLiteDatabase = BaseApplication.getSugarContext().
                getDatabase().getHelper().getWritableDatabase();
        // All saves share one transaction: if any throws, setTransactionSuccessful is skipped and
        // endTransaction rolls every write back. A save that merely returns false does not stop
        // the loop.
        try {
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




    //DELETE
    public static void delete(List list){
        SQLiteDatabase sqLiteDatabase = BaseApplication.getSugarContext().
                getDatabase().getHelper().getWritableDatabase();
        // Matches by uid, not by row id.
        sqLiteDatabase.delete(TABLENAME, "UID=?", new String[]{list.uid});
    }

    public static void deleteAll() {
        SQLiteDatabase sqLiteDatabase = BaseApplication.getSugarContext().
                getDatabase().getHelper().getWritableDatabase();
        // Only rows tagged with the current user's id are removed.
        String user_id = FacehubApi.getApi().getUser().getId();
        sqLiteDatabase.delete(TABLENAME,"USER_ID=?",new String[]{user_id});
        sqLiteDatabase.close();
    }

    /**
     * Updates only NAME, matched by row id, so the List must have been saved before to have an id.
     */
    public static void rename(List obj) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        values.put("NAME", String.valueOf(obj.name));
        db.update(TABLENAME, values, "ID = ?",
                new String[]{String.valueOf(obj.id)});

    }

}
