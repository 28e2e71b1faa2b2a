/*
 * Returns a device id kept in file_IMEI; when the trimmed file text is empty, it creates a random
 * UUID once and saves it.
 */
package com.garretix.breakfast.util;

import java.util.UUID;

public class DeviceUtils {

	/**
	 * 设备标识：保存在文件中，没有时生成一次
	 */
	public static String getIMEI() {
		String imei = FileManager.loadFile(FileManager.file_IMEI).trim();
		if (imei.length() == 0) {
			imei = UUID.randomUUID().toString();
			FileManager.saveFile(FileManager.file_IMEI, imei, false);
		}
		return imei;
	}
}
