/*
 * Keeps emoticons in the EMOTICON table keyed by UID, and mirrors them in the static allEmoticons
 * map so each uid maps to one shared Emoticon object. init fills the map from the table,
 * getUniqueObject hands out or adds the object for a uid, and save and saveInTx write objects back
 * with replace. Map and table stay in step only through these calls: getUniqueObject adds to the
 * map without writing a row.
 */
package com.bellatec.facehub.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellatec.facehub.framework.BaseApplication;
import com.bellatec.facehub.models.Emoticon;

import java.util.Collection;
import java.util.HashMap;

/**
 * Emoticons by uid: one object per uid in allEmoticons, kept in the EMOTICON table.
 */
public class EmoticonDAO {
    static final String TABLENAME = "EMOTICON";
    public static HashMap<String, Emoticon> allEmoticons = new HashMap<>();

    public static void createTable(SQLiteDatabase database) {
        database.execSQL("create table if not exists " + TABLENAME + " ( " +
                "UID TEXT PRIMARY KEY, FORMAT TEXT, WIDTH INTEGER, HEIGHT INTEGER, FSIZE INTEGER, " +
                "FULL_PATH TEXT, BIG_PATH TEXT, MEDIUM_PATH TEXT, SMALL_PATH TEXT, " +
                "FULL_URL TEXT, BIG_URL TEXT, MEDIUM_URL TEXT, SMALL_URL TEXT);");
    }

    /**
     * Loads every stored emoticon into allEmoticons.
     */
    public static void init() {
        // Clearing first drops objects handed out earlier; after init, getUniqueObject returns the
        // freshly loaded objects instead.
        allEmoticons.clear();
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getReadableDatabase();
        Cursor c = db.query(TABLENAME, null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                Emoticon emo = new Emoticon(c.getString(c.getColumnIndex("UID")));
                String format = c.getString(c.getColumnIndex("FORMAT"));
                // A null FORMAT leaves setFormat uncalled, so the format stays as the constructor
                // set it.
                if (format != null) emo.setFormat(format);
                emo.setWidth(c.getInt(c.getColumnIndex("WIDTH"))).setHeight(c.getInt(c.getColumnIndex("HEIGHT")))
                        .setFsize(c.getInt(c.getColumnIndex("FSIZE")));
                for (Emoticon.Size size : Emoticon.Size.values()) {
                    // Column names come from each Size's string form plus a suffix, so every Size
                    // value needs matching _URL and _PATH columns; a Size that prints as BIG, for
                    // example, reads BIG_URL.
                    emo.setFileUrl(size, c.getString(c.getColumnIndex(size + "_URL")));
                }
                emo.full_path = c.getString(c.getColumnIndex("FULL_PATH"));
                emo.big_path = c.getString(c.getColumnIndex("BIG_PATH"));
                emo.medium_path = c.getString(c.getColumnIndex("MEDIUM_PATH"));
                emo.small_path = c.getString(c.getColumnIndex("SMALL_PATH"));
                allEmoticons.put(emo.uid, emo);
            }
        } finally {
            c.close();
        }
    }

    /**
     * The one object for uid, made and kept when there is none yet.
     */
    public static Emoticon getUniqueObject(String uid) {
        Emoticon emo = allEmoticons.get(uid);
        if (emo == null) {
            emo = new Emoticon(uid);
            allEmoticons.put(uid, emo);
        }
        return emo;
    }

    public static boolean save(Emoticon emo) {
        ContentValues values = values(emo);
        SQLiteDatabase db = BaseApplication.getSugarContext().getDatabase().getHelper().getWritableDatabase();
        // UID is the primary key, so replace deletes any row with the same uid and inserts the new
        // one; replace answers -1 on failure, which gives false.
        return db.replace(TABLENAME, null, values) > 0;
    }

    private static ContentValues values(Emoticon emo) {
        ContentValues values = new ContentValues();
        values.put("UID", emo.uid);
        // format is stored in its string form, and null stays null.
        values.put("FORMAT", emo.format == null ? null : emo.format.toString());
        values.put("WIDTH", emo.width);
        values.put("HEIGHT", emo.height);
        values.put("FSIZE", emo.fsize);
        for (Emoticon.Size size : Emoticon.Size.values()) {
            values.put(size + "_URL", emo.getFileUrl(size));
            values.put(size + "_PATH", emo.getFilePath(size));
        }
        return values;
    }

    /**
     * Saves each emoticon on the caller's database, which stays open; with inTx the caller owns
     * the transaction, else one is run here.
     */
    public static void saveInTx(Collection<Emoticon> emoticons, SQLiteDatabase db, boolean inTx) {
        if (!inTx) db.beginTransaction();
        try {
            for (Emoticon emo : emoticons) {
                // Null entries are skipped rather than written.
                if (emo == null) continue;
                db.replace(TABLENAME, null, values(emo));
            }
            if (!inTx) db.setTransactionSuccessful();
        } finally {
            // Without inTx, endTransaction commits only if setTransactionSuccessful was reached,
            // so an exception in the loop rolls back every row.
            if (!inTx) db.endTransaction();
        }
    }
}
