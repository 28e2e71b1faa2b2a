/*
 * Main tabbed screen. It hosts the Home, Classify and More screens as embedded activities through
 * a LocalActivityManager and a TabHostView, and three bottom buttons switch between them and
 * recolor themselves. Lifecycle calls are forwarded to the manager, and activity results are
 * forwarded to the current embedded screen through ActivityResultListener. Back returns to the
 * first tab, or asks whether to exit when that tab is already showing. A version check runs at
 * startup, and RecommendXH runs only when no update dialog is shown.
 */
package com.garretix.breakfast.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.breakfast.R;
import com.garretix.breakfast.SonAppManager;
import com.garretix.breakfast.listener.ActivityResultListener;
import com.garretix.breakfast.net.RecommendXH;
import com.garretix.breakfast.ui.classify.ClassifyActivity;
import com.garretix.breakfast.ui.home.HomeActivity;
import com.garretix.breakfast.ui.more.MoreActivity;
import com.garretix.breakfast.util.VersionOp;
import com.garretix.breakfast.util.XHClick;
import com.garretix.breakfast.widget.TabHostView;

public class FrameActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout id_frame_1_rela,id_frame_2_rela,id_frame_3_rela;
	private ImageView id_frame_1_image,id_frame_2_image,id_frame_3_image; 
	private TextView id_frame_1_text,id_frame_2_text,id_frame_3_text;
	
	/**
	 * Static reference to the most recently created frame, set in onCreate.
	 */
	public 	static BaseActivity mActivity;
	private TabHostView tabhost;
	private LocalActivityManager mLocalActivityManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame);
		mActivity=this;
		// dispatchCreate has to run before tabhost.setup hands the manager to the tab host.
		mLocalActivityManager = new LocalActivityManager(FrameActivity.this, true);
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		VersionOp.autoUpdate(this, new VersionOp.VersionUpdateDialog() {
			
			// Runs when the update check shows no dialog.
			@Override
			public void unShowDialog() {
				//检测推荐
				RecommendXH.recommendXH(FrameActivity.this);
			}
			
			@Override
			public void showDialog() {
			}
		});
		tabhost = (TabHostView) findViewById(R.id.tabhost);
		tabhost.setup(mLocalActivityManager);
		// Tabs get indices 0, 1 and 2 in the order they are added here; onClick and
		// dispatchKeyEvent rely on that order.
		tabhost.addContent("home", new Intent(this, HomeActivity.class));
		tabhost.addContent("classify", new Intent(this, ClassifyActivity.class));
		tabhost.addContent("more", new Intent(this, MoreActivity.class));
		
		id_frame_1_rela = (RelativeLayout) findViewById(R.id.id_frame_1_rela);
		id_frame_2_rela = (RelativeLayout) findViewById(R.id.id_frame_2_rela);
		id_frame_3_rela = (RelativeLayout) findViewById(R.id.id_frame_3_rela);
		id_frame_1_rela.setOnClickListener(this);
		id_frame_2_rela.setOnClickListener(this);
		id_frame_3_rela.setOnClickListener(this);
		
		id_frame_1_image = (ImageView) findViewById(R.id.id_frame_1_image);
		id_frame_2_image = (ImageView) findViewById(R.id.id_frame_2_image);
		id_frame_3_image = (ImageView) findViewById(R.id.id_frame_3_image);
		
		id_frame_1_text = (TextView) findViewById(R.id.id_frame_1_text);
		id_frame_2_text = (TextView) findViewById(R.id.id_frame_2_text);
		id_frame_3_text = (TextView) findViewById(R.id.id_frame_3_text);
		// Selects the first tab through the same path as a user tap, so the tab content and button
		// styling are set together.
		onClick(id_frame_1_rela);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the manager whether the embedded activities are being finished along
		// with this one.
		mLocalActivityManager.dispatchPause(isFinishing());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocalActivityManager.dispatchDestroy(isFinishing());
	}
	
	@Override
	public void onClick(View v) {
		// Each case does nothing if its tab is already current. Otherwise it switches content,
		// gives the chosen button green text and its "_p" icon, gives the other two gray B5B5B5
		// text and their "_n" icons, and logs a selectTab event with the tab's label.
		switch (v.getId()) {
		case R.id.id_frame_1_rela:
			if(tabhost.getCurrentTab()!=0){
				tabhost.setContentTab(0);
				setBackgroupText(id_frame_1_text, id_frame_1_image, R.color.green, R.drawable.frame_1_image_p);
				setBackgroupText(id_frame_2_text, id_frame_2_image, R.color.B5B5B5, R.drawable.frame_2_image_n);
				setBackgroupText(id_frame_3_text, id_frame_3_image, R.color.B5B5B5, R.drawable.frame_3_image_n);
				XHClick.onEvent( this, "selectTab", "搜索" );
			}
			break;
		case R.id.id_frame_2_rela:
			if(tabhost.getCurrentTab()!=1){
				tabhost.setContentTab(1);
				setBackgroupText(id_frame_1_text, id_frame_1_image, R.color.B5B5B5, R.drawable.frame_1_image_n);
				setBackgroupText(id_frame_2_text, id_frame_2_image, R.color.green, R.drawable.frame_2_image_p);
				setBackgroupText(id_frame_3_text, id_frame_3_image, R.color.B5B5B5, R.drawable.frame_3_image_n);
				XHClick.onEvent( this, "selectTab", "分类" );
			}
			break;
		case R.id.id_frame_3_rela:
			if(tabhost.getCurrentTab()!=2){
				tabhost.setContentTab(2);
				setBackgroupText(id_frame_1_text, id_frame_1_image, R.color.B5B5B5, R.drawable.frame_1_image_n);
				setBackgroupText(id_frame_2_text, id_frame_2_image, R.color.B5B5B5, R.drawable.frame_2_image_n);
				setBackgroupText(id_frame_3_text, id_frame_3_image, R.color.green, R.drawable.frame_3_image_p);
				XHClick.onEvent( this, "selectTab", "更多" );
			}
			break;
		}
	}
	
	/**
	 * Applies a color resource to the label and a drawable resource to the icon's background.
	 */
	private void setBackgroupText(TextView tv, ImageView iv, int textcolor, int backgroupId ){
		tv.setTextColor(getResources().getColor(textcolor));
		iv.setBackgroundDrawable(getResources().getDrawable(backgroupId));
	}
	

	/**
	 * 监听返回事件
	 * */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is handled, and it is always consumed, so Back never finishes
		// this screen directly. From another tab it returns to tab 0; on tab 0 it shows the exit
		// confirmation.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(tabhost.getCurrentTab()!=0){
				onClick(id_frame_1_rela);
			}else{
				showExitDialog();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base result handling is not called; the result goes only to the embedded activity
		// currently showing, and only if it implements ActivityResultListener.
		Activity a = mLocalActivityManager.getCurrentActivity();
		if (a instanceof ActivityResultListener) {
			ActivityResultListener listener = (ActivityResultListener) a;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Confirming asks SonAppManager to exit the app. Cancel has an empty handler, so the dialog
	 * just closes.
	 */
	private void showExitDialog() {
		new AlertDialog.Builder(FrameActivity.this)
		.setTitle(R.string.app_title)
		.setIcon(R.drawable.ic_launcher)
		.setMessage(R.string.app_menu_surelogout)
		.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SonAppManager.getInstance().AppExit(FrameActivity.this);
			}
		}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
				
			} 
		}).show();
	}
	
	
}
