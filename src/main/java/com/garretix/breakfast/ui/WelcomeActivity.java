/*
 * Splash screen. It initializes crash reporting, push, online analytics config and the shared
 * bitmap cache, and records the launch time. It then opens FrameActivity on whichever comes first:
 * a 3-second timeout, a tap on the image, or Back. Any link it was launched with is forwarded
 * afterwards. isLoaded makes sure only the first of these triggers proceeds.
 */
package com.garretix.breakfast.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.garretix.breakfast.AppCommon;
import com.garretix.breakfast.R;
import com.garretix.breakfast.moudle.xgpush.XGPushServer;
import com.garretix.breakfast.net.ReqInternet;
import com.garretix.breakfast.util.CrashHandler;
import com.garretix.breakfast.util.FileManager;

import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends BaseActivity{
	
	/**
	 * Set by loadIndex; every trigger checks it so FrameActivity is started only once.
	 */
	private boolean isLoaded = false;
	private Map<String, String> map ;
	public static final int DEFAULT_MODE = 0;
	public static final int ONCLICK_MODE = 1;
	
	private ImageView imageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xh_welcome);
		CrashHandler.getInstance().init(getApplicationContext());
		map = AppCommon.getWelcomeInfo();
		
		new XGPushServer(this).initPush();
		MobclickAgent.updateOnlineConfig(this);
		init();
		// Fallback after 3000 ms if neither a tap nor Back has opened the frame yet.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(!isLoaded){
					loadIndex(DEFAULT_MODE);
				}
			}
		}, 3000);
	}
	
	private void init(){
		imageView = (ImageView) findViewById(R.id.iv_welcome);
		imageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!isLoaded){
					loadIndex(ONCLICK_MODE);
				}
			}
			
		});
		// The cache limit is 1/16 of the maximum heap, in bytes, because sizeOf counts each
		// bitmap's pixel bytes. For example, a 256 MB heap gives a 16 MB cache.
		int memoryCacheSize = (int) Runtime.getRuntime().maxMemory();
		ReqInternet.imageCache = new LruCache<String, Bitmap>(memoryCacheSize / 16) {
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		
		AppCommon.saveAppData();
		Map<String, String> fileMap = new HashMap<String, String>();
		FileManager.saveShared(this, "appInfo", fileMap);
		Map<String, String> m = new HashMap<String, String>();
		// Launch time in epoch milliseconds, stored as a string under "appInfo".
		m.put("startTime", System.currentTimeMillis()+"");
		FileManager.saveShared(this, "appInfo", m);
	}
	
	private void loadIndex(int mode){
		isLoaded = true;
		Intent intent = new Intent(WelcomeActivity.this, FrameActivity.class);
		// Extras from the launching Intent are passed on to the frame.
		if (getIntent() != null) {
			intent.putExtras(getIntent());
		}
		
		startActivity(intent);
		// The default mode opens any incoming link after 100 ms. Tap mode first opens the welcome
		// map's "url" if it is longer than 5 characters, and otherwise falls back to the incoming
		// link.
		switch(mode){
		case DEFAULT_MODE:
			new Handler().postDelayed(new Runnable() {
				public void run() {
					openFromOther();
				}
			}, 100);
			break;
		case ONCLICK_MODE:
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if(map!=null&&map.get("url")!=null&&map.get("url").length()>5){
						AppCommon.openUrl(WelcomeActivity.this, map.get("url"), true);
					}else{
						openFromOther();
					}
				}
			}, 100);
			break;
		default:
			break;
		}
		
		// This screen finishes at 200 ms, after the 100 ms link openers have been posted.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 200);
	}
	
	private void openFromOther(){
		// If the Intent has extras, only a "from" entry causes its "url" to open, and the data URI
		// is not checked. The data URI is opened only when there are no extras.
		if(getIntent().getExtras()!=null){
			Bundle bundle = getIntent().getExtras();
			if (bundle.getString("from") != null) {	//其它地方进来
				AppCommon.openUrl(this, bundle.getString("url"), true);
			}
		}else if(getIntent().getData()!=null){
			String url = getIntent().getData().toString();
			AppCommon.openUrl(this, url, true);
		}
	}

	@Override
	public void onBackPressed() {
		// Before the frame opens, Back acts like the timeout; afterwards it is ignored, so it
		// doesn't interrupt the pending finish.
		if(!isLoaded){
			loadIndex(DEFAULT_MODE);
		}
	}
	
}
