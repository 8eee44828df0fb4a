/*
 * Singleton wrapper around one private SharedPreferences file. It stores string profile values
 * under fixed keys, a like flag keyed by each article ID, and a first-run flag. Each getter
 * supplies its own default, and each save method uses commit, which writes synchronously, so the
 * value is on disk when the call returns.
 */
package com.normerix.pregnant.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingUtils {

	private SharedPreferences preference;
	public final static String USER = "user";
	public final static String USER_MAMA = "mama";
	public final static String PRE_PRODUCTION_DATE = "date";//预产期
	public final static String USER_BABY = "baby";

	public final static String NICK_NAME = "nickname";
	public final static String BABY_NAME = "babyname";
	public final static String BIRTHDAY  = "birthday";
	public final static String SEX 		 = "sex";
	public final static String BOY		 = "boy";
	public final static String GIRL		 = "girl";
	
	public static SettingUtils instance;

	private SettingUtils(Context context) {

		preference = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
	}

	/**
	 * The first caller's context fixes the preferences file, and contexts passed later are
	 * ignored.
	 */
	public static SettingUtils getInstance(Context context) {
		if (instance == null) {
			instance = new SettingUtils(context);
		}
		return instance;
	}

	public String getUserType() {
		// The role value is stored under the same key as the file name and defaults to USER_MAMA.
		return preference.getString(USER, USER_MAMA);
	}
	public String getPreDate() {
		return preference.getString(PRE_PRODUCTION_DATE, "");
	}

	public void savePreDate(String date) {
		preference.edit().putString(PRE_PRODUCTION_DATE, date).commit();
	}

	public void saveUserType(String userValue){
		preference.edit().putString(USER, userValue).commit();
	}

	public void saveNickName(String nickName){
		preference.edit().putString(NICK_NAME, nickName).commit();
	}

	public void saveBabyName(String babyName){
		preference.edit().putString(BABY_NAME, babyName).commit();
	}

	public String getBabyName(){
		return preference.getString(BABY_NAME,"");
	}

	public void saveBirthDay(String birthday){
		preference.edit().putString(BIRTHDAY, birthday).commit();
	}

	public String getBirthDay(){
		return preference.getString(BIRTHDAY,"");
	}

	public void saveSex(String sex){
		preference.edit().putString(SEX, sex).commit();
	}

	public String getSex(){
		// Defaults to BOY when no sex has been saved.
		return preference.getString(SEX,BOY);
	}

	public String getNickName(){
		return preference.getString(NICK_NAME,"");
	}

	/**
	 * Article IDs are used directly as keys in this same file. No method here clears a like once
	 * it is saved.
	 */
	public boolean isLiked(String articleID){
		return preference.getBoolean(articleID, false);
	}
	public void saveLike(String articleID) {
		preference.edit().putBoolean(articleID, true).commit();
	}

	/**
	 * Returns true until saveFirst has run once.
	 */
	public boolean isFirstRun(){
		return preference.getBoolean("first_run", true);
	}

	public void saveFirst(){
		preference.edit().putBoolean("first_run", false).commit();
	}
}
