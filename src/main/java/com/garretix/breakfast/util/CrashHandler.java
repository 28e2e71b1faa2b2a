/*
 * Installs itself as the process-wide uncaught-exception handler. When a throwable arrives, it
 * shows a toast and fills one shared JSON object with package, device, Build and thread details.
 * It uploads that object through Tools.uploadService, then waits three seconds and kills the
 * process. init must run first, because it stores the Context that every later step reads and
 * records the handler that was installed before. uncaughtException drives the flow:
 * handleException gathers device data, then saveCrashInfoToFile adds the stack trace, uptime, a
 * numeric kind and a thread listing before the upload.
 */
package com.garretix.breakfast.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.garretix.breakfast.AppCommon;
import com.garretix.breakfast.R;
import com.garretix.breakfast.net.ReqInternet;
import com.garretix.breakfast.net.StringManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 全局的Crash处理
 * 
 *               首先声明一个 UncaughtExceptionHandler，并实现 uncaughtException 函数，
 *               uncaughtException 函数带有一个 Thread类型和一个Throwable类型的参数。Thread
 *               就是引发Exception 的 那个线程的引用，Throwable 则是未经捕获的 那个异常。
 * 
 *               接着，利用 Thread 类 的setDefaultUncaughtExceptionHandler
 *               函数 为 程序 设置缺省的异常处理函数；
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CrashHandler";
	public static final boolean DEBUG = true;

	// 系统默认的UncaughtException处理类
	public Thread.UncaughtExceptionHandler mDefaultHandler = null;
	// CrashHandler实例
	public static CrashHandler mInstance = new CrashHandler();
	// 程序的Context对象
	private Context mContext;
	private static final String VERSION_NAME = "versionName";
	private static final String VERSION_CODE = "versionCode";
	private static final String DEVICE_CODE = "imei";
	private static final String PACKAGE_NAME = "packageName";
	private static final String CHANNELID = "channelId";
	private final String STACK_TRACE = "STACK_TRACE";
	private final static int REPORT_LLEVEL = 6;
	private final static int _CRL_3RD = 5;
	private final static int _CRL_3RD_MAIN = 8;
	private final static int _CRL_MAIN = 9;
	private final static int _CRL_SUB = 7;
	
	public CrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		// The instance is created when the class loads, and this method always returns that same
		// object.
		return mInstance;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// Call init once: a second call would record this object itself as the previous default
		// handler that uncaughtException falls back to.
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		// A handler set on a thread takes precedence over the default one, so the calling thread
		// keeps this handler even if some other code later replaces the default.
		Thread.currentThread().setUncaughtExceptionHandler(this);//同时设置当前线程未捕捉的异常
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable, and then the previous handler
		// takes over if there is one. With no previous handler, even a null throwable falls
		// through to the sleep-and-kill branch.
		if (!handleException(thread, ex,0) && mDefaultHandler != null) {
			// 如果自定义的没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// The three-second pause gives the toast and the upload a chance to run before
			// killProcess ends the process; System.exit is reached only if killProcess returns.
			try {
				// 留出时间显示提示和上报异常
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				StringManager.reportError("线程延时", e);
			}
			// 终止程序运行
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(final Thread thread, final Throwable ex, final int eth) {
		if (ex == null) {
			return false;
		}
		// The Runnable prepares a Looper because a Toast needs one on the thread that shows it.
		// Looper.loop() then keeps that thread serving messages and does not return unless the
		// looper is quit.
		ReqInternet.runThread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				//报Toast
				AppCommon.showToast(mContext, "出现异常,香哈小护卫前来救驾...");
				Looper.loop();
			}
		});
		// Device info must be collected first because saveCrashInfoToFile reads versionName back
		// from crashInfo.
		collectCrashDeviceInfo(mContext);
		// 组合错误报告并上传
		saveCrashInfoToFile(thread, ex,eth);
		return true;
	}

	/**
	 * 弹出信息提示框,使用工具类中的方法，发送信息到服务器，提示用户发送信息成功
	 * */
	private void showDialogInfo() {
		// Uses the same Looper pattern as the crash toast. The negative button sends the crash and
		// app info through Tools and thanks the user, and the positive button does nothing. If
		// show() throws, the failure is reported and replaced by a toast.
		ReqInternet.runThread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				Dialog dialog = new AlertDialog.Builder(mContext).setTitle("发现异常")
						.setMessage("您发现异常,是否选择反馈")
						.setNegativeButton("反馈", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 发送反馈信息到服务器
								Tools.sendCrashAndAppInfoToServer(mContext);
								// 提示用户信息发送成功
								AppCommon.showToast(mContext,"谢谢您的反馈,我们会尽快改正");
							}
						}).setPositiveButton("不理它", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
				try {
					dialog.show();
				} catch (Exception e) {
					// 报出Toast提示
					StringManager.reportError("显示反馈Dialog", e);
					AppCommon.showToast(mContext, "操作失败,请重试");
				}
				Looper.loop();
			}
		});
	}

	// 用来存储设备信息和异常信息
	JSONArray jsonArray = new JSONArray();
	/**
	 * These are instance fields, so keys written by one crash stay for the next. Each call also
	 * appends crashInfo to jsonArray again.
	 */
	JSONObject crashInfo = new JSONObject();

	private String filePath;

	/**
	 * 组合错误信息并上传到服务器
	 * 
	 * @param ex
	 * @return 异常的类别
	 */
	private int saveCrashInfoToFile(Thread thread, Throwable ex,int ext) {
		// kind stays 1 if anything below throws before it is set. For example, when package lookup
		// failed and crashInfo has no versionName, get() throws, the outer catch reports it, and
		// nothing is uploaded.
		int kind = 1;
		try {
			crashInfo.put("client", "android-garretix-" + crashInfo.get(VERSION_NAME));
			String err = getStackTrace(ex);
			ex.printStackTrace();
			// loadShared returns "" for a missing key, which selects the "999999999" placeholder.
			// Otherwise life is whole seconds since the stored start time: a start 125400 ms ago
			// gives "125". A stored value that is not a number throws and ends the method through
			// the outer catch.
			String startT = (String) FileManager.loadShared(mContext, FileManager.xmlFile_appInfo, FileManager.xmlKey_startTime);
			if (!TextUtils.isEmpty(startT)) {
				StringManager.print("d", "life: " + (System.currentTimeMillis() - Long.valueOf(startT)));
				crashInfo.put("life", (System.currentTimeMillis() - Long.valueOf(startT)) / 1000 + "");
			} else {
				crashInfo.put("life", "999999999");
			}

			// Only a thread named exactly "main" counts as the main thread. Kinds are 9 plus ext
			// for a main-thread trace containing "qsb" (9 with the 0 that handleException passes),
			// 8 for main without it, 7 for another thread with it and 5 for another thread without
			// it.
			if (thread.getName().equals("main")) {
				if (err.indexOf("qsb") >= 0) {
					kind = _CRL_MAIN + ext;
				} else {
					kind = _CRL_3RD_MAIN;
				}
			} else {
				if(err.indexOf("qsb") >= 0){
					kind = _CRL_SUB;
				}else{
					kind = _CRL_3RD;
				}
			}
			crashInfo.put("kind", kind + "");
			crashInfo.put(STACK_TRACE, err);
			crashInfo.put("runtime", getThreads(thread));

			try {
				StringManager.print("d", "filePath: " + filePath);
				// The upload body is the whole array serialized, so it carries every entry
				// appended so far. An upload failure is only reported by the inner catch, and the
				// computed kind is still returned.
				jsonArray.put(crashInfo);

				Tools.uploadService(jsonArray.toString(), "http://crash.example/report");
			} catch (Exception e) {
				StringManager.reportError("存异常日志文件", e);
			}
		} catch (Exception e) {
			StringManager.reportError("组合异常日志文件", e);
		}
		return kind;
	}

	/**
	 * 收集程序崩溃的设备信息
	 * 
	 * @param ctx
	 */
	@SuppressWarnings("deprecation")
	public void collectCrashDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			// versionName falls back to "not set", and versionCode is the deprecated int field,
			// hence the suppression. If getPackageInfo throws, none of these keys are written, but
			// the Build loop below still runs.
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "not set" : String.valueOf(pi.versionName);
				String versionCode = String.valueOf(pi.versionCode);
				crashInfo.put(VERSION_NAME, versionName);
				crashInfo.put(VERSION_CODE, versionCode);
				crashInfo.put(DEVICE_CODE, DeviceUtils.getIMEI());
				StringManager.print("d", "---------channelId:"+ctx.getResources().getString(R.string.conf_channelId));
				crashInfo.put(CHANNELID, ctx.getResources().getString(R.string.conf_channelId));
				crashInfo.put(PACKAGE_NAME, ctx.getPackageName());
				crashInfo.put("total_memory",Tools.getTotalMemory());
				crashInfo.put("avail_memory",Tools.getAvailMemory(mContext));
				crashInfo.put("radio_type",Tools.getNetWorkType());
			}
		} catch (Exception e) {
			StringManager.reportError("Error while collect package info", e);
		}
		// 使用反射来收集设备信息.在Build类中包含各种设备信息,例如: 系统版本号,设备生产商 等帮助调试程序的有用信息
		// 返回 Field 对象的一个数组，这些对象反映此 Class 对象所表示的类或接口所声明的所有字段
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				// setAccessible(boolean flag)
				// 将此对象的 accessible 标志设置为指示的布尔值。通过设置Accessible属性为true,才能对私有变量进行访问，不然会得到一个Illegal
				// Access的异常
				field.setAccessible(true);
				crashInfo.put(field.getName(), String.valueOf(field.get(null)));
				if (DEBUG) {
					StringManager.print("d", field.getName() + " : " + field.get(null));
				}
			} catch (Exception e) {
				StringManager.reportError("Error while collect crash info", e);
			}
		}
	}

	/**
	 * 获取一个 Throwable 的详细信息.
	 * 
	 * @param ex
	 *            Throwable
	 * @return
	 */
	private String getStackTrace(Throwable ex) {
		// printStackTrace already includes the "Caused by" sections, and the loop then prints each
		// cause's trace again on its own. So for A caused by B, the text holds A's trace with B,
		// followed by B's trace by itself.
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(ba);
		ex.printStackTrace(ps);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(ps);
			cause = cause.getCause();
		}
		return ba.toString();
	}

	/**
	 * Thread.enumerate copies at most 140 live threads of the current thread's group and its
	 * subgroups, and returns how many it copied; threads beyond that are left out of the listing.
	 * When called from uncaughtException, the crashed thread and the processing thread are the
	 * same.
	 */
	private String getThreads(Thread procT) {
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(ba);

		// get all threads
		Thread[] ths = new Thread[140];
		// print crashed thread name and id, and the id of the processing thread
		ps.printf("Crash occures in thread: %s[%d] and is processed in thread [%d]\n", procT.getName(), procT.getId(),
				Thread.currentThread().getId());
		// print all threads name and id
		int n = Thread.enumerate(ths);
		for (int i = 0; i < n; i++) {
			// thread-id, thread-name and its thread group name
			ThreadGroup tg = ths[i].getThreadGroup();
			// A thread that has terminated since enumeration has no group and is listed with
			// "null".
			String s = tg == null ? "null" : tg.getName();
			ps.printf("\tthread %d: %s[%d]@%s\n", i, ths[i].getName(), ths[i].getId(), s);
		}
		return ba.toString();
	}


	public static final String CRASH_REPORTER_EXTENSION = ".txt";
	/**
	 * Points at a "crash/" subfolder under the same external folder that FileManager.sdDownloadDir
	 * names.
	 */
	public static String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xianghabreakfast/" + "crash/";

}
