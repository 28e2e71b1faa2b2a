/*
 * Registers the device for push with XGPushManager and stores the returned token in the app info
 * shared preferences; a failure is only logged.
 */
package com.garretix.breakfast.moudle.xgpush;

import android.content.Context;
import android.util.Log;

import com.garretix.breakfast.util.FileManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

/**
 * 推送：注册设备并保存得到的token
 */
public class XGPushServer {
	private Context mContext;

	public XGPushServer(Context context) {
		mContext = context;
	}

	public void initPush() {
		XGPushManager.registerPush(mContext, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				// The callback's data, as text, is saved as the token under xmlKey_XGToken.
				FileManager.saveShared(mContext, FileManager.xmlFile_appInfo, FileManager.xmlKey_XGToken, data.toString());
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.w("XGPushServer", "注册推送失败 " + errCode + " " + msg);
			}
		});
	}
}
