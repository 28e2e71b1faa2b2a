/*
 * Turns the extras title, content and clickUrl into a plain-text ACTION_SEND shown through the
 * system chooser, then finishes right away; without extras it only finishes.
 */
package com.garretix.breakfast;

import android.content.Intent;
import android.os.Bundle;

import com.garretix.breakfast.ui.BaseActivity;

/**
 * 分享：把标题、内容和链接交给系统的分享面板
 */
public class ShareActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, bundle.getString("title"));
			// The shared text is the content and the link joined by one space.
			send.putExtra(Intent.EXTRA_TEXT, bundle.getString("content") + " " + bundle.getString("clickUrl"));
			startActivity(Intent.createChooser(send, bundle.getString("title")));
		}
		finish();
	}
}
