/*
 * Fetches a recommendation record from the prompt-message endpoint and offers a dialog to download
 * the app it names, but only when the server marks it for display and that package is not
 * installed. recommendXH stores the activity, and showRecommendDialog stores the app name, both in
 * static fields. doUpdate, install and dimiseDialog read those fields later, so they must run
 * after recommendXH has stored an activity. Above Honeycomb the download goes through VsDownLoad;
 * otherwise doUpdate streams the APK to a cache file and hands it to the package installer.
 */
package com.garretix.breakfast.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.garretix.breakfast.AppCommon;
import com.garretix.breakfast.R;
import com.garretix.breakfast.ui.BaseActivity;
import com.garretix.breakfast.util.FileManager;
import com.garretix.breakfast.util.XHClick;
import com.garretix.version.container.VsDownLoad;
import com.garretix.version.container.VsNotificationUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * app推荐广告
 *
 */

public class RecommendXH {

	/**
	 * Set by recommendXH; doUpdate and install dereference it directly, while dimiseDialog checks
	 * it for null first.
	 */
	public static BaseActivity mActivity;
	/**
	 * Filled from the record's appName field when the dialog is built, and used as notification
	 * title and text during the download.
	 */
	public static String appName = "";
	
	public static void recommendXH(final BaseActivity activity){
		if (activity != null) {
			mActivity = activity;
			ReqInternet.doGet(StringManager.api_getPromptMessage, new ReqInternet.InternetCallback() {
				public void loaded(int flag, String url, Object returnObj) {
					// Only flag values above 1 are handled, and only the first record is used. A
					// missing or different isShow leaves isShowB false, so the dialog needs isShow
					// equal to "2" and a package not found on the device.
					if (flag > 1) {
						ArrayList<Map<String,String>> adlist =  StringManager.getListMapByJson(returnObj);
						if (adlist.size() > 0){
							Map<String, String> recommendmap = adlist.get(0);
							String packageName = recommendmap.get("packageName");
							String isShow = recommendmap.get("isShow");
							boolean isShowB = false;
							if ( isShow != null && isShow.equals("2")) {
								isShowB = true;
							}
							// isContainPackage returns true when no installed package matches, so
							// true here means the recommended app is absent.
							if (isContainPackage(packageName, activity) &&  isShowB) {
								showRecommendDialog(recommendmap, activity);
							}
						}

					}
				}
			});
		}
	}
	
	private static void showRecommendDialog(Map<String, String> recommendmap, final Activity activity){
		String title = recommendmap.get("title");
		String content = recommendmap.get("content");
		final String downloadUrl = recommendmap.get("url");
		String confirmContent = recommendmap.get("confirmContent");
		String cancelContent = recommendmap.get("cancelContent");
		appName = recommendmap.get("appName");
		AlertDialog dialog = new AlertDialog.Builder(activity)
				   .setTitle(title)
				   .setMessage(content)
				   .setNegativeButton(cancelContent, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						XHClick.onEvent(activity, "recommendMainAppClick", "false");
						dialog.cancel();
					}
				})
				   .setPositiveButton(confirmContent, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						XHClick.onEvent(activity, "recommendMainAppClick", "true");
						try {
							// Above Honeycomb a start notification is posted and VsDownLoad runs
							// the download. At or below it, or if any Error or Exception is thrown
							// along the way, doUpdate downloads through ReqInternet instead.
							if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB){
								AppCommon.showToast(activity, "正在后台下载...");
								VsDownLoad vsDownLoad = new VsDownLoad(activity);
								VsNotificationUtil.getInstance(activity).notifaction(VsDownLoad.NOTIFICATION_ID,
										"开始下载",
										appName, appName, R.drawable.ic_launcher);
								vsDownLoad.startDown(activity, null, "update", appName, "garretix.apk", downloadUrl, false);
							}else{
								doUpdate(downloadUrl);
							}
						} catch (Error e) {
							doUpdate(downloadUrl);
						} catch (Exception e) {
							doUpdate(downloadUrl);
						}
						
					}
				}).create();
		dialog.show();
	}
	
	/** 判断是否含有该包名  true 为没有 false有**/
	private static boolean isContainPackage(String packageName, Activity act){
		PackageManager packageManager = act.getPackageManager();
		List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
		for (int i = 0; i < installedPackages.size(); i++) {
			if (installedPackages.get(i).packageName.equals(packageName)) {
				return false;
			}
		}
		return true;
	}
	
	
	// 下载APK
	private static void doUpdate(String updataUrl) {
		VsNotificationUtil.getInstance(mActivity).notifaction(VsDownLoad.NOTIFICATION_ID,
				"开始下载",
				appName, appName + "_garretix.apk", R.drawable.ic_launcher);
		mActivity.startProgress("正在下载最新版本");
		ReqInternet.getInputStream(updataUrl, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				if (flag > 1) {
					// The previous file is removed before the new stream is written to the same
					// path.
					FileManager.delSDFile("cache/garretix.apk",
							0);
					File file = FileManager.saveSDFile("cache/garretix.apk",
							(InputStream) returnObj, false);
					install(file);
				} else {
					AppCommon.showToast(mActivity, "下载失败，请至香哈网更新");
				}
				dimiseDialog();

			}
		});
	}

	/**
	 * The progress dialog is dismissed first. A null file, meaning nothing was saved, is reported
	 * and its notification cancelled. Otherwise the notification is updated and the APK is opened
	 * with the package-archive MIME type, with NEW_TASK so the installer starts as its own task.
	 */
	public static void install(File file) {
		mActivity.dismissProgress();
		if (file == null) {
			StringManager.reportError("没找到新版文件", null);
			VsNotificationUtil.getInstance(mActivity).cancelNotifaction(VsDownLoad.NOTIFICATION_ID);
		} else {
			VsNotificationUtil.getInstance(mActivity).changeProgress(VsDownLoad.NOTIFICATION_ID, appName);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			mActivity.startActivity(intent);
		}
	}

	// 下载结束后隐藏进度对话框
	public static void dimiseDialog() {
		// Both null checks let this run safely after a download even when no activity or progress
		// dialog exists; the dialog is made cancelable before it is dismissed.
		if (mActivity != null && mActivity.processDialog != null) {
			mActivity.processDialog.setCancelable(true);
			mActivity.dismissProgress();
		}
	}
}
