/*
 * Checks the exact ARGB values a box blur gives for a 9x9 transparent bitmap holding one white
 * centre pixel.
 */
package com.garretix.breakfast.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlurImageTest {

	@Test
	public void boxBlurAveragesOverEachRadius() {
		Bitmap dot = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
		dot.setPixel(4, 4, Color.WHITE);

		Bitmap row = BlurImage.BoxBlurFilter(dot, 1, 0, 1);
		// The expected 0x55 is 255/3: a three-pixel row window over the one white pixel, with
		// alpha included.
		assertEquals(0x55555555, row.getPixel(3, 4));
		assertEquals(0x55555555, row.getPixel(5, 4));
		assertEquals(0, row.getPixel(6, 4));
		assertEquals(0, row.getPixel(4, 3));

		Bitmap box = BlurImage.BoxBlurFilter(dot, 1, 1, 1);
		// Nine pixels share the white one here, and 255/9 gives 28 = 0x1c.
		assertEquals(0x1c1c1c1c, box.getPixel(3, 5));
		assertEquals(0, box.getPixel(2, 4));
		assertEquals(Color.WHITE, dot.getPixel(4, 4));
	}
}
