/*
 * Keeps a per-event count in the SQLite table RECORDEVENT, one row per EVENT_KEY and CLICK_ID
 * pair, with COUNT holding how many times that pair was recorded. save and saveBatch call exist
 * first, then either insert a new row with COUNT 1 or update the row to its current COUNT plus
 * one. The methods that take an SQLiteDatabase use the writable database from BaseApplication's
 * Sugar context when given null (exist also does so when it is closed). The single-argument
 * overloads open that database themselves and close it after the call.
 */
package com.bellatec.facehub.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatec.facehub.LogEx;
import com.bellatec.facehub.framework.BaseApplication;
import com.bellatec.facehub.models.RecordEvent;

import java.util.ArrayList;

public class RecordEventDAO {
    /**
     * Table name shared by every statement below.
     */
    final static String TABLENAME = "RECORDEVENT";

    /**
     * Must run before any read or write so the table exists; "if not exists" lets it run again
     * without error. No unique constraint covers EVENT_KEY and CLICK_ID, so one row per pair holds
     * only because save and saveBatch check exist before inserting.
     */
    public static void createTable(SQLiteDatabase sqLiteDatabase){
        String sql = "create table if not exists "+TABLENAME+" ("+
                " ID INTEGER PRIMARY KEY AUTOINCREMENT "+
                " , EVENT_KEY TEXT "+
                " , CLICK_ID TEXT "+
                " , COUNT INTEGER "+
                " );";
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * Stores eventKey as text; selectByEventKey reads it back with Enum.valueOf, so that text must
     * match a constant name. COUNT is always written as 1 and ignores recordEvent.count.
     * SQLiteDatabase.insert returns -1 on failure, so a positive row id means success.
     */
    public static boolean insert(RecordEvent recordEvent,SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase = sqLiteDatabase == null ? BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase() : sqLiteDatabase;
        ContentValues contentValues = new ContentValues();
        contentValues.put("EVENT_KEY",recordEvent.eventKey.toString());
        contentValues.put("CLICK_ID",recordEvent.clickId);
        contentValues.put("COUNT",1);
        return sqLiteDatabase.insert(TABLENAME, null, contentValues) > 0;
    }

    /**
     * Opens the shared writable database, delegates, then closes it.
     */
    public static boolean insert(RecordEvent recordEvent){
        SQLiteDatabase sqLiteDatabase =BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        boolean ret = insert(recordEvent,sqLiteDatabase);
        sqLiteDatabase.close();
        return ret;
    }

    /**
     * COUNT(*) always yields exactly one row, so the loop reads that row and breaks; count stays 0
     * only if no row comes back. For example, one matching row gives 1 and returns true.
     */
    public static boolean exist(RecordEvent recordEvent,SQLiteDatabase sqLiteDatabase){
        if(sqLiteDatabase == null || !sqLiteDatabase.isOpen()) sqLiteDatabase = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        LogEx.fastLog("@@ exits:::" + sqLiteDatabase.isOpen());
        String sql = "SELECT COUNT(*) FROM "+TABLENAME+" WHERE EVENT_KEY=? AND CLICK_ID=?";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{recordEvent.eventKey.toString(), recordEvent.clickId});
        int count = 0;
        while (cursor.moveToNext()){
            count = cursor.getInt(0);
            break;
        }
        cursor.close();
        return count > 0;
    }

    /**
     * Opens its own database and closes it after the check.
     */
    public static boolean exist(RecordEvent recordEvent){
        SQLiteDatabase sqLiteDatabase = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        boolean ret = exist(recordEvent, sqLiteDatabase);
        sqLiteDatabase.close();
        return ret;
    }

    /**
     * Reads the stored COUNT column, not COUNT(*), from the first matching row, through its own
     * writable database rather than any the caller holds. It returns 0 when no row matches.
     */
    public static int getDataCount(RecordEvent recordEvent){
        String sql = "SELECT COUNT FROM "+TABLENAME+" WHERE EVENT_KEY=? AND CLICK_ID=?";
        Cursor cursor = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase().rawQuery(sql, new String[]{recordEvent.eventKey.toString(),recordEvent.clickId});
        int count = 0;
        while (cursor.moveToNext()){
            count = cursor.getInt(0);
            break;
        }
        cursor.close();
        return count;
    }

    /**
     * The new COUNT is the stored one plus one: a stored 3 becomes 4. If no row matches, update
     * changes 0 rows and this returns false, so callers check exist first.
     */
    public static boolean update(RecordEvent recordEvent,SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase = sqLiteDatabase == null ? BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase() : sqLiteDatabase;
        int count = getDataCount(recordEvent);
        ContentValues contentValues = new ContentValues();
        contentValues.put("EVENT_KEY",recordEvent.eventKey.toString());
        contentValues.put("CLICK_ID",recordEvent.clickId);
        contentValues.put("COUNT",count + 1);
        int rows = sqLiteDatabase.update(TABLENAME, contentValues, "EVENT_KEY=? AND CLICK_ID=?", new String[]{recordEvent.eventKey.toString(),recordEvent.clickId});
        return rows > 0;
    }

    /**
     * Opens its own database and closes it after the update.
     */
    public static boolean update(RecordEvent recordEvent){
        SQLiteDatabase sqLiteDatabase = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        boolean ret = update(recordEvent, sqLiteDatabase);
        sqLiteDatabase.close();
        return ret;
    }

    /**
     * A null where clause makes delete remove every row in the table.
     */
    public static void removeAll(){
        SQLiteDatabase sqLiteDatabase = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        sqLiteDatabase.delete(TABLENAME,null,null);
    }

    /**
     * Builds a new RecordEvent from every row with this key and fills in its stored count; the
     * list is empty when nothing matches. Enum.valueOf throws IllegalArgumentException if the
     * stored key text is not an EventKey constant name.
     */
    public static ArrayList<RecordEvent> selectByEventKey(String eventKey){
        String sql = "SELECT EVENT_KEY,CLICK_ID,COUNT FROM "+TABLENAME+" WHERE EVENT_KEY=?";
        Cursor cursor = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase().rawQuery(sql, new String[]{eventKey});
        ArrayList<RecordEvent> arrayList = new ArrayList<>();
        while (cursor.moveToNext()){
            RecordEvent recordEvent = new RecordEvent();
            recordEvent.eventKey = Enum.valueOf(RecordEvent.EventKey.class,cursor.getString(cursor.getColumnIndex("EVENT_KEY")));
            recordEvent.clickId = cursor.getString(cursor.getColumnIndex("CLICK_ID"));
            recordEvent.count = cursor.getInt(cursor.getColumnIndex("COUNT"));
            arrayList.add(recordEvent);
        }
        cursor.close();
        return arrayList;
    }

    /**
     * GROUP BY returns each distinct EVENT_KEY once, however many CLICK_ID rows it has.
     */
    public static ArrayList<String> getAllEventKey(){
        String sql = "SELECT EVENT_KEY FROM "+TABLENAME+" GROUP BY EVENT_KEY";
        Cursor cursor = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase().rawQuery(sql,null);
        ArrayList<String> arrayList = new ArrayList<>();
        while(cursor.moveToNext()){
            arrayList.add(cursor.getString(0));
        }
        cursor.close();
        return arrayList;
    }

    /**
     * The first save of a pair inserts COUNT 1, and the next save finds it and raises it to 2.
     * Each step opens and closes its own database.
     */
    public static void save(RecordEvent recordEvent){
        if(exist(recordEvent)){
            update(recordEvent);
        }else {
            insert(recordEvent);
        }
    }

    /**
     * Uses one database for the whole loop and closes it once at the end; an empty list only opens
     * and closes it.
     */
    public static void saveBatch(ArrayList<RecordEvent> recordEvents){
        SQLiteDatabase sqLiteDatabase = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        for(RecordEvent event:recordEvents){
            if(exist(event,sqLiteDatabase)){
                update(event,sqLiteDatabase);
            }else {
                insert(event,sqLiteDatabase);
            }
        }
        sqLiteDatabase.close();
    }
}
