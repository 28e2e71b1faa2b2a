/*
 * Feeds a grid with one cell per top-level category. Each cell pairs the name at a position with
 * the image resource id at the same index.
 */
package com.garretix.breakfast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.breakfast.R;

import java.util.ArrayList;

/**
 * 一级分类的格子：图片和名称
 */
public class AdapterClassify extends BaseAdapter {
	private Context mContext;
	private String[] names;
	private ArrayList<Integer> ids;

	public AdapterClassify(Context context, String[] names, ArrayList<Integer> ids) {
		mContext = context;
		this.names = names;
		this.ids = ids;
	}

	public int getCount() {
		// The shorter list sets the count. With 6 names and 5 ids, only 5 cells show and no index
		// goes out of range.
		return Math.min(names.length, ids.size());
	}

	public Object getItem(int position) {
		return names[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled cell is reused as it is, and only its image and text are set again.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.xh_home_item_gridview, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.item_home_img)).setImageResource(ids.get(position));
		((TextView) convertView.findViewById(R.id.item_home_text)).setText(names[position]);
		return convertView;
	}
}
