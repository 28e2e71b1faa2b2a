/*
 * Shared helpers for screens: a short toast, opening a page in WebViewActivity, and fetching the
 * app data so its welcome part can be read back later. saveAppData writes the two files that
 * getWelcomeInfo reads. getWelcomeInfo returns null whenever the saved welcome text parses to an
 * empty list.
 */
package com.garretix.breakfast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garretix.breakfast.net.ReqInternet;
import com.garretix.breakfast.net.StringManager;
import com.garretix.breakfast.ui.WebViewActivity;
import com.garretix.breakfast.util.FileManager;

import java.util.ArrayList;
import java.util.Map;

public class AppCommon {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 在应用内打开网页
	 */
	public static void openUrl(Activity act, String url, boolean openThis) {
		Intent intent = new Intent(act, WebViewActivity.class);
		intent.putExtra("url", url);
		act.startActivity(intent);
	}

	/**
	 * 获取并保存应用数据和其中的欢迎页信息
	 */
	public static void saveAppData() {
		ReqInternet.doGet(StringManager.api_getAppData, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// Runs on the main thread through ReqInternet; a flag above 1 means the GET
				// succeeded and returnObj is the response text.
				if (flag > 1) {
					ArrayList<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
					if (list.size() > 0) {
						// The raw response is stored only when it parses to at least one entry, so
						// a reply with an empty list keeps the data saved earlier.
						FileManager.saveFile(FileManager.file_appData, returnObj.toString(), false);
						// Only the first entry's welcome value is kept; getWelcomeInfo later
						// parses it as JSON itself.
						String welcome = list.get(0).get("welcome");
						if (welcome != null) {
							FileManager.saveFile(FileManager.file_welcome, welcome, false);
						}
					}
				}
			}
		});
	}

	/**
	 * 保存过的欢迎页信息（url, img），没有时为null
	 */
	public static Map<String, String> getWelcomeInfo() {
		ArrayList<Map<String, String>> list = StringManager.getListMapByJson(FileManager.loadFile(FileManager.file_welcome).trim());
		return list.size() > 0 ? list.get(0) : null;
	}
}
