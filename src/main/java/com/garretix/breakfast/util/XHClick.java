/*
 * Forwards events and page stay times to MobclickAgent. getStartTime and getStopTime share one
 * static start time, so they must be called in pairs for each page.
 */
package com.garretix.breakfast.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计：事件和页面停留时间交给统计代理
 */
public class XHClick {
	private static long startTime = 0;

	public static void onEvent(Context context, String eventId, String label) {
		MobclickAgent.onEvent(context, eventId, label);
	}

	public static void onEventValue(Context context, String eventId, String key, String value, int num) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEventValue(context, eventId, map, num);
	}

	/**
	 * 页面开始显示的时间
	 */
	public static void getStartTime() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * 页面离开时上报停留的秒数
	 */
	public static void getStopTime(Context context) {
		// Milliseconds are truncated to seconds, so 125400 ms reports 125. The value is filed
		// under the caller's class name, such as HomeActivity.
		int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
		onEventValue(context, "pageStay", "page", context.getClass().getSimpleName(), seconds);
	}
}
