/*
 * Shows each saved search string in the platform's single-line list item layout.
 */
package com.garretix.breakfast.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * 搜索历史列表
 */
public class AdapterSearchHistory extends ArrayAdapter<String> {

	public AdapterSearchHistory(Context context, ArrayList<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
