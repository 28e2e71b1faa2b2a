/*
 * Shows a paged grid of recipes for one sub-category, named by the "name" extra, and opens
 * DetailDish for a tapped recipe. loaddata fetches the next page and appends its results to
 * dataList, the list handed to AdapterSimple. The first call also attaches the adapter, hides the
 * grid and shows a loading dialog. A scroll listener calls loaddata again once scrolling stops at
 * the last item. The pageLoaded flag is cleared when a request is sent and set in its callback, so
 * no second page is requested while one is in flight. After an empty page marks isLastPage, the
 * footer added on the next load reads "没有了" instead of the loading text.
 */
package com.garretix.breakfast.ui.classify;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.breakfast.AppCommon;
import com.garretix.breakfast.R;
import com.garretix.breakfast.adapter.AdapterSimple;
import com.garretix.breakfast.net.ReqInternet;
import com.garretix.breakfast.net.ReqInternet.InternetCallback;
import com.garretix.breakfast.net.StringManager;
import com.garretix.breakfast.ui.BaseActivity;
import com.garretix.breakfast.ui.home.DetailDish;
import com.garretix.breakfast.ui.home.SearchActivity;
import com.garretix.breakfast.util.XHClick;
import com.garretix.breakfast.widget.GridViewWithHeaderAndFooter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 *   二级菜谱分类
 */
public class TwoClassifyActivity extends BaseActivity implements OnClickListener{

	private ArrayList<Map<String, String>> dataList = new ArrayList<Map<String,String>>();
	private GridViewWithHeaderAndFooter class_gridView;
	private AdapterSimple adapter;

	/**
	 * Incremented before each request, so starting at 0 makes the first request ask for page 1.
	 */
	private int currentPage = 0; // 页码
	private int everyPage = 0; // 每次显示数据
	private String url; // 访问路径

	private String name = ""; // 栏目名称

	/**
	 * Set only when a successful response parses to an empty list; a failed request leaves
	 * returnData null and does not end paging.
	 */
	private boolean isLastPage = false; // 判断是否最后一页
	/**
	 * Stays false until the first response arrives, so scrolling before then cannot start a load.
	 */
	private boolean pageLoaded = false;
	
	private RelativeLayout rela_parent;

	private AlertDialog dialog;
	
	/**
	 * Created on the UI thread in field initialisation, so the delayed request runnables run there
	 * and can touch views.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify_two);
		
		Bundle bundle=getIntent().getExtras();
		if (bundle !=null) {
			name = bundle.getString("name");
		}
		
		/** 标题栏部分 **/
		findViewById(R.id.frame_back).setOnClickListener(this);
		//设置标题
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(name);
		
		findViewById(R.id.frame_search).setVisibility(View.VISIBLE);
		findViewById(R.id.frame_search).setOnClickListener(this);
		
		findViewById(R.id.frame_linear).setVisibility(View.GONE);
		
		rela_parent = (RelativeLayout) findViewById(R.id.rela_parent);
		
		class_gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.class_gridView);
		initData();
		
		//监听滑动，到达底部时加载下一页
		class_gridView.setOnScrollListener(new OnScrollListener() {
			// Set by onScroll when the end of the grid is on screen and read when scrolling stops.
			private boolean isLastRow;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (pageLoaded) {
					if (isLastRow && OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
						// Rechecks at idle that the final item is still visible, because isLastRow
						// is not cleared when the user scrolls back up without loading.
						if (view.getLastVisiblePosition() == view.getCount()-1) {
							loaddata();
							isLastRow = false;
							// Clearing pageLoaded blocks further loads until this request's
							// callback sets it again.
							pageLoaded = false;
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//判断滑动是否到底部
				if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount>0){   
					isLastRow = true;
				}
			}
		});
		
	}

	/**
	 * 获取数据
	 */
	private void initData(){
		adapter = new AdapterSimple(class_gridView, dataList, R.layout.xh_home_item_gridview, 
				new String[] { "img","name"}, new int[] { R.id.item_home_img,R.id.item_home_text }, 
				false);
		//第一次进来初始化界面时
		loaddata();
		class_gridView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//跳入详情
				Intent intent = new Intent(TwoClassifyActivity.this, DetailDish.class);
				// The recipe's code and name go to DetailDish as extras.
				intent.putExtra("code", dataList.get(position).get("code"));
				intent.putExtra("name", dataList.get(position).get("name"));
				
				TwoClassifyActivity.this.startActivity(intent);
			}
		});
		
	}
	
	/**
	 * 获取每个分类信息
	 */
	private void loaddata(){
		currentPage ++;	
		url = "";
		try {
			// The name is URL-encoded as UTF-8 so non-ASCII category names survive in the query;
			// if encoding fails, url stays empty and the error is reported.
			url = "http://api.garretix.com/category/so/getSoCaipu/?s=" + URLEncoder.encode(name, "UTF-8") + "&page=" + currentPage;
		} catch (UnsupportedEncodingException e) {
			StringManager.reportError("URLEncoder异常", e);
		}
		
		final LinearLayout endFooter = getFooterView(false);
		final LinearLayout loadingFooter = getFooterView(true);

		// A footer is added only when none is attached: the loading footer while more pages may
		// come, otherwise the end footer. The end footer stays, since the callback removes only
		// loadingFooter.
		if (class_gridView.getFooterViewCount() == 0 && !isLastPage) {
			class_gridView.addFooterView(loadingFooter);
		} else if(class_gridView.getFooterViewCount() == 0 && isLastPage){
			class_gridView.addFooterView(endFooter);
		}
		
		// Only the first page sets the adapter, shows the dialog and hides the grid; later pages
		// rely on the adapter already holding dataList.
		if (currentPage == 1) {
			class_gridView.setAdapter(adapter);
			setDialog(rela_parent);
			class_gridView.setVisibility(View.GONE);
		}
		
		// The request starts after a 1000 ms delay, and the url field is read when the runnable
		// runs, not when it is posted.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ReqInternet.doGet(url, new InternetCallback() {
					private ArrayList<Map<String, String>> returnData;

					@Override
					public void loaded(int flag, String url, Object returnObj) {
						if (flag > 1) {
							returnData = StringManager.getListMapByJson(returnObj);
							
								for (int i = 0; i < returnData.size(); i++) {
									dataList.add(returnData.get(i));
								}
						} else {
							AppCommon.showToast(TwoClassifyActivity.this, returnObj.toString());
						}
						// Runs on success and failure alike, re-enabling scroll loading, removing
						// the dialog and loading footer, and showing the grid.
						pageLoaded = true;
						removeDialog(rela_parent);
						class_gridView.removeFooterView(loadingFooter);
						class_gridView.setVisibility(View.VISIBLE);
						// 最后一页
						if (returnData != null && returnData.size() == 0) {
							isLastPage = true;
						}
					}
				});
			}
		}, 1000);
	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.frame_back:
			finish();
			break;
		
		case R.id.frame_search:
			Intent intent_search =  new Intent(this, SearchActivity.class);
			startActivity(intent_search);
			XHClick.onEventValue(this, "pageSearch", "pageSearch", "搜索从分类",1);
			break;
		}
		
	}
	
	/**
	 * 底部 "正在加载更多"
	 * @param isShow
	 * 		true  正在加载
	 * 		false  没有了
	 * @return 底部视图
	 */
	private LinearLayout getFooterView(boolean isShow) {
		LinearLayout ll = new LinearLayout(this);
		ll.setBackgroundColor(getResources().getColor(R.color.white));
		ll.setGravity(Gravity.CENTER);
		ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		ll.setPadding(0, 10, 0, 10);
		TextView text = new TextView(this);
		text.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		if (isShow) {
			text.setText("加载中...");
		} else {
			text.setText("没有了");
		}
		text.setClickable(false);
		int textsize = (int) getResources().getDimension(R.dimen.sp_7);
		text.setTextColor(getResources().getColor(R.color.c_gray_999999));
		text.setTextSize(textsize);
		text.setEnabled(false);
		text.postInvalidate();
		ll.addView(text);
		ll.setClickable(false);
		ll.setEnabled(false);
		ll.postInvalidate();
		return ll;
	}
}
