/*
 * Shows a web page in a WebView in one of two modes taken from the launch extras. If a "url" is
 * given, it loads that address and hides the share/favorite bar. Otherwise it requests an article
 * by "code" from the API and renders the returned HTML, and the share button then sends that
 * article's title, link, summary and image to ShareActivity.
 */
package com.garretix.breakfast.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garretix.breakfast.AppCommon;
import com.garretix.breakfast.R;
import com.garretix.breakfast.ShareActivity;
import com.garretix.breakfast.net.ReqInternet;
import com.garretix.breakfast.net.StringManager;
import com.garretix.breakfast.util.LoadManager;
import com.garretix.breakfast.view.BarShare;

import java.util.Map;

public class WebViewActivity extends BaseActivity implements View.OnClickListener 
{
	/**
	 * First record of the article response; it stays null until a request succeeds, which keeps
	 * sharing disabled until then.
	 */
	private Map<String,String> am;
	private String code;
	private String url;
	public WebView webview = null;
	public LoadManager loadManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		// Without extras, both code and url stay null, so the code mode is used with a null code.
		if(getIntent().getExtras()!=null) 
		{
			code = getIntent().getExtras().getString("code");
			url = getIntent().getExtras().getString("url");
		}
		loadManager = new LoadManager(this);
		
		findViewById(R.id.frame_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		if(!TextUtils.isEmpty(url)) {
			title.setText("早餐之家");
			// In url mode the action bar is hidden, so sharing is only reachable in code mode.
			findViewById(R.id.frame_linear).setVisibility(View.GONE);
		} else {
			title.setText("小知识");
			findViewById(R.id.frame_linear).setVisibility(View.VISIBLE);
			findViewById(R.id.frame_share).setOnClickListener(this);
			findViewById(R.id.frame_favorite).setVisibility(View.GONE);
		}
		findViewById(R.id.frame_search).setVisibility(View.GONE);
		webview = (WebView) findViewById(R.id.mywebview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.setHorizontalScrollBarEnabled(false);//水平不显示小游标
		webview.setVerticalScrollBarEnabled(true); //垂直显示小游标
		webview.getSettings().setDefaultTextEncodingName("UTF-8");    //设置默认显示编码为UTF-8
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to a browser; the two overrides only call through.
		webview.setWebViewClient(new WebViewClient() 
		{
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{
				super.onPageStarted(view, url, favicon);
			}
			public void onPageFinished(WebView view, String url) 
			{
				super.onPageFinished(view, url);
			}
		});
		if(!TextUtils.isEmpty(url)) {
			loadUrl();
		} else {
			setRequest();
		}
	}

	private void loadUrl() {
	    webview.loadUrl(url);
	}
	
	private void setRequest()
	{
		// The code is concatenated into the query string without encoding.
		String url = "http://api.breakfast.example/zhishi5/nousInfo?code="+code;
		ReqInternet.doGet(url, new ReqInternet.InternetCallback() 
		{
			@Override
			public void loaded(int flag, String url, Object returnObj) 
			{
				// flag greater than 1 is treated as success: the "html" field of the first record
				// is rendered with no base URL. Any other flag shows the returned object's text as
				// a toast.
				if(flag>1) 
				{
					am = StringManager.getListMapByJson(returnObj).get(0);
					String html =am.get("html");
					webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				}else
				{
					AppCommon.showToast(WebViewActivity.this, returnObj.toString());
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.frame_back:
			finish();
			break;
		case R.id.frame_share:
			// Does nothing until the article has loaded. The share link is built from the record's
			// "code" field.
			if(am!=null&&am.size()>0)
			{
				Intent intent =  new Intent(WebViewActivity.this,ShareActivity.class);
				intent.putExtra("type",BarShare.IMG_TYPE_WEB);
				intent.putExtra("title", am.get("title"));
				intent.putExtra("clickUrl","http://www.breakfast.example/zhishi/"+am.get("code")+".html");
				intent.putExtra("content", am.get("content"));
				intent.putExtra("imgUrl", am.get("img"));
				startActivity(intent);
			}
			break;
		}
	}
}
