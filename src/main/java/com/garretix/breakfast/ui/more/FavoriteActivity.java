/*
 * Shows the saved favorite dishes in a list and rebuilds it from DishSqlite each time the screen
 * resumes. Each row's map comes from the stored details JSON. The burdens, isFine and isMakeImg
 * fields are set to hide so AdapterSimple hides those views, and one line joins the view and
 * favorite counts. Tapping a row opens DetailDish with that dish's code and name.
 */
package com.garretix.breakfast.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.breakfast.R;
import com.garretix.breakfast.adapter.AdapterSimple;
import com.garretix.breakfast.bean.DishData;
import com.garretix.breakfast.db.DishSqlite;
import com.garretix.breakfast.net.StringManager;
import com.garretix.breakfast.ui.BaseActivity;
import com.garretix.breakfast.ui.home.DetailDish;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的收藏
 */
public class FavoriteActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The adapter is bound to this same list object, so the list must be cleared and refilled in
	 * place, not replaced.
	 */
	private ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	private AdapterSimple adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_more_like);
		((TextView) findViewById(R.id.title)).setText("我的收藏");
		findViewById(R.id.frame_search).setVisibility(View.GONE);
		findViewById(R.id.frame_linear).setVisibility(View.GONE);
		findViewById(R.id.frame_back).setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.ui_more_like_list);
		listView.setVisibility(View.VISIBLE);
		adapter = new AdapterSimple(listView, dataList, R.layout.a_dish_item_list, new String[] { "img", "name", "burdens", "isFine",
				"isMakeImg", "allClick" }, new int[] { R.id.itemImg1, R.id.tv_itemDishName, R.id.tv_itemBurden, R.id.iv_itemIsFine,
				R.id.tv_item_make, R.id.allclick }, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FavoriteActivity.this, DetailDish.class);
				// position indexes dataList, which skips dishes without details, so it may differ
				// from the row order in the database.
				intent.putExtra("code", dataList.get(position).get("code"));
				intent.putExtra("name", dataList.get(position).get("name"));
				startActivity(intent);
			}
		});
	}

	/**
	 * 每次显示时重新读取，详情页取消的收藏不再显示
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before rereading, otherwise rows would pile up on every resume.
		dataList.clear();
		for (DishData dish : DishSqlite.getInstance(this).queryAll()) {
			ArrayList<Map<String, String>> info = StringManager.getListMapByJson(dish.getJson());
			if (info.size() == 0) {
				// 详情加载前收藏的，没有数据
				continue;
			}
			Map<String, String> map = info.get(0);
			// The hide value makes AdapterSimple set these views to GONE.
			map.put("burdens", "hide");
			map.put("isFine", "hide");
			map.put("isMakeImg", "hide");
			// Joins both counts into one text: allClick 120 and favorites 8 give 120浏览      8收藏.
			map.put("allClick", map.get("allClick") + "浏览      " + map.get("favorites") + "收藏");
			dataList.add(map);
		}
		// Called after the refill so the list redraws with the new rows.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.frame_back) {
			finish();
		}
	}
}
