/*
 * Home screen. On creation it checks connectivity and requests one knowledge item, whose title,
 * picture URL and code fill the home card; after a successful request, setImage loads the picture
 * and rounds it. network_state records a successful load, so onResume repeats the request only
 * until one succeeds. A tap on the search cover opens SearchActivity, and a tap on any of the
 * three knowledge views opens WebViewActivity with the stored code, which stays null until a
 * request succeeds.
 */
package com.garretix.breakfast.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretix.breakfast.AppCommon;
import com.garretix.breakfast.R;
import com.garretix.breakfast.SonAppHelper;
import com.garretix.breakfast.net.ReqInternet;
import com.garretix.breakfast.net.StringManager;
import com.garretix.breakfast.ui.BaseActivity;
import com.garretix.breakfast.ui.WebViewActivity;
import com.garretix.breakfast.util.ToolsImage;
import com.garretix.breakfast.util.XHClick;

import java.util.ArrayList;
import java.util.Map;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView home_know_image;
	private TextView home_know_data;
	public String imgLevel = "cache";
	/**
	 * Set only after a successful request that returns at least one item; while it is false, each
	 * onResume sends the request again.
	 */
	private boolean network_state = false;
	private String url, code;
	private String imgUrl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		findViewById(R.id.bar_search_layout_cover).setOnClickListener(this);
		home_know_data = (TextView) findViewById(R.id.home_know_data);
		home_know_image = (ImageView) findViewById(R.id.home_know_image);
		findViewById(R.id.home_know).setOnClickListener(this);

		findViewById(R.id.home_know_data).setOnClickListener(this);
		findViewById(R.id.home_know_rela).setOnClickListener(this);

		// 检查网络配置
		if (!SonAppHelper.checkNetworkInfo(this)) {
			// When offline at creation, no request is made here; onResume tries again because
			// network_state is still false.
			Toast.makeText(this, "当前网络异常，请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			setRequest();
		}
	}

	private void setImage() {
		if (!TextUtils.isEmpty(imgUrl)) {
			ReqInternet.loadImageFromUrl(imgUrl, new ReqInternet.InternetCallback() {

				@Override
				public void loaded(int flag, String url, Object returnObj) {
					Bitmap bitmap = null;
					// A failed download leaves the image view unchanged.
					if (flag > 1) {
						bitmap = (Bitmap) returnObj;
						bitmap = ToolsImage.toRoundBitmap(bitmap);
						home_know_image.setImageBitmap(bitmap);
					}
				}
			}, "cache");
		}
	}

	private void setRequest() {

		String url = "http://api.recipes.example/category/home/getNous";

		ReqInternet.doGet(url, new ReqInternet.InternetCallback() {

			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					ArrayList<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
					// An empty list leaves network_state false, so the next resume retries.
					if (list.size() > 0) {
						home_know_data.setText(list.get(0).get("title"));
						// Only the first item's title, img and code are used.
						imgUrl = list.get(0).get("img");
						code = list.get(0).get("code");
						setImage();
						network_state = true;
					}
				} else {
					AppCommon.showToast(HomeActivity.this, returnObj.toString());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bar_search_layout_cover:
			startActivity(new Intent(this, SearchActivity.class));
			XHClick.onEventValue(this, "pageSearch", "pageSearch", "搜索从首页", 1);
			break;

		// All three knowledge views fall through to the same branch.
		case R.id.home_know_rela:

		case R.id.home_know:

		case R.id.home_know_data:
			Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
			intent.putExtra("code", code);
			startActivity(intent);
			XHClick.onEvent(this, "homeKnowledgeClick", "首页知识点击");
			break;

		default:
			break;
		}
	}

	protected void onResume() {
		super.onResume();
		if (!network_state) {
			setRequest();
		}
	}
}
