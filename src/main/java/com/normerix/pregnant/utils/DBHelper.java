/*
 * Opens or creates the app's SQLite file through SQLiteOpenHelper, which runs onCreate on the
 * first open to build both tables. While the version stays 1, onUpgrade is never reached.
 */
package com.normerix.pregnant.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user's own database "collect", version 1: favourites (collectll) and history (historyall).
 * leibieid is INTEGER so the string arguments DBOperate binds still match it.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		// Only raising this version number sends existing installs through onUpgrade instead of
		// keeping their tables.
		super(context, "collect", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table collectll(id INTEGER PRIMARY KEY AUTOINCREMENT, leibieid INTEGER, title TEXT, resouse_img INTEGER, local_url TEXT, content TEXT, url_img TEXT, name_img TEXT)");
		db.execSQL("create table historyall(id INTEGER PRIMARY KEY AUTOINCREMENT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
