/*
 * Persists per-thread download progress in an SQLite table named Info, with one row per path and
 * thread id holding the downloaded size. Each method that touches the database gets one from the
 * DBOpenHelper for that call and closes it at the end. save inserts the first rows for a path and
 * update rewrites the sizes of rows already there. getThreadHasDownloadData reads the rows back,
 * and delete drops every row for the path.
 */
package com.lenovo.feedback.network.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.feedback.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class FileService {
    private static final String TAG = "FileService";
    private DBOpenHelper mHelper;
    private Context mContext = null;

    public FileService(Context context) {
        this.mContext = context;
        mHelper = new DBOpenHelper(context);
    }

    /**
     * Builds a map from thread id to downloaded size for the given path, and returns an empty map
     * when no rows match. If two rows share a thread id, the row read later overwrites the earlier
     * one in the map.
     */
    public Map<Integer, Integer> getThreadHasDownloadData(String path) {
        if (mHelper == null) {
            mHelper = new DBOpenHelper(mContext);
        }
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select TheadId,DownedFileSize from Info where Path = ?",
                new String[]{path});
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        while (cursor.moveToNext()) {
            data.put(cursor.getInt(0), cursor.getInt(1));
        }
        Log.i(TAG, "db end");
        cursor.close();
        db.close();
        return data;
    }

    /**
     * Reports whether any progress rows exist for the path by running the full query and checking
     * whether the resulting map is empty.
     */
    public boolean dataExit(String path) {
        if (mHelper == null) {
            mHelper = new DBOpenHelper(mContext);
        }
        Map<Integer, Integer> data = getThreadHasDownloadData(path);
        if (data == null || data.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Inserts one row per map entry inside a single transaction without looking for existing rows,
     * so saving the same path twice leaves duplicate rows. Failures are logged and swallowed, so
     * the caller gets no signal.
     */
    public void save(String path, Map<Integer, Integer> map) {
        if (mHelper == null) {
            mHelper = new DBOpenHelper(mContext);
        }
        SQLiteDatabase db = null;
        try {
            db = mHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                    db.execSQL("insert into Info(Path, TheadId, DownedFileSize) values(?,?,?)",
                            new Object[]{path, entry.getKey(), entry.getValue()});
                }
                db.setTransactionSuccessful();
            } finally {
                // On an exception the transaction is never marked successful,
                // and ending it discards the inserts.
                db.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), "save database error ", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * Changes only rows that already exist: an entry whose path and thread id have no row matches
     * nothing and is not added, so save must run first for that path. Errors are logged, not
     * thrown.
     */
    public void update(String path, Map<Integer, Integer> map) {
        if (mHelper == null) {
            mHelper = new DBOpenHelper(mContext);
        }
        SQLiteDatabase db = null;
        try {
            db = mHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                    db.execSQL("update Info set DownedFileSize=? where Path=? and TheadId=?",
                            new Object[]{entry.getValue(), path, entry.getKey()});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), "updata database error ", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * Removes every row for the path with one statement, so no transaction is opened.
     */
    public void delete(String path) {
        if (mHelper == null) {
            mHelper = new DBOpenHelper(mContext);
        }
        SQLiteDatabase db = null;
        try {
            db = mHelper.getWritableDatabase();
            db.execSQL("delete from Info where Path=?", new Object[]{path});
        } catch (Exception e) {
            LogUtil.error(getClass(), "delete database error ", e);
        } finally {
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * Closes the helper when the object is finalized; the null checks in the other methods would
     * rebuild the helper if it were used again.
     */
    @Override
    protected void finalize() {
        if (mHelper != null) {
            mHelper.close();
            mHelper = null;
        }
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
