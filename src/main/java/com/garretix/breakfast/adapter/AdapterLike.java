/*
 * List adapter for recommended apps that passes everything to AdapterSimple without rounding
 * images, using the list view as parent for its context.
 */
package com.garretix.breakfast.adapter;

import android.content.Context;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

/**
 * 推荐应用列表
 */
public class AdapterLike extends AdapterSimple {

	public AdapterLike(Context context, ListView listView, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(listView, data, resource, from, to, false);
	}
}
