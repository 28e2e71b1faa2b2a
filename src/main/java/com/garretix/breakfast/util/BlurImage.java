/*
 * Blurs a bitmap by repeated box averaging over its packed ARGB pixels. BoxBlurFilter copies the
 * pixels out, and each pass calls blur twice. blur averages along rows and writes the result
 * transposed. The second call, with width and height swapped, therefore averages the original
 * columns and transposes back.
 */
package com.garretix.breakfast.util;

import android.graphics.Bitmap;

/**
 * 图片模糊
 */
public class BlurImage {

	/**
	 * 盒式模糊：每一遍先横向再纵向求平均，共iterations遍
	 * @param hRadius 横向半径
	 * @param vRadius 纵向半径
	 */
	public static Bitmap BoxBlurFilter(Bitmap bmp, int hRadius, int vRadius, int iterations) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] inPixels = new int[width * height];
		int[] outPixels = new int[width * height];
		bmp.getPixels(inPixels, 0, width, 0, 0, width, height);
		// After each pass the result is back in inPixels in the original orientation, which is why
		// setPixels reads inPixels.
		for (int i = 0; i < iterations; i++) {
			blur(inPixels, outPixels, width, height, hRadius);
			blur(outPixels, inPixels, height, width, vRadius);
		}
		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blurred.setPixels(inPixels, 0, width, 0, 0, width, height);
		return blurred;
	}

	/**
	 * 对每一行求半径radius内的平均值，结果转置写入out（行变列）
	 */
	private static void blur(int[] in, int[] out, int width, int height, int radius) {
		int widthMinus1 = width - 1;
		// Each output is the window sum divided by this size and truncated; radius 1 divides by 3.
		int tableSize = 2 * radius + 1;
		for (int y = 0; y < height; y++) {
			int inIndex = y * width;
			int outIndex = y;
			int ta = 0, tr = 0, tg = 0, tb = 0;
			for (int i = -radius; i <= radius; i++) {
				// Positions past an edge are clamped, so edge pixels count more than once. For the
				// row 0, 30, 60 with radius 1, the first sum is 0+0+30, giving 10.
				int rgb = in[inIndex + clamp(i, 0, widthMinus1)];
				ta += (rgb >>> 24) & 0xff;
				tr += (rgb >> 16) & 0xff;
				tg += (rgb >> 8) & 0xff;
				tb += rgb & 0xff;
			}
			for (int x = 0; x < width; x++) {
				out[outIndex] = ((ta / tableSize) << 24) | ((tr / tableSize) << 16) | ((tg / tableSize) << 8) | (tb / tableSize);
				// The window slides by adding the pixel that enters on the right and subtracting
				// the one that leaves on the left: 30 plus 60 minus 0 gives 90, so x = 1 becomes
				// 30.
				int rgb1 = in[inIndex + clamp(x + radius + 1, 0, widthMinus1)];
				int rgb2 = in[inIndex + clamp(x - radius, 0, widthMinus1)];
				ta += ((rgb1 >>> 24) & 0xff) - ((rgb2 >>> 24) & 0xff);
				tr += ((rgb1 >> 16) & 0xff) - ((rgb2 >> 16) & 0xff);
				tg += ((rgb1 >> 8) & 0xff) - ((rgb2 >> 8) & 0xff);
				tb += (rgb1 & 0xff) - (rgb2 & 0xff);
				// Stepping by height writes this row as a column of out.
				outIndex += height;
			}
		}
	}

	private static int clamp(int x, int a, int b) {
		return x < a ? a : (x > b ? b : x);
	}
}
