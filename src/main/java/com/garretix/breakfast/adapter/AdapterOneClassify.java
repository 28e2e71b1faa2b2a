/*
 * Lists second-level categories. Each row shows a name from names and fills its table with that
 * name's tags from map. Each tag cell is bound by an AdapterSimple and handed to SetDataView with
 * COLUMNS columns. Tapping a tag opens TwoClassifyActivity with the tag's name. names sets the
 * order and the count, and every name needs an entry in map.
 */
package com.garretix.breakfast.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garretix.breakfast.R;
import com.garretix.breakfast.ui.classify.TwoClassifyActivity;
import com.garretix.breakfast.view.SetDataView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 二级分类列表：每个二级分类名和它的标签，点标签进入该标签的菜谱
 */
public class AdapterOneClassify extends BaseAdapter {
	private static final int COLUMNS = 3;
	private Activity mAct;
	private Map<String, ArrayList<Map<String, String>>> map;
	private ArrayList<String> names;

	public AdapterOneClassify(Activity act, Map<String, ArrayList<Map<String, String>>> map, ArrayList<String> names) {
		mAct = act;
		this.map = map;
		this.names = names;
	}

	public int getCount() {
		return names.size();
	}

	public Object getItem(int position) {
		return names.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mAct.getLayoutInflater().inflate(R.layout.classify_one_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.classify_one_item_name)).setText(names.get(position));
		TableLayout table = (TableLayout) convertView.findViewById(R.id.classify_one_item_table);
		// items is captured for each call, so a click reads this row's tags even after the cell
		// view is reused for another row.
		final ArrayList<Map<String, String>> items = map.get(names.get(position));
		// A new adapter is built for every row bind, with the img and name keys bound to the grid
		// cell's image and text.
		AdapterSimple adapter = new AdapterSimple(table, items, R.layout.xh_home_item_gridview, new String[] { "img", "name" },
				new int[] { R.id.item_home_img, R.id.item_home_text }, false);
		// The click's index is used as a position in items.
		SetDataView.view(table, COLUMNS, adapter, null, new SetDataView.ClickFunc[] { new SetDataView.ClickFunc() {
			@Override
			public void click(int index, View view) {
				Intent intent = new Intent(mAct, TwoClassifyActivity.class);
				intent.putExtra("name", items.get(index).get("name"));
				mAct.startActivity(intent);
			}
		} }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return convertView;
	}
}
