package com.normerix.pregnant.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The pregnant table built from assets/pregnant.tsv holds one row per week and type the screens ask for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // DataApplication_ waits for the ShareSDK stand-in
public class PediaDBHelperTest {

	@Test
	public void shippedDataCoversEveryWeekAndType() {
		SQLiteDatabase db = PediaDBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor first = db.rawQuery("select * from pregnant limit 1", null);
		first.moveToFirst();
		assertEquals(1, first.getInt(first.getColumnIndex("week")));
		assertEquals(53, first.getInt(first.getColumnIndex("type")));
		first.close();
		for (int type = 53; type <= 58; type++) {
			int weeks = type <= 55 ? 40 : 48;
			Cursor c = db.rawQuery("select img, content from pregnant where week=? and type=?", new String[] {weeks + "", type + ""});
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertTrue(c.getString(0).startsWith("/"));
			assertTrue(c.getString(1).contains("第" + weeks + "周"));
			c.close();
			Cursor past = db.rawQuery("select * from pregnant where week=? and type=?", new String[] {(weeks + 1) + "", type + ""});
			assertEquals(0, past.getCount());
			past.close();
		}
		Cursor all = db.rawQuery("select count(*) from pregnant", null);
		all.moveToFirst();
		assertEquals(3 * 40 + 3 * 48, all.getInt(0));
		all.close();
		db.close();
	}
}
