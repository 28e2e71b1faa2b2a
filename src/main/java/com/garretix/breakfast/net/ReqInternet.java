/*
 * Runs HTTP GET and POST requests on new background threads and delivers the results to the main
 * looper through InternetCallback. request wraps fetch with a Result that turns the body into text
 * or a stream. loadImageFromUrl puts a memory cache and a saved-file cache in front of fetch for
 * bitmaps. Every outcome goes through callback, which posts to the main thread, so even a memory
 * cache hit arrives after the calling method has returned.
 */
package com.garretix.breakfast.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.garretix.breakfast.util.FileManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求：在后台线程请求，回调回到主线程。
 * flag大于1为成功，returnObj为内容（doGet为文字，loadImageFromUrl为Bitmap，getInputStream为流）；
 * 否则returnObj为提示信息。
 */
public class ReqInternet {
	/**
	 * Callers test flag > 1 for success, so only REQ_OK (2) counts; with REQ_FAILED (1), returnObj
	 * is a message string.
	 */
	public static final int REQ_FAILED = 1;
	public static final int REQ_OK = 2;

	/** 图片的内存缓存 */
	public static LruCache<String, Bitmap> imageCache;

	public interface InternetCallback {
		void loaded(int flag, String url, Object returnObj);
	}

	public static void doGet(String url, InternetCallback callback) {
		request(url, null, callback, TEXT);
	}

	/**
	 * POST content到url，回调得到返回的文字；callback可为null
	 */
	public static void doPost(String url, String content, InternetCallback callback) {
		request(url, content, callback, TEXT);
	}

	/**
	 * The whole body is read into memory first and then handed over as a ByteArrayInputStream.
	 */
	public static void getInputStream(final String url, final InternetCallback callback) {
		request(url, null, callback, new Result() {
			public Object make(byte[] body) {
				return new ByteArrayInputStream(body);
			}
		});
	}

	/**
	 * 加载图片；imgLevel为保存图片的sd卡文件夹（如"cache"），同时放入内存缓存
	 */
	public static void loadImageFromUrl(final String url, final InternetCallback callback, final String imgLevel) {
		// The key is the folder plus the MD5 of the URL, and it is used both for the memory cache
		// and as the saved file path.
		final String path = imgLevel + "/" + StringManager.toMD5(url, false);
		// An empty or null imgLevel turns off both caches, so the image is fetched every time and
		// never kept.
		final boolean keep = !TextUtils.isEmpty(imgLevel);
		Bitmap cached = keep && imageCache != null ? imageCache.get(path) : null;
		if (cached != null) {
			callback(callback, REQ_OK, url, cached);
			return;
		}
		runThread(new Runnable() {
			public void run() {
				// Checked on the background thread, so reading storage does not block the main
				// thread; a file that fails to decode falls through to the network.
				File saved = keep ? FileManager.ifFileModify("sd", path, -1) : null;
				Bitmap bitmap = saved != null ? BitmapFactory.decodeFile(saved.getPath()) : null;
				if (bitmap != null) {
					remember(path, bitmap);
					callback(callback, REQ_OK, url, bitmap);
					return;
				}
				try {
					byte[] body = fetch(url, null);
					// Bytes that are not a picture decode to null here and report failure without
					// being saved.
					bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
					if (bitmap == null) {
						callback(callback, REQ_FAILED, url, "图片加载失败");
						return;
					}
					if (keep) {
						// The raw downloaded bytes are saved, so the next load decodes the same
						// file.
						FileManager.saveSDFile(path, new ByteArrayInputStream(body), false);
						remember(path, bitmap);
					}
					callback(callback, REQ_OK, url, bitmap);
				} catch (Exception e) {
					callback(callback, REQ_FAILED, url, "网络连接失败，请检查网络");
				}
			}
		});
	}

	/**
	 * Each call starts a fresh thread, with no pool or queue limit.
	 */
	public static void runThread(Runnable runnable) {
		new Thread(runnable).start();
	}

	private interface Result {
		Object make(byte[] body) throws Exception;
	}

	private static final Result TEXT = new Result() {
		public Object make(byte[] body) throws Exception {
			return new String(body, FileManager.ENCODING);
		}
	};

	/**
	 * A non-200 status passes on its own message; any other exception, including a decoding error
	 * in result.make, gives the generic network message.
	 */
	private static void request(final String url, final String content, final InternetCallback callback, final Result result) {
		runThread(new Runnable() {
			public void run() {
				try {
					callback(callback, REQ_OK, url, result.make(fetch(url, content)));
				} catch (ServerException e) {
					callback(callback, REQ_FAILED, url, e.getMessage());
				} catch (Exception e) {
					callback(callback, REQ_FAILED, url, "网络连接失败，请检查网络");
				}
			}
		});
	}

	/**
	 * 请求url，content不为null时POST；返回内容
	 */
	private static byte[] fetch(String url, String content) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The connect waits up to 10 s and each read up to 20 s; a timeout ends in the generic
			// failure.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// A non-null content switches the request to POST and writes the content in
			// FileManager.ENCODING.
			if (content != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				OutputStream out = conn.getOutputStream();
				out.write(content.getBytes(FileManager.ENCODING));
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status other than 200 is treated as a server error, including other 2xx codes.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new ServerException("服务器错误(" + code + ")，请稍后再试");
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			return bos.toByteArray();
		} finally {
			// disconnect runs even when reading or the status check throws.
			conn.disconnect();
		}
	}

	private static class ServerException extends Exception {
		ServerException(String msg) {
			super(msg);
		}
	}

	private static void remember(String path, Bitmap bitmap) {
		if (imageCache != null) {
			imageCache.put(path, bitmap);
		}
	}

	private static void callback(final InternetCallback callback, final int flag, final String url, final Object returnObj) {
		// A null callback means the caller wants no answer, as doPost allows.
		if (callback != null) {
			// A new Handler on the main looper posts the call, so InternetCallback.loaded always
			// runs on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.loaded(flag, url, returnObj);
				}
			});
		}
	}
}
