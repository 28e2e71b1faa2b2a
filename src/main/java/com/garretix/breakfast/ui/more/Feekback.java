/*
 * Lets the user type feedback and send it as a form POST. On success it thanks the user and closes
 * the screen. On failure it shows ReqInternet's message and keeps the text for another try.
 */
package com.garretix.breakfast.ui.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garretix.breakfast.AppCommon;
import com.garretix.breakfast.R;
import com.garretix.breakfast.net.ReqInternet;
import com.garretix.breakfast.net.StringManager;
import com.garretix.breakfast.ui.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 意见反馈
 */
public class Feekback extends BaseActivity implements View.OnClickListener {
	private EditText feekback_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_more_feekback);
		((TextView) findViewById(R.id.title)).setText("意见反馈");
		findViewById(R.id.frame_search).setVisibility(View.GONE);
		findViewById(R.id.frame_linear).setVisibility(View.GONE);
		findViewById(R.id.frame_back).setOnClickListener(this);
		findViewById(R.id.feekback_send).setOnClickListener(this);
		feekback_text = (EditText) findViewById(R.id.feekback_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frame_back:
			finish();
			break;
		case R.id.feekback_send:
			// Trimmed so input made only of spaces counts as empty and is not sent.
			String text = feekback_text.getText().toString().trim();
			if (TextUtils.isEmpty(text)) {
				AppCommon.showToast(this, "请输入反馈内容");
				return;
			}
			try {
				// The text is URL-encoded as UTF-8 into one content field, so characters such as &
				// or = cannot split the form body.
				ReqInternet.doPost(StringManager.api_sendDialog, "content=" + URLEncoder.encode(text, "UTF-8"), new ReqInternet.InternetCallback() {
					@Override
					public void loaded(int flag, String url, Object returnObj) {
						// Runs on the main thread, so showing a toast and finishing here is
						// allowed.
						if (flag > 1) {
							AppCommon.showToast(Feekback.this, "感谢您的反馈");
							finish();
						} else {
							AppCommon.showToast(Feekback.this, returnObj.toString());
						}
					}
				});
			} catch (UnsupportedEncodingException e) {
				// Java always supports UTF-8, so this branch is not expected to run; if it does,
				// nothing is sent.
				StringManager.reportError("反馈编码", e);
			}
			break;
		}
	}
}
