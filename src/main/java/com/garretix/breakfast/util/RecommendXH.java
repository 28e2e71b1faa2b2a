/*
 * Fetches a prompt configuration from the server and, when the named package is not installed and
 * the server enables it, shows a dialog offering to download that app. recommendXH stores the
 * activity in mActivity and requests the configuration, and its callback passes the first entry to
 * showRecommendDialog. That dialog sets appName, and its confirm button calls downloadApp.
 * downloadApp starts a VsDownLoad download or falls back to doUpdate, which saves the stream to
 * the SD cache and calls install. install reads the static mActivity and appName, so mActivity
 * must already be set when it runs.
 */
package com.garretix.breakfast.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import com.garretix.breakfast.AppCommon;
import com.garretix.breakfast.R;
import com.garretix.breakfast.net.ReqInternet;
import com.garretix.breakfast.net.StringManager;
import com.garretix.breakfast.ui.BaseActivity;
import com.garretix.version.container.VsDownLoad;
import com.garretix.version.container.VsNotificationUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 推荐下载应用：根据服务端配置弹窗提示，并负责下载和安装
 */
public class RecommendXH {
	/** 下载通知的id */
	private static final int NOTIFICATION_ID = 550;

	/**
	 * Assigned from the configuration in showRecommendDialog and read later by install for the
	 * notification text.
	 */
	public static String appName = "";
	/**
	 * Set by recommendXH and dereferenced by install in both of its branches.
	 */
	public static BaseActivity mActivity;

	public static void recommendXH(BaseActivity activity) {
		if (activity==null) {
			return;
		}
		mActivity = activity;
		String url = "https://api.recipes.example/category/home/getPromptMessage/";
		ReqInternet.doGet(url, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// Only flag values above 1 are handled, the same success test doUpdate uses; an
				// empty list shows nothing, and only the first entry is read.
				if (flag > 1) {
					ArrayList<Map<String,String>> list = StringManager.getListMapByJson(returnObj);
					if (list.size() > 0) {
						Map<String,String> map = list.get(0);
						String packageName = map.get("packageName");
						String isShow = map.get("isShow");
						boolean isShowB = false;
						// The dialog is enabled only by the exact string "2"; null or any other
						// value keeps it hidden.
						if (isShow != null && isShow.equals("2")) {
							isShowB = true;
						}
						// isContainPackage returns true when the package is absent, so the dialog
						// appears only for apps that are not installed.
						if (isContainPackage(packageName, activity) && isShowB) {
							showRecommendDialog(map, activity);
						}
					}
				}
			}
		});
	}

	/**
	 * 
	 * 描述：显示dialog
	 * 
	 * @param map
	 */
	private static void showRecommendDialog(Map<String,String> map, final Activity act) {
		String title = map.get("title");
		String content = map.get("content");
		final String downloadUrl = map.get("url");
		String confirmContent = map.get("confirmContent");
		String cancelContent = map.get("cancelContent");
		appName = map.get("appName");

		Dialog dialog = new AlertDialog.Builder(act).setTitle(title).setMessage(content).setNegativeButton(cancelContent, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The negative button records the click with "false" and cancels the dialog.
				XHClick.onEvent(act, "recommendMainAppClick", "false");
				dialog.cancel();
			}
		}).setPositiveButton(confirmContent, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				XHClick.onEvent(act, "recommendMainAppClick", "true");
				// appName is the static field assigned just above, so it holds this
				// configuration's name.
				downloadApp(act, downloadUrl, appName);
			}
		}).create();
		dialog.show();

	}

	public static void downloadApp(final Activity act, final String updataUrl, String name) {
		try {
			// API levels above HONEYCOMB use VsDownLoad; lower levels, and any Error or Exception
			// thrown on that path, fall back to doUpdate.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				AppCommon.showToast(act, "正在后台下载...");
				VsDownLoad vsDownLoad = new VsDownLoad(act);
				// NOTIFICATION_ID is shared with doUpdate and install, so their later calls act on
				// this same notification.
				VsNotificationUtil.getInstance(act).notifaction(NOTIFICATION_ID, "开始下载", name, name, R.drawable.ic_launcher);
				vsDownLoad.startDown(act, null, "update", name, "garretix.apk", updataUrl, false);
			} else {
				doUpdate(act, updataUrl, name);
			}
		} catch (Error e) {
			doUpdate(act, updataUrl, name);
		} catch (Exception e) {
			doUpdate(act, updataUrl, name);
		}
	}

	/**
	 * 
	 * 描述：判断某个应用是否安装
	 * 
	 * @param packageName
	 * @param act
	 * @return 没有安装返回true 已经安装返回false
	 */
	private static boolean isContainPackage(String packageName, Activity act) {
		// A null packageName matches no entry, so the method returns true and the dialog can still
		// show.
		List<PackageInfo> packageInfos = act.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packageInfos.size(); i++) {
			if (packageInfos.get(i).packageName.equals(packageName)) {
				return false;
			}
		}
		return true;
	}

	private static void doUpdate(final Activity mActivity, final String updataUrl, String name) {
		VsNotificationUtil.getInstance(mActivity).notifaction(NOTIFICATION_ID, "开始下载", name, name + "_garretix.apk", R.drawable.ic_launcher);
		ReqInternet.getInputStream(updataUrl, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					// Removes any earlier copy at the same cache path before the new stream is
					// written.
					FileManager.delSDFile("cache/garretix.apk", 0);
					InputStream is = (InputStream) returnObj;
					File file = FileManager.saveSDFile("cache/garretix.apk", is, false);
					// saveSDFile's result goes straight to install, which handles a null file.
					install(file);
				} else {
					AppCommon.showToast(mActivity, "下载失败，请至香哈网更新");
				}
			}
		});
	}

	/**
	 * 
	 * 描述：安装apk
	 * 
	 * @param file
	 */
	public static void install(File file) {
		// With no file, the error is reported and the download notification is removed instead of
		// launching the installer.
		if (file == null) {
			StringManager.reportError("没找到新版文件", null);
			VsNotificationUtil.getInstance(mActivity).cancelNotifaction(NOTIFICATION_ID);
		} else {
			VsNotificationUtil.getInstance(mActivity).changeProgress(NOTIFICATION_ID, appName);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

			mActivity.startActivity(intent);
		}
	}
}
