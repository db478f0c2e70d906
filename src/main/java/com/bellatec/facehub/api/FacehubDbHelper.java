/*
 * Stores a user's emoticon lists, the links between lists and emoticons, messages, search tags,
 * recently used emoticons and one splash-screen record in a local SQLite database. Lists are rows
 * in list_table tagged with the owning user id. Membership rows in list_emoticon_table use list id
 * + "_" + emoticon id as their key, so one list holds an emoticon at most once. The recently used
 * list has no list_table row and exists only as membership rows whose list_id is user id +
 * "_recent". Restoring rebuilds List and Emoticon objects, reusing Emoticon instances from the
 * shared container held by FacehubApi, and exportDB copies the file to external storage only while
 * debug is true.
 */
package com.bellatec.facehub.Api;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.bellatec.facehub.HelpMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

/**
 * FaceHub本地数据库，保存列表及其表情、消息、搜索历史和启动图
 */

 public class FacehubDbHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper; an installed database with a lower stored version runs
     * onUpgrade, and one with a higher stored version runs onDowngrade.
     */
    public static final int DATABASE_VERSION = 4;
    public static final String DATABASE_NAME = "facehub.db";
    private static final String LISTTABLE = "list_table";
    private static final String LISTEMOTICON = "list_emoticon_table";
    private static final String SEARCHHISTORY = "search_history_table";

    public static final int MAXRECENTSIZE = 60;
    /**
     * share holds the ShareState name produced by isCanShare().toString() and is read back with
     * ShareState.valueOf; modified_at is text, but restoreList parses it with Long.parseLong, so
     * it must hold a decimal number.
     */
    private static final String SQL_CREATE_LIST = "create table if not exists " + LISTTABLE + " (id text primary key," +
            "list_name text,user_id text,modified_at text,weight integer,share text)";
    /**
     * The primary key id is list id + "_" + emoticon id, which allows one row per list and
     * emoticon pair.
     */
    private static final String SQL_CREATE_LISTEMOTICONS = "create table if not exists " + LISTEMOTICON + " (id text primary key," +
            "list_id text,emoticon_id text)";
    private static final String SQL_CREATE_MESSAGE = "create table if not exists message_table (id text primary key," +
            "title text,body text,type integer,body_type integer,modified_at text,_from text,_to text,read text)";
    /**
     * tag is the primary key, so a repeated tag must be deleted before it is inserted again.
     */
    private static final String SQL_CREATE_SEARCH_HISTORY = "create table if not exists " + SEARCHHISTORY + "(tag text primary key)";
    /**
     * start and end are bound as text but read back with getLong as millisecond timestamps.
     */
    private static final String SQL_CTEATE_SPLASH_TABLE = "create table if not exists splash_table (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "remote_url text, " +
            "local_url text, " +
            "start text, " +
            "end text)";

    /**
     * While false, exportDB returns at once and writes no copy of the database.
     */
    private boolean debug = false;

    /**
     * migrateFormOldVersion opens the database right after super, which runs onCreate or onUpgrade
     * as needed; deleteExportDB then removes any exported copy left on external storage.
     */
    public FacehubDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        migrateFormOldVersion(context);
        deleteExportDB();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses "if not exists", so onUpgrade can call onCreate again to add
        // missing tables without touching existing ones.
        db.execSQL(SQL_CREATE_LIST);
        db.execSQL(SQL_CREATE_LISTEMOTICONS);
        db.execSQL(SQL_CREATE_MESSAGE);
        db.execSQL(SQL_CREATE_SEARCH_HISTORY);
        db.execSQL(SQL_CTEATE_SPLASH_TABLE);
        Logger.d("database", "oncreate");
    }

    private void alterTableAdd(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + LISTTABLE + " ADD share text ";
        try {
            db.execSQL(sql);
        } catch (SQLiteException e) {
            HelpMethods.fastLog("数据库已添加了share : " + e.toString());
        }
        Logger.d("database", "alterTableAdd");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade from below 3 adds the share column; the ALTER is wrapped so a column that
        // already exists only logs.
        if (oldVersion < 3 && newVersion >= 3)
            alterTableAdd(db);
        // Runs after the ALTER, so any table that an older schema lacks is created here.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // When oldVersion is above newVersion, the ALTER condition is false and only onCreate's
        // create-if-not-exists statements run, instead of SQLiteOpenHelper's default downgrade
        // exception.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * 列表是否公开存入数据库
     *
     * @param li
     */
    public void saveShareState(List li) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Matches on id only; if no row has this id, nothing changes.
        db.execSQL("update " + LISTTABLE + " set " + "share" + " = ? " + " where " +
                        "id" + " =?",
                new String[]{li.isCanShare().toString(), li.getId()});
        //要关！！！关！！！
        db.close();
        exportDB();
    }


    /**
     * 把同步得到的List覆盖掉本地数据库里的List，删除本地数据库中的无效List
     *
     * @param lists
     */
    public void updateLists(Vector<List> lists) {

        SQLiteDatabase db = this.getWritableDatabase();
        String user_id = FacehubApi.getApi().getUser().getId();
        try {

            // Clears every list row of the current user first, so lists missing from the synced
            // vector disappear; membership rows are rewritten only for lists that are in the
            // vector.
            db.delete(LISTTABLE, "user_id = ?", new String[]{user_id});
            for (int i = 0; i < lists.size(); i++) {
                List li = lists.get(i);

                Object[] params = new Object[]{li.getId(), li.getName(), user_id, li.getModifiedAt(), li.getWeight(), li.isCanShare().toString()};
                db.execSQL("insert into " + LISTTABLE + " (id,list_name,user_id,modified_at,weight,share) values(?,?,?,?,?,?)", params
                );
                //更新详情
                updateListDetail(db, li);
            }
        } catch (Exception e) {
            // An exception stops the loop. Rows already written stay, because only each list's
            // membership rewrite runs inside a transaction.
            e.printStackTrace();
        } finally {
            // Runs in finally, so the handle is closed and the export attempted even after a
            // failure.
            db.close();
            exportDB();
        }
    }

    /**
     * @param list 覆盖掉上次同步的emoticons,每次同步一个list都要调用这个方法做一次离线数据的更新
     */
    private void updateListDetail(SQLiteDatabase db, List list) {
        // The delete runs before the transaction. Example: list "a" with emoticons x and y ends
        // with the rows "a_x" and "a_y", whatever it held before.
        db.delete(LISTEMOTICON, "list_id = ?", new String[]{list.getId()});
        // If an insert throws, endTransaction runs without setTransactionSuccessful and rolls back
        // the inserts, but not the earlier delete.
        db.beginTransaction();
        try {
            for (int i = 0; i < list.getEmoticons().size(); i++) {
                Emoticon em = list.getEmoticons().get(i);
                String query = "insert into " + LISTEMOTICON + " (id,list_id,emoticon_id) values(?,?,?)";
                db.execSQL(query, new Object[]{list.getId() + "_" + em.getId(), list.getId(), em.getId()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 向一个收藏列表添加表情
     *
     * @param list
     * @param emoticons
     */
    public void addEmoticons(List list, ArrayList<Emoticon> emoticons) {
        // For each emoticon, deleting the composite id first keeps the insert from breaking the
        // primary key when the emoticon is already in the list.
        SQLiteDatabase db = this.getWritableDatabase();
        for (int i = 0; i < emoticons.size(); i++) {
            Emoticon em = emoticons.get(i);
            db.delete(LISTEMOTICON, "id = ?", new String[]{list.getId() + "_" + em.getId()});
            String query = "insert into " + LISTEMOTICON + " (id,list_id,emoticon_id) values(?,?,?)";
            db.execSQL(query, new Object[]{list.getId() + "_" + em.getId(), list.getId(), em.getId()});
        }
        exportDB();
    }

    /**
     * 在本地把一个collection里的一些emoticons踢出来
     *
     * @param list
     * @param emos
     */
    public void removeEmoticons(List list, ArrayList<Emoticon> emos) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (int i = 0; i < emos.size(); i++) {
            Emoticon em = emos.get(i);
            // Matches on list_id and emoticon_id, so the emoticon is removed from this list only.
            db.delete(LISTEMOTICON, "list_id = ? and emoticon_id = ?", new String[]{list.getId(), em.getId()});
        }
        db.close();
        //要关！！！关！！！
        exportDB();
    }

    /**
     * 把本地收藏列表重命名下
     *
     * @param list
     */
    public void renameList(List list) {
        SQLiteDatabase db = this.getWritableDatabase();
        // modified_at is concatenated with "" so that it fits into the String[] of bind arguments.
        db.execSQL("update " + LISTTABLE + " set " + "list_name" + " = ?, " + "modified_at" + " = ? " + " where " +
                        "id" + " =?",
                new String[]{list.getName(), list.getModifiedAt() + "", list.getId()});
        db.close();
        exportDB();
    }

    /**
     * 在本地保存一个新建的列表
     *
     * @param list
     */
    public void createList(List list) {
        SQLiteDatabase db = this.getWritableDatabase();
        String user_id = FacehubApi.getApi().getUser().getId();
        // The owner is the current FacehubApi user, which restoreList later uses to filter.
        Object[] params = new Object[]{list.getId(), list.getName(), user_id, list.getModifiedAt(), list.getWeight(), list.isCanShare().toString()};
        db.execSQL("insert into " + LISTTABLE + " (id,list_name,user_id,modified_at,weight,share) values(?,?,?,?,?,?)", params
        );
        //新建列表后调用updateListDetail
        updateListDetail(db, list);
        // Closed only after updateListDetail, which writes through the same handle.
        db.close();
        exportDB();
    }

    /**
     * 在本地删除一个列表
     *
     * @param list
     */
    public void deleteList(List list) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the list row and all its membership rows.
        db.delete(LISTTABLE, "id = ?", new String[]{list.getId()});
        db.delete(LISTEMOTICON, "list_id = ?", new String[]{list.getId()});
        db.close();
        exportDB();
    }

    //////////////////////////////////////////// Search History ////////////////////////////////////////

    public void addSearchHistory(String tag) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Deleting the old row first makes a repeated tag an insert again instead of a
            // primary-key conflict.
            db.delete(SEARCHHISTORY, "tag = ?", new String[]{tag});
        } catch (Exception e) {
        }
        db.execSQL("insert into " + SEARCHHISTORY + " (tag) values (?)", new Object[]{tag});
        db.close();
    }

    public void clearSearchHistory() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row.
        db.delete(SEARCHHISTORY, null, null);
        db.close();
    }

    public ArrayList<String> getSearchHistory() {
        ArrayList<String> histroy = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + SEARCHHISTORY;
        // The query has no ORDER BY; rows come back in whatever order SQLite returns them.
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                String tag = c.getString(c.getColumnIndex("tag"));
                histroy.add(tag);
            } while (c.moveToNext());
        }
        // Puts the last row read first; rows read as a, b, c are returned as c, b, a.
        Collections.reverse(histroy);
        return histroy;
    }


    //////////////////////////////////////////// for debug ////////////////////////////////////////////
    private void deleteExportDB() {
        // The exported copy sits at the external storage root under the database file name.
        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();
        String currentDBPath = "/data/com.bellatec.facehub/databases/" + DATABASE_NAME;
        String backupDBPath = DATABASE_NAME;
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sd, backupDBPath);
        if (backupDB.exists())
            backupDB.delete();

    }

    private void exportDB() {
        if (!debug)
            return;

        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();

        // Absolute path of the app's database file under the system data directory.
        String currentDBPath = "/data/com.bellatec.facehub/databases/" + DATABASE_NAME;
        String backupDBPath = DATABASE_NAME;
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sd, backupDBPath);

        try {
            FileChannel src = new FileInputStream(currentDB).getChannel();
            FileChannel dst = new FileOutputStream(backupDB).getChannel();
            // Copies the whole file, from position 0 to the source size.
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    //////////////////////////////////////////// backup emoticons lists ////////////////////////////////////////////

    /**
     * 从数据库查询所有的List返回给Api去reload
     *
     * @return
     */
    public Vector<List> restoreList(String user_id) {
        Logger.d("share", "resotreList");
        Vector<List> lists = new Vector<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns only the lists owned by user_id.
        String selectQuery = "SELECT * FROM " + LISTTABLE + " WHERE user_id = ?";
        Cursor c = db.rawQuery(selectQuery, new String[]{user_id});
        if (c.moveToFirst()) {
            do {
                String list_id = c.getString(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("list_name"));
                String modified_at_str = c.getString(c.getColumnIndex("modified_at"));
                String share = c.getString(c.getColumnIndex("share"));
                // Throws NumberFormatException if modified_at is null or not a whole number.
                long modified_at = Long.parseLong(modified_at_str);
                List list = new List(list_id);
                list.setModifiedAt(modified_at);
                list.setName(name);
                // A NULL share, as in rows from before alterTableAdd added the column, maps to
                // ShareState.none.
                if (share == null) {
                    list.canShare = List.ShareState.none;
                } else
                    list.canShare = List.ShareState.valueOf(share);
                Logger.d("share", share);
                //读出所有Emoticon的Id
                Cursor emoticonsCursor = db.rawQuery("SELECT * FROM " + LISTEMOTICON + " WHERE list_id = ?", new String[]{list_id});
                if (emoticonsCursor.moveToFirst()) {
                    do {
                        String emo_id = emoticonsCursor.getString(emoticonsCursor.getColumnIndex("emoticon_id"));
                        Emoticon em;
                        // Reuses the shared instance when it exists, so an emoticon in several
                        // lists is one object; new instances go into the container for later
                        // reuse.
                        if (FacehubApi.getApi().getEmoticonContainer().containsKey(emo_id))    //取出Emoticon,如果Emoticon是共用的就能省一些资源
                            em = FacehubApi.getApi().getEmoticonContainer().get(emo_id);
                        else {
                            em = new Emoticon(emo_id);
                            FacehubApi.getApi().getEmoticonContainer().put(emo_id, em);
                        }
                        // Called for every emoticon, whether reused or newly made.
                        FacehubApi.getApi().getEmoticonApi().resotreEmotcion(em);
                        list.getEmoticons().add(em);
                    } while (emoticonsCursor.moveToNext());
                }
                emoticonsCursor.close();
                lists.add(list);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return lists;
    }

    public ArrayList<Message> restoreMessage() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Message> messages = new ArrayList<>();
        String selectQuery = "select * from message_table";
        // Reads every stored message, in no set order.
        Cursor c = db.rawQuery(selectQuery, new String[0]);
        if (c.moveToFirst()) {
            do {
                Message msg = new Message();
                msg.id = c.getString(c.getColumnIndex("id"));
                msg.title = c.getString(c.getColumnIndex("title"));
                msg.body = c.getString(c.getColumnIndex("body"));
                msg.type = c.getString(c.getColumnIndex("type"));
                // body_type is written as a string, but getInt reads it back as a number.
                msg.body_type = c.getInt(c.getColumnIndex("body_type"));
                msg.modified_at = c.getString(c.getColumnIndex("modified_at"));
                msg._from = c.getString(c.getColumnIndex("_from"));
                msg._to = c.getString(c.getColumnIndex("_to"));
                // read is stored as "true" or "false"; parseBoolean turns null or any other text
                // into false.
                msg.read = Boolean.parseBoolean(c.getString(c.getColumnIndex("read")));
                messages.add(msg);
            } while (c.moveToNext());
        }
        return messages;
    }

    public void saveMessage(Message message) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // id is the primary key, so saving a message whose id already exists throws; the
            // exception is printed and the old row stays.
            db.execSQL("insert into message_table (id,title,body,type,body_type,modified_at,_from,_to,read) values(?,?,?,?,?,?,?,?,?)",
                    new String[]{message.id, message.title, message.body, message.type, message.body_type + "", message.modified_at, message._from, message._to, message.read + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        exportDB();
    }

    public void readMessage(Message message) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Writes whatever value message.read holds, so the caller sets it before calling.
        db.execSQL("update message_table " +
                " set " + "read" + " = ?" + " where " + "id" + " = ?"
                , new String[]{message.read + "", message.id
                });
        db.close();
        exportDB();
    }

    public List restoreRecent(String user_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // In memory the list id is "recent", while the stored rows use list_id user_id +
        // "_recent".
        List list = new List("recent");
        list.setName("最近使用");
        //读出所有Emoticon的Id
        ArrayList<Emoticon> emoticons = new ArrayList<>();
        Cursor emoticonsCursor = db.rawQuery("SELECT * FROM " + LISTEMOTICON + " WHERE list_id = ?", new String[]{user_id + "_recent"});
        if (emoticonsCursor.moveToFirst()) {
            do {
                String emo_id = emoticonsCursor.getString(emoticonsCursor.getColumnIndex("emoticon_id"));
                Emoticon em;
                if (FacehubApi.getApi().getEmoticonContainer().containsKey(emo_id))    //取出Emoticon,如果Emoticon是共用的就能省一些资源
                    em = FacehubApi.getApi().getEmoticonContainer().get(emo_id);
                else {
                    em = new Emoticon(emo_id);
                    FacehubApi.getApi().getEmoticonContainer().put(emo_id, em);
                }
                FacehubApi.getApi().getEmoticonApi().resotreEmotcion(em);
                emoticons.add(em);
            } while (emoticonsCursor.moveToNext());
        }
        emoticonsCursor.close();
        // Reverses the row order; rows read as x, y, z give the list z, y, x.
        for (int i = emoticons.size() - 1; i >= 0; i--) {
            list.getEmoticons().add(emoticons.get(i));
        }
        return list;
    }

    public void updateRecent(Emoticon emoticon, String user_id) {
        // removeRecent closes its handle, so a new writable handle is fetched below.
        removeRecent(emoticon, user_id);
        SQLiteDatabase db = this.getWritableDatabase();
        // Example: user "u1" and emoticon "e9" give list_id "u1_recent" and row id "u1_recent_e9".
        String listid = user_id + "_" + "recent";
        String query = "insert into " + LISTEMOTICON + " (id,list_id,emoticon_id) values(?,?,?)";
        db.execSQL(query, new Object[]{listid + "_" + emoticon.getId(), listid, emoticon.getId()});
    }

    public void removeRecent(Emoticon last_emo, String user_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(LISTEMOTICON, "list_id = ? and emoticon_id = ?", new String[]{user_id + "_recent", last_emo.getId()});
        } catch (Exception e) {
        }
        db.close();
    }

    private void migrateFormOldVersion(Context context) {
        try {
            // If app_table does not exist, rawQuery throws and the catch skips everything below,
            // including removing the Bellatec folder.
            SQLiteDatabase db = this.getReadableDatabase();
            String from = "select * from app_table";
            Cursor c = db.rawQuery(from, new String[0]);
            if (c.moveToFirst()) {
                db.close();
                // With at least one row in app_table, the whole database file is deleted, and the
                // next open recreates it through onCreate.
                context.deleteDatabase(DATABASE_NAME);
            }
            File sd = Environment.getExternalStorageDirectory();
            File config = new File(sd.getAbsolutePath() + File.separator + "Bellatec");
            if (config.exists()) {
                // Removes the Bellatec folder on external storage through Utils.deleteDirectory.
                Utils.deleteDirectory(config);
            }
        } catch (Exception e) {
        }
    }


    public String get_last_splash() {
        String splash_path = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT * FROM splash_table ";
        Cursor cursor = db.rawQuery(sql, null);
        // Only the first returned row is checked. Example: start 1000, end 2000 and a current time
        // of 1500 return local_url; a current time of 2001 returns null.
        if (cursor.moveToFirst()) {
            long start = cursor.getLong(cursor.getColumnIndex("start"));
            long end = cursor.getLong(cursor.getColumnIndex("end"));
            long timestamp = System.currentTimeMillis();
            if (start <= timestamp && timestamp <= end) {
                splash_path = cursor.getString(cursor.getColumnIndex("local_url"));
            }
        }
        db.close();
        cursor.close();
        return splash_path;
    }

    public void set_last_splash(String remote_url, String local_path, long start, long end) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Clears the table first, so each call leaves a single splash record.
            db.delete("splash_table", "", null);
        } catch (Exception e) {
            Logger.w("hehe", "set_last_splash_error", e);
        }
        // start and end are bound as decimal strings and read back by get_last_splash with
        // getLong.
        db.execSQL("insert into splash_table (remote_url,local_url,start,end) values(?,?,?,?)",
                new String[]{remote_url, local_path, "" + start, "" + end});
        db.close();
    }
}
