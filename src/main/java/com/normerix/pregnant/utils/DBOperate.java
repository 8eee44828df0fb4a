/*
 * Reads and writes saved favorites in the collectll table, plus one existence check on historyall,
 * through the helper held in dbHelp. Each method opens a database, runs one statement or query
 * with bound arguments, and closes what it opened before returning. So no cursor or connection
 * stays open between calls, and the methods can be called in any order. Favorites are matched by
 * category (leibieid) together with a title, image URL or local URL, and the read methods turn
 * rows into DetailBean objects.
 */
package com.normerix.pregnant.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.normerix.pregnant.domain.DetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作，只适用此次app开发
 * ・用户中心信息中 收藏 collectll 表的操作
 */
public class DBOperate {
    /**
     * There is one helper per DBOperate. The query methods also close the helper, and the next
     * get*Database call reopens it.
     */
    DBHelper dbHelp;

    public DBOperate(Context context) {
        this.dbHelp = new DBHelper(context);
    }

    /**
     * *删除指定Title的收藏内容
     *
     * @param title
     */
    public void deleteCollect(String title) {
        // Deletes every row whose title matches, across all categories. A title with no match
        // deletes nothing and raises no error.
        SQLiteDatabase sqldb = dbHelp.getWritableDatabase();

        String sql = "delete from collectll where title=?";
        Object[] vlaue = new Object[]{title};
        sqldb.execSQL(sql, vlaue);
        sqldb.close();
    }

    /**
     * Removes the rows of one category with this title.
     */
    public void deleteCollect(int leibieId, String title) {
        SQLiteDatabase sqldb = dbHelp.getWritableDatabase();

        String sql = "delete from collectll where leibieid=? and title=?";
        // The category ID is bound as text, so 3 becomes "3". Every category filter in this class
        // does the same.
        Object[] vlaue = new Object[]{leibieId + "", title};
        sqldb.execSQL(sql, vlaue);
        sqldb.close();
    }

    /**
     * Works like the two-argument deleteCollect but matches url_img instead of title.
     */
    public void deleteCollectByImage(int leibieId, String imgUrl) {
        SQLiteDatabase sqldb = dbHelp.getWritableDatabase();

        String sql = "delete from collectll where leibieid=? and url_img=?";
        Object[] vlaue = new Object[]{leibieId + "", imgUrl};
        sqldb.execSQL(sql, vlaue);
        sqldb.close();
    }
    /**
     * Matches local_url only, with no category filter, so a path saved in several categories is
     * removed from all of them.
     */
    public void deleteCollectByLocalUrl(String imgUrl) {
        SQLiteDatabase sqldb = dbHelp.getWritableDatabase();

        String sql = "delete from collectll where local_url=? ";
        Object[] vlaue = new Object[]{imgUrl};
        sqldb.execSQL(sql, vlaue);
        sqldb.close();
    }

    /**
     * *Add
     *
     * @param leibieid
     * @param title
     * @param resouse_img
     * @param local_url
     * @param content
     * @param url_img
     * @param name_img
     */
    public void addCollect(int leibieid, String title, int resouse_img, String local_url, String content,String url_img,String name_img) {
        // Inserts without checking anything. The existence checks below are separate calls, so a
        // caller that wants one row per item must check first. The column list in the SQL must
        // stay in the same order as bindArgs.
        SQLiteDatabase sqldb = dbHelp.getWritableDatabase();
        String sql = "insert into collectll(leibieid, title,resouse_img,local_url,content,url_img,name_img) values (?,?,?,?,?,?,?)";
        Object[] bindArgs = new Object[]{leibieid, title, resouse_img, local_url, content,url_img,name_img};
        sqldb.execSQL(sql, bindArgs);
        sqldb.close();
    }
    /**
     * Returns true when at least one row in the category has this image URL, decided by the first
     * moveToNext alone. Both branches release the cursor, database and helper before returning.
     */
    public boolean isExitsByImage(int leibieId, String imgUrl){
        SQLiteDatabase sqlitedb = dbHelp.getReadableDatabase();
        String sql = "select * from collectll where leibieid=? and url_img =?";
        Cursor cursor = sqlitedb.rawQuery(sql, new String[]{leibieId+"",imgUrl});

        if (cursor.moveToNext()) {
            cursor.close();
            sqlitedb.close();
            dbHelp.close();
            return true;
        } else {
            cursor.close();
            sqlitedb.close();
            dbHelp.close();
            return false;
        }
    }

    /**
     * *判断当前的Title是否存在
     *
     * @param title
     * @return
     */
    public boolean collectifexits(String title) {

        // Matches on title across all categories, so a title saved under any category reports
        // true.
        SQLiteDatabase sqlitedb = dbHelp.getReadableDatabase();
        String sql = "select * from collectll where title=?";
        Cursor cursor = sqlitedb.rawQuery(sql, new String[]{title});

        if (cursor.moveToNext()) {
            cursor.close();
            sqlitedb.close();
            dbHelp.close();
            return true;
        } else {
            cursor.close();
            sqlitedb.close();
            dbHelp.close();
            return false;
        }
    }

    /**
     * Same lookup as collectifexits, matching local_url instead of title.
     */
    public boolean collectifexitsUrlID(String urlID) {

        SQLiteDatabase sqlitedb = dbHelp.getReadableDatabase();
        String sql = "select * from collectll where local_url=?";
        Cursor cursor = sqlitedb.rawQuery(sql, new String[]{urlID});

        if (cursor.moveToNext()) {
            cursor.close();
            sqlitedb.close();
            dbHelp.close();
            return true;
        } else {
            cursor.close();
            sqlitedb.close();
            dbHelp.close();
            return false;
        }
    }


    /**
     * *判断百科当前界面的指定界面下的内容是否存在
     *
     * @param leibieid
     * @param title
     * @return
     */
    public boolean baikeExits(int leibieid, String title) {

        // Checks the same category and title pair that deleteCollect(int, String) matches, so a
        // row found here is one that call would remove.
        SQLiteDatabase sqlitedb = dbHelp.getReadableDatabase();
        String sql = "select * from collectll where leibieid=? and title=?";
        Cursor cursor = sqlitedb.rawQuery(sql, new String[]{leibieid + "", title});

        if (cursor.moveToNext()) {
            cursor.close();
            sqlitedb.close();
            dbHelp.close();
            return true;
        } else {
            cursor.close();
            sqlitedb.close();
            dbHelp.close();
            return false;
        }

    }

    /**
     * Queries the historyall table, not collectll, using the argument as the id column value.
     */
    public boolean historyifexits(int leibie) {

        SQLiteDatabase sqlitedb = dbHelp.getReadableDatabase();
        String sql = "select * from historyall where id=?";
        Cursor cursor = sqlitedb.rawQuery(sql, new String[]{leibie + ""});

        if (cursor.moveToNext()) {
            cursor.close();
            sqlitedb.close();
            dbHelp.close();
            return true;
        } else {
            cursor.close();
            sqlitedb.close();
            dbHelp.close();
            return false;
        }

    }

    /**
     * *获取指定的收藏数据列表
     **/

    public List<DetailBean> getDataFromCollect(int categoryId) {
        // Returns an empty list, never null, when the category has no rows. Columns are looked up
        // by name, so the column order in the table does not matter.
        SQLiteDatabase sqlitedb = dbHelp.getReadableDatabase();
        Cursor cursor = sqlitedb.query("collectll", null, "leibieid=?", new String[]{categoryId + ""}, null, null, null);
        List<DetailBean> collectlist = new ArrayList<DetailBean>();
        // This check only skips the loop, since moveToNext already returns false on an empty
        // cursor.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DetailBean detailBean = new DetailBean();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int leibieid = cursor.getInt(cursor.getColumnIndex("leibieid"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                int resouse_img = cursor.getInt(cursor.getColumnIndex("resouse_img"));
                String local_url = cursor.getString(cursor.getColumnIndex("local_url"));
                String content = cursor.getString(cursor.getColumnIndex("content"));

                String url_img = cursor.getString(cursor.getColumnIndex("url_img"));
                String name_img = cursor.getString(cursor.getColumnIndex("name_img"));

                detailBean.setId(id);
                detailBean.setTitle(title);
                detailBean.setLeibie(leibieid);
                detailBean.setContent(content);
                detailBean.setLocal_url(local_url);
                detailBean.setName_img(name_img);
                detailBean.setResouse_img(resouse_img);
                detailBean.setUrl_img(url_img);
                collectlist.add(detailBean);
            }
        }
        // Everything is released before the list is returned. The DetailBean objects hold the
        // values already read, so they stay usable afterward.
        cursor.deactivate();
        cursor.close();
        sqlitedb.close();
        dbHelp.close();
        return collectlist;

    }

    /**
     * *查询出所有的收藏列表 不分部类别
     *
     * @return
     */
    public List<DetailBean> getDataFromAllCollect() {
        // Same row mapping as getDataFromCollect but with no where clause, so it returns the
        // favorites of every category.
        SQLiteDatabase sqlitedb = dbHelp.getReadableDatabase();
        Cursor cursor = sqlitedb.query("collectll", null, null, null, null, null, null);
        List<DetailBean> collectlist = new ArrayList<DetailBean>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DetailBean detailBean = new DetailBean();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int leibieid = cursor.getInt(cursor.getColumnIndex("leibieid"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                int resouse_img = cursor.getInt(cursor.getColumnIndex("resouse_img"));
                String local_url = cursor.getString(cursor.getColumnIndex("local_url"));
                String content = cursor.getString(cursor.getColumnIndex("content"));

                String url_img = cursor.getString(cursor.getColumnIndex("url_img"));
                String name_img = cursor.getString(cursor.getColumnIndex("name_img"));

                detailBean.setId(id);
                detailBean.setTitle(title);
                detailBean.setLeibie(leibieid);
                detailBean.setContent(content);
                detailBean.setLocal_url(local_url);
                detailBean.setName_img(name_img);
                detailBean.setResouse_img(resouse_img);
                detailBean.setUrl_img(url_img);
                collectlist.add(detailBean);
            }
        }
        cursor.deactivate();
        cursor.close();
        sqlitedb.close();
        dbHelp.close();
        return collectlist;

    }

}
