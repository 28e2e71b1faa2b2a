/*
 * Shared base for the app's screens: it registers each instance with SonAppManager on create and
 * removes it on destroy, reports resume and pause to MobclickAgent and XHClick, and adds slide
 * animations to starting and finishing activities. It turns gallery or camera results into an
 * image file path and appends that path to ChooseImage.listAllChoosedUrl. It also offers two
 * progress indicators: an inline loading view whose text is animated by a Timer (setDialog, then
 * removeDialog on the same layout), and a modal ProgressDialog (startProgress, then
 * dismissProgress).
 */
package com.garretix.breakfast.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.content.CursorLoader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.garretix.breakfast.R;
import com.garretix.breakfast.SonAppManager;
import com.garretix.breakfast.listener.ActivityResultListener;
import com.garretix.breakfast.net.StringManager;
import com.garretix.breakfast.ui.more.BarChooseImg;
import com.garretix.breakfast.ui.more.ChooseImage;
import com.garretix.breakfast.util.FileManager;
import com.garretix.breakfast.util.ToolsImage;
import com.garretix.breakfast.util.XHClick;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity implements ActivityResultListener{
	
	/**
	 * Inline loading view inflated by setDialog; removeDialog checks it for null so that it does
	 * nothing if setDialog never ran.
	 */
	private RelativeLayout progressBar;
	/**
	 * Timer that drives the loading-text animation; onDestroy cancels it too, so its thread stops
	 * posting text updates once the screen is gone.
	 */
	private Timer timer;
	/**
	 * Current modal dialog from startProgress; null whenever none is showing.
	 */
	public ProgressDialog processDialog=null;
	/**
	 * Request code whose resolved image path is appended to ChooseImage.listAllChoosedUrl.
	 */
	public static final int UPLOAD_SINGLE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SonAppManager.getInstance().addActivity(this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
		 XHClick.getStartTime();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SonAppManager.getInstance().finishActivity(this);
		// The timer exists only if setDialog was called.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// The new screen slides in from the right; finish() uses the mirror-image animation.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	public void startActivityForResult(Intent intent,int reponseCode) {
		super.startActivityForResult(intent, reponseCode);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onPause() {
		super.onPause();   
		MobclickAgent.onPause(this); 
		XHClick.getStopTime(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {

			// A successful result with no Intent is replaced by an empty one, so it reaches the
			// no-uri branch below and takes the camera path. Other results with no Intent, such as
			// a cancel, stop here.
			if (resultCode == RESULT_OK && data == null) {
				data = new Intent();
			} else if (data == null) {
				return;
			}
			String strImgPath="";
			// Request codes of 1000 and above are left untouched by this handler.
			if (requestCode >= 1000) {
				// 这类请求码不在这里处理
				
			} else {
				Uri uri = data.getData();
				/** 有 uri 时从媒体库查路径,没有 uri 时取相机拍摄的图片路径
				 */
				if(uri!=null) 
				{
					// The MediaStore DATA column holds the file path; loadInBackground is called
					// directly, so the query runs synchronously on the calling thread.
					String [] proj={MediaStore.Images.Media.DATA};
					CursorLoader loader = new CursorLoader(this,uri , proj, null, null, null);
					Cursor cursor = loader.loadInBackground();
					// With no cursor, uriToUrl decodes the image and saves a copy, and its file
					// path is used instead.
					if(cursor==null)
					{
						strImgPath=uriToUrl(uri);
					}else
					{
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						// Only the first row is read.
						cursor.moveToFirst();
						strImgPath=cursor.getString(column_index);
						cursor.close();
					}
					// Some providers return a null DATA value, which also falls back to saving a
					// copy.
					if(strImgPath==null)
					{
						strImgPath=uriToUrl(uri);
					}
				}else
				{
					if(resultCode==RESULT_OK)
					{
						// The camera image is accepted only while fewer than BarChooseImg.maxImg
						// images are chosen; otherwise the toast shows, the path stays empty and
						// nothing is added below.
						if(ChooseImage.listAllChoosedUrl.size()<BarChooseImg.maxImg)
						{
							strImgPath = BarChooseImg.cameraTakedImgUrl;
						}else
						{
							Toast.makeText(getApplicationContext(), "图片数量超出限制", Toast.LENGTH_SHORT).show();
						}
					}
				}
				StringManager.print("d", "requestCode:"+requestCode);
				// Only UPLOAD_SINGLE with a non-empty path appends. Any exception in this handler,
				// including one from uriToUrl or the cursor, shows the read-failure toast instead.
				if (requestCode == UPLOAD_SINGLE && !TextUtils.isEmpty(strImgPath)) {
					ChooseImage.listAllChoosedUrl.add(strImgPath);
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, "读取文件失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 主框架收到的返回结果按本页的结果处理
	 */
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that the tab frame forwards to its embedded screen go through the same handling
		// as this screen's own results.
		onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 将Uri 转换为  URL
	 * @param uri
	 * @return
	 */
	private String uriToUrl(Uri uri)
	{
		// Decodes the image behind the uri, re-encodes it to a stream, frees the bitmap, and saves
		// the stream under "long/" on storage. It returns the saved path, or "" if an IOException
		// occurs; other exceptions reach the caller.
		ContentResolver cr = getContentResolver(); 
		String strUrl = "";
		try {
			Bitmap  bmImg = MediaStore.Images.Media.getBitmap(cr, uri); 
			InputStream is = ToolsImage.bitmapToInputStream(bmImg, 0);
			bmImg.recycle();
			strUrl=FileManager.saveSDFile("long/" + StringManager.toMD5("", false), is, false).getPath();
		} catch (FileNotFoundException e) { 
			e.printStackTrace(); 
		}catch (IOException e) {
			e.printStackTrace();
		} 
		return strUrl;
	}
	
	private void setComment() {
	}
	
	/**
	 * 进度条显示
	 */
	public void setDialog(ViewGroup layout) {
		// Adds a full-size loading view to the layout and animates its label every 800 ms. n
		// cycles 2,3,0,1 and the text is the loading string plus n dots plus (3−n) spaces, so the
		// length stays constant: n=2 gives "..␠", n=3 gives "...", n=0 gives three spaces.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		progressBar = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.xh_main_loading, null);
		TextView progressText = (TextView) progressBar.findViewById(R.id.tv_load);
		// The Handler is bound to the calling thread, which is the UI thread, so setText runs
		// there even though the TimerTask runs on the Timer's own thread.
		final Handler handler = new Handler();
		timer = new Timer();
		TimerTask tt = new TimerTask() {
			int n = 2;
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						String text  =getResources().getString(R.string.tx_loading);
						for(int i = 0 ; i < n ; i++){
							text += ".";
						}
						for(int i = n ; i < 3 ; i++){
							text += " ";
						}
						progressText.setText(text);
						n = (n + 1) % 4;
					}
				});
			}
		};
		// The first tick is immediate, so the text is set as soon as the view appears.
		timer.schedule(tt, 0, 800);
		progressBar.setLayoutParams(lp);
		layout.addView(progressBar);
	}
	
	/**
	 * 去掉加载进度条
	 */
	public void removeDialog(ViewGroup layout) {
		// Removing the view also cancels the timer, so the posted updates stop.
		if (progressBar != null) {
			layout.removeView(progressBar);
			timer.cancel();
		}
	}
	
	
	/**
	 * 显示点击产生的加载动画
	 */
	public void shawClickLoading(){
		
	}
	
	/**
	 * 设置环形样式的进度条
	 * @param title
	 */
	public void startProgress(String title)
	{
		processDialog = new ProgressDialog(this);
		processDialog.setTitle(title);
		// Indeterminate: a spinner with no progress value.
		processDialog.setIndeterminate(true);
		processDialog.show();
	}

	/**
	 * 关闭进度条
	 */
	public void dismissProgress()
	{
		if(processDialog!=null)
		{
			processDialog.dismiss();
			// Clearing the field makes a repeated dismissProgress call do nothing.
			processDialog = null;
		}
	}
}
