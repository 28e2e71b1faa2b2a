/*
 * Posts download notifications through one cached instance bound to the application context. Every
 * notification is built by builder, which picks the channel constructor on Android O and later.
 * builder also reuses the icon last passed to notifaction.
 */
package com.garretix.version.container;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 下载的通知栏提示
 */
public class VsNotificationUtil {
	private static final String CHANNEL_ID = "download";
	private static VsNotificationUtil instance;
	private Context mContext;
	private NotificationManager manager;
	private int icon;

	private VsNotificationUtil(Context context) {
		mContext = context.getApplicationContext();
		manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// On Android O and later a notification must name a channel, so the channel is created
		// here before any notification is posted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
		}
	}

	public static VsNotificationUtil getInstance(Context context) {
		// A different application context replaces the cached instance.
		if (instance == null || instance.mContext != context.getApplicationContext()) {
			instance = new VsNotificationUtil(context);
		}
		return instance;
	}

	public void notifaction(int id, String ticker, String title, String content, int icon) {
		this.icon = icon;
		manager.notify(id, builder().setTicker(ticker).setContentTitle(title).setContentText(content).build());
	}

	/**
	 * 下载完成：通知改为可以安装
	 */
	public void changeProgress(int id, String appName) {
		// Posting under the same id replaces the download notification; auto-cancel clears it when
		// tapped.
		manager.notify(id, builder().setContentTitle(appName).setContentText("下载完成，点击安装").setAutoCancel(true).build());
	}

	public void cancelNotifaction(int id) {
		manager.cancel(id);
	}

	@SuppressWarnings("deprecation")
	private Notification.Builder builder() {
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(mContext, CHANNEL_ID) : new Notification.Builder(mContext);
		return builder.setSmallIcon(icon);
	}
}
