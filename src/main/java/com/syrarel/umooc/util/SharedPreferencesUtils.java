/*
 * Stores small key/value settings in Android SharedPreferences through two stores. One is named by
 * WHCONFIG, and its handle is cached in the static sp on first use from whichever Context is
 * passed. The other is named after the package and is looked up on every call. Every write uses
 * commit, which blocks the caller until the data is written to disk.
 */
package com.syrarel.umooc.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

	private static String WHCONFIG = "messagCconfig";
	/**
	 * Shared by the four Msg methods; once set, it is reused regardless of which Context later
	 * calls pass.
	 */
	private static SharedPreferences sp;

	public static void saveMsgRed(Context context, String key, boolean test) {
		if (sp == null) {
			sp = context.getSharedPreferences(WHCONFIG, Context.MODE_PRIVATE);
		}
		// Unlike the putApplication methods, this does not hand back the boolean that commit
		// returns.
		sp.edit().putBoolean(key, test).commit();
	}

	public static void saveMsg(Context context, String key, String msg) {
		if (sp == null) {
			sp = context.getSharedPreferences(WHCONFIG, Context.MODE_PRIVATE);
		}
		sp.edit().putString(key, msg).commit();
	}

	/**
	 * 获取存入sp中的信息
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static String getMsg(Context context, String key, String defValue) {
		if (sp == null) {
			sp = context.getSharedPreferences(WHCONFIG, Context.MODE_PRIVATE);
		}
		return sp.getString(key, defValue);
	}

	public static boolean getMsgRed(Context context, String key, boolean defValue) {
		if (sp == null) {
			sp = context.getSharedPreferences(WHCONFIG, Context.MODE_PRIVATE);
		}
		return sp.getBoolean(key, defValue);
	}

	// 获取应用SharedPreferences
	public static SharedPreferences getApplicationSharedPreferences(
			Context context) {
		// Looking the store up on each call is cheap because Android keeps one instance per name
		// per process.
		return context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
	}

	public static String getApplicationStringValue(Context context, String key) {
		return getApplicationSharedPreferences(context).getString(key, "");
	}

	public static int getApplicationIntValue(Context context, String key) {
		// Missing keys read as -1 here, "" for strings, false for booleans and 0.0f for floats, so
		// a stored value equal to the default can't be told apart from an absent key.
		return getApplicationSharedPreferences(context).getInt(key, -1);
	}

	public static boolean getApplicationBooleanValue(Context context, String key) {
		return getApplicationSharedPreferences(context).getBoolean(key, false);
	}

	public static float getApplicationFloatValue(Context context, String key) {
		return getApplicationSharedPreferences(context).getFloat(key, 0.0f);
	}

	public static boolean putApplicationStringValue(Context context,
			String key, String value) {
		// Returns the result of commit, which is true when the write reached storage.
		return getApplicationSharedPreferences(context).edit()
				.putString(key, value).commit();
	}

	public static boolean putApplicationIntValue(Context context, String key,
			int value) {
		return getApplicationSharedPreferences(context).edit()
				.putInt(key, value).commit();
	}

	public static boolean putApplicationBooleanValue(Context context,
			String key, boolean value) {
		return getApplicationSharedPreferences(context).edit()
				.putBoolean(key, value).commit();
	}

	public static boolean putApplicationFloatValue(Context context, String key,
			float value) {
		return getApplicationSharedPreferences(context).edit()
				.putFloat(key, value).commit();
	}
}
