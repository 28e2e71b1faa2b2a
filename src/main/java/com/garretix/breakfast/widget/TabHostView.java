/*
 * Hosts one tab activity's window at a time. addContent registers tags and intents in parallel
 * lists by index, and setup supplies the LocalActivityManager. setContentTab, which needs setup
 * first, starts the indexed activity and shows its decor view.
 */
package com.garretix.breakfast.widget;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 装载tab页的容器：显示LocalActivityManager启动的Activity的窗口
 */
public class TabHostView extends FrameLayout {
	private LocalActivityManager mLocalActivityManager;
	private ArrayList<String> tags = new ArrayList<String>();
	private ArrayList<Intent> intents = new ArrayList<Intent>();
	private int currentTab = -1;

	public TabHostView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(LocalActivityManager localActivityManager) {
		mLocalActivityManager = localActivityManager;
	}

	public void addContent(String tag, Intent intent) {
		tags.add(tag);
		intents.add(intent);
	}

	/**
	 * 当前tab的位置，未显示过时为-1
	 */
	public int getCurrentTab() {
		return currentTab;
	}

	public void setContentTab(int index) {
		// An out-of-range index leaves the shown tab and currentTab unchanged.
		if (index < 0 || index >= tags.size()) {
			return;
		}
		// The tag is the id under which the manager keeps the started activity.
		View view = mLocalActivityManager.startActivity(tags.get(index), intents.get(index)).getDecorView();
		removeAllViews();
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		currentTab = index;
	}
}
