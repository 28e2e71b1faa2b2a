/*
 * Static helpers for the app's stored data across four places: text files under a fixed internal
 * data path, files under the app's folder on external storage, SharedPreferences files and bundled
 * assets. It also measures and formats file sizes. Internal paths are built from
 * Environment.getDataDirectory() plus the package folder and a "file/" subfolder, and external
 * ones from the storage root plus the folder that sdDownloadDir names. Most methods swallow I/O
 * failures and signal them with null, "" or false instead of throwing. The string constants name
 * the files, preference files and keys that callers pass in; CrashHandler, for example, reads
 * xmlKey_startTime from xmlFile_appInfo.
 */
package com.garretix.breakfast.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.garretix.breakfast.net.StringManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * 常用的数据存储
 *
 */
public class FileManager {

	//字符串的输出格式
	public static final String ENCODING = "UTF-8";

	//文件保存的文件夹名
	public static final String save_long = "long";
	public static final String save_temp = "temp";
	public static final String save_cache = "cache";

	//文件保存的文件的tag
	public static final String file_historyCode = "historyCode.xh";
	public static final String file_searchHis = "searchHis.xh";
	public static final String file_caiPuFenLei = "caiPuFenLei";
	public static final String file_indexData = "indexNewGarreTix";
	public static final String file_appData = "appNewData";
	public static final String file_healthResult = "healthResult.xh";
	public static final String file_welcome = "welcomeData";
	public static final String file_buyBurden = "buyBurden.xh";
	public static final String file_constitution = "constitution.xh";
	public static final String file_everyOneFinding = "classify_everyOneFinding";
	public static final String file_healthCare = "classify_healthCare";
	public static final String file_healthInfo = "healthInfo";
	public static final String file_healthQuestion="healthQuestion";
	public static final String file_localPhushData = "localPhushData";
	public static final String file_IMEI = "IMEI";
	public static final String file_XGToken = "token";

	public static final String xmlFile_common = "common";
	//app的相关信息
	public static final String xmlFile_appInfo = "appInfo";
	public static final String xmlFile_localPushTag = "localPushTag";
	public static final String xmlKey_XGToken = "token";

	//存储通知的相关数据
	public static final String msgInform = "msgInform";
	public static final String newMSG = "newMSG";
	public static final String informShork = "informShork";
	public static final String informSing = "informSing";

	//存储收藏点赞的时间
	public static final String menu = "menu";
	public static final String quan = "quan";
	public static final String caipu = "caipu";
	public static final String zhishi = "zhishi";
	public static final String zan = "zan";

	public static final String xmlKey_device = "device";//关于设备的讯息
	/**
	 * CrashHandler parses this value with Long.valueOf and subtracts it from
	 * System.currentTimeMillis(), so it must hold a millisecond timestamp as decimal digits.
	 */
	public static final String xmlKey_startTime = "startTime";//app启动的时间
	public static final String xmlKey_upFavorTime = "upFavorTime";//用户上次上传收藏订阅的时间
	public static final String xmlKey_localZhishi = "localZhishi";//用户本地是否有返回的知识订阅数据
	public static final String xmlKey_localCaidan = "localCaidan";//用户本地是否有返回的菜单订阅数据
	public static final String xmlKey_downDishLimit = "downDishLimit";//下载数据，最大文章条
	public static final String xmlKey_goQuanTime="goQuanTime";//打开详情页，发现朋友圈的时间
	public static final String xmlKey_isIndexData="isIndexData";//首页是否获取过数据
	public static final String xmlKey_userAgent="userAgent";

	//图片id的存储
	public static final String xmlKey_imgCountHigher = "imgCountHigher";
	public static final String xmlKey_imgCountMedium = "imgCountMedium";
	public static final String xmlKey_imgCountPrimary = "imgCountPrimary";

	/**
	 * Includes the trailing slash, so callers append a relative path directly. sdCameraDir below
	 * uses a different top folder.
	 */
	public static final String sdDownloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xianghabreakfast/";
	public static final String sdCameraDir = Environment.getExternalStorageDirectory() + "/xianghasonapp/cache/";

	/**
	 * 保存信息到文件
	 * @param path 文件
	 * @param info 内容
	 * @param bool 是否追加
	 */
	public static File saveFile(String path,String info,boolean bool){
		// Paths are relative to /data/data/com.garretix.breakfast/file/. bool=true appends instead
		// of overwriting. The text is encoded with the platform default charset, and any failure
		// returns null.
		File myFile = new File(Environment.getDataDirectory()+"/data/com.garretix.breakfast/file/" +path);
		try {
			if(!myFile.getParentFile().exists()){
				myFile.getParentFile().mkdirs();
			}
			try (FileOutputStream outputStream = new FileOutputStream(myFile,bool)) {
				outputStream.write(info.getBytes());
				outputStream.flush();
			}
		} catch (Exception e) {
			myFile = null;
		}
		return myFile;
	}

	/**
	 * 加载文件中存储的信息
	 * @param path 文件
	 * @return
	 */
	public static String loadFile(String path) {
		// Each line is appended with "\r\n", including the last, so a file holding "a\nb" returns
		// "a\r\nb\r\n". Bytes are decoded with the platform default charset, and a missing or
		// unreadable file returns "".
		StringBuilder str = new StringBuilder();
		String s = "";
		try (FileInputStream fi = new FileInputStream(Environment.getDataDirectory()+"/data/com.garretix.breakfast/file/" +path);
				BufferedReader br = new BufferedReader(new InputStreamReader(fi))) {
			String readString;
			while ((readString = br.readLine()) != null) {
				str.append(readString + "\r\n");
			}
			s =str.toString();
		} catch (Exception e) {
		}
		return s ;
	}

	public static boolean delFile(String path) {
		File file = new File(Environment.getDataDirectory()+"/data/com.garretix.breakfast/file/" +path);
		// For a directory, only its direct children are deleted, and a non-empty subdirectory
		// stays because File.delete cannot remove it. True is returned regardless of each result.
		// The path.length() check keeps "" from emptying the base folder itself.
		if (file.isFile()) {
			return file.delete();
		} else if (path.length() > 0 && file.isDirectory()) {
			File files[] = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
			return true;
		}
		return false;
	}


	/**
	 * 判断文件是否被修改
	 * @param path
	 * @param time 过期时间（分钟）
	 * @return 文件
	 */
	public static File ifFileModify(String type, String path, int time) {
		File file;
		// Any type other than "data" selects external storage. The result is null when the file is
		// missing or expired, and a file exactly at its limit (modified == 0) already counts as
		// expired.
		if("data".equals(type)){
			file = new File(Environment.getDataDirectory()+"/data/com.garretix.breakfast/file/" +path);
		}else{
			file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xianghabreakfast/"+path);
		}

		if (!file.exists()) {
			file = null;
		}else{
			Date mDate = new Date();
			long fileModify = file.lastModified();
			// time is in minutes, and -1 means the file never expires. For example, time=30 keeps
			// the file valid for 1800000 ms after its last modification.
			if(time != -1){
				long modify = 1000L*60*time+fileModify;
				long modified =  modify - mDate.getTime();
				if(modified <= 0){
					file = null;
				}
			}
		}
		return file;
	}

	/**
	 * 保存sd卡数据
	 * @return
	 */

	public static File saveSDFile(String path,InputStream inputstream,boolean bool){
		File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xianghabreakfast/"+path);
		File myDir=myFile.getParentFile();
		if(!myDir.exists()){
			myDir.mkdirs();
		}
		// A null stream returns null without writing anything, though the parent folders above
		// have already been created.
		if(inputstream != null){
			try (inputstream; FileOutputStream fileputstream = new FileOutputStream(myFile,bool)) {
				// Data is copied in 1 KB chunks. Both streams are closed, whether or not the copy
				// succeeds.
				byte[] buffer = new byte[1024];
				int len = 0;
				while((len=inputstream.read(buffer))!=-1){
					fileputstream.write(buffer, 0, len);
				}
			} catch (Exception e) {
				e.printStackTrace();
				StringManager.reportError("写sd文件异常", e);
				myFile = null;
			}
		}else{
			myFile = null;
		}
		return myFile;
	}

	/**
	 * Works like saveFile but is rooted in external storage: bool chooses append, the text uses
	 * the platform default charset, and any failure returns null.
	 */
	public static File saveSDFile(String path,String info,boolean bool){
		File myFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xianghabreakfast/"+path);
		try {
			if(!myFile.getParentFile().exists()){
				myFile.getParentFile().mkdirs();
			}
			try (FileOutputStream outputStream = new FileOutputStream(myFile,bool)) {
				outputStream.write(info.getBytes());
				outputStream.flush();
			}
		} catch (Exception e) {
			myFile = null;
		}
		return myFile;
	}


	/**
	 * 读取文件中存储的数据
	 * @param path
	 * @return
	 */
	public static InputStream loadSDFile(String path) {
		// Returns an open stream that the caller must close, or null when the file does not exist
		// or cannot be opened.
		InputStream inputStream = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/xianghabreakfast/"+path);
			inputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {

		}
		return inputStream ;
	}


	/**
	 * Uses the same line handling and empty-string fallback as loadFile, but reads from the
	 * external folder.
	 */
	public static String loadSDFileStr(String path) {
		StringBuilder str = new StringBuilder();
		String s = "";
		try (FileInputStream fi = new FileInputStream(Environment.getExternalStorageDirectory().getAbsolutePath()+"/xianghabreakfast/" +path);
				BufferedReader br = new BufferedReader(new InputStreamReader(fi))) {
			String readString;
			while ((readString = br.readLine()) != null) {
				str.append(readString + "\r\n");
			}
			s =str.toString();
		} catch (Exception e) {
		}
		return s ;
	}

	/**
	 * 删除指定文件夹或文件
	 * @param path 文件
	 * @param modifyNum 保留的文件个数
	 */
	public static void delSDFile(String path,final int modifyNum) {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/xianghabreakfast/"+path);
		if(file.isDirectory()){
			File files[] = file.listFiles();
			if(files != null){
				// Nothing is deleted unless the folder holds more than twice modifyNum entries.
				// Then all but the last modifyNum in sorted order, the newest after a successful
				// sort, are deleted. For example, modifyNum 3 with 10 files deletes the 7 oldest
				// and keeps 3, while 6 files delete none. With modifyNum 0, any non-empty folder
				// is emptied without sorting.
				int length = files.length-modifyNum*2;
				if(length > 0){
					if(modifyNum>0){
						// The property asks Arrays.sort for the legacy merge sort. A sort
						// exception is only reported, so deletion then follows whatever order the
						// array was left in.
						System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
						try {
							Arrays.sort(files,new Comparator<File>() {
								public int compare(File file1, File file2) {
									// Comparing the sign of the long difference avoids the
									// overflow that a cast to int could cause, and it orders files
									// oldest first.
									long diff = file1.lastModified() - file2.lastModified();
									if (diff < 0) {
										return -1;
									}
									else if (diff > 0) {
										return 1;
									}
									return 0;
								}

							});
						} catch (Exception e) {
							StringManager.reportError("文件排序错误", e);
						}

					}
					for (int i = 0; i < files.length - modifyNum; i++) {
						files[i].delete();
					}
				}
			}

		}else if (file.isFile()){
			// A plain file at the path is deleted regardless of modifyNum.
			file.delete();
		}


	}



	/**
	 * 持久化数据存储
	 * @param map
	 */
	public static void saveShared(Context context,String xmlFile,Map<String, String> map) {
		// commit() writes synchronously before returning.
		SharedPreferences mShared = context.getSharedPreferences(xmlFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mShared.edit();
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		Map.Entry<String, String> entry;
		while (iter.hasNext()) {
			entry = iter.next();
			// Every entry is staged on one editor, so the whole map lands in a single commit;
			// existing keys absent from the map are kept.
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}


	/**
	 * 持久化数据存储
	 * @param key
	 * @param value
	 */
	public static void saveShared(Context context,String xmlFile,String key, String value) {
		SharedPreferences mShared = context.getSharedPreferences(xmlFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mShared.edit();
		editor.putString(key, value);
		editor.commit();
	}


	public static void delShared(Context context,String xmlFile,String key) {
		SharedPreferences mShared = context.getSharedPreferences(xmlFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mShared.edit();
		// An empty key clears every entry of the preference file; otherwise only that key is
		// removed.
		if(key.equals("")){
			editor.clear();
		}else{
			editor.remove(key);
		}
		editor.commit();
	}

	public static Object loadShared(Context context,String xmlFile,String key) {
		Object obj;
		SharedPreferences mShared = context.getSharedPreferences(xmlFile, Context.MODE_PRIVATE);
		// An empty key returns the Map of all entries; otherwise the result is the String for the
		// key, or "" when it is absent, so callers cast according to the key they pass. getString
		// throws ClassCastException if the stored value is not a String.
		if(key.length() == 0){
			obj = mShared.getAll();
		}else{
			obj = mShared.getString(key, "");
		}
		return obj;
	}

	/**
	 * 从filepath中获取文件
	 * @param filePath
	 * @return
	 */
	public static InputStream loadFilePath(String filePath) {
		InputStream inputStream = null;
		try {
			// filePath is used as given, unlike the other loaders. The result is null when the
			// file cannot be opened, and the caller closes the stream.
			inputStream = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
		}
		return inputStream ;
	}

	/**
	 * 获取Assets中的文件
	 * @param filePath
	 * @return
	 */
	public static String getFromAssets(Context context,String filePath){
		String result = "";
		try (InputStream in = context.getResources().getAssets().open(filePath)) {
			// available() is taken as the whole asset length and read in one call. Any failure
			// yields "", and the asset is closed either way.
			int lenght = in.available();
			byte[]  buffer = new byte[lenght];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, ENCODING);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 取得文件的长度
	 * @param f
	 * @return
	 */
	public static long getFileSizes(File f){
		long s=0;
		try {
			// The size is the int from available() on a freshly opened stream. A missing file is
			// created empty and 0 is returned, and a failed creation is reported and also returns
			// 0.
			if(f.exists()) {
				FileInputStream fis = new FileInputStream(f);
				s= fis.available();
				fis.close();
			} else {
				f.createNewFile();
				System.out.println("文件不存在");
			}
		} catch (Exception e) {
			StringManager.reportError("文件读取异常", e);
		}
		return s;
	}

	/**
	 * 取得文件夹大小
	 * @param f
	 * @return
	 */
	public static long getFileListSize(File f){
		// Sums file lengths recursively through every subfolder. f must be a directory that can be
		// listed, since listFiles returns null otherwise.
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileListSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	/**
	 * 转换文件大小
	 * @param fileS
	 * @return
	 */
	public static String FormetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#.0");
		String fileSizeString = "";
		// Uses binary units with one decimal place: 1536 gives "1.5K", 5242880 gives "5.0M", and
		// anything under 1024 bytes gives "0M".
		if (fileS < 1024) {
			fileSizeString = "0M";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}


	/**
	 * 递归获取指定文件夹内文件的个数（子文件夹本身不计数）
	 *
	 * @param f 文件夹
	 * @return 文件个数
	 */

	public long getlist(File f) {

		long size = 0;

		File flist[] = f.listFiles();


		// Every entry is counted first. Each subdirectory then adds its own recursive count, and
		// the decrement removes the subdirectory itself, so a folder with 2 files and one
		// subfolder of 3 files gives 3 + 3 - 1 = 5.
		size = flist.length;

		for (int i = 0; i < flist.length; i++) {

			if (flist[i].isDirectory()) {

				size = size + getlist(flist[i]);

				size--;

			}

		}
		return size;
	}
}
