/*
 * Converts bitmaps to size-capped JPEG streams and to circular crops; a circle is made by squaring
 * the bitmap and passing it to Tools.toRoundCorner.
 */
package com.garretix.breakfast.util;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ToolsImage {

	/**
	 * 图片转为JPEG流
	 * @param maxKb 大小上限（KB），0为不压缩
	 */
	public static InputStream bitmapToInputStream(Bitmap bitmap, int maxKb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality drops by 10 per pass and goes no lower than 10. Sizes are compared in whole KB,
		// so with maxKb 50 a 50.9 KB result stops while 51.2 KB is compressed again.
		while (maxKb > 0 && baos.size() / 1024 > maxKb && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * 圆形图片：取中间的正方形，按半边长的圆角裁成圆
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// A 200×100 bitmap gives size 100 and the offset (50, 0).
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
		return Tools.toRoundCorner(null, square, 1, size / 2);
	}
}
