package com.garretix.breakfast.util;

import android.app.Activity;

/**
 * 页面的加载管理
 */
public class LoadManager {
	private Activity mAct;

	public LoadManager(Activity act) {
		mAct = act;
	}
}
