/*
 * Tracks opened activities in one static stack that every SonAppManager shares, so code can find
 * the top live screen or close all screens on exit.
 */
package com.garretix.breakfast;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 打开的Activity栈，用于退出程序时关闭所有界面
 */
public class SonAppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static SonAppManager instance;

	public static SonAppManager getInstance() {
		if (instance == null) {
			instance = new SonAppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 最上面的未关闭的Activity，没有时为null
	 */
	public Activity currentActivity() {
		// Walks from the top down and skips activities already finishing, so a screen that is
		// closing is not returned.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (!activityStack.get(i).isFinishing()) {
				return activityStack.get(i);
			}
		}
		return null;
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			// The activity is removed before it is finished, so the stack holds no closed screen;
			// remove drops only the first equal entry.
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出程序：关闭所有界面
	 */
	public void AppExit(Context context) {
		while (!activityStack.isEmpty()) {
			// Popping empties the stack as it goes, and only activities not already finishing get
			// finish().
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
