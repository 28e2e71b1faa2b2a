/*
 * Static helpers for the foreground activity, the network, memory, views and bitmaps.
 * SonAppManager supplies the foreground activity, which getNetWorkType uses. Crash reporting
 * passes CrashHandler's collected text to uploadService, which hands it to ReqInternet.doPost. The
 * other helpers stand alone and share no state.
 */
package com.garretix.breakfast.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;

import com.garretix.breakfast.SonAppManager;
import com.garretix.breakfast.net.ReqInternet;
import com.garretix.breakfast.net.StringManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;

public class Tools {

	/**
	 * 当前在前面的Activity，没有时为null
	 */
	public static Activity getMainAct() {
		return SonAppManager.getInstance().currentActivity();
	}

	/**
	 * 在后台线程把内容POST到url
	 */
	public static void uploadService(String content, String url) {
		ReqInternet.doPost(url, content, null);
	}

	/**
	 * 上传应用、设备和异常信息（CrashHandler收集的）
	 */
	public static void sendCrashAndAppInfoToServer(Context context) {
		// Device info is collected first so that crashInfo already holds it when it is turned into
		// text for the upload.
		CrashHandler handler = CrashHandler.getInstance();
		handler.collectCrashDeviceInfo(context);
		uploadService(handler.crashInfo.toString(), StringManager.api_uploadCrashLog);
	}

	/**
	 * 总内存（字节），取自/proc/meminfo
	 */
	public static long getTotalMemory() {
		// Only the first line of /proc/meminfo is read. Every non-digit is stripped and the kB
		// figure is scaled to bytes, so "MemTotal: 2048000 kB" gives 2048000 × 1024 = 2097152000.
		// Any failure, including a missing line, yields 0.
		try {
			BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"), 1024);
			String line = br.readLine();
			br.close();
			return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 可用内存（字节）
	 */
	public static long getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	/**
	 * 当前网络类型，无网络时为"none"
	 */
	public static String getNetWorkType() {
		// With no foreground activity there is no context to ask the connectivity service, so this
		// reports "none", the same as for no network.
		Activity act = getMainAct();
		if (act == null) {
			return "none";
		}
		NetworkInfo info = ((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info == null ? "none" : info.getTypeName();
	}

	public static Bitmap inputStreamTobitmap(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}

	public static DisplayMetrics getWindowPx(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * View自身内容需要的宽度
	 */
	public static int getMeasureWidth(View view) {
		// UNSPECIFIED used as the whole spec means size 0 and no limit, so the view reports the
		// width its content wants.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return view.getMeasuredWidth();
	}

	/**
	 * dimen资源的像素值
	 */
	public static int getDimen(Context context, int id) {
		// getDimension returns a float and the cast truncates it, so 12.75 px becomes 12.
		return (int) context.getResources().getDimension(id);
	}

	/**
	 * 圆角图片
	 * @param type 1：四个角都为圆角
	 * @param roundPx 圆角半径
	 */
	public static Bitmap toRoundCorner(Resources res, Bitmap bitmap, int type, int roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The rounded rectangle is drawn first as an opaque mask. SRC_IN then keeps bitmap pixels
		// only where that mask lies, so the corners outside the radius stay transparent.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
