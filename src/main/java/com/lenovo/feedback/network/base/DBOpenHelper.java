/*
 * Opens a version-1 SQLite database and creates its single Info table on first use.
 */
package com.lenovo.feedback.network.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper{
	private static final String name="ddu_dual_thread.db";
	public DBOpenHelper(Context context){
		super(context,name, null, 1);
	}


	@Override
	public void onCreate(SQLiteDatabase db){
		Log.i("DBOpenHelper","Table Creat");
		// Path has no declared type, which SQLite accepts; _id is filled in automatically.
		String mSQL="create table Info (_id integer primary key autoincrement , Path,TheadId INTEGER,DownedFileSize INTEGER,NeedDownFileSize INTEGER)";
		db.execSQL(mSQL);
		Log.i("DBOpenHelper","Table Creat Success");
		return;
	}
	@Override
	public void onUpgrade(SQLiteDatabase db,int v1,int v2){
		// Upgrades do nothing, so raising the version number leaves the existing table as it is.
		return;
	}
}
