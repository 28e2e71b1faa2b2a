/*
 * Checks the server for a newer build and offers it. toUpdate fetches version info and compares
 * its versionCode with the installed package's. It then either shows the update dialog or reports
 * that the app is current; autoUpdate is the silent form. After a successful response, the
 * VersionUpdateDialog callback tells the caller which of the two happened.
 */
package com.garretix.breakfast.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garretix.breakfast.AppCommon;
import com.garretix.breakfast.R;
import com.garretix.breakfast.SonAppHelper;
import com.garretix.breakfast.net.ReqInternet;
import com.garretix.breakfast.net.StringManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * 版本更新
 */
public class VersionOp {

	public interface VersionUpdateDialog {
		/** 有新版本，显示了更新对话框 */
		void showDialog();

		/** 没有新版本 */
		void unShowDialog();
	}

	/**
	 * 启动时检查更新
	 */
	public static void autoUpdate(Activity act, VersionUpdateDialog dialog) {
		toUpdate(act, false, dialog);
	}

	/**
	 * 检查更新，有新版本时弹出更新对话框
	 * @param showTip 为true时，已是最新版本或检查失败也提示
	 */
	public static void toUpdate(final Activity act, final boolean showTip, final VersionUpdateDialog dialog) {
		ReqInternet.doGet(StringManager.api_getAppVersionInfo, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// A flag of 1 or less is a failed request, and returnObj then carries its message;
				// neither dialog callback is invoked in that case.
				if (flag <= 1) {
					if (showTip) {
						AppCommon.showToast(act, returnObj.toString());
					}
					return;
				}
				ArrayList<Map<String, String>> list = StringManager.getListMapByJson(returnObj);
				// Only the first entry of the returned list is used; an empty list counts as no
				// update.
				Map<String, String> info = list.size() > 0 ? list.get(0) : null;
				if (info != null && Integer.parseInt(info.get("versionCode")) > SonAppHelper.getPackageInfo(act).versionCode) {
					showUpdateDialog(act, info);
					dialog.showDialog();
				} else {
					if (showTip) {
						AppCommon.showToast(act, "已是最新版本");
					}
					dialog.unShowDialog();
				}
			}
		});
	}

	private static void showUpdateDialog(final Activity act, final Map<String, String> info) {
		new AlertDialog.Builder(act)
				.setTitle("发现新版本 " + info.get("versionName"))
				.setMessage(info.get("content"))
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The download is labelled with this app's name from resources.
						RecommendXH.downloadApp(act, info.get("url"), act.getString(R.string.app_name));
					}
				})
				.setNegativeButton(R.string.cancle, null)
				.show();
	}
}
