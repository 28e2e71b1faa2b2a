/*
 * Holds nothing: the constructor takes an Activity and keeps no state.
 */
package com.garretix.breakfast.util;

import android.app.Activity;

/**
 * 页面的加载管理
 */
public class LoadManager {

	public LoadManager(Activity act) {
	}
}
