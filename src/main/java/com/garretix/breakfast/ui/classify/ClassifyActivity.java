/*
 * Shows the top-level recipe categories as a grid of names with icons and opens the sub-category
 * screen for a tapped cell. Names come from Config.CLASSIFY_DATA and icon names from the classify
 * string array. getIdDrawable turns the icon names into drawable ids, and AdapterClassify pairs
 * the two arrays by position.
 */
package com.garretix.breakfast.ui.classify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.garretix.breakfast.R;
import com.garretix.breakfast.adapter.AdapterClassify;
import com.garretix.breakfast.config.Config;
import com.garretix.breakfast.ui.BaseActivity;
import com.garretix.breakfast.util.XHClick;

import java.util.ArrayList;

/**
 *   更多分类页面
 */
public class ClassifyActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify);
		
		/** 标题栏部分 **/
		findViewById(R.id.frame_back).setVisibility(View.GONE);
		findViewById(R.id.frame_search).setVisibility(View.GONE);  //搜索
		findViewById(R.id.frame_linear).setVisibility(View.GONE);  //写菜谱
		
		((TextView)findViewById(R.id.title)).setText(getResources().getString(R.string.frame_2_textview));
		
		GridView classify_gridview = (GridView) findViewById(R.id.classify_gridview);
		
		// Grid cells line up with this array by index, so the click handler reads data[position]
		// directly, and the classify icon array must list its drawables in the same order.
		final String[] data = Config.CLASSIFY_DATA;
		
		String[] draw_data = getResources().getStringArray(R.array.classify);

		ArrayList<Integer> ids = getIdDrawable(draw_data);
		
		AdapterClassify adpter = new AdapterClassify(this,data,ids);// ids是图片id
		classify_gridview.setAdapter(adpter);
		// 注册监听事件
		classify_gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				goNextActivity(data[position],position);
				
			}
		});
	}
	
	/**
	 * OneClassifyActivity reads the "name" extra for its title and to match against the server's
	 * categories; "index" is sent along as well.
	 */
	private void goNextActivity(String value,int index) {
		
		Intent intent = new Intent(this, OneClassifyActivity.class);
		intent.putExtra("name", value);
		intent.putExtra("index", index);
		startActivity(intent);

		// Passes the event key classTypeClick and the tapped category name to XHClick after the
		// next screen is started.
		XHClick.onEvent(this, "classTypeClick", value);
	}
	
	/**
	 * 功能：根据name获取ID
	 * @param draw  图片名称
	 * @return 图片资源ID列表
	 */
	private ArrayList<Integer> getIdDrawable(String[] draw){
		
		ArrayList<Integer> ids = new ArrayList<Integer>();
		int resID;
		for (int i = 0; i < draw.length; i++) {
			// getIdentifier returns 0 when no drawable has that name, so a missing icon adds id 0
			// rather than throwing, which keeps ids the same length and order as draw.
			resID = getResources().getIdentifier(draw[i], "drawable", "com.garretix.breakfast");
			ids.add(resID);
		}
		return ids;
	}

}
