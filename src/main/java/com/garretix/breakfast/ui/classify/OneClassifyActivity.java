/*
 * Shows the sub-categories of one recipe category, named by the "name" extra, as a list.
 * setRequest fetches the whole category tree and finds the top-level entry whose name matches. It
 * flattens that entry's two lower levels into the list of second-level names and the map from each
 * name to its items, and both feed AdapterOneClassify. A loading dialog covers rela_parent from
 * the request until its callback runs.
 */
package com.garretix.breakfast.ui.classify;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.breakfast.AppCommon;
import com.garretix.breakfast.R;
import com.garretix.breakfast.adapter.AdapterOneClassify;
import com.garretix.breakfast.net.ReqInternet;
import com.garretix.breakfast.net.ReqInternet.InternetCallback;
import com.garretix.breakfast.net.StringManager;
import com.garretix.breakfast.ui.BaseActivity;
import com.garretix.breakfast.view.ClassifLisyview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *   一级菜谱分类
 */
public class OneClassifyActivity extends BaseActivity implements OnClickListener {

	private AdapterOneClassify adapter;
	private RelativeLayout rela_parent;
	private Context context_view = null;

	private String name;
	private ClassifLisyview listview;

	/**
	 * Second-level names in server order; the adapter reads it alongside map, whose keys are these
	 * same names.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Created in onCreate before setRequest, so the callback always has a map to fill.
	 */
	private Map<String, ArrayList<Map<String, String>>> map = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify_one);

		Bundle bundle = getIntent().getExtras();
		// Without extras name stays null and the title shows no text.
		if (bundle != null) {
			name = bundle.getString("name");
		}
		listview = (ClassifLisyview) findViewById(R.id.classify_one_listview);

		/** 标题栏部分 **/
		findViewById(R.id.frame_back).setOnClickListener(this);
		// 设置标题
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(name);

		findViewById(R.id.frame_linear).setVisibility(View.GONE);
		findViewById(R.id.frame_search).setVisibility(View.GONE);

		rela_parent = (RelativeLayout) findViewById(R.id.rela_parent);
		context_view = rela_parent.getContext();

		map = new HashMap<String, ArrayList<Map<String, String>>>();
		setRequest();

		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void setRequest() {
		setDialog(rela_parent);
		String url = "http://api.garretix.com/category/so/getCateTagInfos";

		ReqInternet.doGet(url, new InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {

				// A flag above 1 counts as success; any other value shows returnObj's text as a
				// toast and builds no adapter.
				if (flag > 1) {
					ArrayList<Map<String, String>> list_one = StringManager.getListMapByJson(returnObj);
					if (list_one.size() > 0) {
						// 查找与当前分类名称对应的一级分类
						int index;
						// The linear search stops at the first entry whose "name" equals this
						// screen's name. With three entries and a match at the second, index ends
						// at 1; with no match it ends at 3, equal to size.
						for (index = 0; index < list_one.size()
								&& !name.equals(list_one.get(index).get("name")); index++) {
						}
						// The matched entry's "data" is itself JSON and holds the second-level
						// categories. With no match there are none.
						ArrayList<Map<String, String>> list_two = StringManager.getListMapByJson(index < list_one.size() ? list_one.get(index).get("data") : null);
						if (list_two.size() > 0) {

							for (int i = 0; i < list_two.size(); i++) {
								// Second-level entries without a "name" key are skipped, so they
								// add neither a row nor a map entry.
								if (list != null && list_two.get(i) != null
										&& list_two.get(i).containsKey("name")) {
									list.add(list_two.get(i).get("name"));
									ArrayList<Map<String, String>> list_three = StringManager.getListMapByJson(list_two.get(i).get("data"));
									ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
									for (int j = 0; list_three.size() > j; j++) {

										// Only name, code and img are copied from each third-level
										// entry, so other fields the server sends do not reach the
										// adapter.
										Map<String, String> item = new HashMap<String , String>();
										item.put("name", list_three.get(j).get("name"));
										item.put("code", list_three.get(j).get("code"));
										item.put("img", list_three.get(j).get("img"));
										items.add(item);
									}
									// If two second-level entries share a name, list holds the
									// name twice while the map keeps only the later entry's items.
									map.put(list_two.get(i).get("name"), items);
								}

							}
						}
					}
					if (list != null && map != null) {
						
						adapter = new AdapterOneClassify(OneClassifyActivity.this, map, list);
						listview.setAdapter(adapter);
					}
				} else {
					AppCommon.showToast(OneClassifyActivity.this, returnObj.toString());
				}

				// Runs on success and failure alike, so the dialog opened in setRequest is
				// dismissed once the callback arrives.
				removeDialog(rela_parent);
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		/** 返回 **/
		case R.id.frame_back:
			finish();
			break;
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

}
