/*
 * Creates and versions the SQLite store behind the quick-text provider. One helper instance per
 * process opens ideafriendmsg.db, builds the quicktext table on first open and fills it with the
 * default phrases from a string array resource. Any version change throws the table away and
 * rebuilds it from those defaults.
 */
package com.lenovo.ideafriend.mms.lenovo.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lenovo.ideafriend.R;

public class IdeaFriendMsgDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "ideaFriendMsgDatabaseHelper";

    static final String DATABASE_NAME = "ideafriendmsg.db";

    static final int DATABASE_VERSION = 1;

    private final Context mContext;

    private static IdeaFriendMsgDatabaseHelper sInstance = null;

    private IdeaFriendMsgDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Creates the shared instance lazily under the class lock, so concurrent callers get the same
     * helper. The Context from the first call is the one kept; contexts passed later are ignored.
     */
    static synchronized IdeaFriendMsgDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IdeaFriendMsgDatabaseHelper(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createQuickText(db);
    }

    private void createQuickText(SQLiteDatabase db) {
        String createQuickTextSql = "CREATE TABLE quicktext (_id INTEGER PRIMARY KEY,text TEXT);";
        db.execSQL(createQuickTextSql);
        // the phrases a new table starts with
        for (String text : mContext.getResources().getStringArray(R.array.default_quick_texts)) {
            // Each phrase is bound as an argument rather than spliced into the SQL, so quotes in a
            // resource string cannot break the statement. SQLite fills in _id as the row id.
            db.execSQL("INSERT INTO quicktext (text) VALUES (?)", new Object[] { text });
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + currentVersion
                + ".");
        Log.e(TAG, "Destroying all old data.");
        // Dropping and recreating loses every phrase a user added or edited, and the table returns
        // to the default list.
        db.execSQL("DROP TABLE IF EXISTS quicktext");
        onCreate(db);
    }

}
