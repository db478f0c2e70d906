/*
 * Stores analytics event counts in a RECORDEVENT SQLite table opened through the application's
 * database helper. save and saveBatch keep one row per (event key, click id) pair by checking
 * exist first, then adding one to that row's COUNT or inserting a new row with COUNT 1. That
 * order, not a table constraint, is what keeps the pairs unique. RecordEventApi builds its upload
 * from getAllEventKey and selectByEventKey, and calls removeAll after a successful one.
 */
package com.bellatec.facehub.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatec.facehub.framework.BaseApplication;

import java.util.ArrayList;

public class RecordEventDAO {

    static final String TABLENAME = "RECORDEVENT";

    public static void createTable(SQLiteDatabase db) {
        // Because of "if not exists", a repeat call leaves an existing table and its rows
        // untouched.
        String sql = "create table if not exists " + TABLENAME + " ( " +
                " ID INTEGER PRIMARY KEY AUTOINCREMENT " + " , EVENT_KEY TEXT  " +
                " , CLICK_ID TEXT  " +
                " , COUNT INTEGER   " +
                ");";
        db.execSQL(sql);
    }

    /**
     * Ignores recordEvent.count and always stores 1. A null db is replaced by a handle from the
     * helper, and this method closes neither kind of handle. Returns true when SQLite reports a
     * positive row id; a failed insert gives -1.
     */
    public static boolean insert(RecordEvent recordEvent, SQLiteDatabase db) {
        if (db == null) {
            db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        }
        ContentValues cv = new ContentValues();
        // The enum constant's name is stored, and selectByEventKey turns it back into the
        // constant.
        cv.put("EVENT_KEY", recordEvent.eventKey.toString());
        cv.put("CLICK_ID", recordEvent.clickId);
        cv.put("COUNT", 1);

        long o = db.insert(TABLENAME, null, cv);
        return o > 0;

    }

    public static boolean insert(RecordEvent recordEvent) {
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        boolean success = insert(recordEvent, db);
        db.close();
        return success;
    }

    /**
     * Counts matching rows instead of fetching them; any count above zero means the pair is
     * present.
     */
    public static boolean exist(RecordEvent recordEvent, SQLiteDatabase db) {
        if (db == null) {
            db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        }
        String sql = "SELECT COUNT(*) FROM " + TABLENAME + " WHERE EVENT_KEY=? AND CLICK_ID=?";
        Cursor cursor = db.rawQuery(sql, new String[]{recordEvent.eventKey.toString(), recordEvent.clickId});
        int count = 0;
        if (cursor.moveToNext()) {
            count = (cursor.getInt(0));
            cursor.close();
        }
        return count > 0;
    }

    public static boolean exist(RecordEvent recordEvent) {
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();

        boolean exist = exist(recordEvent, db);
        db.close();
        return exist;

    }

    /**
     * Reads the COUNT column of the matching row and returns 0 when there is none; it always opens
     * its own handle.
     */
    public static int getDataCount(RecordEvent recordEvent) {
        String sql = "SELECT COUNT FROM " + TABLENAME + " WHERE EVENT_KEY=? AND CLICK_ID=?";
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{recordEvent.eventKey.toString(), recordEvent.clickId});
        int count = 0;
        if (cursor.moveToNext()) {
            count = (cursor.getInt(0));
            cursor.close();
        }
        return count;
    }

    /**
     * Adds one to the stored count: with COUNT 3 in the row, 4 is written. The current value comes
     * from getDataCount, through its own handle rather than database. Returns false when no row
     * matches, because the update then changes zero rows.
     */
    public static boolean update(RecordEvent recordEvent, SQLiteDatabase database) {
        if (database == null) {
            database = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        }
        int count = getDataCount(recordEvent);
        ContentValues cv = new ContentValues();
        cv.put("EVENT_KEY", recordEvent.eventKey.toString());
        cv.put("CLICK_ID", recordEvent.clickId);
        cv.put("COUNT", ++count);

        int o = database.update(TABLENAME, cv, "EVENT_KEY=? AND CLICK_ID=?",
                new String[]{recordEvent.eventKey.toString(), recordEvent.clickId});
        return o > 0;
    }


    public static boolean update(RecordEvent recordEvent) {
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        boolean success = update(recordEvent, db);
        db.close();
        return success;
    }


    public static void removeAll() {
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        db.delete(TABLENAME, null, null);
    }


    /**
     * Enum.valueOf throws IllegalArgumentException for a stored key that is no longer an EventKey
     * constant, so one such row stops the whole read.
     */
    public static ArrayList<RecordEvent> selectByEventKey(String eventKey) {
        String sql = "SELECT EVENT_KEY,CLICK_ID,COUNT FROM " + TABLENAME + " WHERE EVENT_KEY=?";
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{eventKey});
        ArrayList<RecordEvent> recordEvents = new ArrayList<>();

        while (cursor.moveToNext()) {
            RecordEvent recordEvent = new RecordEvent();
            recordEvent.eventKey = Enum.valueOf(RecordEvent.EventKey.class, cursor.getString(cursor.getColumnIndex("EVENT_KEY")));
            recordEvent.clickId = cursor.getString(cursor.getColumnIndex("CLICK_ID"));
            recordEvent.count = cursor.getInt(cursor.getColumnIndex("COUNT"));
            recordEvents.add(recordEvent);
        }

        cursor.close();
        return recordEvents;

    }


    public static ArrayList<String> getAllEventKey() {
        // GROUP BY returns each stored key once, so the upload has one content entry per key.
        String sql = "SELECT EVENT_KEY FROM " + TABLENAME + " GROUP BY EVENT_KEY";
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        ArrayList<String> eventKeys = new ArrayList<>();
        while (cursor.moveToNext()) {
            eventKeys.add(cursor.getString(0));
        }
        return eventKeys;
    }

    /**
     * exist and then update or insert each open and close their own handle, so one event costs two
     * database opens.
     */
    public static void save(RecordEvent recordEvent) {
        if (exist(recordEvent)) {
            update(recordEvent);
        } else {
            insert(recordEvent);
        }
    }

    /**
     * Shares one handle across every exist, update and insert in the list and closes it once at
     * the end; an empty list only opens and closes it.
     */
    public static void saveBatch(ArrayList<RecordEvent> recordEvents) {
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        for (RecordEvent recordEvent : recordEvents) {
            if (exist(recordEvent, db)) {
                update(recordEvent, db);
            } else {
                insert(recordEvent, db);
            }
        }
        db.close();

    }


}
