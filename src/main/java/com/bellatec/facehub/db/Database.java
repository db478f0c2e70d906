/*
 * Opens the app's one SQLite file through a single SQLiteOpenHelper, which runs the createTable of
 * each DAO listed in onCreate when the file is first made. DAOs fetch a database from getHelper
 * for each operation and close it afterwards. The overridden getters take an extra reference on
 * every database they return, and that is the reference a DAO's close gives back.
 */
package com.bellatec.facehub.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bellatec.facehub.api.FavorTagDao;
import com.bellatec.facehub.api.FavorTagEmoticonDAO;
import com.bellatec.facehub.api.FollowTrendDAO;
import com.bellatec.facehub.api.SeriesDAO;
import com.bellatec.facehub.db.dao.BannersDAO;
import com.bellatec.facehub.db.dao.EmoticonDAO;
import com.bellatec.facehub.db.dao.KeyValueDAO;
import com.bellatec.facehub.db.dao.ListDAO;
import com.bellatec.facehub.db.dao.MessageDAO;
import com.bellatec.facehub.db.dao.PackageDAO;
import com.bellatec.facehub.db.dao.RecordEventDAO;

/**
 * The app's SQLite database; each DAO creates its own table. Each database handed out holds its
 * own reference, so a DAO's close() ends only its use and never another thread's.
 */
public class Database {
    public static final String NAME = "facehub_data.db";
    public static final int VERSION = 1;

    private final SQLiteOpenHelper helper;

    public Database(Context context) {
        helper = new SQLiteOpenHelper(context, NAME, null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                EmoticonDAO.createTable(db);
                KeyValueDAO.createTable(db);
                ListDAO.createTable(db);
                MessageDAO.createTable(db);
                PackageDAO.createTable(db);
                RecordEventDAO.createTable(db);
                BannersDAO.createTable(db);
                SeriesDAO.createTable(db);
                FavorTagDao.createTable(db);
                FavorTagEmoticonDAO.createTable(db);
                FollowTrendDAO.createTable(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Runs only when VERSION goes up; it reruns every createTable, and tables made
                // with create if not exists, such as BANNERS and EMOTICON, keep their existing
                // rows and columns.
                onCreate(db);
            }

            @Override
            public synchronized SQLiteDatabase getWritableDatabase() {
                // super returns the helper's cached instance, so all callers share one connection.
                // With two callers holding it, the count is raised by two; one close leaves it
                // open for the other.
                SQLiteDatabase db = super.getWritableDatabase();
                db.acquireReference();
                return db;
            }

            @Override
            public synchronized SQLiteDatabase getReadableDatabase() {
                SQLiteDatabase db = super.getReadableDatabase();
                db.acquireReference();
                return db;
            }
        };
    }

    public SQLiteOpenHelper getHelper() {
        return helper;
    }
}
