package com.normerix.pregnant.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One shared helper for the database file "pregnant", schema version 1.
 */
public class PediaDBHelper extends SQLiteOpenHelper {
	
	private static PediaDBHelper db;

	private PediaDBHelper(Context context) {
		super(context, "pregnant", null, 1);
	}

	/**
	 * The first caller's Context builds the only instance; later contexts are ignored.
	 */
	public static PediaDBHelper getInstance(Context context) {
		if (db == null) {
			db = new PediaDBHelper(context);
		}
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
