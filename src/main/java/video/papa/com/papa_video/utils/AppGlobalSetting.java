/*
 * Reads and writes booleans in the private "AppGlobalSetting" preferences file; each instance
 * opens that file through the given context.
 */
package video.papa.com.papa_video.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局配置项，保存在 SharedPreferences 中
 */
public class AppGlobalSetting {

	private static final String PREFS_NAME = "AppGlobalSetting";
	private SharedPreferences sp;

	public AppGlobalSetting(Context context) {
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean getBooleanGlobalItem(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void saveGlobalConfigItem(String key, boolean value) {
		// commit writes synchronously on the calling thread, and its boolean result is dropped.
		sp.edit().putBoolean(key, value).commit();
	}
}
