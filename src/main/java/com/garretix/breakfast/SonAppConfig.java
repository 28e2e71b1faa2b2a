/*
 * Keeps a newest-first list of strings for each key, stored as one newline-joined value in the
 * common shared preference file.
 */
package com.garretix.breakfast;

import android.content.Context;
import android.text.TextUtils;

import com.garretix.breakfast.util.FileManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 以key保存的文字列表（搜索历史），新的在前
 */
public class SonAppConfig {
	private static final String SEPARATOR = "\n";

	public static String[] getSharedPreference(Context context, String key) {
		// The stored value is cast to String, and the split entries come back in saved order,
		// newest first.
		String value = (String) FileManager.loadShared(context, FileManager.xmlFile_common, key);
		return value.split(SEPARATOR);
	}

	/**
	 * Moves the value to the front and drops an earlier equal entry: with [粥, 面] stored, saving 面
	 * stores [面, 粥].
	 */
	public static void setSharedPreference(Context context, String key, String value) {
		ArrayList<String> list = new ArrayList<String>(Arrays.asList(getSharedPreference(context, key)));
		list.remove(value);
		list.add(0, value);
		FileManager.saveShared(context, FileManager.xmlFile_common, key, TextUtils.join(SEPARATOR, list));
	}

	public static void deleteAllSharedPreference(Context context, String key) {
		FileManager.delShared(context, FileManager.xmlFile_common, key);
	}
}
