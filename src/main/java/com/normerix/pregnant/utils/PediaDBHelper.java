/*
 * Singleton SQLiteOpenHelper for a version-1 database named pregnant that holds one table. The
 * table is filled from a tab-separated asset inside onCreate, which SQLiteOpenHelper runs only
 * when the database does not yet exist.
 */
package com.normerix.pregnant.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PediaDBHelper extends SQLiteOpenHelper {
	
	private static PediaDBHelper instance;
	private Context context;

	private PediaDBHelper(Context context) {
		super(context, "pregnant", null, 1);
		// Only the application context is kept, so the shared instance does not hold the caller's
		// context.
		this.context = context.getApplicationContext();
	}

	public static PediaDBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PediaDBHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Table pregnant is filled from assets/pregnant.tsv (a header line, then week, type, img,
		// content per line); the first row is week 1, type 53.
		db.execSQL("create table pregnant(week INTEGER, type INTEGER, img TEXT, content TEXT)");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("pregnant.tsv"), "UTF-8"));
			reader.readLine();
			String line;
			while ((line = reader.readLine()) != null) {
				// The split limit of 4 keeps any further tabs inside the content column. The four
				// pieces are bound as the statement's arguments.
				db.execSQL("insert into pregnant(week, type, img, content) values (?,?,?,?)", line.split("\t", 4));
			}
			reader.close();
		} catch (IOException e) {
			// SQLiteOpenHelper runs onCreate inside a transaction, so this unchecked rethrow
			// leaves the database uncreated and the load is retried on the next open.
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
