/*
 * Reads the signed-in user from the database and keeps string settings in the private
 * "AppShareData" preferences file, separate from AppGlobalSetting's file. Both go through
 * VideoPaPaApplication.getContext, so they work only after the Application's onCreate has run.
 */
package video.papa.com.papa_video.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import video.papa.com.papa_video.app.VideoPaPaApplication;
import video.papa.com.papa_video.greendao.DbService;
import video.papa.com.papa_video.greendao.Db_user;
import video.papa.com.papa_video.model.WeUser;

/**
 * 登录用户（数据库 Db_user 第 1 行）和简单的键值设置
 */
public class AppShareData {

	private static final String PREFS_NAME = "AppShareData";

	/**
	 * 当前登录的用户，未登录时为 null
	 */
	public static WeUser getUserDate() {
		// Each call queries the database again and builds a new WeUser; nothing is cached.
		Db_user db_user = DbService.getInstance(VideoPaPaApplication.getContext()).loadNote(1);
		// No row, or a row without user_info, means no signed-in user.
		if (db_user == null || db_user.getUser_info() == null) {
			return null;
		}
		return new Gson().fromJson(db_user.getUser_info(), WeUser.class);
	}

	/**
	 * 读取设置项，没有设置过时为 null
	 */
	public static String getShareData(String key) {
		return getPreferences().getString(key, null);
	}

	public static void setShareData(String key, String value) {
		// commit blocks until the value is written.
		getPreferences().edit().putString(key, value).commit();
	}

	private static SharedPreferences getPreferences() {
		return VideoPaPaApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
