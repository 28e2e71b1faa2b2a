/*
 * Downloads an installer to SD storage and opens it for installation. startDown either reuses an
 * existing file or fetches the url through ReqInternet and saves the stream with FileManager. It
 * then calls install, which switches the shared notification to its completed form and launches
 * the package installer.
 */
package com.garretix.version.container;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garretix.breakfast.AppCommon;
import com.garretix.breakfast.net.ReqInternet;
import com.garretix.breakfast.util.FileManager;

import java.io.File;
import java.io.InputStream;

/**
 * 下载安装包到sd卡文件夹，完成后打开安装
 */
public class VsDownLoad {
	/** 下载通知的id，与调用者发出的通知相同 */
	public static final int NOTIFICATION_ID = 550;

	public VsDownLoad(Context context) {
	}

	/**
	 * @param callback 下载结束后回调（returnObj为文件），可为null
	 * @param dir sd卡下的文件夹
	 * @param keepOld 为true且文件已存在时不再下载
	 */
	public void startDown(final Context context, final ReqInternet.InternetCallback callback, String dir, final String appName, String fileName,
			String url, boolean keepOld) {
		final String path = dir + "/" + fileName;
		File old = FileManager.ifFileModify("sd", path, -1);
		// When keepOld is set, an existing file is installed without downloading, and callback is
		// not called.
		if (keepOld && old != null) {
			install(context, appName, old);
			return;
		}
		ReqInternet.getInputStream(url, new ReqInternet.InternetCallback() {
			@Override
			public void loaded(int flag, String url, Object returnObj) {
				// Only a flag above 1 counts as success; a failed save also yields null and takes
				// the failure path.
				File file = flag > 1 ? FileManager.saveSDFile(path, (InputStream) returnObj, false) : null;
				if (file != null) {
					install(context, appName, file);
				} else {
					VsNotificationUtil.getInstance(context).cancelNotifaction(NOTIFICATION_ID);
					AppCommon.showToast(context, "下载失败，请稍后再试");
				}
				if (callback != null) {
					// The callback gets the request's flag along with the saved file, or null on
					// failure.
					callback.loaded(flag, url, file);
				}
			}
		});
	}

	private void install(Context context, String appName, File file) {
		VsNotificationUtil.getInstance(context).changeProgress(NOTIFICATION_ID, appName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
